/*
 * Exercises the Home screen under Robolectric: its served rows and cart badge, the bottom tabs and
 * profile panel, the navigation drawer's items, a timed popup, and push broadcasts that become
 * notifications. The home helper seeds the preferences, runs start-up through startApp and builds
 * Home from the intent that start-up yields. It keeps the controller in screen so a test can pause
 * and resume the same instance. Drawer items are triggered directly through
 * navDrawer.onIndexChanged with a row index. Results are read from the next started intent, the
 * latest dialog or toast, the notification manager's shadow, or shop.data.
 */
package quavedor.net.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.ui.CartStore;
import notification.PushService;

public class HomeTest extends AppTest {

    /**
     * Set by home. profilePanelShowsTheEditedNameOnReturn pauses and resumes this same Home after
     * Profile finishes.
     */
    private ActivityController<Home> screen;

    /** Starts the app past the intro, as a member when uid isn't "0", and opens Home. */
    private Home home(String uid) throws Exception {
        // Turning off appintro in the shinaweb preferences makes start-up lead straight to Home,
        // which the following assert checks.
        prefs("shinaweb").edit().putBoolean("appintro", false).commit();
        // The name and famil values are what the profile panel and drawer header show, joined by a
        // space.
        prefs("settings").edit().putString("uid_no_change", uid).putString("p", "1234").putString("name", "سارا")
                .putString("famil", "رضایی").commit();
        Intent next = startApp();
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        // setup runs create, start and resume, so the returned Home is already laid out.
        screen = Robolectric.buildActivity(Home.class, next).setup();
        return screen.get();
    }

    @Test
    public void homeShowsTheServedRowsAndCartButton() throws Exception {
        // Replaces the product list with one product in catId 3, row 1, so Home builds exactly one
        // dynamic strip, titled from its category.
        shop.data.put("products", new JSONArray().put(new JSONObject().put("id", "101").put("name", "شیر").put("price", "28000")
                .put("catId", "3").put("row", "1").put("shopId", "1")));
        Home home = home("0");
        LinearLayout strips = home.findViewById(R.id.ln_dynamic);
        assertEquals(1, strips.getChildCount());
        assertEquals("لبنیات", ((TextView) strips.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        LinearLayout special = home.findViewById(R.id.ln_dynamic_specialrows);
        assertEquals(View.VISIBLE, special.getVisibility());
        assertEquals(2, ((RecyclerView) special.findViewById(R.id.rc_specialrow)).getAdapter().getItemCount());
        // With nothing added the badge reads "0". The bottom cart bar starts Home itself with
        // extra for = 1, the cart tab that the next test opens.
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
        // One line is added with quantity 2f, yet after refresh the badge reads 1, so the badge
        // counts lines rather than units.
        new CartStore(app()).addItem("شیر", "", 101, "28000", "50", "1", "0", "0", 0, 0, 0, "1", 0, 0, 0, 2f, 0);
        home.refresh();
        assertEquals("1", ((TextView) home.findViewById(R.id.tvjamsabad)).getText().toString());
        home.findViewById(R.id.ln_sabad_bottom).performClick();
        // The started intent opens a second Home in its cart tab, listing that one line in
        // rc_sabad_s2 under the cart title.
        Home cart = open(nextStarted());
        RecyclerView lines = cart.findViewById(R.id.rc_sabad_s2);
        waitFor(() -> lines.getAdapter() != null);
        assertEquals(1, lines.getAdapter().getItemCount());
        assertEquals(cart.getString(R.string.sabadkhrid), cart.getTitle().toString());
    }

    @Test
    public void profileTabShowsTheProfile() throws Exception {
        Home home = home("1");
        // Tag "0" in the bottom menu is the profile tab; selecting it shows the fragment holding
        // the signed-in panel.
        home.findViewById(R.id.ln_bottom_menu).findViewWithTag("0").performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.fl_home_fragment).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ln_userprofile_loged).getVisibility());
        assertEquals(home.getString(R.string.profile), home.getTitle().toString());
        // Returning to TAB_HOME removes the profile views entirely, so ln_userprofile_loged is no
        // longer found at all rather than merely hidden.
        home.selectTab(Home.TAB_HOME);
        assertEquals(View.VISIBLE, home.findViewById(R.id.sv_home).getVisibility());
        assertEquals(null, home.findViewById(R.id.ln_userprofile_loged));
    }

    @Test
    public void profileTabTappedAgainKeepsItsPanel() throws Exception {
        Home home = home("1");
        View profileTab = home.findViewById(R.id.ln_bottom_menu).findViewWithTag("0");
        // A second tap on the tab already selected must leave the panel showing rather than toggle
        // or empty it.
        profileTab.performClick();
        profileTab.performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.ln_userprofile_loged).getVisibility());
        assertEquals("سارا رضایی", ((TextView) home.findViewById(R.id.tvname)).getText().toString());
        home.findViewById(R.id.edit).performClick();
        assertEquals(Profile.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void profilePanelShowsTheEditedNameOnReturn() throws Exception {
        Home home = home("1");
        home.selectTab(Home.TAB_PROFILE);
        home.findViewById(R.id.edit).performClick();
        Profile edit = open(nextStarted());
        AccountTest.type(edit, R.id.et_name, "مریم");
        edit.findViewById(R.id.bt_save).performClick();
        waitFor(edit::isFinishing);
        // Pausing and resuming the kept controller replays a return to Home; the panel must show
        // the saved first name with the unchanged famil.
        screen.pause().resume();
        assertEquals("مریم رضایی", ((TextView) home.findViewById(R.id.tvname)).getText().toString());
    }

    @Test
    public void tappedPushOpensItsLink() throws Exception {
        home("0");
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // A PushService.ACTION broadcast linking to category "3" becomes a notification;
        // runFor(100) gives the receiver time to post it.
        app().sendBroadcast(new Intent(PushService.ACTION).putExtra("title", "حراج").putExtra("link", "3")
                .putExtra("linkType", "cat"));
        runFor(100);
        // The last intent saved in the notification's content PendingIntent is opened as a tap
        // would; it must start Productha with catId "3".
        Intent[] tap = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntents();
        open(tap[tap.length - 1]);
        Intent link = nextStarted();
        assertEquals(Productha.class.getName(), link.getComponent().getClassName());
        assertEquals("3", link.getStringExtra("catId"));
    }

    @Test
    public void popupIsShownOncePerStart() throws Exception {
        // The popup opens within about 1.5 s of start, loads its picture, and is gone after
        // another 4 s. A second Home in the same run shows none, so the latest dialog stays the
        // same object.
        home("0");
        runFor(1500);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        ImageView picture = popup.findViewById(R.id.img_dialogpupup);
        waitFor(() -> picture.getDrawable() != null);
        runFor(4000);
        assertFalse(popup.isShowing());
        open(new Intent(app(), Home.class));
        runFor(1500);
        assertEquals(popup, ShadowDialog.getLatestDialog());
    }

    @Test
    public void pushReachesTheUserAndOnlyTheStoresCity() throws Exception {
        home("1");
        // cityId "1" is the city whose store pushes get through; the first push targets userId
        // "1", the signed-in member.
        prefs("settings").edit().putString("cityId", "1").commit();
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        app().sendBroadcast(new Intent(PushService.ACTION).putExtra("title", "تخفیف").putExtra("message", "امروز")
                .putExtra("userId", "1"));
        runFor(100);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertEquals("تخفیف", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentTitle().toString());
        // A push for store 2 and one for user 7 are both dropped, leaving 1 notification; a push
        // for store 1 then raises the count to 2.
        app().sendBroadcast(new Intent(PushService.ACTION).putExtra("title", "اصفهان").putExtra("storeId", "2"));
        app().sendBroadcast(new Intent(PushService.ACTION).putExtra("title", "دیگری").putExtra("userId", "7"));
        runFor(100);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        app().sendBroadcast(new Intent(PushService.ACTION).putExtra("title", "تهران").putExtra("storeId", "1"));
        runFor(100);
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
        // a picture push to a list of users that holds this one
        app().sendBroadcast(new Intent(PushService.ACTION).putExtra("title", "عکس").putExtra("userId", "7")
                .putExtra("users", "[{\"uid\":\"1\"}]").putExtra("picture", app().getString(R.string.url) + "Opitures/a.png"));
        // Although this push carries userId 7, its users list holds uid "1", so it still gets
        // through. It also carries a picture address, and waitFor polls for the third notification
        // instead of a fixed runFor.
        waitFor(() -> shadowOf(manager).getAllNotifications().size() == 3);
    }

    /** Lets the drawer's slide run: it moves only as the screen is drawn. */
    private void settle(Home home) {
        // The 400×800 bitmap only gives draw a target; 20 passes of 50 ms each give the slide
        // about one second of drawn frames.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            runFor(50);
            home.getWindow().getDecorView().draw(canvas);
        }
    }

    private void toastIs(int text) throws Exception {
        // Polls because the toast can appear only after a background step finishes.
        waitFor(() -> app().getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void drawerRowsHeaderAndIconSet() throws Exception {
        Home home = home("0");
        RecyclerView rows = home.findViewById(R.id.RecyclerView);
        // The guest drawer has 29 rows, indexes 0 to 28, which the tests below address by number
        // through onIndexChanged.
        assertEquals(29, rows.getAdapter().getItemCount());
        ViewGroup bar = home.findViewById(R.id.appbar);
        // Clicking each ImageButton child of the app bar must open the drawer, and onBackPressed
        // must then close it.
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof ImageButton)
                bar.getChildAt(i).performClick();
        settle(home);
        assertTrue(home.navDrawer.isDrawerOpen());
        home.onBackPressed();
        settle(home);
        assertFalse(home.navDrawer.isDrawerOpen());
        TextView header = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.onvan);
        // A guest's header row shows the first entry of itemloginKifPul and starts Login when
        // tapped.
        assertEquals(home.getResources().getStringArray(R.array.itemloginKifPul)[0], header.getText().toString());
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
        // Icons start black-and-white; writing 0 to drawer_icons_blackwhite and calling refresh
        // switches the adapter to coloured icons.
        assertFalse(home.navDrawer.adapter.coloredIcons);
        prefs("settings").edit().putInt("drawer_icons_blackwhite", 0).commit();
        home.navDrawer.refresh();
        assertTrue(home.navDrawer.adapter.coloredIcons);
    }

    @Test
    public void memberHeaderOpensTheProfileTab() throws Exception {
        Home home = home("1");
        RecyclerView rows = home.findViewById(R.id.RecyclerView);
        // For a member the header row shows name and famil. Index 0 opens the profile tab in
        // place, and index 1 starts Home again.
        assertEquals("سارا رضایی", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.onvan)).getText().toString());
        home.navDrawer.onIndexChanged(0);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ln_userprofile_loged).getVisibility());
        home.navDrawer.onIndexChanged(1);
        assertEquals(Home.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void guestsGetToastsAndLoginPrompts() throws Exception {
        Home home = home("0");
        // For a guest, index 3 is refused with the onlyusers toast, 22 shows the login prompt
        // dialog, and 28 starts an intent in CATEGORY_HOME.
        home.navDrawer.onIndexChanged(3);
        toastIs(R.string.onlyusers);
        home.navDrawer.onIndexChanged(22);
        TextView body = ShadowDialog.getLatestDialog().findViewById(R.id.dialognavid_tv_body);
        assertEquals(home.getString(R.string.for_req_login_first), body.getText().toString());
        home.navDrawer.onIndexChanged(28);
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
        // With homedata emptied, index 1 toasts problemload and starts nothing.
        prefs("settings").edit().putString("homedata", "").commit();
        home.navDrawer.onIndexChanged(1);
        toastIs(R.string.problemload);
        assertEquals(null, nextStarted());
    }

    @Test
    public void cityChooserSavesTheCity() throws Exception {
        Home home = home("0");
        // Index 4 opens a dialog listing three cities; picking position 1 stores both its cityId
        // "2" and its cityName.
        home.navDrawer.onIndexChanged(4);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.lv) != null);
        ListView cities = ShadowDialog.getLatestDialog().findViewById(R.id.lv);
        assertEquals(3, cities.getAdapter().getCount());
        shadowOf(cities).performItemClick(1);
        assertEquals("2", prefs("settings").getString("cityId", ""));
        assertEquals("اصفهان", prefs("settings").getString("cityName", ""));
    }

    @Test
    public void cartItemOpensTheCartOrSaysItIsEmpty() throws Exception {
        Home home = home("0");
        // Index 8 opens the cart only when it holds a line. With none it toasts basket_is_empty
        // and starts nothing; after one addItem it starts the cart tab (for = 1).
        home.navDrawer.onIndexChanged(8);
        toastIs(R.string.basket_is_empty);
        assertEquals(null, nextStarted());
        new CartStore(app()).addItem("شیر", "", 101, "28000", "50", "1", "0", "0", 0, 0, 0, "1", 0, 0, 0, 1f, 0);
        home.navDrawer.onIndexChanged(8);
        assertEquals(1, nextStarted().getIntExtra("for", 0));
    }

    @Test
    public void orderTrackingShowsTheReply() throws Exception {
        Home home = home("0");
        // Index 9 asks for a tracking code in an AlertDialog whose custom view holds the EditText
        // as first child. Confirming 100001 shows a reply whose body starts with that order's
        // status.
        home.navDrawer.onIndexChanged(9);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) ask.findViewById(android.R.id.custom)).getChildAt(0)).setText("100001");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialognavid_tv_body) != null);
        TextView reply = ShadowDialog.getLatestDialog().findViewById(R.id.dialognavid_tv_body);
        assertTrue(reply.getText().toString().startsWith("وضعیت سفارش 100001"));
    }

    @Test
    public void telegramAndInstagramLinksOpen() throws Exception {
        Home home = home("0");
        // Indexes 20 and 21 start VIEW intents to the two social pages; waitFor keeps polling
        // nextStarted until each one is started.
        home.navDrawer.onIndexChanged(20);
        Intent[] link = new Intent[1];
        waitFor(() -> (link[0] = nextStarted()) != null);
        assertEquals("https://t.me/shop_channel", link[0].getDataString());
        home.navDrawer.onIndexChanged(21);
        waitFor(() -> (link[0] = nextStarted()) != null);
        assertEquals("https://instagram.com/shop_page", link[0].getDataString());
    }

    @Test
    public void walletChargeOpensThePaymentPage() throws Exception {
        Home home = home("1");
        // For a member, index 22 opens addFund.php with uid and the p value in the query. The p
        // value is percent-encoded as UTF-8, so its space becomes %20 and each letter becomes byte
        // escapes.
        prefs("settings").edit().putString("p", "رمز 1").commit();
        home.navDrawer.onIndexChanged(22);
        Intent pay = nextStarted();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals(home.getString(R.string.url) + "addFund.php?uid=1&p=%D8%B1%D9%85%D8%B2%201", pay.getDataString());
    }

    @Test
    public void requestGoodsIsSent() throws Exception {
        Home home = home("1");
        // Index 25 sends the typed text as a goods request, shows the submitted toast, and the
        // store keeps the text as the first goodsRequests entry.
        home.navDrawer.onIndexChanged(25);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText text = (EditText) ((ViewGroup) ask.findViewById(android.R.id.custom)).getChildAt(0);
        text.setText("عسل طبیعی");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        toastIs(R.string.req_submitted_will_be_checked_in_48_hours);
        assertEquals("عسل طبیعی", shop.data.getJSONArray("goodsRequests").getJSONObject(0).getString("text"));
    }

    @Test
    public void inviteSharesTheAppLink() throws Exception {
        Home home = home("0");
        // Index 26 starts a chooser whose wrapped ACTION_SEND intent ends its text with the app's
        // download address.
        home.navDrawer.onIndexChanged(26);
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://localhost:8089/app.apk"));
    }

    @Test
    public void memberLogsOut() throws Exception {
        Home home = home("1");
        // For a member, index 28 logs out: the stored id returns to "0", MainActivity is started
        // and Home finishes.
        home.navDrawer.onIndexChanged(28);
        assertEquals("0", prefs("settings").getString("uid_no_change", "0"));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
