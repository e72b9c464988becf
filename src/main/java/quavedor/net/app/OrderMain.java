/*
 * Shows per-status order counts for the current user and opens the order list for a chosen status.
 * onCreate shows a LoadingDialog, requests getOrderMains.php with a nonce and the user id from
 * AppHelper, then sets up the toolbar. The callback either hides the loader and shows a toast, or
 * passes the JSON to showOrderCounts, which fills the count badges and the user name and then
 * hides the loader. Each click handler opens Order with a fixed "stat" extra.
 */
package quavedor.net.app;

import app.drawer.AppHelper;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.ui.LoadingDialog;
import app.ui.TextFetchTask;
import app.ui.ToastUtil;
import app.ui.TextCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderMain extends AppCompatActivity {
    private LoadingDialog loader;

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        new AppHelper(this).setTitle(getString(R.string.orders));
        AppHelper.initActionBar(this);
    }

    /**
     * Shown before the request starts and hidden in showOrderCounts, or when the request fails.
     */
    private void initLoader() {
        loader = new LoadingDialog(this);
        loader.show("");
    }

    /**
     * The nonce is floor(Math.random() * 9000000000) + 1000000000, so it lies between 1000000000
     * and 9999999999; for example, 0.25 gives 2250000000 + 1000000000 = 3250000000.
     */
    private void loadOrderCounts() {
        // random ten-digit number appended to the request URL
        long nonce = (long)Math.floor(Math.random() * 9000000000L) + 1000000000L;

        TextCallback callback = new TextCallback() {
            @Override
            public void onTextResult(String response) {
                // Returns before showOrderCounts, so the loader is hidden here on this path.
                if (response.equals("errordade")) {
                    loader.hide("");
                    ToastUtil.show(
                            getApplicationContext(),
                            getString(R.string.problemload)
                    );
                    return;
                }
                showOrderCounts(response);
            }
        };
        new TextFetchTask(callback, Boolean.FALSE, this, "").execute(
                getString(R.string.url) + "/getOrderMains.php?n=" + nonce
                        + "&uid=" + AppHelper.getUserId(this));
    }

    /**
     * Each badge is made visible only when its count string is not "0". Nothing here hides a
     * badge, so a zero count keeps the visibility set by the layout. A missing key gives an empty
     * string from optString, which is not "0", so that badge is shown with blank text.
     */
    private void showOrderCounts(String response) {
        TextView packingView = findViewById(R.id.tv_orders_packing);
        TextView waitingPaymentView = findViewById(R.id.tv_orders_waitingpayment);
        TextView canceledView = findViewById(R.id.tv_orders_laghv);
        TextView deliveredView = findViewById(R.id.tv_orders_tahvilshode);
        TextView returnedView = findViewById(R.id.tv_orders_marjoo);
        TextView userView = findViewById(R.id.tv_ordermains_user);
        try {
            JSONObject counts = new JSONObject(response);
            if (!counts.optString("amadeSaziSefaresh").equals("0")) {
                packingView.setVisibility(View.VISIBLE);
                packingView.setText(counts.optString("amadeSaziSefaresh"));
            }
            if (!counts.optString("allOrders").equals("0")) {
                waitingPaymentView.setVisibility(View.VISIBLE);
                waitingPaymentView.setText(counts.optString("allOrders"));
            }
            if (!counts.optString("laghv").equals("0")) {
                canceledView.setVisibility(View.VISIBLE);
                canceledView.setText(counts.optString("laghv"));
            }
            if (!counts.optString("tahvilshode").equals("0")) {
                deliveredView.setVisibility(View.VISIBLE);
                deliveredView.setText(counts.optString("tahvilshode"));
            }
            if (!counts.optString("marjue").equals("0")) {
                returnedView.setVisibility(View.VISIBLE);
                returnedView.setText(counts.optString("marjue"));
            }
            // The name is rendered as HTML, so any markup in it is interpreted rather than shown
            // literally.
            userView.setText(Html.fromHtml(counts.optString("name")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Placed outside the try, so the loader is hidden even when the response is not valid
        // JSON.
        loader.hide("");
    }

    /**
     * The handlers below have the public void (View) signature that an android:onClick layout
     * attribute needs, and none of them is called from this class. Each stores its "stat" value in
     * the intent as a String.
     */
    public void allOrders(View view) {
        Intent intent = new Intent(this, Order.class);
        intent.putExtra("stat", "999");
        startActivity(intent);
    }

    public void waitingPayment(View view) {
        Intent intent = new Intent(this, Order.class);
        intent.putExtra("stat", "waitingPayment");
        startActivity(intent);
    }

    public void amadeBeErsal(View view) {
        Intent intent = new Intent(this, Order.class);
        intent.putExtra("stat", "3");
        startActivity(intent);
    }

    public void taiedSefaresh(View view) {
        Intent intent = new Intent(this, Order.class);
        intent.putExtra("stat", "1");
        startActivity(intent);
    }

    public void tahvilShode(View view) {
        Intent intent = new Intent(this, Order.class);
        intent.putExtra("stat", "9");
        startActivity(intent);
    }

    public void laghvShode(View view) {
        Intent intent = new Intent(this, Order.class);
        intent.putExtra("stat", "10");
        startActivity(intent);
    }

    public void marjuShode(View view) {
        Intent intent = new Intent(this, Order.class);
        intent.putExtra("stat", "11");
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.gray));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ordersmain);
        // initLoader runs first so the loader field is set before either callback path can call
        // hide on it.
        initLoader();
        loadOrderCounts();
        setupToolbar();
    }
}
