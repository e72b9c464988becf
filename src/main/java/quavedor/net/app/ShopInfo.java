/*
 * Loads one shop from sellers/getShopInfo.php, using the shopId extra and a random nonce, and
 * fills the screen from the JSON answer. onCreate sets up the toolbar and starts the request. The
 * callback parses the reply and passes it to show, which writes each field through setText and
 * loads the logo with Glide. A reply that is not a JSON object leaves the views as the layout had
 * them and only shows the problemload toast.
 */
package quavedor.net.app;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;

import org.json.JSONException;
import org.json.JSONObject;

import app.drawer.AppHelper;
import app.ui.TextCallback;
import app.ui.TextFetchTask;
import app.ui.ToastUtil;

/** A shop's page (extra shopId): its logo, name, state, description, address, phone, delivery time and votes. */
public class ShopInfo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_shopinfo);
        setSupportActionBar((Toolbar) findViewById(R.id.appbar));
        AppHelper helper = new AppHelper(this);
        helper.setTitle(getString(R.string.shop_info));
        helper.setupBackButton();
        AppHelper.initActionBar(this);

        // The nonce is a whole number from 1000000000 to 9999999999. For a random value of 0.5 it
        // is 4500000000 + 1000000000 = 5500000000, so each load sends a different URL.
        long nonce = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
        new TextFetchTask(new TextCallback() {
            @Override
            public void onTextResult(String result) {
                try {
                    show(new JSONObject(result));
                } catch (JSONException e) {
                    ToastUtil.show(getApplicationContext(), getString(R.string.problemload));
                }
            }
        }, true, this, "").execute(getString(R.string.url) + "sellers/getShopInfo.php?id="
                + getIntent().getStringExtra("shopId") + "&n=" + nonce);
    }

    private void show(JSONObject shop) {
        // The title first shows the generic shop_info string and changes to the shop's name once
        // the answer arrives.
        new AppHelper(this).setTitle(shop.optString("name"));
        Typeface typeface = AppHelper.getTypeface(this);
        setText(R.id.onvan, shop.optString("name"), AppHelper.getBoldTypeface(this));
        // optInt gives 0 when "open" is missing or not a number, so such a shop shows as closed.
        setText(R.id.tv_shopinfo_status, getString(shop.optInt("open") == 0 ? R.string.shop_closed : R.string.shop_open), typeface);
        setText(R.id.tozih, shop.optString("tozih"), typeface);
        setText(R.id.address, getString(R.string.shop_address, shop.optString("address")), typeface);
        setText(R.id.tv_shopinfo_tel, getString(R.string.shop_tel, shop.optString("tel")), typeface);
        setText(R.id.time_deliver, getString(R.string.shop_delivery_time, shop.optString("zaman")), typeface);
        setText(R.id.tv_shopinfo_votes, getString(R.string.shop_votes, shop.optInt("likes"),
                shop.optInt("dislikes"), shop.optInt("comments")), typeface);
        ImageView logo = findViewById(R.id.img);
        // Logo names of five characters or fewer fall back to the launcher icon, and so does the
        // empty string optString gives for a missing key; "ab.png" loads, "a.png" does not.
        if (shop.optString("logo").length() > 5)
            Glide.with(this).load(getString(R.string.url) + "Opitures/" + shop.optString("logo")).into(logo);
        else
            logo.setImageResource(R.mipmap.ic_launcher);
    }

    /**
     * Every field goes through this method, so each text view also gets the typeface passed with
     * it.
     */
    private void setText(int id, String text, Typeface typeface) {
        TextView view = findViewById(id);
        view.setText(text);
        view.setTypeface(typeface);
    }
}
