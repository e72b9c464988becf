/*
 * Lists the user's orders for one state. load fetches the orders JSON for the user id and stat,
 * showOrders rebuilds the linear list with one inflated row per order, and orderRow fills and
 * wires each row. A row opens OrderDetails with the order's code. statCode 9 without confirmed
 * adds a feedback button, and statCode 5 adds a tracking button. The activity is the
 * FeedbackDialog listener, so a submitted survey calls onOrderSubmitted, which reloads the list.
 */
package quavedor.net.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.drawer.AppHelper;
import app.ui.FeedbackDialog;
import app.ui.MapDialog;
import app.ui.OrderSubmitListener;
import app.ui.TextCallback;
import app.ui.TextFetchTask;
import app.ui.ToastUtil;

/**
 * The user's orders in the state given by extra "stat" (999 or none: all). A row opens
 * OrderDetails; a delivered order offers the feedback survey, an order on its way the courier's map.
 */
public class Order extends AppCompatActivity implements OrderSubmitListener {
    private String stat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_list);
        // When the intent has no "stat" extra, "999" is used, and this value is sent unchanged on
        // every reload.
        stat = getIntent().hasExtra("stat") ? getIntent().getStringExtra("stat") : "999";
        AppHelper helper = new AppHelper(this);
        helper.setTitle(getString(R.string.orders));
        AppHelper.initActionBar(this);
        helper.setupBackButton();
        load();
    }

    private void load() {
        // Random ten-digit value, from 1000000000 to 9999999999, so each reload requests a
        // different URL.
        long nonce = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
        new TextFetchTask(new TextCallback() {
            @Override
            public void onTextResult(String text) {
                // Only the exact answer errordade is treated as an error. Any other text goes to
                // showOrders, whose JSON parse catches malformed answers.
                if (text.equals("errordade"))
                    ToastUtil.show(Order.this, getString(R.string.problemload));
                else
                    showOrders(text);
            }
        }, false, this, "").execute(getString(R.string.url) + "getOrders.php?n=" + nonce + "&uid="
                + AppHelper.getUserId(this) + "&stat=" + stat);
    }

    private void showOrders(String text) {
        LinearLayout list = findViewById(R.id.ln_list);
        // Cleared first because load runs again after feedback; without this, rows would be added
        // twice.
        list.removeAllViews();
        try {
            JSONArray orders = new JSONObject(text).getJSONArray("orders");
            for (int i = 0; i < orders.length(); i++)
                list.addView(orderRow(orders.getJSONObject(i)));
            // The empty message is set only when the array parses. On a parse error the toast
            // shows and the message keeps its previous state.
            TextView empty = findViewById(R.id.tv_list_empty);
            empty.setText(R.string.no_orders);
            empty.setVisibility(orders.length() == 0 ? View.VISIBLE : View.GONE);
        } catch (JSONException e) {
            ToastUtil.show(this, getString(R.string.problemload));
        }
    }

    private View orderRow(JSONObject order) {
        View row = getLayoutInflater().inflate(R.layout.order_row, null);
        // Final so the listeners can use it. The same code is shown in the title, passed to
        // OrderDetails as rahgiri, given to the survey and put in the courier-location URL.
        final String code = order.optString("code");
        ((TextView) row.findViewById(R.id.tv_order_title)).setText(getString(R.string.order_code, code) + "  " + order.optString("shop"));
        ((TextView) row.findViewById(R.id.tv_order_info)).setText(order.optString("date") + "  "
                + AppHelper.formatPrice(order.optString("total")) + getString(R.string.toman));
        ((TextView) row.findViewById(R.id.tv_order_stat)).setText(order.optString("stat"));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Order.this, OrderDetails.class).putExtra("rahgiri", code));
            }
        });
        Button action = row.findViewById(R.id.bt_order_action);
        // Checked in order. statCode 9 with confirmed false gets the survey, statCode 5 gets
        // tracking, and any other code leaves the button as the layout defines it. A missing
        // statCode reads as 0, which matches neither.
        if (order.optInt("statCode") == 9 && !order.optBoolean("confirmed")) {
            action.setVisibility(View.VISIBLE);
            action.setText(R.string.order_feedback);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog reports back through onOrderSubmitted on this activity.
                    new FeedbackDialog(Order.this, code).setListener(Order.this);
                }
            });
        } else if (order.optInt("statCode") == 5) {
            action.setVisibility(View.VISIBLE);
            action.setText(R.string.order_track);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // MapDialog receives the courier-location URL for this order's code.
                    new MapDialog(Order.this, getString(R.string.url) + "getPeykLocation.php?id=" + code);
                }
            });
        }
        return row;
    }

    /** The survey is in and the delivery confirmed: the list is read again. */
    @Override
    public void onOrderSubmitted(String peygiriCode) {
        // Reloads the whole list for the same stat rather than updating the one row.
        load();
    }
}
