/*
 * Shows a promotional image dialog once: the first construction turns the "showPopUp" preference
 * off, and any later construction returns early. The image is loaded with Glide and opens the
 * configured link when tapped. A once-a-second Handler loop shows the dialog on its second tick
 * and dismisses it when the tick count reaches popDuration plus two.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import app.drawer.AppHelper;

import quavedor.net.app.R;

import com.bumptech.glide.Glide;

import org.json.JSONObject;

public class PopupDialog {
    private Dialog dialog;
    private int count = 0;

    public PopupDialog(final Context context, JSONObject res) {
        SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // When the flag is already false, dialog stays null and no countdown starts.
        if (!prefs.getBoolean("showPopUp", true)) return;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("showPopUp", false);
        // commit() writes synchronously, so the flag is stored before the dialog is built.
        editor.commit();

        // optString yields "" and optInt yields 0 for missing keys.
        final String type = res.optString("poplink_type"), link = res.optString("poplink");
        int duration = res.optInt("popDuration");
        String img = res.optString("popImg");
        dialog = new Dialog(context, R.style.DialogStylerTransparent);
        dialog.setContentView(R.layout.dialog_popup);
        ImageView imgPic = dialog.findViewById(R.id.img_dialogpupup);
        imgPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppHelper.openLink(context, type, link);
            }
        });
        Glide.with(context)
                .load(context.getString(R.string.url) + "Opitures/" + img)
                .into(imgPic);
        dialog.findViewById(R.id.img_dialogpupup_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // With popDuration 5, duration is 7: tick 1 runs at once, tick 2 (one second later) shows
        // the dialog, and tick 7 (six seconds in) dismisses it, so the dialog stays up for about 5
        // seconds.
        startCountdown(duration + 2);
    }

    private void startCountdown(final int duration) {
        // Handler() binds to the calling thread's Looper, so the constructor must run on a Looper
        // thread.
        final Handler handler = new Handler();
        // A one-element array lets the anonymous Runnable change the stop flag.
        final boolean[] remove = {false};
        // ticks once a second: shows the dialog on the second tick, dismisses it once the duration is reached
        handler.post(new Runnable() {
            @Override
            public void run() {
                count++;
                if (count == 2) showWithAnimation();
                // With popDuration 0, tick 2 both shows and dismisses the dialog.
                if (count >= duration) {
                    dialog.dismiss();
                    remove[0] = true;
                }
                if (!remove[0]) handler.postDelayed(this, 1000);
            }
        });
    }

    private void showWithAnimation() {
        Window window = dialog.getWindow();
        //set the animation style
        WindowManager.LayoutParams wlp = window.getAttributes();
        // The animation is set on the window's own attributes before they are copied below, so the
        // copy carries it.
        wlp.windowAnimations = R.style.PauseDialogAnimation;

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.MATCH_PARENT;

        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
    }
}
