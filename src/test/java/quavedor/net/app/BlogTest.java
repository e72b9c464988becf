/*
 * Drives the blog, message box and text page screens as real activities against the ShopServer
 * that AppTest starts and resets before each test. It checks what those screens show and which
 * intents they fire. Each test opens an activity and uses waitFor with runFor so background loads
 * and delayed posts finish. It then reads views, or reads the server's shop.data JSON to see what
 * the app sent. Some tests change shop.data while running, such as removing the blog key to make
 * the next request fail, and the app's following requests see that change.
 */
package quavedor.net.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BlogTest extends AppTest {

    /**
     * Advances the main looper 50 ms at a time until the RecyclerView has bound a holder for the
     * position, because a holder exists only after layout. Only then is itemView read. If the row
     * never appears, waitFor fails after its 15-second limit.
     */
    private View row(RecyclerView list, int position) throws Exception {
        waitFor(() -> {
            runFor(50);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void blogCategoriesShowWithSliderAndOpenTheirPosts() throws Exception {
        // The grid must hold the two seeded categories, and the visible slider must start on page
        // 1.
        BlogCats cats = open(new Intent(app(), BlogCats.class));
        RecyclerView grid = cats.findViewById(R.id.rc_BlogCats);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getItemCount());
        AutoScrollViewPager pager = cats.findViewById(R.id.pager);
        assertEquals(View.VISIBLE, cats.findViewById(R.id.slider_ln).getVisibility());
        assertEquals(1, pager.getCurrentItem());
        // Advancing the clock 5 seconds fires the pager's delayed scroll, and the test expects the
        // current item to move from 1 to 0.
        runFor(5000);
        assertEquals(0, pager.getCurrentItem());
        ((View) pager.getAdapter().instantiateItem(pager, 0)).performClick();
        // Clicking the slider page built for position 0 must start Blog_Details with id 3, so that
        // page is tied to post 3.
        Intent post = nextStarted();
        assertEquals(Blog_Details.class.getName(), post.getComponent().getClassName());
        assertEquals("3", post.getStringExtra("id"));

        // The second category row opens Blog and passes its id and title in the id and onvan
        // extras.
        row(grid, 1).performClick();
        Intent blog = nextStarted();
        assertEquals(Blog.class.getName(), blog.getComponent().getClassName());
        assertEquals("2", blog.getStringExtra("id"));
        assertEquals("راهنمای خرید کالا", blog.getStringExtra("onvan"));
    }

    @Test
    public void blogListsTwentyPostsAndLoadsMoreOnScroll() throws Exception {
        // Adds 24 posts, ids 10 to 33, to category 2. The later check for 25 means the category
        // already held one post, so the first page shows exactly 20 rows and 5 remain for the next
        // page.
        JSONArray posts = shop.data.getJSONObject("blog").getJSONArray("posts");
        for (int i = 10; i < 34; i++)
            posts.put(new JSONObject().put("id", "" + i).put("cat", "2").put("onvan", "مطلب " + i)
                    .put("img", "p.png").put("dates", "1405/01/01"));
        Blog blog = open(new Intent(app(), Blog.class).putExtra("id", "2").putExtra("onvan", "راهنما"));
        RecyclerView list = blog.findViewById(R.id.blog);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals("راهنما", blog.getTitle());
        row(list, 0).performClick();
        Intent post = nextStarted();
        assertEquals("1", post.getStringExtra("id"));
        assertEquals("چگونه کالای مناسب را انتخاب کنیم", post.getStringExtra("onvan"));
        assertEquals("post1.png", post.getStringExtra("img"));
        JSONObject data = shop.data.getJSONObject("blog");
        // With the blog key gone, the next-page request fails. The test waits for loadmoretv to
        // become GONE, so a failed page load must hide the loading row.
        shop.data.remove("blog");
        list.scrollToPosition(19);
        waitFor(() -> {
            runFor(50);
            return blog.findViewById(R.id.loadmoretv).getVisibility() == View.GONE;
        });
        // Restoring the data, then scrolling back to 0 and down to 19 again, produces a new scroll
        // past the end. The second request must append the remaining 5 rows, for 25 in total.
        shop.data.put("blog", data);
        list.scrollToPosition(0);
        runFor(50);
        list.scrollToPosition(19);
        waitFor(() -> {
            runFor(50);
            return list.getAdapter().getItemCount() == 25;
        });
    }

    @Test
    public void blogPostShowsBodyAndCommentsAndTakesMembersComment() throws Exception {
        Blog_Details details = open(new Intent(app(), Blog_Details.class).putExtra("id", "3")
                .putExtra("onvan", "ارسال رایگان").putExtra("img", "post3.png"));
        LinearLayout comments = details.findViewById(R.id.ln_blogdetails_comments);
        // One child in the comments layout means the single seeded comment arrived. The WebView
        // body must then contain a full-width img tag.
        waitFor(() -> comments.getChildCount() == 1);
        String html = shadowOf((WebView) details.findViewById(R.id.wb)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<img width=\"100%\"src="));

        // Share starts a chooser, and the wrapped intent in EXTRA_INTENT carries text ending with
        // the post's blog.php?id=3 address.
        details.findViewById(R.id.imgshare).performClick();
        assertTrue(nextStarted().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class)
                .getStringExtra(Intent.EXTRA_TEXT).endsWith("blog.php?id=3"));

        // With no uid_no_change in settings, newComment shows only the login_to_comment toast.
        details.newComment(null);
        assertEquals(app().getString(R.string.login_to_comment), ShadowToast.getTextOfLatestToast());

        // A stored uid_no_change of 2 counts as logged in. Pressing send with an empty body gives
        // the short_comment_lenght toast, and runFor lets that toast post.
        prefs("settings").edit().putString("uid_no_change", "2").commit();
        details.newComment(null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runFor(10);
        assertEquals(app().getString(R.string.short_comment_lenght), ShadowToast.getTextOfLatestToast());

        details.newComment(null);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.body)).setText("مفید بود");
        ((RatingBar) dialog.findViewById(R.id.rtbProductRating)).setRating(4);
        // After a body and a 4-star rating are sent, the server is polled until the first post in
        // its posts array has a rate under key 2, the member id. The new comment is then the
        // second entry in comments.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runFor(10);
        JSONObject post = shop.data.getJSONObject("blog").getJSONArray("posts").getJSONObject(0);
        waitFor(() -> post.optJSONObject("rates").has("2"));
        assertEquals(4.0, post.getJSONObject("rates").getDouble("2"), 0);
        JSONObject comment = post.getJSONArray("comments").getJSONObject(1);
        assertEquals("مفید بود", comment.getString("msg"));
        assertEquals(app().getString(R.string.comment_send_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void messageBoxListsTheUsersMessages() throws Exception {
        // A guest sees the loading text replaced with no_data. After uid 1 is stored, a fresh
        // MsgBox lists that member's two messages.
        MsgBox guest = open(new Intent(app(), MsgBox.class));
        TextView loading = guest.findViewById(R.id.loading);
        waitFor(() -> loading.getText().toString().equals(app().getString(R.string.no_data)));

        prefs("settings").edit().putString("uid_no_change", "1").commit();
        MsgBox box = open(new Intent(app(), MsgBox.class));
        RecyclerView list = box.findViewById(R.id.rc_msgbox);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("سفارش شما ارسال شد", ((TextView) row(list, 0).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void pagesShowTheServicesTextUnderTheirTitle() throws Exception {
        // PageTextView takes the title and a full URL as extras. The URL is R.string.url plus
        // getPage.php with w and, for the club page, uid. The club text must include the uid that
        // was passed.
        String url = app().getString(R.string.url);
        PageTextView about = open(new Intent(app(), PageTextView.class).putExtra("title", "درباره ما")
                .putExtra("url", url + "getPage.php?w=aboutus"));
        TextView text = about.findViewById(R.id.text);
        waitFor(() -> text.getText().toString().contains("بازاری برای فروشگاه‌های شهر شما."));
        assertEquals("درباره ما", about.getTitle());

        PageTextView club = open(new Intent(app(), PageTextView.class).putExtra("title", "باشگاه مشتریان")
                .putExtra("url", url + "getPage.php?w=club&uid=1"));
        TextView own = club.findViewById(R.id.text);
        waitFor(() -> own.getText().toString().contains("شماره عضویت شما: 1"));
    }
}
