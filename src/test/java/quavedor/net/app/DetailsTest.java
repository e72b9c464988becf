/*
 * Exercises the product screens under Robolectric: a product list opened from an intent, the
 * Detailss screen reached by tapping its first card, the alert and question dialogs, and a
 * quick-view dialog that replaces a new screen. Each test signs in first, then chains screens by
 * opening the intent that the previous tap started. The tests seed and check shop.data, a JSON
 * store whose contents the screens are expected to show. Its alerts, favorites and questions
 * arrays are expected to grow as the screens save.
 */
package quavedor.net.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.ui.AppConfig;
import app.ui.CartStore;

public class DetailsTest extends AppTest {

    /**
     * Writes the id to the stored setting and to the static AppConfig.userId together, so a screen
     * already open sees a switch of user, as the alert test needs. The tests pass "0" for a guest
     * and "1" for a member.
     */
    private void signIn(String uid) {
        prefs("settings").edit().putString("uid_no_change", uid).commit();
        AppConfig.userId = uid;
    }

    /** Products of the dairy category, as the catalog lists them, and a tap on the first card. */
    private Intent tapFirstProduct(String key, String value) throws Exception {
        // The extra picks the list's filter: catId lists by category and shopId lists by shop.
        // waitFor polls until at least one card is laid out, because the products arrive after the
        // screen opens.
        Products products = open(new Intent(app(), Products.class).putExtra(key, value));
        RecyclerView list = products.findViewById(R.id.rc_products);
        waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        // nextStarted gives the intent the tap launched, or null when the tap opened a dialog
        // instead, which the quick-view test relies on.
        return nextStarted();
    }

    private Detailss details() throws Exception {
        // In the seeded data, category "3" lists product 101 first, so the first card's intent
        // must carry productid "101" before Detailss is opened from it.
        Intent intent = tapFirstProduct("catId", "3");
        assertEquals("101", intent.getStringExtra("productid"));
        Detailss details = open(intent);
        TextView title = details.findViewById(R.id.title);
        // A filled title marks the end of the product load, which the title, price and description
        // checks depend on.
        waitFor(() -> title.length() > 0);
        return details;
    }

    /** Waits until the app starts an activity for the given address. */
    private void started(String uri) throws Exception {
        // Each pass of the loop consumes one started intent, so intents for other addresses
        // started meanwhile are dropped until one matches.
        waitFor(() -> {
            Intent next = nextStarted();
            return next != null && uri.equals(String.valueOf(next.getData()));
        });
    }

    /**
     * Depth-first search of the view tree for a TextView whose whole text equals the given string.
     * A ViewGroup is searched child by child, so it works on a window's whole decor view.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (shows(((ViewGroup) view).getChildAt(i), text))
                return true;
        return false;
    }

    @Test
    public void detailsFromTheListShowTheProductAndTakeItToTheCart() throws Exception {
        signIn("0");
        Detailss details = details();
        assertEquals("شیر کم‌چرب یک لیتری", ((TextView) details.findViewById(R.id.title)).getText().toString());
        assertEquals("28,000 تومان", ((TextView) details.findViewById(R.id.price)).getText().toString());
        assertTrue(((TextView) details.findViewById(R.id.tozih)).getText().toString().startsWith("شیر پاستوریزه"));
        // Adding to the cart and pressing plus once must show 2. A CartStore opened separately
        // must then hold the same 2 for product 101, so the screen writes to storage and not only
        // to its counter.
        details.findViewById(R.id.addsabad).performClick();
        details.findViewById(R.id.plus).performClick();
        assertEquals("2", ((TextView) details.findViewById(R.id.numitems)).getText().toString());
        CartStore cart = new CartStore(details);
        cart.open();
        assertEquals(2f, cart.getCartQuantity("101"), 0);

        // Tapping the image opens a gallery dialog whose pager has one page per image; the seeded
        // product has two.
        details.findViewById(R.id.img_details).performClick();
        ViewPager pages = ShadowDialog.getLatestDialog().findViewById(R.id.vp_slideshow_navid);
        assertEquals(2, pages.getAdapter().getCount());

        // The question button passes the product id as an int extra pid, unlike the string
        // productid used to open Detailss.
        details.findViewById(R.id.bt_details_qa).performClick();
        assertEquals(101, nextStarted().getIntExtra("pid", 0));
    }

    @Test
    public void alertsAskGuestsToLogInAndKeepTheUsersChoice() throws Exception {
        signIn("0");
        Detailss details = details();
        // For a guest the alert button shows the for_req_login_first text somewhere in the window
        // instead of the alert settings.
        details.findViewById(R.id.bt_details_alert).performClick();
        waitFor(() -> shows(details.getWindow().getDecorView(), details.getString(R.string.for_req_login_first)));

        // After switching to member "1" on the same screen, the button opens the alerter dialog.
        // Its ln_loaded panel becomes visible once the current settings arrive.
        signIn("1");
        details.findViewById(R.id.bt_details_alert).performClick();
        Dialog alerter = ShadowDialog.getLatestDialog();
        waitFor(() -> alerter.findViewById(R.id.ln_loaded).getVisibility() == View.VISIBLE);
        Switch stock = alerter.findViewById(R.id.switch_mojud);
        // The stock switch starts off, so turning it on and saving must append a second alerts
        // entry, at index 1, with mojud 1, takhfifdar 0 and prodId 101.
        assertFalse(stock.isChecked());
        stock.setChecked(true);
        alerter.findViewById(R.id.bt_alerter_save).performClick();
        waitFor(() -> shop.data.optJSONArray("alerts").length() == 2);
        JSONObject saved = shop.data.getJSONArray("alerts").getJSONObject(1);
        assertEquals(1, saved.getInt("mojud"));
        assertEquals(0, saved.getInt("takhfifdar"));
        assertEquals(101, saved.getInt("prodId"));
    }

    @Test
    public void quickViewShowsImagesSellerContactAndKeepsTheFavourite() throws Exception {
        // Shop 1 supplies the seller name, address and phone that both the quick view and the
        // contact dialog must show.
        shop.data.put("shops", new JSONArray().put(new JSONObject().put("id", 1).put("name", "هایپر مرکزی")
                .put("address", "اهواز").put("tel", "06133331111")));
        // a product outside the categories shows its shop, whose contact it offers
        shop.data.getJSONArray("products").getJSONObject(0).put("catId", "0");
        signIn("1");
        // Listing by shop as a member opens the quick-view dialog rather than starting a screen,
        // so the returned intent is null.
        assertEquals(null, tapFirstProduct("shopId", "1"));
        Dialog quick = ShadowDialog.getLatestDialog();
        waitFor(() -> quick.findViewById(R.id.frm_slideshow).getVisibility() == View.VISIBLE);
        assertEquals("فروشنده : هایپر مرکزی", ((TextView) quick.findViewById(R.id.tv_bigprod_sellername)).getText().toString());
        assertTrue(((TextView) quick.findViewById(R.id.tozih)).getText().toString().startsWith("شیر پاستوریزه"));
        assertEquals(2, ((ViewPager) quick.findViewById(R.id.vp_slideshow_navid)).getAdapter().getCount());

        // The favourite must reach both the local CartStore and the store's favorites list, whose
        // entry for this member and product contains "1:101".
        quick.findViewById(R.id.fav).performClick();
        CartStore store = new CartStore(app());
        store.open();
        assertTrue(store.isFavorite(101));
        waitFor(() -> shop.data.has("favorites") && shop.data.optJSONArray("favorites").toString().contains("1:101"));

        // The seller card starts an SMS intent to the shop's phone. Adding the uncategorised
        // product to the cart shows a message with the shop's name and address on two lines, and
        // its button2 dials that number.
        quick.findViewById(R.id.cv_bigprod_seller).performClick();
        started("smsto:06133331111");

        quick.findViewById(R.id.addsabad).performClick();
        waitFor(() -> {
            TextView info = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            return info != null && info.getText().toString().equals("هایپر مرکزی\nاهواز");
        });
        Dialog contact = ShadowDialog.getLatestDialog();
        contact.findViewById(android.R.id.button2).performClick();
        started("tel:06133331111");
    }

    @Test
    public void questionsAreListedAndAskedOnceLongEnough() throws Exception {
        // The seeded questions for pid 101 give two rows: the first shows a question, the second
        // an answer.
        signIn("0");
        Act_QuestionAnswer qa = open(new Intent(app(), Act_QuestionAnswer.class).putExtra("pid", 101));
        RecyclerView list = qa.findViewById(R.id.rc_QuestionAnswer);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("رنگ دیگری هم موجود می‌شود؟", ((TextView) list.getChildAt(0).findViewById(R.id.tv_qa_question)).getText().toString());
        assertEquals("بله، هجده ماه گارانتی دارد.", ((TextView) list.getChildAt(1).findViewById(R.id.tv_qa_answer)).getText().toString());

        // askQuestion ignores its View argument here, so null is passed. For a guest it shows the
        // login prompt dialog.
        qa.askQuestion(null);
        TextView prompt = ShadowDialog.getLatestDialog().findViewById(R.id.dialognavid_tv_body);
        assertEquals(qa.getString(R.string.for_req_login_first), prompt.getText().toString());

        signIn("1");
        qa.askQuestion(null);
        Dialog ask = ShadowDialog.getLatestDialog();
        EditText text = ask.findViewById(R.id.et_dlg_ask_question);
        // The short text is rejected with a toast and the dialog stays open. The longer text is
        // submitted, closes the dialog and becomes the questions entry at index 3.
        text.setText("کوتاه");
        ask.findViewById(R.id.bt_dlg_ask_submit).performClick();
        assertEquals("طول پیام کوتاه است", ShadowToast.getTextOfLatestToast());
        text.setText("وزن این دستگاه چقدر است؟");
        ask.findViewById(R.id.bt_dlg_ask_submit).performClick();
        waitFor(() -> !ask.isShowing());
        assertTrue(shop.data.getJSONArray("questions").getJSONObject(3).getString("question").startsWith("وزن"));
    }
}
