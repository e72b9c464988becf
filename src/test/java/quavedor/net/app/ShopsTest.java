/*
 * Robolectric tests of the shop lists, likes and favourites, the shop page, shop comments and the
 * courier request form, run against the data in shop.data. start(uid) stores the intro flag and,
 * for a member, the sign-in settings, then returns the intent startApp() produces. categoryShops()
 * opens Shops for category 1 and waits for its two rows. row() reads a bound row by adapter
 * position and throws NullPointerException for a position that has no view holder. Several tests
 * then read shop.data to check what a submitted action stored.
 */
package quavedor.net.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ShopsTest extends AppTest {

    /** Starts the app signed in as uid, or as a guest when uid is null; returns what it opens. */
    private Intent start(String uid) throws Exception {
        prefs("shinaweb").edit().putBoolean("appintro", false).commit();
        // With uid null nothing is written to settings, so the app runs as a guest.
        if (uid != null)
            prefs("settings").edit().putString("uid_no_change", uid).putString("p", "1234").commit();
        return startApp();
    }

    /** The Shops screen as CategoryAdapter opens it for category 1, once its two rows are shown. */
    private RecyclerView categoryShops() throws Exception {
        Shops shops = open(new Intent(app(), Shops.class).putExtra("catId", "1").putExtra("onvan", "خواربار"));
        RecyclerView list = shops.findViewById(R.id.rv_shops);
        // Rows arrive asynchronously, so the helper waits for exactly two laid-out rows.
        waitFor(() -> list.getChildCount() == 2);
        return list;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void categoryShopsFilterLikeHeartAndOpenProducts() throws Exception {
        start("1");
        RecyclerView list = categoryShops();
        assertEquals("هایپر مرکزی", text(row(list, 0), R.id.onvan));
        View closed = row(list, 1);
        assertEquals(View.VISIBLE, closed.findViewById(R.id.tv_tatil).getVisibility());
        // The second shop is closed; its time left starts with 2, a space and the trimmed
        // accept_orders text.
        assertTrue(text(closed, R.id.tv_time_left).startsWith("2 " + app().getString(R.string.accept_orders).trim()));

        ((EditText) ((View) list.getParent()).findViewById(R.id.et_shops_search)).setText("برکت");
        waitFor(() -> row(list, 0).getVisibility() == View.GONE && row(list, 1).getVisibility() == View.VISIBLE);

        // Row 0 is the hidden row after filtering, but performClick calls its listener regardless
        // of visibility; a member's like raises the count from 12 to 13.
        row(list, 0).findViewById(R.id.ln_like).performClick();
        waitFor(() -> text(row(list, 0), R.id.tv_likes).equals("13"));
        row(list, 0).findViewById(R.id.ln_like).performClick();
        // A second like is refused with a toast; String.valueOf turns a missing toast into "null",
        // so startsWith never throws.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("شما قبلا"));

        row(list, 0).findViewById(R.id.imglike).performClick();
        // The heart adds this shop to shopFavs, which holds one shop beforehand, giving 2.
        waitFor(() -> shop.data.optJSONArray("shopFavs").length() == 2);

        row(list, 0).performClick();
        Intent products = nextStarted();
        assertEquals(Products.class.getName(), products.getComponent().getClassName());
        assertEquals("1", products.getStringExtra("shopId"));
    }

    @Test
    public void shopsTabListsEveryShop() throws Exception {
        Home home = open(start(null));
        // Bottom-menu tag "3" opens Shops with no category, so every shop is listed.
        home.findViewById(R.id.ln_bottom_menu).findViewWithTag("3").performClick();
        Shops shops = open(nextStarted());
        RecyclerView list = shops.findViewById(R.id.rv_shops);
        waitFor(() -> list.getAdapter() != null);
        // getItemCount counts all four shops, whether laid out or not, unlike getChildCount.
        assertEquals(4, list.getAdapter().getItemCount());
        row(list, 1).performClick();
        assertEquals("2", nextStarted().getStringExtra("shopId"));
    }

    @Test
    public void guestLikeAndHeartAskToSignIn() throws Exception {
        // As a guest, a like gets a toast and a heart gets a sign-in dialog, and the like count
        // stays at 12.
        start(null);
        RecyclerView list = categoryShops();
        row(list, 0).findViewById(R.id.ln_like).performClick();
        assertEquals(app().getString(R.string.only_users_can_do_that), ShadowToast.getTextOfLatestToast());
        row(list, 0).findViewById(R.id.imglike).performClick();
        assertEquals(app().getString(R.string.for_req_login_first),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialognavid_tv_body));
        assertEquals("12", text(row(list, 0), R.id.tv_likes));
    }

    @Test
    public void favouriteShopsAreTheHeartedOnes() throws Exception {
        start("1");
        Act_Fav favs = open(new Intent(app(), Act_Fav.class));
        RecyclerView list = favs.findViewById(R.id.rv_shops);
        // Only one shop is hearted in shop.data, so one row shows.
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("خانه و آشپزخانه", text(row(list, 0), R.id.onvan));
    }

    @Test
    public void shopPageShowsTheShop() throws Exception {
        start("1");
        // The info icon of row 0 opens ShopInfo instead of the product list.
        row(categoryShops(), 0).findViewById(R.id.img_shopitem_info).performClick();
        ShopInfo info = open(nextStarted());
        waitFor(() -> text(info.getWindow().getDecorView(), R.id.onvan).equals("هایپر مرکزی"));
        assertTrue(text(info.getWindow().getDecorView(), R.id.tv_shopinfo_tel).contains("06133331111"));
        assertEquals(info.getString(R.string.shop_open), text(info.getWindow().getDecorView(), R.id.tv_shopinfo_status));
    }

    @Test
    public void memberAddsAShopComment() throws Exception {
        start("1");
        row(categoryShops(), 0).findViewById(R.id.ln_comment).performClick();
        Comments comments = open(nextStarted());
        LinearLayout rows = comments.findViewById(R.id.ln_comments);
        waitFor(() -> rows.getChildCount() == 1);
        comments.findViewById(R.id.bt_add_comment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialogtihat_tozihat)).setText("بسته‌بندی عالی بود");
        dialog.findViewById(R.id.bt_dialogtizhat_submit).performClick();
        // The new comment goes to the top: child 0 holds its text, the earlier comment moves down,
        // and shopComments grows to 2.
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("بسته‌بندی عالی بود", text(rows.getChildAt(0), R.id.text));
        assertEquals(2, shop.data.getJSONArray("shopComments").length());
    }

    @Test
    public void courierRequestIsSent() throws Exception {
        start("1");
        PeykReq form = open(new Intent(app(), PeykReq.class));
        form.findViewById(R.id.bt_submit).performClick();
        // An empty form is refused with a toast and stays open.
        waitFor(() -> "آدرس مبدا، مقصد و شماره تماس را وارد کنید".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) form.findViewById(R.id.et_peyk_origin)).setText("کیانپارس، خیابان 5");
        ((EditText) form.findViewById(R.id.et_peyk_destination)).setText("گلستان، خیابان 12");
        ((EditText) form.findViewById(R.id.et_peyk_tel)).setText("09161234567");
        form.findViewById(R.id.bt_submit).performClick();
        // A filled form finishes itself once the request is stored; the first peykRequests entry
        // then holds the phone number.
        waitFor(form::isFinishing);
        JSONObject request = shop.data.getJSONArray("peykRequests").getJSONObject(0);
        assertEquals("09161234567", request.getString("tel"));
    }
}
