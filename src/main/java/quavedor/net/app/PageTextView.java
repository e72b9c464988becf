/*
 * Displays an HTML page whose title and URL arrive as the "title" and "url" extras. The title goes
 * to the toolbar, and the URL is fetched with a nonce; the result is rendered in a bold TextView,
 * or a toast appears when the fetch returns "errordade".
 */
package quavedor.net.app;

import app.drawer.AppHelper;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ui.TextFetchTask;
import app.ui.ToastUtil;
import app.ui.TextCallback;

public class PageTextView extends AppCompatActivity {

    String pageTitle;

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        new AppHelper(this).setTitle(pageTitle);
        AppHelper.initActionBar(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.page_textview);
        Bundle bundle = getIntent().getExtras();
        // pageTitle must be read before setupToolbar, which uses it as the title.
        pageTitle = bundle.getString("title");
        setupToolbar();

        Typeface boldFont = AppHelper.getBoldTypeface(this);
        TextView textView = findViewById(R.id.text);
        textView.setTypeface(boldFont);
        // random ten-digit number appended to the request URL
        long nonce = (long)Math.floor(Math.random() * 9000000000L) + 1000000000L;

        TextCallback callback = new TextCallback() {
            @Override
            public void onTextResult(String html) {
                if (html.equals("errordade")) {
                    ToastUtil.show(getApplicationContext(), getString(R.string.problemload));
                } else {
                    textView.setText(Html.fromHtml(html));
                }
            }
        };
        // The nonce is joined with '&', so the url extra must already carry a query string for n
        // to arrive as its own parameter.
        new TextFetchTask(callback, Boolean.TRUE, this, "").execute(
                bundle.getString("url") + "&n=" + nonce);
    }
}
