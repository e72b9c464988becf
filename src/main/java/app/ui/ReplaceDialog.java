/*
 * Shows a dialog with three replacement choices as full-width rows. Tapping a row marks it: the
 * row's text takes the selected color and its checkbox is checked. The row's displayed label then
 * goes to the TextCallback, and the dialog closes. The constructor shows the dialog immediately,
 * so setCallback must be called before the user taps a row. Each row's click handler passes a
 * fixed code (564, 563, 562) that the switch in onOptionSelected matches to the right text view
 * and checkbox.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import quavedor.net.app.R;

public class ReplaceDialog {
    /**
     * Each option's label and checkbox are paired by name: best, remove and call.
     */
    private TextView tvBest, tvRemove, tvCall;
    private CheckBox chBest, chRemove, chCall;
    private Dialog dialog;
    private Activity activity;
    private TextCallback callback;

    public ReplaceDialog(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity, R.style.DialogStyler);
        dialog.setContentView(R.layout.dialog_sabad_replacement);
        bindViews();
        show();
    }

    private void bindViews() {

        // Click listeners can be attached before the views below are looked up because the dialog
        // is only shown after bindViews returns.
        dialog.findViewById(R.id.ln_replace_best).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 564 selects "best"; the code must match the case label in onOptionSelected.
                onOptionSelected(564);
            }
        });

        dialog.findViewById(R.id.ln_replace_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionSelected(563);
            }
        });

        dialog.findViewById(R.id.ln_replace_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionSelected(562);
            }
        });


        tvBest = dialog.findViewById(R.id.tv_replace_best);
        tvRemove = dialog.findViewById(R.id.tv_replace_remove);
        tvCall = dialog.findViewById(R.id.tv_replace_call);

        chBest = dialog.findViewById(R.id.ch_replace_best);
        chRemove = dialog.findViewById(R.id.ch_replace_remove);
        chCall = dialog.findViewById(R.id.ch_replace_call);
    }

    /**
     * A code matching no case leaves all rows reset, sends nothing to the callback, and still
     * dismisses.
     */
    private void onOptionSelected(int id) {
        // Every row is reset first, so exactly one row ends highlighted after a valid tap.
        resetOptions();
        int color = ContextCompat.getColor(activity, R.color.tab_selected_color);
        switch (id) {
            case 564:
                tvBest.setTextColor(color);
                chBest.setChecked(true);
                // The callback receives the label as shown on screen, not the numeric code.
                callback.onTextResult(tvBest.getText().toString());
                break;
            case 563:
                tvRemove.setTextColor(color);
                chRemove.setChecked(true);
                callback.onTextResult(tvRemove.getText().toString());
                break;
            case 562:
                tvCall.setTextColor(color);
                chCall.setChecked(true);
                callback.onTextResult(tvCall.getText().toString());
                break;
        }
        // The dialog closes right after the result is sent, on every path through the switch.
        dialog.dismiss();
    }

    private void resetOptions() {
        // tint_color is the unselected look that every row returns to.
        int color = ContextCompat.getColor(activity, R.color.tint_color);
        tvBest.setTextColor(color);
        tvRemove.setTextColor(color);
        tvCall.setTextColor(color);

        chBest.setChecked(false);
        chRemove.setChecked(false);
        chCall.setChecked(false);
    }

    public void show() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The dialog fills the screen width and takes only the height its rows need.
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
    }
    public void setCallback(TextCallback callback) {
        this.callback = callback;
    }
}
