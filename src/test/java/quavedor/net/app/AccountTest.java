/*
 * Drives the account screens end to end: Login, Register, Profile, Home's profile menu, wallet
 * transfer and withdraw, card number and referrals. Each test taps buttons and fills fields, then
 * checks toasts, message dialogs, the "settings" preferences, AppConfig and the users JSON read
 * back through shop.data. Checks made on the device are asserted right after the click. Checks
 * that need a reply go through waitFor until the expected text or screen state appears. Several
 * tests first call signIn and profile, so they start as user 1 on a fresh Home.
 */
package quavedor.net.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.list.MoarefhaAdapter;
import app.ui.AppConfig;
import recycler.WithdrawAdapter;

/** Signing in and up, the profile and the wallet, against the stand-in's "users". */
public class AccountTest extends AppTest {

    /**
     * The cast fails if the id names a view that is not an EditText.
     */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Waits for the service's "@@" answer shown in a message dialog and returns its text. */
    String dialogMessage() throws Exception {
        // The body view tells the message dialog apart from other dialogs, such as the transfer or
        // withdraw ones.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialognavid_tv_body) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(R.id.dialognavid_tv_body)).getText().toString();
        // Dismissing matters because a later call then waits for a newly shown dialog, not this
        // one.
        dialog.dismiss();
        return text;
    }

    @Test
    public void loginChecksPasswordThenStoresAccountAndOpensHome() throws Exception {
        ((View) profile().getParent()).findViewById(R.id.bt_userprofile_login).performClick();
        // Login is reached through the profile panel's login button, and the test takes the screen
        // it started.
        Login login = open(nextStarted());
        // "0912" is too short, so the toast comes from the check on the device and needs no wait.
        type(login, R.id.et_mobile, "0912");
        login.findViewById(R.id.bt_login).performClick();
        assertEquals(login.getString(R.string.enter_valid_phone_number), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_mobile, "09121111111");
        type(login, R.id.et_pass, "9999");
        login.findViewById(R.id.bt_login).performClick();
        // Password "9999" is refused by the service, which answers in a message dialog.
        assertEquals("رمز عبور اشتباه است", dialogMessage());
        type(login, R.id.et_pass, "1234");
        login.findViewById(R.id.bt_login).performClick();
        // After "1234" the screen finishes, and the preferences then hold user 1's id, password,
        // surname and date.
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
        // The "for" extra of 1 is the case this test follows: after signing up the screen finishes
        // without starting another screen.
        Register register = open(new Intent(app(), Register.class).putExtra("for", 1));
        type(register, R.id.et_name, "سارا");
        type(register, R.id.et_famil, "کریمی");
        type(register, R.id.et_mobile, "09122222222");
        // A two-character password is refused on the device with the short_pass toast.
        type(register, R.id.et_pass, "12");
        register.findViewById(R.id.bt_login).performClick();
        assertEquals(register.getString(R.string.short_pass), ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_pass, "4321");
        register.findViewById(R.id.bt_login).performClick();
        // 09122222222 already belongs to a user, so the service refuses it.
        assertEquals("این شماره موبایل قبلا ثبت شده است", dialogMessage());
        type(register, R.id.et_mobile, "09123333333");
        type(register, R.id.et_moaref, "09121111111");
        register.findViewById(R.id.bt_login).performClick();
        waitFor(register::isFinishing);
        // The new account gets id "3" and is stored as the third user, whose moaref holds the
        // referrer's mobile.
        assertEquals("3", AppConfig.userId);
        assertEquals("سارا", prefs("settings").getString("name", ""));
        assertEquals("09121111111", shop.data.getJSONArray("users").getJSONObject(2).getString("moaref"));
        assertNull(nextStarted());
    }

    /** Signs user 1 in through the stand-in, as Login does. */
    void signIn() throws Exception {
        // Rebuilding the JSON from its text gives Login.signIn a separate object from the one in
        // shop.data.
        Login.signIn(app(), new JSONObject(shop.data.getJSONArray("users").getJSONObject(0).toString()), "1234");
    }

    /** The profile tab of Home, from the app's start. */
    ListView profile() throws Exception {
        // Clearing the intro flag before startApp lets the test treat the started screen as Home.
        prefs("shinaweb").edit().putBoolean("appintro", false).commit();
        Home home = open(startApp());
        home.selectTab(Home.TAB_PROFILE);
        return home.findViewById(R.id.lv);
    }

    /**
     * Clicks the given row, with the row number also passed as its id, and returns the intent that
     * click started.
     */
    Intent tap(ListView menu, int row) {
        menu.performItemClick(null, row, row);
        return nextStarted();
    }

    @Test
    public void profileShowsGuestPanelThenEachRowOpensItsOwnTarget() throws Exception {
        // The guest panel is checked before signIn; after signIn, profile() is opened again so the
        // panel reflects the stored user.
        ListView guest = profile();
        assertEquals(View.VISIBLE, ((View) guest.getParent()).findViewById(R.id.ln_userprofile_notloged).getVisibility());
        signIn();
        ListView menu = profile();
        View panel = (View) menu.getParent();
        assertEquals(View.GONE, panel.findViewById(R.id.ln_userprofile_notloged).getVisibility());
        assertEquals("علی رضایی", ((TextView) panel.findViewById(R.id.tvname)).getText().toString());
        assertEquals(ListKharid.class.getName(), tap(menu, 0).getComponent().getClassName());
        assertEquals(Act_Fav.class.getName(), tap(menu, 1).getComponent().getClassName());
        assertEquals(Order.class.getName(), tap(menu, 2).getComponent().getClassName());
        assertTrue(tap(menu, 3).getDataString().contains("addFund.php?uid=1"));
        assertEquals(KifPulHistory.class.getName(), tap(menu, 4).getComponent().getClassName());
        // Row 5 is skipped here; it opens the transfer dialog, which
        // transferChecksInputAndBalances tests.
        assertEquals(Act_WithDrawKifPul.class.getName(), tap(menu, 6).getComponent().getClassName());
        assertEquals(MoarefHa.class.getName(), tap(menu, 7).getComponent().getClassName());
        assertEquals(Act_ShomareCart.class.getName(), tap(menu, 8).getComponent().getClassName());
        assertEquals("pass", tap(menu, 9).getStringExtra("for"));
        // Row 10 signs out: it opens MainActivity and starts nothing else, and it resets the user
        // id to "0" and clears the stored name.
        assertEquals(MainActivity.class.getName(), tap(menu, 10).getComponent().getClassName());
        assertNull(nextStarted());
        assertEquals("0", AppConfig.userId);
        assertEquals("", prefs("settings").getString("name", ""));
    }

    @Test
    public void transferChecksInputAndBalances() throws Exception {
        signIn();
        ListView menu = profile();
        menu.performItemClick(null, 5, 5);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText price = dialog.findViewById(R.id.et_transfer_price);
        EditText mobile = dialog.findViewById(R.id.et_transfer_mobile);
        // Each row holds an amount, a target mobile and the toast expected. 50 fails the amount
        // check, "0912" the phone check, and an unknown mobile is not found. 90000 is more than
        // user 1's balance. Only 30000 to user 2 succeeds, leaving 50000 - 30000 = 20000.
        String[][] tries = {{"50", "09122222222", app().getString(R.string.enter_valid_price)},
                {"1000", "0912", app().getString(R.string.enter_valid_phone_number)},
                {"1000", "09129999999", app().getString(R.string.user_not_found)},
                {"90000", "09122222222", app().getString(R.string.not_enough_balance)},
                {"30000", "09122222222", app().getString(R.string.waller_transfer_successfully)}};
        for (String[] t : tries) {
            price.setText(t[0]);
            mobile.setText(t[1]);
            dialog.findViewById(R.id.bt_transfer_confirm).performClick();
            // The expected texts differ from one row to the next, so each wait ends only on that
            // row's toast.
            waitFor(() -> t[2].equals(ShadowToast.getTextOfLatestToast()));
        }
        assertEquals(20000, shop.data.getJSONArray("users").getJSONObject(0).getLong("kifpul"));
        assertEquals(30000, shop.data.getJSONArray("users").getJSONObject(1).getLong("kifpul"));
    }

    JSONObject user(int index) throws Exception {
        return shop.data.getJSONArray("users").getJSONObject(index);
    }

    @Test
    public void profileEditAndPasswordChange() throws Exception {
        signIn();
        ((View) profile().getParent()).findViewById(R.id.edit).performClick();
        Profile edit = open(nextStarted());
        // An empty name is caught on the device with the enter_name toast.
        type(edit, R.id.et_name, "");
        edit.findViewById(R.id.bt_save).performClick();
        assertEquals(edit.getString(R.string.enter_name), ShadowToast.getTextOfLatestToast());
        type(edit, R.id.et_name, "علیرضا");
        edit.findViewById(R.id.bt_save).performClick();
        waitFor(edit::isFinishing);
        assertEquals("علیرضا", user(0).getString("name"));
        assertEquals("علیرضا", prefs("settings").getString("name", ""));
        // The "pass" value of the "for" extra opens Profile in its password-change mode.
        Profile pass = open(new Intent(app(), Profile.class).putExtra("for", "pass"));
        type(pass, R.id.et_oldpass, "0000");
        type(pass, R.id.et_newpass, "abcd");
        // The two new passwords differ, so the pass_mismatch toast comes before any request.
        type(pass, R.id.et_newpass2, "abce");
        pass.findViewById(R.id.bt_save).performClick();
        assertEquals(pass.getString(R.string.pass_mismatch), ShadowToast.getTextOfLatestToast());
        type(pass, R.id.et_newpass2, "abcd");
        pass.findViewById(R.id.bt_save).performClick();
        // The old password "0000" is wrong, and the service's refusal arrives later as a toast.
        waitFor(() -> "رمز عبور فعلی اشتباه است".equals(ShadowToast.getTextOfLatestToast()));
        type(pass, R.id.et_oldpass, "1234");
        pass.findViewById(R.id.bt_save).performClick();
        waitFor(pass::isFinishing);
        assertEquals("abcd", user(0).getString("pass"));
        assertEquals("abcd", AppConfig.password);
    }

    @Test
    public void cardNumberLoadsAndSaves() throws Exception {
        signIn();
        Act_ShomareCart card = open(tap(profile(), 8));
        // The first of the four card fields filling with "6037" shows that the stored card has
        // loaded.
        waitFor(() -> ((EditText) card.findViewById(R.id.et_shomarecart_1)).getText().toString().equals("6037"));
        // A two-digit fourth group is refused with the wrong_cart_number toast.
        type(card, R.id.et_shomarecart_4, "12");
        card.findViewById(R.id.bt_shomarecart_save).performClick();
        assertEquals(card.getString(R.string.wrong_cart_number), ShadowToast.getTextOfLatestToast());
        type(card, R.id.et_shomarecart_4, "1111");
        card.findViewById(R.id.bt_shomarecart_save).performClick();
        waitFor(card::isFinishing);
        // The saved fourth group is stored as et4 in the user's card object.
        assertEquals("1111", user(0).getJSONObject("card").getString("et4"));
    }

    /** Types the amount into the withdraw dialog and confirms it. */
    void requestWithdraw(Act_WithDrawKifPul screen, String amount) {
        // The amount field is the first child of the AlertDialog's custom frame, and confirming
        // uses the positive button; runFor(10) runs before the caller's checks.
        screen.findViewById(R.id.cv_withdraw).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(amount);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runFor(10);
    }

    @Test
    public void walletHistoryAndWithdrawRequests() throws Exception {
        signIn();
        ListView menu = profile();
        KifPulHistory history = open(tap(menu, 4));
        // The history screen shows the starting balance of 50000, which the withdraw steps below
        // count down from.
        waitFor(() -> ((TextView) history.findViewById(R.id.text)).getText().toString().contains("موجودی: 50000"));
        Act_WithDrawKifPul withdraw = open(tap(menu, 6));
        RecyclerView list = withdraw.findViewById(R.id.rc_withdraw);
        // One earlier withdraw request is listed before any new one is made.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // "100" is refused on the device, so its toast is asserted without waiting.
        requestWithdraw(withdraw, "100");
        assertEquals("مبلغ صحیح وارد کنید", ShadowToast.getTextOfLatestToast());
        requestWithdraw(withdraw, "90000");
        waitFor(() -> "موجودی کیف پول کافی نیست".equals(ShadowToast.getTextOfLatestToast()));
        // A valid 20000 request adds a second row and lowers the balance to 50000 - 20000 = 30000.
        requestWithdraw(withdraw, "20000");
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals(30000, user(0).getLong("kifpul"));
    }

    @Test
    public void referralsListsAndSupportLink() throws Exception {
        // Opened before any sign-in, the list fails to load and shows the problemload toast. The
        // two texts are then clicked with nothing asserted about them.
        MoarefHa failed = open(new Intent(app(), MoarefHa.class));
        waitFor(() -> app().getString(R.string.problemload).equals(ShadowToast.getTextOfLatestToast()));
        failed.findViewById(R.id.tv_moarefha).performClick();
        failed.findViewById(R.id.tv_porsant_history).performClick();
        signIn();
        ListView menu = profile();
        MoarefHa referrals = open(tap(menu, 7));
        RecyclerView list = referrals.findViewById(R.id.rc_moarefha);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(1, list.getAdapter().getItemCount());
        referrals.findViewById(R.id.tv_moarefha).performClick();
        MoarefhaAdapter shown = (MoarefhaAdapter) list.getAdapter();
        // The adapter is asked directly for row 0 through the shared WithdrawAdapter.Holder, whose
        // title carries the referral's full name.
        WithdrawAdapter.Holder row = shown.onCreateViewHolder(list, 0);
        shown.onBindViewHolder(row, 0);
        assertEquals("مریم احمدی", row.title.getText().toString());
        // The support view sits in the last menu row, which getView builds fresh because no
        // recycled view is passed.
        menu.getAdapter().getView(menu.getCount() - 1, null, menu).findViewById(R.id.support).performClick();
        // A one-element array lets the lambda store the intent it finds, since a local variable
        // captured by a lambda cannot be reassigned.
        Intent[] link = new Intent[1];
        waitFor(() -> (link[0] = nextStarted()) != null);
        assertEquals("https://t.me/shop_support", link[0].getDataString());
    }
}
