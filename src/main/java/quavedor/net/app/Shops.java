/*
 * Lists shops fetched from sellers/getShops.php and filters them as the user types. onCreate sets
 * up the toolbar, the RecyclerView and the search watcher, then requests listUrl() with a random
 * nonce appended. The callback builds a ShopsAdapter from AppHelper.parseShops and installs it.
 * The adapter field is the state shared by the callback, which sets it, and the watcher, which
 * passes each trimmed query to it.
 */
package quavedor.net.app;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.drawer.AppHelper;
import app.drawer.ShopsAdapter;
import app.ui.ProductInfo;
import app.ui.TextCallback;
import app.ui.TextFetchTask;
import app.ui.ToastUtil;

/**
 * The shops of a category (extras catId and onvan; without a catId, every shop) from the service,
 * in ShopsAdapter rows; the typed query keeps the shops whose name or address contains it.
 */
public class Shops extends AppCompatActivity {
    /**
     * Null until the list answer arrives, and replaced by a new adapter on each successful load.
     */
    ShopsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_shops);
        setSupportActionBar((Toolbar) findViewById(R.id.appbar));
        AppHelper helper = new AppHelper(this);
        helper.setTitle(screenTitle());
        helper.setupBackButton();
        AppHelper.initActionBar(this);

        final RecyclerView list = findViewById(R.id.rv_shops);
        list.setLayoutManager(new LinearLayoutManager(this));
        ((EditText) findViewById(R.id.et_shops_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This check ignores typing before the list has loaded; a query of "  pizza "
                // reaches the adapter as "pizza".
                if (adapter != null)
                    adapter.setQuery(s.toString().trim());
            }
        });

        long nonce = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
        new TextFetchTask(new TextCallback() {
            @Override
            public void onTextResult(String result) {
                // On the "errordade" answer no adapter is set, so the toast is the only change on
                // screen.
                if (result.equals("errordade")) {
                    ToastUtil.show(getApplicationContext(), getString(R.string.problemload));
                    return;
                }
                List<ProductInfo> shops = AppHelper.parseShops(result);
                // An empty parse result shows the empty note and still installs an empty adapter.
                findViewById(R.id.tv_shops_empty).setVisibility(shops.isEmpty() ? View.VISIBLE : View.GONE);
                adapter = new ShopsAdapter(Shops.this, shops);
                list.setAdapter(adapter);
            }
        }, true, this, "").execute(listUrl() + "&n=" + nonce);
    }

    /** The list's request: the category's shops, each with the user's heart. */
    protected String listUrl() {
        // With uid 1 and catId 7 this gives ".../sellers/getShops.php?uid=1&catId=7". Without the
        // catId extra the query holds only uid, and onCreate appends "&n=" in both cases.
        String catId = getIntent().getStringExtra("catId");
        return getString(R.string.url) + "sellers/getShops.php?uid=" + AppHelper.getUserId(this)
                + (catId != null ? "&catId=" + catId : "");
    }

    protected String screenTitle() {
        // The onvan extra names the screen when it is given; otherwise the generic shops title is
        // used.
        String title = getIntent().getStringExtra("onvan");
        return title != null ? title : getString(R.string.shops);
    }
}
