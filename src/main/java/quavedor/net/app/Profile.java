/*
 * Edits profile data on the service through one script. onCreate hides the section not in use and
 * fills name and famil from the settings preferences. save validates the form and posts uid plus
 * either the old and new password or the stored password with the new names. On "ok" it writes the
 * change back to the preferences, and to AppConfig for the password, before closing.
 */
package quavedor.net.app;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import app.drawer.AppHelper;
import app.ui.AppConfig;
import app.ui.PostDataTask;
import app.ui.ToastUtil;

/**
 * Edits the signed-in user's name on the service; opened with "for" = "pass" it changes the
 * password instead, the service checking the old one.
 */
public class Profile extends AppCompatActivity {
    private EditText name, famil, oldPass, newPass, newPass2;
    /**
     * Fixed in onCreate. It decides which section is hidden, what save checks and sends, and what
     * it stores afterwards.
     */
    private boolean forPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_profile);
        forPass = "pass".equals(getIntent().getStringExtra("for"));
        setTitle(forPass ? R.string.change_pass : R.string.edit_profile);
        // Hides the other mode's section, so exactly one of the two stays visible.
        findViewById(forPass ? R.id.ln_profile_info : R.id.ln_profile_pass).setVisibility(View.GONE);
        name = findViewById(R.id.et_name);
        famil = findViewById(R.id.et_famil);
        oldPass = findViewById(R.id.et_oldpass);
        newPass = findViewById(R.id.et_newpass);
        newPass2 = findViewById(R.id.et_newpass2);
        name.setText(settings().getString("name", ""));
        famil.setText(settings().getString("famil", ""));
        findViewById(R.id.bt_save).setOnClickListener(v -> save());
    }

    private SharedPreferences settings() {
        return getSharedPreferences("settings", MODE_PRIVATE);
    }

    private void save() {
        // Read up front and captured by the callback, so the stored password is the one that was
        // sent.
        final String password = newPass.getText().toString();
        Uri.Builder form = new Uri.Builder().appendQueryParameter("uid", AppHelper.getUserId(this));
        if (forPass) {
            // The new password needs at least 4 characters and must equal the repeat, so abcd
            // against abce is refused. The old password is left for the service to check.
            if (password.length() < 4) {
                ToastUtil.show(this, getString(R.string.short_pass));
                return;
            }
            if (!password.equals(newPass2.getText().toString())) {
                ToastUtil.show(this, getString(R.string.pass_mismatch));
                return;
            }
            // The old password goes as p, the same parameter that carries the stored password when
            // names are edited.
            form.appendQueryParameter("for", "pass").appendQueryParameter("p", oldPass.getText().toString())
                    .appendQueryParameter("newpass", password);
        } else {
            // Both name fields must be non-empty. A space alone counts as filled.
            if (name.length() == 0 || famil.length() == 0) {
                ToastUtil.show(this, getString(R.string.enter_name));
                return;
            }
            // The stored password is sent with the names because the service expects p on this
            // script too.
            form.appendQueryParameter("p", AppHelper.getPassword(this))
                    .appendQueryParameter("name", name.getText().toString())
                    .appendQueryParameter("famil", famil.getText().toString());
        }
        new PostDataTask(result -> {
            if (result.equals("ok")) {
                // Local copies change only after the service answers ok, so a refused change
                // leaves the preferences and AppConfig untouched.
                if (forPass) {
                    settings().edit().putString("p", password).commit();
                    AppConfig.password = password;
                } else {
                    settings().edit().putString("name", name.getText().toString())
                            .putString("famil", famil.getText().toString()).commit();
                }
                ToastUtil.show(this, getString(R.string.changes_saved));
                finish();
            } else if (result.startsWith("@@")) {
                // The service's message is shown with the @@ markers removed, and the form stays
                // open for another try.
                ToastUtil.show(this, result.replace("@@", ""));
            } else {
                ToastUtil.show(this, getString(R.string.problemload));
            }
        }, true, this, "", form.build().getEncodedQuery()).execute(getString(R.string.url) + "editProfile.php");
    }
}
