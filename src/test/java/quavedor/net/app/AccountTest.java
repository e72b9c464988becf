package quavedor.net.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.ui.AppConfig;

/** Signing in and up, the profile and the wallet, against the stand-in's "users". */
public class AccountTest extends AppTest {

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Waits for the service's "@@" answer shown in a message dialog and returns its text. */
    String dialogMessage() throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialognavid_tv_body) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(R.id.dialognavid_tv_body)).getText().toString();
        dialog.dismiss();
        return text;
    }

    @Test
    public void loginChecksPasswordThenStoresAccountAndOpensHome() throws Exception {
        Login login = open(new Intent(app(), Login.class));
        type(login, R.id.et_mobile, "0912");
        login.findViewById(R.id.bt_login).performClick();
        assertEquals(login.getString(R.string.enter_valid_phone_number), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_mobile, "09121111111");
        type(login, R.id.et_pass, "9999");
        login.findViewById(R.id.bt_login).performClick();
        assertEquals("رمز عبور اشتباه است", dialogMessage());
        type(login, R.id.et_pass, "1234");
        login.findViewById(R.id.bt_login).performClick();
        waitFor(login::isFinishing);
        assertEquals("1", prefs("settings").getString("uid_no_change", ""));
        assertEquals("1234", prefs("settings").getString("p", ""));
        assertEquals("رضایی", prefs("settings").getString("famil", ""));
        assertEquals("2026/11/02", prefs("settings").getString("dates", ""));
        assertEquals("09121111111", AppConfig.mobile);
        assertEquals(Home.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void registerRefusesTakenMobileThenSignsUpAndReturnsToCart() throws Exception {
        Register register = open(new Intent(app(), Register.class).putExtra("for", 1));
        type(register, R.id.et_name, "سارا");
        type(register, R.id.et_famil, "کریمی");
        type(register, R.id.et_mobile, "09122222222");
        type(register, R.id.et_pass, "12");
        register.findViewById(R.id.bt_login).performClick();
        assertEquals(register.getString(R.string.short_pass), ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_pass, "4321");
        register.findViewById(R.id.bt_login).performClick();
        assertEquals("این شماره موبایل قبلا ثبت شده است", dialogMessage());
        type(register, R.id.et_mobile, "09123333333");
        type(register, R.id.et_moaref, "09121111111");
        register.findViewById(R.id.bt_login).performClick();
        waitFor(register::isFinishing);
        assertEquals("3", AppConfig.userId);
        assertEquals("سارا", prefs("settings").getString("name", ""));
        assertEquals("09121111111", shop.data.getJSONArray("users").getJSONObject(2).getString("moaref"));
        assertNull(nextStarted());
    }
}
