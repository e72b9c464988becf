/*
 * Handles the reply to the order-delete request, reaching the dialog through the
 * SubmitResultCallback and SubmitClickListener that created it. A failure reply shows an error
 * toast, "ok" passes the order code to the dialog's listener, and other replies are ignored.
 */
package app.ui;

import quavedor.net.app.R;

class OrderDeleteCallback implements TextCallback{
    final SubmitResultCallback submitResultCallback;

    OrderDeleteCallback(SubmitResultCallback submitResultCallback) {
        this.submitResultCallback = submitResultCallback;
    }

    @Override
    public void onTextResult(String text) {
        if (text.equals("errordade"))
            ToastUtil.show(submitResultCallback.submitListener.feedbackDialog.context, submitResultCallback.submitListener.feedbackDialog.context.getString(R.string.error_dade));
        else if (text.equals("ok"))
            submitResultCallback.submitListener.feedbackDialog.listener.onOrderSubmitted(submitResultCallback.submitListener.orderCode);
    }
}
