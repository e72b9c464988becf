package quavedor.net.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.ui.CartStore;
import notification.PushService;

public class HomeTest extends AppTest {

    /** Starts the app past the intro, as a member when uid isn't "0", and opens Home. */
    private Home home(String uid) throws Exception {
        prefs("shinaweb").edit().putBoolean("appintro", false).commit();
        prefs("settings").edit().putString("uid_no_change", uid).putString("name", "سارا").putString("famil", "رضایی").commit();
        Intent next = startApp();
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        return open(next);
    }

    @Test
    public void homeShowsTheServedRowsAndCartButton() throws Exception {
        shop.data.put("products", new JSONArray().put(new JSONObject().put("id", "101").put("name", "شیر").put("price", "28000")
                .put("catId", "3").put("row", "1").put("shopId", "1")));
        Home home = home("0");
        LinearLayout strips = home.findViewById(R.id.ln_dynamic);
        assertEquals(1, strips.getChildCount());
        assertEquals("لبنیات", ((TextView) strips.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        LinearLayout special = home.findViewById(R.id.ln_dynamic_specialrows);
        assertEquals(View.VISIBLE, special.getVisibility());
        assertEquals(2, ((RecyclerView) special.findViewById(R.id.rc_specialrow)).getAdapter().getItemCount());
        assertEquals("0", ((TextView) home.findViewById(R.id.tvjamsabad)).getText().toString());
        home.findViewById(R.id.ln_sabad_bottom).performClick();
        assertEquals(1, nextStarted().getIntExtra("for", 0));
        home.findViewById(R.id.img_home_search).performClick();
        assertEquals("quavedor.net.app.SearchAct", nextStarted().getComponent().getClassName());
    }

    @Test
    public void cartButtonOpensTheCartTab() throws Exception {
        shop.data.put("shops", new JSONArray().put(new JSONObject().put("id", "1").put("name", "هایپر مرکزی")));
        Home home = home("0");
        new CartStore(app()).addItem("شیر", "", 101, "28000", "50", "1", "0", "0", 0, 0, 0, "1", 0, 0, 0, 2f, 0);
        home.refresh();
        assertEquals("1", ((TextView) home.findViewById(R.id.tvjamsabad)).getText().toString());
        home.findViewById(R.id.ln_sabad_bottom).performClick();
        Home cart = open(nextStarted());
        RecyclerView lines = cart.findViewById(R.id.rc_sabad_s2);
        waitFor(() -> lines.getAdapter() != null);
        assertEquals(1, lines.getAdapter().getItemCount());
        assertEquals(cart.getString(R.string.sabadkhrid), cart.getTitle().toString());
    }

    @Test
    public void profileTabShowsTheProfile() throws Exception {
        Home home = home("1");
        home.findViewById(R.id.ln_bottom_menu).findViewWithTag("0").performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.fl_home_fragment).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ln_userprofile_loged).getVisibility());
        assertEquals(home.getString(R.string.profile), home.getTitle().toString());
        home.selectTab(Home.TAB_HOME);
        assertEquals(View.VISIBLE, home.findViewById(R.id.sv_home).getVisibility());
        assertEquals(null, home.findViewById(R.id.ln_userprofile_loged));
    }

    @Test
    public void popupIsShownOncePerStart() throws Exception {
        home("0");
        runFor(1500);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertTrue(popup.findViewById(R.id.img_dialogpupup) != null);
        runFor(4000);
        assertFalse(popup.isShowing());
        open(new Intent(app(), Home.class));
        runFor(1500);
        assertEquals(popup, ShadowDialog.getLatestDialog());
    }

    @Test
    public void pushReachesTheUserAndOnlyTheStoresCity() throws Exception {
        home("1");
        prefs("settings").edit().putString("cityId", "1").commit();
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        app().sendBroadcast(new Intent(PushService.ACTION).putExtra("title", "تخفیف").putExtra("message", "امروز")
                .putExtra("userId", "1"));
        runFor(100);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertEquals("تخفیف", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentTitle().toString());
        app().sendBroadcast(new Intent(PushService.ACTION).putExtra("title", "اصفهان").putExtra("storeId", "2"));
        app().sendBroadcast(new Intent(PushService.ACTION).putExtra("title", "دیگری").putExtra("userId", "7"));
        runFor(100);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        app().sendBroadcast(new Intent(PushService.ACTION).putExtra("title", "تهران").putExtra("storeId", "1"));
        runFor(100);
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
    }
}
