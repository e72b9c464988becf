/*
 * Shows one order: onCreate takes the order id from the "rahgiri" extra, binds the views, then
 * requests getOrderDetails.php for that id and sets up the toolbar. One response string feeds
 * three consumers in turn: showOrderItems fills the list, loadOrderStates reads the "states" array
 * into step items, and the callback itself writes the total price and status text. bindViews
 * assigns the view fields that the callback and showOrderItems use, so it must run before any
 * response arrives.
 */
package quavedor.net.app;

import app.drawer.AppHelper;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.OrderAdapter;
import adapter.OrderItem;

import app.ui.StepBarView;
import app.ui.StepItem;
import app.ui.TextFetchTask;
import app.ui.ToastUtil;
import app.ui.TextCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetails extends AppCompatActivity {
    private String orderId;
    private TextView loadingView;
    private TextView loadMoreView;
    private TextView totalPriceView;
    private TextView statusView;
    private RecyclerView orderList;
    private LinearLayoutManager layoutManager;
    private OrderAdapter adapter;
    private Typeface regularTypeface;
    private Typeface boldTypeface;

    /**
     * Parses the response into items and picks one of four outcomes. On the first load with items,
     * a new adapter is set and the list replaces the loading text. On later loads, non-empty items
     * replace the adapter's items, an empty list keeps the old ones, and loadMoreView is hidden
     * either way. A null parse result, or an empty first load (the adapter is still created),
     * falls through to showing loadingView with blank text.
     */
    private void showOrderItems(String response) {
        List<OrderItem> items = AppHelper.parseItems(response);
        if (items != null) {
            if (adapter == null) {
                adapter = new OrderAdapter(this, items);
                orderList.setAdapter(adapter);
                if (items.size() != 0) {
                    orderList.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    loadMoreView.setVisibility(View.GONE);
                    return;
                }
            } else {
                if (items.size() > 0) {
                    adapter.setItems(items);
                }
                loadMoreView.setVisibility(View.GONE);
                return;
            }
        }
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setText("");
    }

    private void setupToolbar() {
        AppHelper helper = new AppHelper(this);
        helper.setTitle(getString(R.string.orders_detail));
        AppHelper.initActionBar(this);
        helper.setupBackButton();
        helper.setupMenuButtons();
    }

    private void bindViews() {
        regularTypeface = AppHelper.getTypeface(this);
        boldTypeface = AppHelper.getBoldTypeface(this);

        loadingView = findViewById(R.id.loading);
        loadingView.setTypeface(regularTypeface);
        loadMoreView = findViewById(R.id.loadmoretv);
        loadMoreView.setTypeface(regularTypeface);
        orderList = findViewById(R.id.rc_OrderDetails);
        layoutManager = new LinearLayoutManager(this);
        orderList.setLayoutManager(layoutManager);
        orderList.setNestedScrollingEnabled(true);

        TextView totalLabel = findViewById(R.id.tv_lsabad_jamkol_tv);
        totalLabel.setTypeface(regularTypeface);
        totalLabel.setText(R.string.total_factor_price);

        totalPriceView = findViewById(R.id.tv_lsabad_jamkol);
        totalPriceView.setTypeface(boldTypeface);
        totalPriceView.setTextColor(ContextCompat.getColor(this, R.color.dark_green));

        statusView = findViewById(R.id.tv_orderdetails_stat);
        statusView.setTypeface(boldTypeface);
    }

    /**
     * The nonce is floor(Math.random() * 9000000000) + 1000000000, so it lies between 1000000000
     * and 9999999999; for example, 0.5 gives 4500000000 + 1000000000 = 5500000000.
     */
    private void loadOrderDetails() {
        // random ten-digit number appended to the request URL
        long nonce = (long)Math.floor(Math.random() * 9000000000L) + 1000000000L;

        TextCallback callback = new TextCallback() {
            @Override
            public void onTextResult(String response) {
                // Hidden before the error check so it disappears on both paths; showOrderItems may
                // show it again with blank text.
                loadingView.setVisibility(View.GONE);
                // The exact string "errordade" counts as a failed request: a toast is shown and
                // nothing is parsed.
                if (response.equals("errordade")) {
                    ToastUtil.show(OrderDetails.this, getString(R.string.problem));
                    return;
                }
                showOrderItems(response);
                loadOrderStates(response);
                try {
                    // optString returns an empty string for a missing key, so a missing total
                    // still gets the currency suffix. Malformed JSON skips both fields, but the
                    // list and steps have already been attempted.
                    JSONObject details = new JSONObject(response);
                    totalPriceView.setText(
                            AppHelper.formatPrice(details.optString("total_pay_price"))
                                    + getString(R.string.toman) + " ");
                    statusView.setText(details.optString("stat"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        new TextFetchTask(callback, Boolean.FALSE, this, "").execute(
                getString(R.string.url) + "/getOrderDetails.php?id=" + orderId + "&n=" + nonce);
    }

    /**
     * Builds a StepItem for each element of "states" from its "name" and integer "stat"; optInt
     * gives 0 when "stat" is absent. getString throws on a missing name, which aborts the loop and
     * skips setSteps. Without a "states" array, nothing is set.
     */
    private void loadOrderStates(String response) {
        StepBarView stepBarView = new StepBarView(this);
        List<StepItem> steps = new ArrayList<>();
        try {
            JSONObject details = new JSONObject(response);
            JSONArray states = details.optJSONArray("states");
            if (states != null) {
                for (int i = 0; i < states.length(); i++) {
                    JSONObject state = states.optJSONObject(i);
                    int stat = state.optInt("stat");
                    StepItem step = new StepItem(state.getString("name"), stat);
                    steps.add(step);
                }
                stepBarView.setSteps(steps);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.gray));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_orderdetails);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        orderId = extras.getString("rahgiri");
        // Must come before loadOrderDetails, because the callback relies on the view fields
        // assigned here.
        bindViews();
        loadOrderDetails();
        setupToolbar();
    }
}
