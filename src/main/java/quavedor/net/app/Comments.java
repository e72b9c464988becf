/*
 * Lists a shop's comments and lets members add one. load() fetches getComments.php and rebuilds
 * the list. send() posts the text with the member's credentials to sendComments.php and, on "ok",
 * calls load() again so the new comment appears. Both requests carry the admins and id query built
 * by query().
 */
package quavedor.net.app;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.drawer.AppHelper;
import app.ui.CommentDialog;
import app.ui.PostDataTask;
import app.ui.TextCallback;
import app.ui.TextFetchTask;
import app.ui.ToastUtil;

/**
 * The comments on a shop (extras admins, id and onvan) from the service, newest first; a member
 * adds one through CommentDialog, guests get the login prompt.
 */
public class Comments extends AppCompatActivity {
    /**
     * Set once in onCreate before any row is built; setText applies it to every field of every
     * row.
     */
    Typeface typeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_comments);
        setSupportActionBar((Toolbar) findViewById(R.id.appbar));
        AppHelper helper = new AppHelper(this);
        helper.setTitle(getString(R.string.comments) + " " + getIntent().getStringExtra("onvan"));
        helper.setupBackButton();
        AppHelper.initActionBar(this);
        typeface = AppHelper.getTypeface(this);

        findViewById(R.id.bt_add_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests only get the login prompt; no comment dialog is created for them.
                if (AppHelper.isGuest(Comments.this))
                    AppHelper.showLoginDialog(Comments.this);
                else
                    new CommentDialog(Comments.this).setCallback(new TextCallback() {
                        @Override
                        public void onTextResult(String text) {
                            send(text);
                        }
                    });
            }
        });
        load();
    }

    /**
     * admins is URL-encoded so its characters cannot break the query; id falls back to 0 when the
     * extra is absent.
     */
    private String query() {
        return "admins=" + Uri.encode(getIntent().getStringExtra("admins")) + "&id=" + getIntent().getIntExtra("id", 0);
    }

    private void load() {
        // The random ten-digit n gives each load a different URL.
        long nonce = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
        new TextFetchTask(new TextCallback() {
            @Override
            public void onTextResult(String result) {
                try {
                    JSONArray comments = new JSONObject(result).getJSONArray("comments");
                    LinearLayout list = findViewById(R.id.ln_comments);
                    // Clears the old rows first, because load() also runs after each successful
                    // send and would otherwise list the comments twice.
                    list.removeAllViews();
                    for (int i = 0; i < comments.length(); i++) {
                        JSONObject comment = comments.getJSONObject(i);
                        View row = getLayoutInflater().inflate(R.layout.comment_row, list, false);
                        setText(row, R.id.name, comment.optString("name"));
                        setText(row, R.id.dates, comment.optString("dates"));
                        setText(row, R.id.text, comment.optString("text"));
                        list.addView(row);
                    }
                    // The empty message shows only for an array with no entries. A response
                    // without a "comments" array throws before the list is cleared, so the screen
                    // stays as it was.
                    findViewById(R.id.tv_comments_empty).setVisibility(comments.length() == 0 ? View.VISIBLE : View.GONE);
                } catch (JSONException e) {
                    ToastUtil.show(getApplicationContext(), getString(R.string.problemload));
                }
            }
        }, true, this, "").execute(getString(R.string.url) + "getComments.php?" + query() + "&n=" + nonce);
    }

    private void setText(View row, int id, String text) {
        TextView view = row.findViewById(id);
        view.setText(text);
        view.setTypeface(typeface);
    }

    private void send(String text) {
        // Uri.Builder encodes each value, so the comment can contain & or = without splitting
        // fields. The body carries the user id, password and text, while the shop target stays in
        // the URL query.
        String post = new Uri.Builder().appendQueryParameter("uid", AppHelper.getUserId(this))
                .appendQueryParameter("p", AppHelper.getPassword(this))
                .appendQueryParameter("text", text).build().getEncodedQuery();
        new PostDataTask(new TextCallback() {
            @Override
            public void onTextResult(String result) {
                // There are three outcomes. Exactly "ok" reloads the list. A reply containing "@@"
                // is shown as the server's own message with the markers stripped, so "@@Too
                // long@@" shows "Too long". Anything else gets the generic error.
                if (result.equals("ok")) {
                    ToastUtil.show(getApplicationContext(), getString(R.string.comment_submit_succ));
                    load();
                } else if (result.contains("@@")) {
                    ToastUtil.show(Comments.this, result.replace("@@", ""));
                } else {
                    ToastUtil.show(getApplicationContext(), getString(R.string.error_dade));
                }
            }
        }, true, this, "", post).execute(getString(R.string.url) + "sendComments.php?" + query());
    }
}
