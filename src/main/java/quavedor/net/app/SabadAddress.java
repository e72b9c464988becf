/*
 * Works in two modes chosen by "from". From the profile it only lists, adds and deletes addresses;
 * otherwise it is the checkout for one shop. Addresses arrive as radio buttons whose view ids are
 * the address ids, so the checked button id is what deletion and ordering send. The checkout reads
 * the shop's lines from CartStore and collects the note and replace choices from their dialogs
 * into fields. submit posts everything; on ok@@ the sent lines leave the cart and a success dialog
 * closes the screen.
 */
package quavedor.net.app;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.drawer.AppHelper;
import app.ui.ButtonListener;
import app.ui.CartStore;
import app.ui.CommentDialog;
import app.ui.MessageDialog;
import app.ui.PostDataTask;
import app.ui.ReplaceDialog;
import app.ui.TextCallback;
import app.ui.TextFetchTask;
import app.ui.ToastUtil;

/**
 * The user's delivery addresses (pick, add, and from the profile, extra "from" = "profile", delete)
 * and, for the cart's shop in extra "shopId", the checkout: that shop's lines, a note
 * (CommentDialog), what to do with a missing item (ReplaceDialog) and the order's submission.
 */
public class SabadAddress extends AppCompatActivity {
    /**
     * comment and replace are sent empty unless their dialogs set them. shopId is null in profile
     * mode, which also changes the default check in loadAddresses.
     */
    private String shopId, comment = "", replace = "";
    private RadioGroup addresses;
    /**
     * Set by showLines, which both the checkout setup and submit call, and later used for the
     * removals after a successful order.
     */
    private CartStore store;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sabad_address);
        boolean profile = "profile".equals(getIntent().getStringExtra("from"));
        shopId = getIntent().getStringExtra("shopId");
        AppHelper helper = new AppHelper(this);
        helper.setTitle(getString(profile ? R.string.my_addresses : R.string.checkout));
        AppHelper.initActionBar(this);
        helper.setupBackButton();
        addresses = findViewById(R.id.rg_addresses);
        findViewById(R.id.bt_add_address).setOnClickListener(v -> addAddress());
        if (profile) {
            findViewById(R.id.ln_checkout).setVisibility(View.GONE);
            findViewById(R.id.bt_del_address).setVisibility(View.VISIBLE);
            findViewById(R.id.bt_del_address).setOnClickListener(v -> deleteAddress());
        } else {
            showLines();
            final TextView note = findViewById(R.id.tv_comment);
            // The assignment inside setText stores the text for submit and shows it at once.
            note.setOnClickListener(v -> new CommentDialog(this).setCallback(text -> note.setText(comment = text)));
            final TextView missing = findViewById(R.id.tv_replace);
            missing.setOnClickListener(v -> new ReplaceDialog(this).setCallback(text -> missing.setText(replace = text)));
            findViewById(R.id.bt_submit_order).setOnClickListener(v -> submit());
        }
        // -1 asks for the default check.
        loadAddresses(-1);
    }

    /**
     * Random ten-digit value, from 1000000000 to 9999999999, so each address reload requests a
     * different URL.
     */
    private long nonce() {
        return (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
    }

    /** Lists the saved addresses, checking the one with this id (-1: the first in a checkout). */
    private void loadAddresses(final int checkId) {
        new TextFetchTask(text -> {
            try {
                JSONArray list = new JSONObject(text).getJSONArray("addresses");
                // Cleared only after the array parses, so an unreadable answer keeps the old rows.
                addresses.removeAllViews();
                for (int i = 0; i < list.length(); i++) {
                    RadioButton row = new RadioButton(this);
                    // The address id becomes the view id, so RadioGroup.check and
                    // getCheckedRadioButtonId work directly with address ids.
                    row.setId(list.getJSONObject(i).getInt("id"));
                    row.setText(list.getJSONObject(i).getString("address") + "\n" + list.getJSONObject(i).getString("mobile"));
                    addresses.addView(row);
                }
                findViewById(R.id.tv_no_address).setVisibility(list.length() == 0 ? View.VISIBLE : View.GONE);
                // An explicit id, such as a newly added address, takes precedence. Otherwise only
                // a checkout checks the first row, so ids 14 and 20 check 14. The profile mode
                // leaves none checked, including after a delete.
                if (checkId != -1)
                    addresses.check(checkId);
                else if (list.length() > 0 && shopId != null)
                    addresses.check(list.getJSONObject(0).getInt("id"));
            } catch (JSONException e) {
                ToastUtil.show(this, getString(R.string.problemload));
            }
        }, false, this, "").execute(getString(R.string.url) + "getAddresses.php?n=" + nonce() + "&uid=" + AppHelper.getUserId(this));
    }

    private void addAddress() {
        final EditText address = findViewById(R.id.et_address);
        EditText mobile = findViewById(R.id.et_mobile);
        // The address needs at least 5 characters after trimming. The mobile is sent without any
        // check.
        if (address.getText().toString().trim().length() < 5) {
            ToastUtil.show(this, getString(R.string.enter_address));
            return;
        }
        String query = new Uri.Builder().appendQueryParameter("uid", AppHelper.getUserId(this))
                .appendQueryParameter("address", address.getText().toString())
                .appendQueryParameter("mobile", mobile.getText().toString()).build().getEncodedQuery();
        new PostDataTask(text -> {
            // A digits-only answer is taken as the new address id, which is then checked after the
            // reload. Any other answer, including an empty one, shows a problem and keeps the
            // typed address.
            if (text.matches("[0-9]+")) {
                address.setText("");
                loadAddresses(Integer.parseInt(text));
            } else
                ToastUtil.show(this, getString(R.string.problem));
        }, true, this, "", query).execute(getString(R.string.url) + "addAddress.php");
    }

    private void deleteAddress() {
        // -1 means no button is checked, so nothing is sent.
        if (addresses.getCheckedRadioButtonId() == -1) {
            ToastUtil.show(this, getString(R.string.choose_address));
            return;
        }
        new TextFetchTask(text -> {
            if (text.equals("ok"))
                loadAddresses(-1);
            else
                ToastUtil.show(this, getString(R.string.problem));
        }, true, this, "").execute(getString(R.string.url) + "delAddress.php?id=" + addresses.getCheckedRadioButtonId()
                + "&uid=" + AppHelper.getUserId(this));
    }

    /** The shop's cart lines, "id:count" each, and shows them with their total. */
    private List<String> showLines() {
        // A new CartStore on every call, kept in store for submit's removals.
        store = new CartStore(this);
        List<String> lines = new ArrayList<>();
        StringBuilder text = new StringBuilder();
        Cursor cursor = store.getLines(shopId);
        while (cursor.moveToNext()) {
            // Counts are floats: whole ones print without decimals, so 2.0 gives 2, while 1.5
            // stays 1.5.
            float count = cursor.getFloat(cursor.getColumnIndex("count"));
            String amount = count % 1 == 0 ? String.valueOf((int) count) : String.valueOf(count);
            // Each entry is "id:count", for example 42:2. submit joins entries with @, giving
            // 42:2@7:1.5.
            lines.add(cursor.getString(cursor.getColumnIndex("id")) + ":" + amount);
            text.append(cursor.getString(cursor.getColumnIndex("name"))).append(" × ").append(amount).append("\n");
        }
        cursor.close();
        ((TextView) findViewById(R.id.tv_checkout_lines)).setText(text.toString().trim());
        ((TextView) findViewById(R.id.tv_checkout_total)).setText(getString(R.string.total_factor_price) + " "
                + AppHelper.formatPrice(store.getShopTotal(shopId)) + getString(R.string.toman));
        return lines;
    }

    private void submit() {
        // Lines are read again at submit, so cart changes since opening are included, and the
        // shown list and total are refreshed too.
        final List<String> lines = showLines();
        if (lines.isEmpty()) {
            ToastUtil.show(this, getString(R.string.basket_is_empty));
            return;
        }
        if (addresses.getCheckedRadioButtonId() == -1) {
            ToastUtil.show(this, getString(R.string.choose_address));
            return;
        }
        String query = new Uri.Builder().appendQueryParameter("uid", AppHelper.getUserId(this))
                .appendQueryParameter("p", AppHelper.getPassword(this)).appendQueryParameter("shopId", shopId)
                .appendQueryParameter("addressId", String.valueOf(addresses.getCheckedRadioButtonId()))
                .appendQueryParameter("items", String.join("@", lines))
                .appendQueryParameter("tozihat", comment).appendQueryParameter("replace", replace)
                .build().getEncodedQuery();
        new PostDataTask(new TextCallback() {
            @Override
            public void onTextResult(String text) {
                // substring(4) drops the ok@@ marker and passes the rest into the order_submitted
                // text. On failure, an error@@ answer shows the text after its seven marker
                // characters; anything else shows a generic problem.
                if (text.startsWith("ok@@")) {
                    // Only the lines that were sent are removed, each by the id before its colon,
                    // so other shops' lines stay in the cart.
                    for (String line : lines)
                        store.removeFromCart(line.split(":")[0]);
                    final MessageDialog done = new MessageDialog(SabadAddress.this, "",
                            getString(R.string.order_submitted, text.substring(4)));
                    done.setType(MessageDialog.COLOR_SUCCESS);
                    done.setOkText(getString(R.string.accept));
                    done.setListener(new ButtonListener() {
                        @Override
                        public void onButtonClick(int tag) {
                            // Closing the dialog also finishes the checkout.
                            done.dismiss();
                            finish();
                        }
                    });
                    done.show();
                } else
                    ToastUtil.show(SabadAddress.this, text.startsWith("error@@") ? text.substring(7) : getString(R.string.problem));
            }
        }, true, this, "", query).execute(getString(R.string.url) + "shoopingCart.php");
    }
}
