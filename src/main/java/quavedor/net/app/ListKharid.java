/*
 * Shows the user's purchases. On create it fetches one JSON answer for the user id and turns it
 * into order lines with AppHelper.parseItems. Those lines go into a vertical RecyclerView through
 * OrderAdapter, and the answer's total_pay_price, formatted, goes into the total field. The total
 * field's label is first set to the bought-total wording.
 */
package quavedor.net.app;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import adapter.OrderAdapter;
import adapter.OrderItem;
import app.drawer.AppHelper;
import app.ui.TextCallback;
import app.ui.TextFetchTask;
import app.ui.ToastUtil;

/**
 * What the user has bought: the lines of the delivered orders and what they came to, on the order
 * details layout.
 */
public class ListKharid extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_orderdetails);
        AppHelper helper = new AppHelper(this);
        helper.setTitle(getString(R.string.listkharid));
        AppHelper.initActionBar(this);
        helper.setupBackButton();
        ((TextView) findViewById(R.id.tv_lsabad_jamkol_tv)).setText(R.string.total_bought);
        final RecyclerView list = findViewById(R.id.rc_OrderDetails);
        list.setLayoutManager(new LinearLayoutManager(this));
        // Random ten-digit value, from 1000000000 to 9999999999, sent as n so that successive
        // request URLs differ.
        long nonce = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
        new TextFetchTask(new TextCallback() {
            @Override
            public void onTextResult(String text) {
                List<OrderItem> items = AppHelper.parseItems(text);
                TextView loading = findViewById(R.id.loading);
                // A null parse means the answer could not be read. Only a toast is shown, and the
                // list and the loading text stay as they were.
                if (items == null) {
                    ToastUtil.show(ListKharid.this, getString(R.string.problemload));
                    return;
                }
                // The loading view is reused as the empty message and is shown only when the
                // answer held no lines, for example an empty list.
                loading.setText(R.string.no_purchases);
                loading.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                list.setVisibility(View.VISIBLE);
                list.setAdapter(new OrderAdapter(ListKharid.this, items));
                // The total is parsed from the same answer a second time. A JSON error here leaves
                // the total field unchanged while the list is still shown.
                try {
                    ((TextView) findViewById(R.id.tv_lsabad_jamkol)).setText(AppHelper.formatPrice(
                            new JSONObject(text).optString("total_pay_price")) + getString(R.string.toman));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, false, this, "").execute(getString(R.string.url) + "getListKharid.php?n=" + nonce + "&uid=" + AppHelper.getUserId(this));
    }
}
