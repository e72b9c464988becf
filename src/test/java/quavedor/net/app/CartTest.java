package quavedor.net.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.ui.CartStore;

public class CartTest extends AppTest {
    private CartStore cart;

    @Before
    public void fillCart() throws Exception {
        prefs("settings").edit().putString("uid_no_change", "1").putString("p", "1234").commit();
        if (!shop.data.has("products"))
            shop.data.put("products", new JSONArray());
        shop.data.getJSONArray("products").put(new JSONObject("{id:'901',name:'ماست',price:'50000',img:'',shopId:'1'}"))
                .put(new JSONObject("{id:'902',name:'کره',price:'70000',img:'',shopId:'2'}"));
        cart = new CartStore(app());
        cart.setEmpty("0");
        cart.addItem("ماست", "", 901, "50000", "10", "1", "", "0", 0, 0, 0, "1", 1, 0, 1, 2, 0);
        cart.addItem("کره", "", 902, "70000", "10", "1", "", "0", 0, 0, 0, "2", 1, 0, 1, 1, 0);
    }

    private Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void checkoutOrdersTheShopsLinesWithNoteAndReplacement() throws Exception {
        SabadAddress checkout = open(new Intent(app(), SabadAddress.class).putExtra("shopId", "1"));
        RadioGroup addresses = checkout.findViewById(R.id.rg_addresses);
        waitFor(() -> addresses.getCheckedRadioButtonId() == 1);
        assertEquals("ماست × 2", ((TextView) checkout.findViewById(R.id.tv_checkout_lines)).getText().toString());
        checkout.findViewById(R.id.tv_comment).performClick();
        ((EditText) latestDialog().findViewById(R.id.et_dialogtihat_tozihat)).setText("زنگ نزنید");
        latestDialog().findViewById(R.id.bt_dialogtizhat_submit).performClick();
        checkout.findViewById(R.id.tv_replace).performClick();
        latestDialog().findViewById(R.id.ln_replace_call).performClick();
        checkout.findViewById(R.id.bt_submit_order).performClick();
        waitFor(() -> shop.data.optJSONArray("orders").length() == 6 && cart.getCount("1") == 0);
        JSONObject order = shop.data.getJSONArray("orders").getJSONObject(5);
        assertEquals("100006", order.getString("code"));
        assertEquals("زنگ نزنید", order.getString("comment"));
        assertEquals("با من تماس بگیرید", order.getString("replace"));
        assertEquals(2, order.getJSONArray("items").getJSONObject(0).getInt("count"));
        assertEquals(1, cart.getCount("2"));
        assertTrue(((TextView) latestDialog().findViewById(R.id.dialognavid_tv_body)).getText().toString().contains("100006"));
    }

    @Test
    public void checkoutNeedsAnAddressAndLines() throws Exception {
        prefs("settings").edit().putString("uid_no_change", "7").commit();
        SabadAddress checkout = open(new Intent(app(), SabadAddress.class).putExtra("shopId", "1"));
        waitFor(() -> checkout.findViewById(R.id.tv_no_address).isShown());
        checkout.findViewById(R.id.bt_submit_order).performClick();
        assertEquals(checkout.getString(R.string.choose_address), ShadowToast.getTextOfLatestToast());
        ((EditText) checkout.findViewById(R.id.et_address)).setText("شیراز، خیابان زند");
        checkout.findViewById(R.id.bt_add_address).performClick();
        RadioGroup addresses = checkout.findViewById(R.id.rg_addresses);
        waitFor(() -> addresses.getCheckedRadioButtonId() == 2);
        cart.setEmpty("0");
        checkout.findViewById(R.id.bt_submit_order).performClick();
        assertEquals(checkout.getString(R.string.basket_is_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(5, shop.data.getJSONArray("orders").length());
    }

    @Test
    public void profileDeletesAnAddress() throws Exception {
        SabadAddress mine = open(new Intent(app(), SabadAddress.class).putExtra("from", "profile"));
        RadioGroup addresses = mine.findViewById(R.id.rg_addresses);
        waitFor(() -> addresses.getChildCount() == 1);
        addresses.check(1);
        mine.findViewById(R.id.bt_del_address).performClick();
        waitFor(() -> mine.findViewById(R.id.tv_no_address).isShown());
        assertEquals(0, shop.data.getJSONArray("addresses").length());
    }
}
