/*
 * Lists the withdrawal requests for the current user and lets the user submit a new amount.
 * onCreate sets up the list and fetches getKifWithdraw.php; each successful reply replaces the
 * list through a new WithdrawAdapter. Tapping cv_withdraw opens a dialog with a numeric field, and
 * an amount of four or more characters is posted to kifpul_req.php. An "ok" reply runs the same
 * fetch again, so the new request shows in the list.
 */
package quavedor.net.app;

import app.drawer.AppHelper;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import recycler.WithdrawAdapter;
import recycler.WithdrawItem;

import app.ui.TextFetchTask;
import app.ui.PostDataTask;
import app.ui.AppConfig;
import app.ui.ToastUtil;
import app.ui.TextCallback;

import java.util.List;

public class Act_WithDrawKifPul extends AppCompatActivity {

    private RecyclerView recyclerView;

    private WithdrawAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate and setContentView, because window features must be set
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_withdrawkifpul);

        // initViews comes first because the fetch callback uses recyclerView.
        initViews();
        loadWithdraws();

        final Typeface typeface = AppHelper.getTypeface(this);

        findViewById(R.id.cv_withdraw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final EditText text = new EditText(Act_WithDrawKifPul.this);
                text.setGravity(Gravity.RIGHT);
                text.setTypeface(typeface);
                // Both calls set the number class, so the keyboard offers digits.
                text.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                text.setInputType(InputType.TYPE_CLASS_NUMBER);
                text.setHint("تومان");


                new AlertDialog.Builder(Act_WithDrawKifPul.this)
                        .setTitle("")
                        .setMessage("مبلغ درخواستی جهت برداشت از کیف پول را وارد کنید")
                        .setView(text)
                        .setPositiveButton("ثبت درخواست", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                String price = text.getText().toString();
                                // Length is checked, not value: more than 3 characters passes,
                                // e.g. "1000" is submitted while "999" only shows a toast. The
                                // dialog closes either way.
                                if (price.length() > 3) {
                                    submitWithdraw(price);
                                } else {
                                    ToastUtil.show(Act_WithDrawKifPul.this, "مبلغ صحیح وارد کنید");
                                }

                            }
                        })
                        .setNegativeButton("بیخیال", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // toggleSoftInput with HIDE_NOT_ALWAYS flips the keyboard state
                                // after the dialog is dismissed.
                                InputMethodManager imm = (InputMethodManager) Act_WithDrawKifPul.this.getSystemService(INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        })
                        .show();

            }
        });

    }

    /**
     * A null parse result changes nothing on screen; an empty list still installs an empty adapter
     * but leaves the list's visibility as it was.
     */
    private void showWithdraws(String result) {
        final List<WithdrawItem> withdraws = AppHelper.parseWithdraws(result);
        if (withdraws != null) {
            if (adapter == null) {
                adapter = new WithdrawAdapter(this, withdraws);
                recyclerView.setAdapter(adapter);

                if (withdraws.size() != 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                }
            } else {
                if (withdraws.size() > 0) {
                    adapter.addItems(withdraws);
                }
            }
        }
    }

    private void initViews() {
        recyclerView = findViewById(R.id.rc_withdraw);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);


        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(true);
    }

    private void loadWithdraws() {
        long nonce = (long) Math.floor(Math.random() * 9_000_000_000L) + 1_000_000_000L;

        new TextFetchTask(new TextCallback() {
            @Override
            public void onTextResult(String result) {
                if (result.equals("errordade")) {
                    ToastUtil.show(Act_WithDrawKifPul.this, getString(R.string.problem));
                } else {
                    // Dropping the old adapter makes showWithdraws build a fresh one, so a reload
                    // after a new request replaces the rows instead of appending to them.
                    Act_WithDrawKifPul.this.recyclerView.setAdapter(null);
                    Act_WithDrawKifPul.this.adapter = null;

                    // Any reply other than "errordade" hides the progress view and shows the list,
                    // before parsing.
                    findViewById(R.id.pg_kifpul).setVisibility(View.GONE);
                    findViewById(R.id.rc_withdraw).setVisibility(View.VISIBLE);

                    showWithdraws(result);
                }
            }
        }, false, this, "")
                .execute(getString(R.string.url) + "/getKifWithdraw.php?uid=" + AppConfig.userId + "&n=" + nonce);
    }

    private void submitWithdraw(String price) {
        long nonce = (long) Math.floor(Math.random() * 9_000_000_000L) + 1_000_000_000L;

        // The typed digits go as mablagh, together with uid and the fixed submitBarsasht and app
        // flags, all percent-encoded.
        String params = new Uri.Builder()
                .appendQueryParameter("mablagh", price)
                .appendQueryParameter("uid", AppConfig.userId)
                .appendQueryParameter("submitBarsasht", "true")
                .appendQueryParameter("app", "true")
                .build().getEncodedQuery();

        new PostDataTask(new TextCallback() {
            @Override
            public void onTextResult(String result) {

                if (result.equals("errordade")) {
                    ToastUtil.show(Act_WithDrawKifPul.this.getApplicationContext(), "اتصال اینترنت را بررسی کنید");
                } else if (result.equals("ok")) {
                    loadWithdraws();
                } else {
                    ToastUtil.show(Act_WithDrawKifPul.this, result);
                }
            }
        }, true, this, "", params).execute(getString(R.string.url) + "/kifpul_req.php?n=" + nonce);
    }
}
