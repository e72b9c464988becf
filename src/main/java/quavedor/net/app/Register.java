/*
 * Specialises the Login flow for new accounts. It swaps the layout and hides the password field
 * when the shop needs no password. It also hides the referrer field when not configured, and turns
 * SMS on whenever no password is needed. Name, famil, moaref and nopass are then sent to
 * register.php through Login.send.
 */
package quavedor.net.app;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.ui.ToastUtil;

/**
 * Creates an account on the service and signs in with it. When the shop signs users in by SMS
 * alone, only the mobile and the code it is sent are asked.
 */
public class Register extends Login {
    private EditText name, famil, moaref;

    @Override
    protected int layout() {
        return R.layout.act_register;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.register);
        name = findViewById(R.id.et_name);
        famil = findViewById(R.id.et_famil);
        moaref = findViewById(R.id.et_moaref);
        // Hiding pass also makes Login.valid skip the password length check.
        if (noPass())
            pass.setVisibility(View.GONE);
        if (!getResources().getBoolean(R.bool.has_moaref))
            moaref.setVisibility(View.GONE);
    }

    private boolean noPass() {
        return getResources().getBoolean(R.bool.login_register_by_sms_no_pass_needed);
    }

    @Override
    protected boolean bySms() {
        // SMS is turned on when no password is needed, even if verify_user_by_sms is false.
        return super.bySms() || noPass();
    }

    @Override
    protected void submit() {
        // Names are required only when a password is. In no-password mode they are still sent,
        // possibly empty, along with nopass=true.
        if (!noPass() && (name.length() == 0 || famil.length() == 0))
            ToastUtil.show(this, getString(R.string.enter_name));
        else if (valid())
            send("register.php", new Uri.Builder().appendQueryParameter("name", name.getText().toString())
                    .appendQueryParameter("famil", famil.getText().toString())
                    .appendQueryParameter("moaref", moaref.getText().toString())
                    .appendQueryParameter("nopass", String.valueOf(noPass())));
    }
}
