package app.ui;

import android.app.Activity;
import android.app.ProgressDialog;

import quavedor.net.app.R;

/**
 * A progress dialog shown while a screen loads; an empty message shows the loading text.
 */
public class LoadingDialog {
    private final ProgressDialog dialog;
    private final Activity activity;

    public LoadingDialog(Activity activity) {
        this.activity = activity;
        dialog = new ProgressDialog(activity);
        dialog.setCancelable(true);
    }

    public void show(String message) {
        dialog.setMessage(message.length() == 0 ? activity.getString(R.string.loading) : message);
        if (!activity.isFinishing())
            dialog.show();
    }

    public void hide(String message) {
        if (dialog.isShowing())
            dialog.dismiss();
    }
}
