/*
 * Sends a courier request. The submit button reads the four text fields, trimmed, and posts them
 * with the user id as a form-encoded body. The callback reads the plain-text answer: "ok" closes
 * the screen after a toast, an answer containing @@ shows the service's message with the markers
 * removed, and anything else shows a generic error.
 */
package quavedor.net.app;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.drawer.AppHelper;
import app.ui.PostDataTask;
import app.ui.TextCallback;
import app.ui.ToastUtil;

/** Courier request: origin, destination, phone and a note, posted to the service. */
public class PeykReq extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_peykreq);
        setSupportActionBar((Toolbar) findViewById(R.id.appbar));
        AppHelper helper = new AppHelper(this);
        helper.setTitle(getString(R.string.peyk_req));
        helper.setupBackButton();
        AppHelper.initActionBar(this);
        findViewById(R.id.bt_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Trims the field's text. An empty field gives an empty string, which is posted as is because
     * nothing here checks the fields.
     */
    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    private void submit() {
        // Uri.Builder percent-encodes each value, so spaces and non-ASCII text in the addresses
        // and note reach the service intact.
        String post = new Uri.Builder().appendQueryParameter("uid", AppHelper.getUserId(this))
                .appendQueryParameter("mabda", text(R.id.et_peyk_origin))
                .appendQueryParameter("maghsad", text(R.id.et_peyk_destination))
                .appendQueryParameter("tel", text(R.id.et_peyk_tel))
                .appendQueryParameter("tozihat", text(R.id.et_peyk_tozih)).build().getEncodedQuery();
        new PostDataTask(new TextCallback() {
            @Override
            public void onTextResult(String result) {
                if (result.equals("ok")) {
                    // The application context is used for this toast because the activity finishes
                    // right after it.
                    ToastUtil.show(getApplicationContext(), getString(R.string.peyk_submitted));
                    finish();
                } else if (result.contains("@@")) {
                    // contains rather than startsWith, so @@ anywhere in the answer marks a
                    // message, and every occurrence is removed before showing it.
                    ToastUtil.show(PeykReq.this, result.replace("@@", ""));
                } else {
                    ToastUtil.show(getApplicationContext(), getString(R.string.error_dade));
                }
            }
        }, true, this, "", post).execute(getString(R.string.url) + "getPeykReq.php");
    }
}
