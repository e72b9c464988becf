/*
 * Shows one blog article. Its title and picture come from the launching intent's extras, and its
 * body comes from a details request rendered into a WebView. Its comments come from a second
 * request that starts only after the body reply arrives. initData must run first in onCreate,
 * since the extras, typeface and loader it prepares are used by every later step. When the extras
 * lack a usable image name, the comment reply can supply the picture and title, and the toolbar is
 * then set up a second time.
 */
package quavedor.net.app;

import app.drawer.AppHelper;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import app.ui.LoadingDialog;
import app.ui.PostDataTask;
import app.ui.TextCallback;
import app.ui.TextFetchTask;
import app.ui.ToastUtil;

import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Blog_Details extends AppCompatActivity {

    Typeface typeface;
    Toolbar toolbar;
    ImageView image;
    /**
     * Image name from the extras; when it is null or shorter than two characters, loadDetails
     * looks for a picture in the comment reply.
     */
    String imageName;
    /**
     * Starts as the onvan extra and may be replaced by the comment reply's name field before
     * setupToolbar runs again.
     */
    String title;
    /**
     * Set by initData and read throughout, including inside network callbacks, so initData has to
     * run before any of them.
     */
    Bundle extras;
    /**
     * Shown in initData and hidden as soon as the article body reply returns, whatever it
     * contains.
     */
    LoadingDialog loader;

    private void setupToolbar() {
        toolbar = findViewById(R.id.appbar);

        setSupportActionBar(toolbar);
        AppHelper appHelper = new AppHelper(this);
        appHelper.setTitle(title);
        AppHelper.initActionBar(this);
        appHelper.setupBackButton();
        appHelper.setupMenuButtons();

        // The share icon stays hidden unless the has_website flag is true; sharing passes the id
        // extra and the current title.
        if (getResources().getBoolean(R.bool.has_website)) {
            ImageView share = findViewById(R.id.imgshare);
            share.setVisibility(View.VISIBLE);

            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppHelper.shareItem(Blog_Details.this, extras.getString("id"), title);
                }
            });
        }
    }

    private void initData() {
        extras = getIntent().getExtras();
        typeface = AppHelper.getTypeface(this);
        loader = new LoadingDialog(this);
        loader.show("");
    }


    private void loadDetails() {
        // A random ten-digit number: the floor of a value in [0, 9e9) gives 0 to 8999999999, and
        // adding 1000000000 gives 1000000000 to 9999999999. Sent as n, it makes each request URL
        // distinct.
        long nonce = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
        TextFetchTask task = new TextFetchTask(new TextCallback() {
            @Override
            public void onTextResult(String text) {
                if (text.equals("errordade")) {
                    ToastUtil.show(getApplicationContext(), getString(R.string.problemload));
                } else {
                    // Comments are shown before the image check. showComments catches its own
                    // parse errors, so the reply is parsed again here.
                    showComments(text);

                    if (imageName == null || imageName.length() < 2) {
                        try {
                            JSONObject details = new JSONObject(text);
                            // Only an img value longer than two characters replaces the picture,
                            // the title and the toolbar; otherwise the values from the extras
                            // stay.
                            if (details.optString("img").length() > 2) {
                                loadImage(details.optString("img"));
                                title = details.optString("name");
                                setupToolbar();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, false, this, "");
        task.execute(new String[]{getString(R.string.url) + "/getBlogComments.php?n=" + nonce + "&id=" + extras.getString("id")});
    }


    /**
     * Glide fetches the url string, then NewsPictures/, then the name, into the header ImageView.
     * onCreate calls this once, and loadDetails may call it again.
     */
    private void loadImage(String img) {
        Glide.with(this).load(getString(R.string.url) + "NewsPictures/" + img).into(image);
    }


    /**
     * Appends one comment_row view per entry to the comment container, or reveals the no-comments
     * label when the array is missing or empty. The container is not cleared first.
     */
    private void showComments(String text) {
        LinearLayout comment_ln = findViewById(R.id.ln_blogdetails_comments);
        try {
            JSONObject json = new JSONObject(text);
            JSONArray comments = json.optJSONArray("comments");

            if (comments != null && comments.length() > 0) {
                comment_ln.setVisibility(View.VISIBLE);

                for (int i = 0; i < comments.length(); i++) {
                    JSONObject comment = comments.optJSONObject(i);
                    // Inflated without a parent, so the row root's layout_ attributes are dropped
                    // and addView supplies default ones.
                    View item = getLayoutInflater().inflate(R.layout.comment_row, null);

                    TextView name = item.findViewById(R.id.name);
                    name.setTypeface(typeface);
                    name.setText(comment.optString("name"));

                    TextView dates = item.findViewById(R.id.dates);
                    dates.setTypeface(typeface);
                    dates.setText(comment.optString("dates"));

                    TextView txt = item.findViewById(R.id.text);
                    txt.setTypeface(typeface);
                    txt.setText(comment.optString("msg"));

                    comment_ln.addView(item);
                }
            } else {
                findViewById(R.id.nocomments).setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even if parsing failed. The 600 ms delay is followed by a post onto the scroll
        // view's own queue before it scrolls to the end.
        if (extras.getString("comment") != null) {
            final NestedScrollView scrollView = findViewById(R.id.lnblogdetails);
            Handler handler = new Handler();

            Runnable scrollToComment = new Runnable() {
                @Override
                public void run() {
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                }
            };

            handler.postDelayed(scrollToComment, 600);
        }
    }


    /**
     * Opens a comment dialog unless the stored user id is "0", in which case only a login toast
     * appears. The View argument is not read.
     */
    public void newComment(View v) {
        Typeface typeface = AppHelper.getTypeface(this);
        final String userid = AppHelper.getUserId(this);

        if (userid.equals("0")) {
            ToastUtil.show(this, getString(R.string.login_to_comment));
        } else {
            LayoutInflater inflater = LayoutInflater.from(Blog_Details.this);
            View promptsView = inflater.inflate(R.layout.text_entry, null);
            final EditText name = promptsView.findViewById(R.id.name);
            name.setTypeface(typeface);
            // The layout's name field is hidden; the request identifies the writer by user id
            // instead.
            name.setVisibility(View.GONE);
            final EditText body = promptsView.findViewById(R.id.body);
            body.setTypeface(typeface);
            TextView tvEmtiaz;
            tvEmtiaz = promptsView.findViewById(R.id.tvemtiaz);
            tvEmtiaz.setTypeface(typeface);
            final RatingBar ratingBar = promptsView.findViewById(R.id.rtbProductRating);
            String msg = getString(R.string.your_comment_about_article);
            EditText editText = new EditText(this);
            editText.setGravity(Gravity.RIGHT);
            TextView titleView = new TextView(this);
            titleView.setGravity(Gravity.RIGHT);
            titleView.setTypeface(typeface);
            titleView.setTextSize(18);
            titleView.setTextColor(Color.BLACK);
            titleView.setText(msg);
            titleView.setPadding(5, 5, 5, 5);

            // The custom title view carries the typeface. The message and buttons exist only once
            // show() has run, so their typeface is set after the dialog is showing.
            AlertDialog commentDialog = new AlertDialog.Builder(this)
                    .setCustomTitle(titleView)
                    .setMessage(getString(R.string.write_your_comment))
                    .setView(promptsView)
                    .setPositiveButton(getString(R.string.send), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final String txt = body.getText().toString();

                            // An empty body only produces a toast. The positive button still
                            // dismisses the dialog, so the typed state and rating are lost.
                            if (txt.length() == 0) {
                                ToastUtil.show(Blog_Details.this, getString(R.string.short_comment_lenght));
                            } else {
                                // data send code
                                String query = new Uri.Builder().appendQueryParameter("rowid", extras.getString("id")).appendQueryParameter("rate", "" + ratingBar.getRating()).
                                        appendQueryParameter("uid", userid).appendQueryParameter("submit", "true").appendQueryParameter("commentTxt", txt).build().getEncodedQuery();
                                // The comment reply has three outcomes. The errordade marker gives
                                // a generic error toast. A reply containing @@ is a server
                                // message, shown with the markers removed, and no rating is sent.
                                // Anything else counts as success and starts the rating POST.
                                final PostDataTask commentTask = new PostDataTask(new TextCallback() {
                                    @Override
                                    public void onTextResult(String text) {

                                        if (text.equals("errordade")) {
                                            ToastUtil.show(getApplicationContext(), getString(R.string.error_dade));
                                        } else if (text.contains("@@")) {
                                            ToastUtil.show(getApplicationContext(), text.replace("@@", ""));
                                            return;
                                        } else {
                                            // A fresh nonce in the same 1000000000 to 9999999999
                                            // range goes into the rating URL.
                                            long nonce = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;

                                            // The same star value is sent again, this time as
                                            // selecteEmtiz together with submitNazar in the POST
                                            // body.
                                            String rateQuery = new Uri.Builder().appendQueryParameter("rowid", extras.getString("id")).appendQueryParameter("selecteEmtiz", "" + ratingBar.getRating()).appendQueryParameter("uid", userid).appendQueryParameter("submitNazar", "true").build().getEncodedQuery();

                                            final PostDataTask rateTask = new PostDataTask(new TextCallback() {
                                                @Override
                                                public void onTextResult(String text) {

                                                    // Only the error reply is reported; "ok" and every
                                                    // other reply are ignored.
                                                    if (text.equals("errordade")) {
                                                        ToastUtil.show(getApplicationContext(), getString(R.string.problemload));
                                                    } else if (text.equals("ok")) {

                                                    } else {

                                                    }
                                                }
                                            }, false, Blog_Details.this, "", rateQuery);
                                            rateTask.execute(new String[]{getString(R.string.url) + "/disTut.php?n=" + nonce});
                                            // The success toast appears as soon as the rating
                                            // request starts, without waiting for its reply.
                                            ToastUtil.show(getApplicationContext(), getString(R.string.comment_send_successfully));
                                        }
                                    }
                                }, true, Blog_Details.this, "", query);
                                commentTask.execute(new String[]{getString(R.string.url) + "/sendMsgComments.php"});
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // cancel or do nothing
                        }
                    }).show();
            TextView messageText = commentDialog.findViewById(android.R.id.message);
            messageText.setTypeface(typeface);
            Button positiveButton = commentDialog.findViewById(android.R.id.button1);
            positiveButton.setTypeface(typeface);

            Button negativeButton = commentDialog.findViewById(android.R.id.button2);
            negativeButton.setTypeface(typeface);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar colour is set before super.onCreate, and initData follows setContentView
        // because the lines below read the extras.
        AppHelper.setStatusBarColor(this, ContextCompat.getColor(this , R.color.gray));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_blogdetails);

        initData();

        title = extras.getString("onvan");

        image = findViewById(R.id.img);
        imageName = extras.getString("img");
        // The picture named in the extras is requested at once; loadDetails may request a
        // different one later.
        loadImage(imageName);

        TextView titleText = findViewById(R.id.onvan);

        titleText.setText(extras.getString("onvan"));

        TextFetchTask task = new TextFetchTask(new TextCallback() {
            @Override
            public void onTextResult(String text) {
                // The comments request starts here, whatever the body reply was, so comments still
                // load when the body failed.
                loadDetails();
                loader.hide("");
                if (text.equals("errordade")) {
                    ToastUtil.show(getApplicationContext(), getString(R.string.error_dade));
                } else {
                    // Inserts width="100%" directly before each occurrence of "src" in the reply,
                    // whether or not it is an attribute. The search runs on the unchanged text, so
                    // each match position is shifted by 12, the inserted string's length, for
                    // every earlier insertion. For example, matches at 5 and 18 are inserted at 5
                    // and 30. Because index is incremented before the first search, a match at
                    // position 0 is skipped.
                    StringBuilder builder = new StringBuilder(text);
                    int index = 0;
                    int count = 0;
                    while (index != -1) {
                        index++;
                        index = text.indexOf("src", index);
                        if (index != -1) {
                            builder.insert((count * 12) + index, "width=\"100%\"");
                        }
                        count++;
                    }

                    WebView web_view = findViewById(R.id.wb);
                    WebSettings ws = web_view.getSettings();
                    ws.setDefaultTextEncodingName("utf-8");
                    ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
                    ws.setSaveFormData(false);
                    ws.setSupportZoom(false);
                    ws.setBuiltInZoomControls(false);

                    // A WebViewClient from AppHelper is set only when the ForGooglePlay flag is
                    // true; otherwise the WebView's default handling applies.
                    if (getResources().getBoolean(R.bool.ForGooglePlay)){
                        web_view.setWebViewClient(AppHelper.getWebViewClient(Blog_Details.this));
                    }

                    // Wraps the body in a page that loads yekan.ttf from the app's assets, keeps
                    // the background transparent, forces images to full width, and lays text out
                    // right-to-left and justified.
                    String html = "<html><head><style>@font-face { font-family: myface;src: url(\"file:///android_asset/yekan.ttf\");}" +
                            "BODY, HTML {background: transparent;  }" +
                            "img{display: inline; height: auto;width: 100% !important;} body,div {  font-family: 'myface';} </style></head>" +
                            "<body><div style='text-align: justify; line-height: 25px;width:99%' dir='rtl'>" + builder.toString() + "</div></body></html>";

                    web_view.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                }
            }
        }, true, this, "");
        task.execute(new String[]{getString(R.string.url) + "/getBlogDetails.php?id=" + extras.getString("id")});

        // The toolbar is built with the title from the extras while the request is still pending;
        // loadDetails may rebuild it.
        setupToolbar();
    }
}
