/*
 * Covers the order screens for a signed-in member: the counts on OrderMain, the list in Order, one
 * order's details, the delivery survey, the courier map and the purchase list reached from the
 * profile tab. Screens are chained by opening the intent that the previous click started. Results
 * are checked in views, dialogs, toasts and shop.data.
 */
package quavedor.net.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class OrdersTest extends AppTest {

    @Before
    public void signIn() {
        // Runs before each test, so a test needing another user must overwrite uid_no_change
        // itself, as the confirmation test does with "2".
        prefs("settings").edit().putString("uid_no_change", "1").putString("p", "1234").commit();
    }

    /**
     * Saves a cast: findViewById's generic return type is bound to TextView.
     */
    private TextView text(android.app.Activity a, int id) {
        return a.findViewById(id);
    }

    @Test
    public void countsThenOrdersThenDetails() throws Exception {
        OrderMain main = open(new Intent(app(), OrderMain.class));
        // The counters stay hidden until the counts load, so their visibility signals when they
        // can be read.
        waitFor(() -> text(main, R.id.tv_orders_packing).getVisibility() == View.VISIBLE);
        assertEquals("1", text(main, R.id.tv_orders_packing).getText().toString());
        assertEquals("1", text(main, R.id.tv_orders_laghv).getText().toString());
        // allOrders ignores its View argument here. The started Order lists four orders, the first
        // carrying tracking code 100001.
        main.allOrders(null);
        Order orders = open(nextStarted());
        LinearLayout list = orders.findViewById(R.id.ln_list);
        waitFor(() -> list.getChildCount() == 4);
        list.getChildAt(0).performClick();
        Intent details = nextStarted();
        assertEquals("100001", details.getStringExtra("rahgiri"));
        OrderDetails shown = open(details);
        RecyclerView lines = shown.findViewById(R.id.rc_OrderDetails);
        waitFor(() -> lines.getAdapter() != null);
        assertEquals(2, lines.getAdapter().getItemCount());
        // The details total is grouped with commas and ends with a trailing space, unlike the
        // purchase list's total below. The step bar has four children.
        assertEquals("109,000 تومان ", text(shown, R.id.tv_lsabad_jamkol).getText().toString());
        assertEquals("تحویل شده", text(shown, R.id.tv_orderdetails_stat).getText().toString());
        assertEquals(4, ((LinearLayout) shown.findViewById(R.id.step_ln_hor)).getChildCount());
    }

    @Test
    public void confirmationEntryListsItsOrdersAndAFailedCountClosesTheLoader() throws Exception {
        // User "2" is expected to have exactly one order, which taiedSefaresh lists together with
        // its status text.
        prefs("settings").edit().putString("uid_no_change", "2").commit();
        OrderMain main = open(new Intent(app(), OrderMain.class));
        main.taiedSefaresh(null);
        Order orders = open(nextStarted());
        // tv_list_empty receives text once loading ends, so it marks completion before the single
        // row is read.
        waitFor(() -> text(orders, R.id.tv_list_empty).getText().length() > 0);
        LinearLayout list = orders.findViewById(R.id.ln_list);
        assertEquals(1, list.getChildCount());
        assertEquals("ثبت شده، در انتظار تایید فروشگاه", ((TextView) list.getChildAt(0).findViewById(R.id.tv_order_stat)).getText().toString());
        // With orders removed from the store, the counts request fails; OrderMain must toast
        // problemload and dismiss its loading dialog.
        shop.data.remove("orders");
        open(new Intent(app(), OrderMain.class));
        waitFor(() -> app().getString(R.string.problemload).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void feedbackOnDeliveredOrderConfirmsIt() throws Exception {
        // a survey without strong points still shows and is sent
        shop.data.getJSONObject("feedback").remove("ghovat");
        // Without extras Order lists four orders; the first is delivered and its action button
        // opens the survey.
        Order orders = open(new Intent(app(), Order.class));
        LinearLayout list = orders.findViewById(R.id.ln_list);
        waitFor(() -> list.getChildCount() == 4);
        list.getChildAt(0).findViewById(R.id.bt_order_action).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.zafLn) != null);
        Dialog survey = ShadowDialog.getLatestDialog();
        // Picking e_happy and ticking the row at index 1 of zafLn must store that choice as zaf
        // "2@" in the first answer.
        survey.findViewById(R.id.e_happy).performClick();
        ((CheckBox) ((LinearLayout) survey.findViewById(R.id.zafLn)).getChildAt(1).findViewById(R.id.check)).setChecked(true);
        survey.findViewById(R.id.submit).performClick();
        // After submit the list reloads with four rows, the first order's action button is gone,
        // and the store marks that order confirmed.
        waitFor(() -> list.getChildCount() == 4 && list.getChildAt(0).findViewById(R.id.bt_order_action).getVisibility() == View.GONE);
        assertTrue(shop.data.getJSONArray("orders").getJSONObject(0).getBoolean("confirmed"));
        assertEquals("2@", shop.data.getJSONObject("feedback").getJSONArray("answers").getJSONObject(0).getString("zaf"));
    }

    @Test
    public void courierOfOrderOnItsWayIsOnTheMap() throws Exception {
        // With stat "999", the second order's action opens a map dialog with exactly one courier
        // marker at latitude 35.7009.
        Order orders = open(new Intent(app(), Order.class).putExtra("stat", "999"));
        LinearLayout list = orders.findViewById(R.id.ln_list);
        waitFor(() -> list.getChildCount() == 4);
        list.getChildAt(1).findViewById(R.id.bt_order_action).performClick();
        MapView map = ShadowDialog.getLatestDialog().findViewById(R.id.mapView);
        waitFor(() -> map.getMap().getMarkers().size() == 1);
        List<Marker> markers = map.getMap().getMarkers();
        assertEquals(35.7009, markers.get(0).getPosition().latitude, 1e-6);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_close_dialogmap).performClick();
    }

    @Test
    public void purchasesFromTheProfileListTheDeliveredLines() throws Exception {
        // Start-up skips the intro to reach Home, where the first row of the profile tab's menu
        // opens ListKharid.
        prefs("shinaweb").edit().putBoolean("appintro", false).commit();
        Home home = open(startApp());
        home.selectTab(Home.TAB_PROFILE);
        android.widget.ListView menu = home.findViewById(R.id.lv);
        menu.performItemClick(null, 0, 0);
        ListKharid bought = open(nextStarted());
        RecyclerView lines = bought.findViewById(R.id.rc_OrderDetails);
        waitFor(() -> lines.getAdapter() != null);
        assertEquals(2, lines.getAdapter().getItemCount());
        // ListKharid shows the same two lines and total as the details screen, but without the
        // trailing space.
        assertEquals("109,000 تومان", text(bought, R.id.tv_lsabad_jamkol).getText().toString());
    }
}
