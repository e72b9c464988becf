/*
 * Shows one product and keeps its cart line in step. load() fetches getProdImages.php once; the
 * ProductItem and the images array it fills are then read by the cart handlers and the image tap.
 * Every cart change goes through CartStore, opened in onCreate, and showCart redraws either the
 * add button or the quantity controls from the store's current state.
 */
package quavedor.net.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import app.drawer.AppHelper;
import app.ui.AlerterDialog;
import app.ui.AppConfig;
import app.ui.CartStore;
import app.ui.ProductItem;
import app.ui.SlideshowDialog;
import app.ui.TextCallback;
import app.ui.TextFetchTask;
import app.ui.ToastUtil;

/**
 * A product's page, opened with its id as "productid" (and "name" or "id"): images (a tap opens
 * the full-screen slideshow), name, price and description from getProdImages.php, cart controls as
 * on the product card, and buttons for the stock/discount alert and the product's questions.
 */
public class Detailss extends AppCompatActivity {
    private String productId;
    private ProductItem item;
    private String[] images = new String[0];
    private CartStore store;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_details);
        Bundle extras = getIntent().getExtras();
        // productid wins, and id is used only when productid is absent. The value is parsed as an
        // int for the alert, questions and cart calls, so it must be numeric.
        productId = extras.getString("productid", extras.getString("id"));
        AppHelper helper = new AppHelper(this);
        setSupportActionBar(findViewById(R.id.appbar));
        helper.setTitle(extras.getString("name", ""));
        helper.setupBackButton();
        AppHelper.initActionBar(this);
        store = new CartStore(this);
        // The store must be open before showCart or any cart change reads or writes it.
        store.open();

        findViewById(R.id.bt_details_alert).setOnClickListener(v -> new AlerterDialog(this, AppConfig.userId, Integer.parseInt(productId)));
        findViewById(R.id.bt_details_qa).setOnClickListener(v ->
                startActivity(new Intent(this, Act_QuestionAnswer.class).putExtra("pid", Integer.parseInt(productId))));
        findViewById(R.id.img_details).setOnClickListener(v -> {
            // Before the images arrive, or when the product has none, a tap does nothing.
            if (images.length > 0)
                new SlideshowDialog(this, images);
        });
        findViewById(R.id.addsabad).setOnClickListener(v -> addToCart());
        findViewById(R.id.plus).setOnClickListener(v -> changeQuantity(1));
        findViewById(R.id.mines).setOnClickListener(v -> changeQuantity(-1));
        load();
    }

    private void load() {
        long nonce = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
        new TextFetchTask(new TextCallback() {
            @Override
            public void onTextResult(String result) {
                List<ProductItem> found = AppHelper.parseProducts(result);
                // The literal "errordade" reply, or a null result from parseProducts, ends here
                // with a toast; only the first product in the response is used.
                if (result.equals("errordade") || found == null) {
                    ToastUtil.show(Detailss.this, getString(R.string.problemload));
                    return;
                }
                item = found.get(0);
                try {
                    JSONObject root = new JSONObject(result);
                    ((TextView) findViewById(R.id.tozih)).setText(Html.fromHtml(root.optString("tozih")));
                    JSONArray imgs = root.optJSONArray("images");
                    // When "images" is absent the array is empty, and both the image tap and the
                    // Glide load are skipped.
                    images = new String[imgs == null ? 0 : imgs.length()];
                    // the slideshow shows them last first, so the first image here is its first page
                    for (int i = 0; i < images.length; i++)
                        images[images.length - 1 - i] = "Opitures/" + imgs.optJSONObject(i).optString("img");
                } catch (JSONException e) {
                    // A malformed description or image list is only logged; the name, price and
                    // cart controls below are still shown.
                    e.printStackTrace();
                }
                new AppHelper(Detailss.this).setTitle(item.getName());
                ((TextView) findViewById(R.id.title)).setText(item.getName());
                // A price of one character or less counts as no price and leaves the field as it
                // is; isAvailable uses the same test.
                if (item.getPrice().length() > 1)
                    ((TextView) findViewById(R.id.price)).setText(AppHelper.formatPrice(item.getPrice()) + getString(R.string.toman));
                findViewById(R.id.pg_loading).setVisibility(View.GONE);
                if (images.length > 0)
                    Glide.with(Detailss.this).load(getString(R.string.url) + images[images.length - 1]).into((ImageView) findViewById(R.id.img_details));
                showCart();
            }
        }, false, this, "").execute(getString(R.string.url) + "getProdImages.php?id=" + productId + "&n=" + nonce + "&uid=" + AppConfig.userId);
    }

    private boolean isAvailable() {
        // A product is available when its stock is non-empty and not "0" and it has a real price.
        // Otherwise the add button reads not available and addToCart does nothing.
        return item.getStock().length() > 0 && !item.getStock().equals("0") && item.getPrice().length() > 1;
    }

    /** The add button until the product is in the cart, then its amount between plus and minus. */
    private void showCart() {
        boolean inCart = store.hasItem(productId);
        TextView add = findViewById(R.id.addsabad);
        add.setText(isAvailable() ? R.string.add_to_cart : R.string.not_available);
        add.setVisibility(inCart ? View.GONE : View.VISIBLE);
        findViewById(R.id.added_ln).setVisibility(inCart ? View.VISIBLE : View.GONE);
        float count = store.getCartQuantity(productId);
        ((TextView) findViewById(R.id.numitems)).setText(item.getFraction() == 1 ? count + "" : (int) count + "");
    }

    /** Puts the product in the cart as its card does: first amount the minimum order, else one step. */
    private void addToCart() {
        if (item == null || !isAvailable())
            return;
        // A closed shop refuses the add only when the app is built for several sellers.
        if (!item.isOpen() && getResources().getBoolean(R.bool.multiseller)) {
            ToastUtil.show(this, getString(R.string.store_is_close));
            return;
        }
        String stock = item.getStock();
        // When a maxOrder is set, the stock is capped at it: stock 50 with maxOrder 10 stores 10
        // as the line's stock.
        if (item.getMaxOrder() > 0 && Integer.parseInt(stock) > item.getMaxOrder())
            stock = String.valueOf(item.getMaxOrder());
        store.addItem(item.getName(), item.getImage(), Integer.parseInt(productId), item.getPrice(), stock, "1",
                item.getOldPrice(), "0", item.getSortOrder(), item.getWholesaleMin(), item.getWholesalePrice(), item.getShopId(),
                item.getWeight(), item.getFraction(), item.getMinOrder(),
                item.getMinOrder() > 1 ? item.getMinOrder() : Math.max(item.getStep(), 1), 0);
        showCart();
    }

    /** One step more (within stock and the per-order cap) or less (below the minimum order empties the line). */
    private void changeQuantity(int direction) {
        float count = store.getCartQuantity(productId);
        float step = Math.max(item.getStep(), 1);
        int max = item.getMaxOrder(), available = Integer.parseInt(item.getStock());
        if (direction > 0) {
            // The cap applies only when stock exceeds it. With maxOrder 5, stock 20, count 4 and
            // step 2, 6 > 5 shows the cap toast. With stock 4 instead, 6 is tested against the
            // stock and shows not in stock.
            if (max > 0 && available > max && count + step > max)
                ToastUtil.show(this, getString(R.string.max_order_of_prod) + max + getString(R.string.is_count));
            else if (count + step <= available)
                store.updateQuantity(Integer.parseInt(productId), count + step);
            else
                ToastUtil.show(this, getString(R.string.notmojud));
        } else if (count - step < Math.max(item.getMinOrder(), 1))
            store.removeFromCart(productId);
        else
            store.updateQuantity(Integer.parseInt(productId), count - step);
        showCart();
    }
}
