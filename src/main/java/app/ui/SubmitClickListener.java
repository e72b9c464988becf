/*
 * Sends the feedback when the dialog's submit button is tapped. It joins the checked ids of each
 * group and adds the user id, free text, chosen face text and order code as form fields. It then
 * posts them to the server, and the reply goes to SubmitResultCallback, which holds this listener
 * to reach the dialog and order code.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import app.drawer.AppHelper;

import quavedor.net.app.R;

import java.util.List;

class SubmitClickListener implements View.OnClickListener{
    final List checkedZaf, checkedGhovat;
    final FeedbackDialog feedbackDialog;
    final EditText nazareman;
    final String orderCode;
    final Dialog dialog;

    SubmitClickListener(FeedbackDialog feedbackDialog, List checkedZaf, List checkedGhovat, EditText nazareman, String orderCode, Dialog dialog) {
        this.feedbackDialog = feedbackDialog;this.checkedZaf = checkedZaf;this.checkedGhovat = checkedGhovat;this.nazareman = nazareman;this.orderCode = orderCode;this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Each id is followed by "@", so checked ids 3 and 7 give "3@7@", and no checked rows give
        // an empty string.
        String zafIds = "";
        for (int i = 0; i < checkedZaf.size(); i++) {
            zafIds += checkedZaf.get(i) + "@";
        }
        String ghovatIds = "";
        for (int i = 0; i < checkedGhovat.size(); i++) {
            ghovatIds += checkedGhovat.get(i) + "@";
        }
        // getEncodedQuery returns the fields percent-encoded and joined by "&", ready as the POST
        // body; emoji is read now, so it holds the last face tapped.
        String query = new Uri.Builder()
                .appendQueryParameter("uid", AppHelper.getUserId(feedbackDialog.context))
                .appendQueryParameter("checked", zafIds)
                .appendQueryParameter("checkedGhovat", ghovatIds)
                .appendQueryParameter("nazareman", nazareman.getText().toString())
                .appendQueryParameter("submitNazarat", "true")
                .appendQueryParameter("app", "true")
                .appendQueryParameter("emoji", feedbackDialog.emoji)
                .appendQueryParameter("order_codeRahgiri", orderCode)
                .build().getEncodedQuery();
        PostDataTask postTask = new PostDataTask(new SubmitResultCallback(this), true, (Activity) feedbackDialog.context, "", query);
        postTask.execute(feedbackDialog.context.getString(R.string.url) + "/shoopingCart.php");

    }
}
