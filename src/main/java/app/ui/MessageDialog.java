/*
 * Builds a styled message dialog with a title, a body and up to three buttons. The constructor
 * only sets the dialog up; the caller may then set a listener, button labels and a type, and calls
 * show() to display it. Each button reports a fixed id to the ButtonListener: 1 for ok, 2 for
 * cancel and 3 for the third button. A click never closes the dialog by itself, so the listener or
 * the caller must call dismiss(). The listener must be set before any button is pressed.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import quavedor.net.app.R;

public class MessageDialog {
    /**
     * These colors are also the type codes that setType accepts, so a type and its card color are
     * the same value.
     */
    public static final int COLOR_WARNING = Color.parseColor("#E83751");
    public static final int COLOR_ERROR = Color.parseColor("#365863");
    public static final int COLOR_SUCCESS = Color.parseColor("#008E2F");

    private String titleText;
    private String messageText;
    private TextView okButton;
    private TextView cancelButton;
    private TextView thirdButton;
    private FrameLayout topView;
    private Dialog dialog;
    private Activity activity;
    private ImageView icon;
    private CardView cardView;
    private TextView title;
    private TextView body;
    /**
     * Package-private and null until setListener is called; every button click goes through it.
     */
    ButtonListener listener;


    public MessageDialog(Activity activity, String title, String message) {
        this.activity = activity;
        this.titleText = title;
        this.messageText = message;
        initViews();
    }

    private void initViews() {
        // All views are looked up and filled from the constructor, so title and message must be
        // given at construction.
        dialog = new Dialog(activity, R.style.dialog_navid);
        dialog.setContentView(R.layout.dialog_navid);
        topView = dialog.findViewById(R.id.dialognavid_fl_top);
        icon = dialog.findViewById(R.id.dialognavid_img_icon);
        title = dialog.findViewById(R.id.dialognavid_tv_title);
        body = dialog.findViewById(R.id.dialognavid_tv_body);
        okButton = dialog.findViewById(R.id.dialognavid_bt_ok);
        cancelButton = dialog.findViewById(R.id.dialognavid_bt_cancel);
        thirdButton = dialog.findViewById(R.id.dialognavid_bt_third);
        cardView = dialog.findViewById(R.id.dialognavid_cv_top);

        title.setText(titleText);
        // A message marked with "HTML" is rendered as HTML without the marker
        if (messageText.contains("HTML")) {
            body.setText(Html.fromHtml(messageText.replace("HTML", "")));
        } else {
            body.setText(messageText);
        }
        setButtonListeners();
    }

    private void setButtonListeners() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open after the click; the listener decides what happens, for
                // example by calling dismiss().
                listener.onButtonClick(1);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onButtonClick(2);
            }
        });
        thirdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onButtonClick(3);
            }
        });
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void setListener(ButtonListener listener) {
        this.listener = listener;
    }

    public void setCancelText(String text) {
        // Giving the cancel button a label also forces it visible, whatever visibility the layout
        // set.
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText(text);
    }


    public void setOkText(String text) {
        okButton.setText(text);
    }

    // type is one of the COLOR_* constants
    public void setType(int type) {
        // Each branch compares the type with a distinct constant, so at most one branch runs. A
        // value matching none leaves the layout's card color and icon in place.
        if (type == COLOR_ERROR) {
            cardView.setCardBackgroundColor(COLOR_ERROR);
            icon.setBackgroundResource(R.drawable.ic_dialog_error);
        }
        if (type == COLOR_SUCCESS) {
            cardView.setCardBackgroundColor(COLOR_SUCCESS);
            icon.setBackgroundResource(R.drawable.ic_dialog_ok);
        }
        if (type == COLOR_WARNING) {
            cardView.setCardBackgroundColor(COLOR_WARNING);
            icon.setBackgroundResource(R.drawable.ic_dialog_warning);
        }
    }

    public void show() {
        // The window background is made transparent so that only the layout's own card shows, and
        // the window is sized to wrap its content.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
    }
}
