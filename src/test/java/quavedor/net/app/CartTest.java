/*
 * Tests the cart tab, the SabadAddress checkout and address screen, and the order details against
 * the ShopServer data. Before each test, fillCart logs in as member 1, adds products 901 and 902
 * of shops 91 and 92 and shop 91 to the server data, then empties the local CartStore and adds 2
 * of 901 and 1 of 902. That leaves one cart line per shop. Tests drive the views and check both
 * the UI and what the server recorded. For example, the orders array grows from the five it holds
 * after reset to six, with code 100006.
 */
package quavedor.net.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
        // uid_no_change and p in settings make the app act as member 1. The products and shops
        // arrays are created if the reset data lacks them, then extended.
        prefs("settings").edit().putString("uid_no_change", "1").putString("p", "1234").commit();
        if (!shop.data.has("products"))
            shop.data.put("products", new JSONArray());
        shop.data.getJSONArray("products").put(new JSONObject("{id:'901',name:'ماست',price:'50000',img:'',shopId:'91'}"))
                .put(new JSONObject("{id:'902',name:'کره',price:'70000',img:'',shopId:'92'}"));
        if (!shop.data.has("shops"))
            shop.data.put("shops", new JSONArray());
        shop.data.getJSONArray("shops").put(new JSONObject("{id:91,name:'لبنیات نمونه',logo:'',marz_free:0}"));
        // As the guest test shows, setEmpty("0") leaves no lines, so each test starts with exactly
        // the two lines below.
        cart = new CartStore(app());
        cart.setEmpty("0");
        // Of the positional arguments, the checks rely on price 50000, shop id "91" and count 2.
        // The card caption 100,000 is 2 × 50,000, and the order line count is 2.
        cart.addItem("ماست", "", 901, "50000", "10", "1", "", "0", 0, 0, 0, "91", 1, 0, 1, 2, 0);
        cart.addItem("کره", "", 902, "70000", "10", "1", "", "0", 0, 0, 0, "92", 1, 0, 1, 1, 0);
    }

    /** The cart tab of the home screen that the app's start opens. */
    private CartFragmentView cartTab() throws Exception {
        // Clearing appintro lets the intent that startApp returns be opened directly as Home.
        prefs("shinaweb").edit().putBoolean("appintro", false).commit();
        Home home = open(startApp());
        app.drawer.CartFragment cart = new app.drawer.CartFragment();
        // commitNow attaches the fragment at once so getView is not null. The scroll view is
        // hidden and the container shown, and load() is called here to fill the list.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.fl_home_fragment, cart).commitNow();
        home.findViewById(R.id.sv_home).setVisibility(android.view.View.GONE);
        home.findViewById(R.id.fl_home_fragment).setVisibility(android.view.View.VISIBLE);
        cart.load();
        return new CartFragmentView(home, cart.getView());
    }

    /**
     * Pairs the hosting Home with the fragment's root view, so tests can read cart views and still
     * reach the activity's fragments and strings.
     */
    static class CartFragmentView {
        final Home home;
        final android.view.View view;

        CartFragmentView(Home home, android.view.View view) {
            this.home = home;
            this.view = view;
        }
    }

    @Test
    public void cartCardsPerShopLeadToTheShopsCheckout() throws Exception {
        // Cards are grouped by shop, so lines from shops 91 and 92 give two cards. The first card
        // is shop 91, named from the server's shop data, showing 1 line and a caption of 2 ×
        // 50,000 = 100,000.
        CartFragmentView tab = cartTab();
        RecyclerView cards = tab.view.findViewById(R.id.rc_sabad_s2);
        waitFor(() -> cards.getChildCount() == 2);
        android.view.View card = cards.getChildAt(0);
        assertEquals("لبنیات نمونه", ((TextView) card.findViewById(R.id.tv_cartshop_name)).getText().toString());
        assertEquals("1 کالا", ((TextView) card.findViewById(R.id.tv_cartshop_count)).getText().toString());
        assertEquals("100,000 تومان", ((TextView) card.findViewById(R.id.tv_cartshop_caption)).getText().toString());
        // The card's order button opens SabadAddress for that card's shop id only.
        card.findViewById(R.id.bt_cartshop_order).performClick();
        Intent checkout = nextStarted();
        assertEquals(SabadAddress.class.getName(), checkout.getComponent().getClassName());
        assertEquals("91", checkout.getStringExtra("shopId"));
    }

    @Test
    public void guestIsAskedToLogInAndEmptyCartSaysSo() throws Exception {
        // Without uid_no_change the user is a guest. Ordering opens a dialog with
        // login_to_submit_order, and its OK button starts Login.
        prefs("settings").edit().remove("uid_no_change").commit();
        CartFragmentView tab = cartTab();
        RecyclerView cards = tab.view.findViewById(R.id.rc_sabad_s2);
        waitFor(() -> cards.getChildCount() == 2);
        cards.getChildAt(1).findViewById(R.id.bt_cartshop_order).performClick();
        assertEquals(tab.home.getString(R.string.login_to_submit_order),
                ((TextView) latestDialog().findViewById(R.id.dialognavid_tv_body)).getText().toString());
        latestDialog().findViewById(R.id.dialognavid_bt_ok).performClick();
        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
        // After the cart is emptied and the fragment reloaded, noitem is shown and the list's
        // adapter is set to null rather than to an empty adapter.
        cart.setEmpty("0");
        ((app.drawer.CartFragment) tab.home.getSupportFragmentManager().findFragmentById(R.id.fl_home_fragment)).load();
        assertTrue(tab.view.findViewById(R.id.noitem).getVisibility() == android.view.View.VISIBLE);
        assertEquals(null, cards.getAdapter());
    }

    private Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void checkoutOrdersTheShopsLinesWithNoteAndReplacement() throws Exception {
        // Checkout for shop 91 lists only that shop's line. Radio id 1 being checked shows member
        // 1's saved address was loaded and selected.
        SabadAddress checkout = open(new Intent(app(), SabadAddress.class).putExtra("shopId", "91"));
        RadioGroup addresses = checkout.findViewById(R.id.rg_addresses);
        waitFor(() -> addresses.getCheckedRadioButtonId() == 1);
        assertEquals("ماست × 2", ((TextView) checkout.findViewById(R.id.tv_checkout_lines)).getText().toString());
        // The note and replacement dialogs keep their choices on the activity until submit, and
        // the order then carries them as comment and replace.
        checkout.findViewById(R.id.tv_comment).performClick();
        ((EditText) latestDialog().findViewById(R.id.et_dialogtihat_tozihat)).setText("زنگ نزنید");
        latestDialog().findViewById(R.id.bt_dialogtizhat_submit).performClick();
        checkout.findViewById(R.id.tv_replace).performClick();
        latestDialog().findViewById(R.id.ln_replace_call).performClick();
        checkout.findViewById(R.id.bt_submit_order).performClick();
        // The reset data has five orders, so the new one sits at index 5 with code 100006.
        // Submitting clears only shop 91's lines, so getCount for 92 stays 1.
        waitFor(() -> shop.data.optJSONArray("orders").length() == 6 && cart.getCount("91") == 0);
        JSONObject order = shop.data.getJSONArray("orders").getJSONObject(5);
        assertEquals("100006", order.getString("code"));
        assertEquals("زنگ نزنید", order.getString("comment"));
        assertEquals("با من تماس بگیرید", order.getString("replace"));
        assertEquals(2, order.getJSONArray("items").getJSONObject(0).getInt("count"));
        assertEquals(1, cart.getCount("92"));
        // The success dialog's body must include the new tracking code.
        assertTrue(((TextView) latestDialog().findViewById(R.id.dialognavid_tv_body)).getText().toString().contains("100006"));
    }

    @Test
    public void orderOfAWholesaleLineCostsWhatTheCartShowed() throws Exception {
        // Product 903 costs 40,000 each from 5 units on. With 6 units, the shop total is 2 ×
        // 50,000 + 6 × 40,000 = 340,000. The order details must show that same total, so the
        // server must price this line the way the cart did.
        shop.data.getJSONArray("products").put(new JSONObject("{id:'903',name:'پنیر',price:'50000',img:'',shopId:'91',wholesaleMin:5,wholesalePrice:40000}"));
        cart.addItem("پنیر", "", 903, "50000", "10", "1", "", "0", 0, 5, 40000, "91", 1, 0, 1, 6, 0);
        assertEquals("340000", cart.getShopTotal("91"));
        SabadAddress checkout = open(new Intent(app(), SabadAddress.class).putExtra("shopId", "91"));
        RadioGroup addresses = checkout.findViewById(R.id.rg_addresses);
        waitFor(() -> addresses.getCheckedRadioButtonId() == 1);
        checkout.findViewById(R.id.bt_submit_order).performClick();
        waitFor(() -> shop.data.optJSONArray("orders").length() == 6);
        // OrderDetails is opened by tracking code through the rahgiri extra. The expected text
        // keeps the trailing space the view writes.
        OrderDetails details = open(new Intent(app(), OrderDetails.class).putExtra("rahgiri", "100006"));
        TextView total = details.findViewById(R.id.tv_lsabad_jamkol);
        waitFor(() -> total.getText().toString().equals("340,000 تومان "));
    }

    @Test
    public void checkoutNeedsAnAddressAndLines() throws Exception {
        // Member 7 has no saved address, so tv_no_address is shown and submit is refused with the
        // choose_address toast.
        prefs("settings").edit().putString("uid_no_change", "7").commit();
        SabadAddress checkout = open(new Intent(app(), SabadAddress.class).putExtra("shopId", "91"));
        waitFor(() -> checkout.findViewById(R.id.tv_no_address).isShown());
        checkout.findViewById(R.id.bt_submit_order).performClick();
        assertEquals(checkout.getString(R.string.choose_address), ShadowToast.getTextOfLatestToast());
        ((EditText) checkout.findViewById(R.id.et_address)).setText("شیراز، خیابان زند");
        // The added address is sent to the server and comes back as radio id 2, already checked.
        checkout.findViewById(R.id.bt_add_address).performClick();
        RadioGroup addresses = checkout.findViewById(R.id.rg_addresses);
        waitFor(() -> addresses.getCheckedRadioButtonId() == 2);
        // With the cart empty, submit shows basket_is_empty and the server still holds five
        // orders.
        cart.setEmpty("0");
        checkout.findViewById(R.id.bt_submit_order).performClick();
        assertEquals(checkout.getString(R.string.basket_is_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(5, shop.data.getJSONArray("orders").length());
    }

    @Test
    public void profileDeletesAnAddress() throws Exception {
        // Opened from the profile with no shopId, the screen manages addresses only. Deleting the
        // one listed address leaves the server's addresses array empty and shows tv_no_address.
        SabadAddress mine = open(new Intent(app(), SabadAddress.class).putExtra("from", "profile"));
        RadioGroup addresses = mine.findViewById(R.id.rg_addresses);
        waitFor(() -> addresses.getChildCount() == 1);
        addresses.check(1);
        mine.findViewById(R.id.bt_del_address).performClick();
        waitFor(() -> mine.findViewById(R.id.tv_no_address).isShown());
        assertEquals(0, shop.data.getJSONArray("addresses").length());
    }
}
