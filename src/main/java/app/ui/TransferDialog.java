package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import quavedor.net.app.R;

/**
 * Asks for the amount and the destination mobile of a wallet transfer; the listener gets both when
 * the confirm button is tapped and decides whether to dismiss.
 */
public class TransferDialog {
    public interface TransferDialogListener {
        void onConfirm(String price, String destination);
    }

    private final Dialog dialog;
    private final EditText price, destination;
    private TransferDialogListener listener;

    public TransferDialog(Activity activity, String title, String priceHint, String phoneHint, String confirmText) {
        dialog = new Dialog(activity, R.style.DialogStyler);
        dialog.setContentView(R.layout.dialog_transfer);
        ((TextView) dialog.findViewById(R.id.tv_transfer_title)).setText(title);
        price = dialog.findViewById(R.id.et_transfer_price);
        price.setHint(priceHint);
        destination = dialog.findViewById(R.id.et_transfer_mobile);
        destination.setHint(phoneHint);
        Button confirm = dialog.findViewById(R.id.bt_transfer_confirm);
        confirm.setText(confirmText);
        confirm.setOnClickListener(v -> {
            if (listener != null)
                listener.onConfirm(price.getText().toString().trim(), destination.getText().toString().trim());
        });
    }

    public void setInputValues(String priceValue, String destinationValue) {
        price.setText(priceValue);
        destination.setText(destinationValue);
    }

    /** Gives the amount field this input type, and the destination field too when both is true. */
    public void setInputType(int type, boolean both) {
        price.setInputType(type);
        if (both)
            destination.setInputType(type);
    }

    public void setListener(TransferDialogListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
