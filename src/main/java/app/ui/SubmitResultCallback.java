/*
 * Handles the server's reply to a feedback post. The failure reply shows a problem toast and keeps
 * the dialog open. "ok" shows a success toast, closes the dialog and asks the server to delete the
 * order, passing that reply to OrderDeleteCallback. Any other reply is ignored.
 */
package app.ui;

import android.app.Activity;

import app.drawer.AppHelper;

import quavedor.net.app.R;

class SubmitResultCallback implements TextCallback{
    final SubmitClickListener submitListener;

    SubmitResultCallback(SubmitClickListener submitListener) {
        this.submitListener = submitListener;
    }

    @Override
    public void onTextResult(String text) {
        if (text.equals("errordade"))
            ToastUtil.show(submitListener.feedbackDialog.context, submitListener.feedbackDialog.context.getString(R.string.problem));
        else if (text.equals("ok")) {
            ToastUtil.show(submitListener.feedbackDialog.context, submitListener.feedbackDialog.context.getString(R.string.comment_submit_succ));
            submitListener.dialog.dismiss();
            TextFetchTask fetchTask = new TextFetchTask(new OrderDeleteCallback(this), false, (Activity)submitListener.feedbackDialog.context, "");
            fetchTask.execute(submitListener.feedbackDialog.context.getString(R.string.url) + "/confrimDelOrder.php?id=" + submitListener.orderCode+ "&uid=" + AppHelper.getUserId(submitListener.feedbackDialog.context));
        }
    }
}
