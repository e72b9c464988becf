/*
 * Fetches feedback options for an order from the server and shows them in a dialog. The dialog has
 * five face icons, two groups of toggle rows built from the reply's "zaf" and "ghovat" JSON
 * arrays, and a free-text box. The constructor starts the fetch, and its reply either shows an
 * error toast or calls showFeedbackDialog. The chosen face is kept in the emoji field and the
 * checked row ids in two lists, which the submit button hands to SubmitClickListener. When the
 * order is later confirmed deleted, OrderDeleteCallback calls the listener set here.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.drawer.AppHelper;

import quavedor.net.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackDialog {
    Context context;
    /**
     * Text of the last tapped face, set by the icon click handlers and read by SubmitClickListener
     * at submit time; empty means no face was chosen.
     */
    String emoji = "";
    private Typeface typeface;
    private ImageView angryIcon, unhappyIcon, pokerfaceIcon, happyIcon, veryHappyIcon;
    /**
     * Read by OrderDeleteCallback when the order-delete reply is "ok", so it must be set through
     * setListener before that reply arrives.
     */
    public OrderSubmitListener listener;

    public FeedbackDialog(final Context context, final String orderCode) {
        // Math.random() is in [0, 1), so the floor lies in 0..8999999999 and the sum in
        // 1000000000..9999999999, always ten digits; sent as n, it makes repeated request URLs
        // differ.
        long nonce = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
        TextCallback callback = new TextCallback() {
            @Override
            public void onTextResult(String text) {
                // A reply of exactly "errordade" is the failure case. Any other text is parsed as
                // the dialog's JSON, and orderCode is passed on with it.
                if (text.equals("errordade"))
                    ToastUtil.show(context, context.getString(R.string.error_dade));
                else
                    showFeedbackDialog(text, orderCode);
            }
        };
        // The context is cast to Activity here, so passing any other kind of Context throws
        // ClassCastException.
        TextFetchTask fetchTask = new TextFetchTask(callback, true, (Activity) context, context.getString(R.string.loading));
        fetchTask.execute(context.getString(R.string.url) + "getNazarSanji.php?n=" + nonce);
        // The callback's path into showFeedbackDialog reads context and typeface, which are
        // assigned only after execute() has been called.
        this.context = context;
        loadTypeface();
    }

    private void loadTypeface() {
        typeface = AppHelper.getTypeface(context);
    }

    /**
     * Puts all five icons back to full opacity (255) so that a click handler can then dim every
     * icon except the tapped one.
     */
    private void resetEmojiAlpha() {
        happyIcon.setAlpha(255);
        unhappyIcon.setAlpha(255);
        pokerfaceIcon.setAlpha(255);
        angryIcon.setAlpha(255);
        veryHappyIcon.setAlpha(255);
    }

    /**
     * Builds and shows the dialog from the fetched JSON text peygham; orderCode is only passed
     * through to the submit listener. Each call inflates a new dialog and replaces the icon fields
     * and emoji.
     */
    public void showFeedbackDialog(final String peygham, final String orderCode) {
        final Dialog dialog = new Dialog(context, R.style.DialogStyler);
        dialog.setContentView(R.layout.checkbox_dialog);
        ((TextView)dialog.findViewById(R.id.tv1)).setTypeface(typeface);
        ((TextView)dialog.findViewById(R.id.tv2)).setTypeface(typeface);
        ((TextView)dialog.findViewById(R.id.tv3)).setTypeface(typeface);
        // Cleared for each dialog so that a face chosen in an earlier dialog is not sent with this
        // one.
        emoji = "";

        angryIcon = dialog.findViewById(R.id.e_angry);
        unhappyIcon = dialog.findViewById(R.id.e_unhappy);
        pokerfaceIcon = dialog.findViewById(R.id.e_pokerface);
        happyIcon = dialog.findViewById(R.id.e_happy);
        veryHappyIcon = dialog.findViewById(R.id.e_veryhappy);

        // All five handlers follow one pattern: restore all alphas, store that face's fixed text
        // in emoji, then dim the other four to 80 of 255 (about 31% opacity), so only the chosen
        // face stays bright. Tapping another face replaces the choice.
        angryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetEmojiAlpha();
                emoji = "\u0639\u0635\u0628\u0627\u0646\u06cc";
                unhappyIcon.setAlpha(80);
                pokerfaceIcon.setAlpha(80);
                happyIcon.setAlpha(80);
                veryHappyIcon.setAlpha(80);
            }
        });
        unhappyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetEmojiAlpha();
                emoji = "\u0646\u0627\u0631\u0627\u062d\u062a";
                angryIcon.setAlpha(80);
                pokerfaceIcon.setAlpha(80);
                happyIcon.setAlpha(80);
                veryHappyIcon.setAlpha(80);
            }
        });
        pokerfaceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetEmojiAlpha();
                emoji = "\u067e\u0648\u06a9\u0631\u0641\u06cc\u0633";
                unhappyIcon.setAlpha(80);
                angryIcon.setAlpha(80);
                happyIcon.setAlpha(80);
                veryHappyIcon.setAlpha(80);
            }
        });
        happyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetEmojiAlpha();
                emoji = "\u062e\u0648\u0634\u062d\u0627\u0644";
                unhappyIcon.setAlpha(80);
                pokerfaceIcon.setAlpha(80);
                angryIcon.setAlpha(80);
                veryHappyIcon.setAlpha(80);
            }
        });
        veryHappyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetEmojiAlpha();
                emoji = "\u062e\u06cc\u0644\u06cc \u062e\u0648\u0634\u062d\u0627\u0644";
                unhappyIcon.setAlpha(80);
                pokerfaceIcon.setAlpha(80);
                happyIcon.setAlpha(80);
                angryIcon.setAlpha(80);
            }
        });

        final LinearLayout zafLn = dialog.findViewById(R.id.zafLn);

        // Ids of the currently checked rows, in the order they were checked. Rows add their tag on
        // check and remove it on uncheck. The same list object goes to SubmitClickListener, which
        // reads it at click time.
        final List checkedZaf = new ArrayList<>();
        float scale = context.getResources().getDisplayMetrics().density;
        // Row height of 35 dp converted to pixels: at density 2.0 this is 70 px, and at 1.5 it is
        // 52 because the int cast truncates 52.5.
        int dpAsPixels = (int) (35 * scale);
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpAsPixels);
        // These margins are raw pixels and are not scaled by density. One params object is shared
        // by every row in both groups.
        layoutParams.setMargins(0, 5, 0, 5);

        // A ColorDrawable of color 0 is fully transparent. Set as the button drawable, it hides
        // the check mark, so only the rdstat background shows the checked state.
        ColorDrawable hiddenMark = new ColorDrawable(0);
        try {
            // optJSONArray returns null when "zaf" is absent; the group then has no rows.
            JSONArray zafArray = new JSONObject(peygham).optJSONArray("zaf");
            for (int i = 0; zafArray != null && i < zafArray.length(); i++) {
                JSONObject item = zafArray.optJSONObject(i);
                final String id = item.optString("id");
                final String val = item.optString("val");
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The row is inflated without a parent, so its root layout params are not applied;
                // the check box gets the shared layoutParams instead.
                View rootView = layoutInflater.inflate(R.layout.checkboxrows, null);

                final CheckBox checkBox = rootView.findViewById(R.id.check);
                checkBox.setTypeface(typeface);
                // The tag holds the id sent back on submit, while the visible text is val.
                checkBox.setTag(id);
                checkBox.setText(val);
                checkBox.setGravity(Gravity.CENTER);
                checkBox.setLayoutParams(layoutParams);

                checkBox.setButtonDrawable(hiddenMark);
                checkBox.setBackgroundResource(R.drawable.rdstat);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked)
                            checkedZaf.add(checkBox.getTag().toString());
                        else
                            checkedZaf.remove(checkBox.getTag().toString());
                    }
                });
                zafLn.addView(rootView);
            }

            //ghovat
            LinearLayout ghovatLn = dialog.findViewById(R.id.ghovatLn);
            // Works like checkedZaf but for the second group; the two lists stay separate so
            // submit can send them as separate fields.
            final List checkedGhovat = new ArrayList<>();
            // peygham is parsed a second time here; a missing "ghovat" key yields null and no
            // rows.
            JSONArray ghovatArray = new JSONObject(peygham).optJSONArray("ghovat");
            for (int i = 0; ghovatArray != null && i < ghovatArray.length(); i++) {
                JSONObject item = ghovatArray.optJSONObject(i);
                final String id = item.optString("id");
                final String val = item.optString("val");
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View rootView = layoutInflater.inflate(R.layout.checkboxrows, null);

                final CheckBox checkBox = rootView.findViewById(R.id.check);
                checkBox.setTypeface(typeface);
                checkBox.setTag(id);
                checkBox.setBackgroundResource(R.drawable.rdstat);
                checkBox.setText(val);
                checkBox.setLayoutParams(layoutParams);

                checkBox.setGravity(Gravity.CENTER);
                checkBox.setButtonDrawable(hiddenMark);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked)
                            checkedGhovat.add(checkBox.getTag().toString());
                        else
                            checkedGhovat.remove(checkBox.getTag().toString());
                    }
                });
                ghovatLn.addView(rootView);
            }

            EditText nazareman = dialog.findViewById(R.id.nazarman);
            nazareman.setTypeface(typeface);

            Button submitButton = dialog.findViewById(R.id.submit);
            submitButton.setTypeface(typeface);
            // The submit button is wired only when both groups parse. After a JSONException the
            // error is shown instead of the dialog.
            submitButton.setOnClickListener(new SubmitClickListener(this, checkedZaf, checkedGhovat, nazareman, orderCode, dialog));
        } catch (JSONException e) {
            // Any JSONException, such as peygham not being a JSON object, ends here with an error
            // toast and no dialog shown.
            e.printStackTrace();
            ToastUtil.show(context, context.getString(R.string.error_dade));
            return;
        }
        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
        windowParams.copyFrom(dialog.getWindow().getAttributes());
        // The dialog is stretched to full screen width and sized to its content in height, with
        // the attributes set after show().
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(windowParams);
    }

    public void setListener(OrderSubmitListener listener) {
        this.listener = listener;
    }


}
