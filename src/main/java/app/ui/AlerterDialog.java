/*
 * Shows a dialog with two switches for one product and user, loads their current state from the
 * server and sends changes back. The constructor either shows a login Snackbar when uid is "0" and
 * stops, or runs createDialog, bindViews and fetchAlerter in that order, because the views exist
 * only after setContentView and the fetched reply is written into them. Both fetchAlerter and
 * saveAlerter call getAlerter.php, with w set to stat or save, and pass any reply other than
 * "errordade" to applyAlerter, which sets the switches and swaps the progress bar for the content.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;

import quavedor.net.app.Login;
import quavedor.net.app.R;

import com.google.android.material.snackbar.Snackbar;

import org.json.JSONException;
import org.json.JSONObject;

public class AlerterDialog {

    /**
     * Stays null when uid is "0", which is why showDialog checks it before showing.
     */
    private Dialog dialog;
    private String uid;
    private int prodId;
    private ProgressBar progressBar;
    private Switch stockSwitch;
    private Switch discountSwitch;
    private Activity activity;
    private LinearLayout contentLayout;

    public AlerterDialog(Activity activity, String uid, int prodId) {

        this.activity = activity;
        this.uid = uid;
        this.prodId = prodId;
        // With uid "0" no dialog, views or request are created; the Snackbar action opens Login
        // instead.
        if (uid.equals("0")) {
            Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.ln_main), activity.getString(R.string.for_req_login_first), Snackbar.LENGTH_LONG).setAction(activity.getString(R.string.log_or_reg), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(new Intent(activity, Login.class));
                }
            });
            // setLayoutDirection exists only from API 17, so older devices keep the Snackbar's
            // default direction.
            if (Build.VERSION.SDK_INT >= 17) {
                snackbar.getView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
            snackbar.show();

            return;
        }

        createDialog();
        bindViews();
        fetchAlerter();
    }

    private void createDialog() {
        dialog = new Dialog(activity, R.style.DialogStyler);
        dialog.setContentView(R.layout.dialog_alerter);
        View btSave = dialog.findViewById(R.id.bt_alerter_save);
        btSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAlerter();
            }
        });

        // Copies the window's current attributes and changes only width and height, so the style's
        // other settings survive; they are applied once the dialog is showing.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    public void showDialog() {
        if (dialog != null) {
            dialog.show();
        }
    }

    private void bindViews() {
        contentLayout = dialog.findViewById(R.id.ln_loaded);
        progressBar = dialog.findViewById(R.id.pg_alerter);
        discountSwitch = dialog.findViewById(R.id.switch_takhfifdar);
        stockSwitch = dialog.findViewById(R.id.switch_mojud);
    }

    /**
     * Keys "mojud" and "takhfifdar" turn their switch on only when equal to 1; optInt yields 0 for
     * a missing or non-numeric key, so {"mojud":1} turns stockSwitch on and discountSwitch off. A
     * stat of "empty" clears both.
     */
    private void applyAlerter(String s) {
        JSONObject data;
        try {
            data = new JSONObject(s);
            if (!data.optString("stat").equals("empty")) {
                if (data.optInt("mojud") == 1)
                    stockSwitch.setChecked(true);
                else
                    stockSwitch.setChecked(false);

                if (data.optInt("takhfifdar") == 1)
                    discountSwitch.setChecked(true);
                else
                    discountSwitch.setChecked(false);
            } else {
                stockSwitch.setChecked(false);
                discountSwitch.setChecked(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showContent();
    }

    private void fetchAlerter() {
        // Yields a ten-digit value from 1,000,000,000 to 9,999,999,999; a random 0.5 gives
        // 4,500,000,000 + 1,000,000,000 = 5,500,000,000. The value goes into the n parameter, so
        // each request URL differs.
        long nonce = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
        TextCallback callback = new TextCallback() {
            @Override
            public void onTextResult(String data) {
                if (data.equals("errordade")) {
                    ToastUtil.show(activity, activity.getString(R.string.problemload));
                } else {
                    applyAlerter(data);
                }
            }
        };

        TextFetchTask task = new TextFetchTask(callback, false, activity, "");
        task.execute(activity.getString(R.string.url) + "/getAlerter.php?w=stat&n=" + nonce + "&uid=" + uid + "&prodId=" + prodId);
    }

    private void showContent() {
        contentLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    private void saveAlerter() {
        // isChecked() is concatenated as text, so the query carries true or false, e.g.
        // "&mojud=true&takhfifdar=false", not 1 or 0.
        String switches = "&mojud=" + stockSwitch.isChecked() + "&takhfifdar=" + discountSwitch.isChecked();
        long nonce = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
        TextCallback callback = new TextCallback() {
            @Override
            public void onTextResult(String data) {
                if (data.equals("errordade")) {
                    ToastUtil.show(activity, activity.getString(R.string.problemload));
                } else {
                    applyAlerter(data);
                }
            }
        };

        TextFetchTask task = new TextFetchTask(callback, false, activity, "");
        task.execute(activity.getString(R.string.url) + "/getAlerter.php?w=save&n=" + nonce + "&uid=" + uid + "&prodId=" + prodId + switches);
        // The dialog is dismissed right after the request starts, without waiting for the reply;
        // the callback still updates the switches of the dismissed dialog.
        dialog.dismiss();
    }
}
