/*
 * Shows a full-screen dialog with one text field, a submit button and a back control, and hands
 * the typed text to a TextCallback. The constructor builds the dialog, wires its views and shows
 * it at once, so setCallback must be called right after construction, before the user can submit.
 * Submitting needs at least three characters: the button's enabled state follows the text length,
 * and the click handler checks the length again. Submit passes the text to the callback and
 * dismisses the dialog. Back dismisses without calling the callback.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import quavedor.net.app.R;

public class CommentDialog {
    private EditText descriptionInput;
    private Button submitButton;
    private Dialog dialog;
    private Activity activity;
    private TextCallback callback;

    public CommentDialog(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity, R.style.MaterialDialogSheet);
        dialog.setContentView(R.layout.dialog_sabadtozihat);
        // ADJUST_RESIZE shrinks the window when the keyboard opens, so the field and the submit
        // button stay reachable.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initViews();
        show();
    }

    private void initViews() {
        submitButton = dialog.findViewById(R.id.bt_dialogtizhat_submit);
        descriptionInput = dialog.findViewById(R.id.et_dialogtihat_tozihat);
        descriptionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // "ab" disables the button and "abc" enables it; until the first edit, the button
                // keeps the enabled state set by the layout.
                submitButton.setEnabled(descriptionInput.getText().toString().length() >= 3);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The length is checked again here because the button may start enabled before any
                // text change has run the watcher.
                if(descriptionInput.getText().toString().length() < 3){
                    ToastUtil.show(activity, "توضیحات را وارد کنید");
                    return;
                }
                submit();
            }
        });

        dialog.findViewById(R.id.img_dialogtozihat_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void submit() {
        // The text goes to the callback before the dialog closes, so the callback still sees the
        // dialog open.
        callback.onTextResult(descriptionInput.getText().toString());
        dialog.dismiss();
    }

    public void show() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // The window attributes are copied and widened to fill the screen both ways, then applied
        // after show() has attached the window.
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
    }

    public void setCallback(TextCallback callback) {
        this.callback = callback;
    }

}
