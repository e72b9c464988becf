/*
 * Signs the user in against the service. submit checks the form, send posts it to a script and
 * branches on the answer text, and signIn stores the returned account in the settings preferences
 * and in AppConfig. Register reuses this flow by overriding layout, submit and bySms. For that
 * reason onCreate inflates whatever layout() returns before it looks up the shared ids. An answer
 * of "code" reveals the code field, so the user submits again with the code filled in.
 */
package quavedor.net.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.ui.AppConfig;
import app.ui.AppSignatureHelper;
import app.ui.MessageDialog;
import app.ui.PostDataTask;
import app.ui.ToastUtil;

/**
 * Signs in with mobile and password, with a code the service sends by SMS when the shop verifies
 * users that way. Opened with "for" = 1 (from the cart) it returns there, otherwise to Home.
 * Register shares this flow.
 */
public class Login extends AppCompatActivity {
    /**
     * Form fields shared with Register. There pass may be hidden, and valid takes that into
     * account.
     */
    protected EditText mobile, pass, code;

    /**
     * Overridden by Register, so onCreate sets that layout and finds the same field ids in it.
     */
    protected int layout() {
        return R.layout.act_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout());
        setTitle(R.string.login);
        mobile = findViewById(R.id.et_mobile);
        pass = findViewById(R.id.et_pass);
        code = findViewById(R.id.et_code);
        findViewById(R.id.bt_login).setOnClickListener(v -> submit());
        // The register link may be missing from a layout, so it is wired only when found. The
        // launch extras, such as "for", are passed on so Register returns to the same place.
        View register = findViewById(R.id.tv_register);
        if (register != null)
            register.setOnClickListener(v -> {
                startActivity(new Intent(this, Register.class).putExtras(getIntent()));
                finish();
            });
    }

    /** Whether the service first sends a code to the mobile. */
    protected boolean bySms() {
        return getResources().getBoolean(R.bool.verify_user_by_sms);
    }

    protected void submit() {
        if (valid())
            send("login.php", new Uri.Builder());
    }

    /** Checks the mobile (11 digits) and, where asked, the password (4 characters at least). */
    protected boolean valid() {
        // length() counts the characters typed: an 11-character entry passes, while a 10- or
        // 12-character one is refused.
        if (mobile.length() != 11) {
            ToastUtil.show(this, getString(R.string.enter_valid_phone_number));
            return false;
        }
        // The password is checked only while visible, so a Register form with the password hidden
        // skips this check.
        if (pass.getVisibility() == View.VISIBLE && pass.length() < 4) {
            ToastUtil.show(this, getString(R.string.short_pass));
            return false;
        }
        return true;
    }

    /** Posts the form with mobile, password and (by SMS) the code step, then signs in with the answer. */
    protected void send(String php, Uri.Builder form) {
        // Read before posting and captured by the callback, so signIn stores the password that was
        // actually sent.
        final String password = pass.getText().toString();
        form.appendQueryParameter("mobile", mobile.getText().toString()).appendQueryParameter("pass", password);
        // With SMS verification, the code step and the first signature from AppSignatureHelper are
        // added. If no signature is found, an empty hash is sent.
        if (bySms()) {
            ArrayList<String> hashes = new AppSignatureHelper(this).getAppSignatures();
            form.appendQueryParameter("sms", "true").appendQueryParameter("code", code.getText().toString())
                    .appendQueryParameter("hash", hashes.isEmpty() ? "" : hashes.get(0));
        }
        // The answer is checked in this order: errordade, then code, then an @@ message, and
        // anything else is treated as the account JSON.
        new PostDataTask(result -> {
            if (result.equals("errordade")) {
                ToastUtil.show(this, getString(R.string.problemload));
            } else if (result.equals("code")) {
                // The first SMS step reveals the code field so the next submit carries the code.
                code.setVisibility(View.VISIBLE);
                ToastUtil.show(this, getString(R.string.code_sent));
            } else if (result.startsWith("@@")) {
                // The service's message is shown in a warning dialog with every @@ removed, and
                // the form stays open.
                final MessageDialog dialog = new MessageDialog(this, "", result.replace("@@", ""));
                dialog.setType(MessageDialog.COLOR_WARNING);
                dialog.setListener(button -> dialog.dismiss());
                dialog.show();
            } else {
                // If the account JSON does not parse, a toast is shown and the activity stays open
                // without signing in.
                try {
                    signIn(this, new JSONObject(result), password);
                } catch (JSONException e) {
                    ToastUtil.show(this, getString(R.string.problem));
                    return;
                }
                // Only "for" = 1 returns to the caller, by finishing. Otherwise Home is started as
                // a new task that clears the back stack, and then this activity finishes.
                if (getIntent().getIntExtra("for", 0) != 1)
                    startActivity(new Intent(this, Home.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
            }
        }, true, this, "", form.build().getEncodedQuery()).execute(getString(R.string.url) + php);
    }

    /** Stores the account the service answered where ParseApplication and the profile read it. */
    public static void signIn(Context context, JSONObject account, String password) throws JSONException {
        // account.getString("id") throws for a missing id before commit is reached, so nothing is
        // stored. The other fields default to empty strings. commit writes synchronously, so the
        // values are saved before the next screen starts.
        context.getSharedPreferences("settings", MODE_PRIVATE).edit()
                .putString("uid_no_change", account.getString("id")).putString("p", password)
                .putString("mobile", account.optString("mobile")).putString("name", account.optString("name"))
                .putString("famil", account.optString("famil")).putString("dates", account.optString("dates"))
                .putString("avatar", account.optString("avatar")).commit();
        // AppConfig holds the same id, password and mobile in memory for the running process.
        AppConfig.userId = account.getString("id");
        AppConfig.password = password;
        AppConfig.mobile = account.optString("mobile");
    }
}
