/*
 * Lets the user view and edit a card number split across four fields of four characters each.
 * onCreate first wires the fields, then fetches the stored parts from getShomareCart.php as a JSON
 * object with keys et1 to et4. Saving posts the same keys with uid and the stored password to that
 * script with for=saving. Each field's watcher moves focus to the next one once it holds four
 * characters, ending on the save button, so both typing and loading a full number walk focus
 * through the fields.
 */
package quavedor.net.app;

import app.drawer.AppHelper;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.ui.TextFetchTask;
import app.ui.PostDataTask;
import app.ui.ToastUtil;
import app.ui.TextCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class Act_ShomareCart extends AppCompatActivity {

    private EditText cardPart4;
    private EditText cardPart3;
    private EditText cardPart2;
    private EditText cardPart1;

    /**
     * Set in setupCardInputs and read by both requests, so setupCardInputs must run before either.
     */
    private String userId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        AppHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.gray));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_shomarecart);

        // The order matters: the fields and userId must exist before loadCardNumber builds its URL
        // and its reply calls setText on the fields.
        setupCardInputs();
        loadCardNumber();
        initToolbar();

    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);

        new AppHelper(this).setTitle(getResources().getString(R.string.userprofile_shomarecart));
        AppHelper.initActionBar(this);
    }

    private void setupCardInputs() {

        userId = AppHelper.getUserId(this);

        cardPart1 = findViewById(R.id.et_shomarecart_1);
        // This watcher reads cardPart2, which is still null at this point; it is only read when
        // the text changes, after all four fields are assigned.
        cardPart1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a length of exactly 4 moves focus; a longer text leaves focus where it is.
                if (cardPart1.getText().toString().length() == 4) {
                    cardPart2.requestFocus();
                }
            }
        });


        cardPart2 = findViewById(R.id.et_shomarecart_2);
        cardPart2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (cardPart2.getText().toString().length() == 4) {
                    cardPart3.requestFocus();
                }
            }
        });

        cardPart3 = findViewById(R.id.et_shomarecart_3);
        cardPart3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (cardPart3.getText().toString().length() == 4) {
                    cardPart4.requestFocus();
                }
            }
        });

        cardPart4 = findViewById(R.id.et_shomarecart_4);
        cardPart4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A full last part moves focus to the save button without saving; the user still
                // has to press it.
                if (cardPart4.getText().toString().length() == 4) {
                    // Looked up again here because the saveButton local below is declared after
                    // this listener and cannot be referenced from it.
                    final View saveButton = findViewById(R.id.bt_shomarecart_save);
                    saveButton.requestFocus();
                }
            }
        });

        final View saveButton = findViewById(R.id.bt_shomarecart_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSave();
            }
        });
    }

    private void loadCardNumber() {
        long nonce = (long) Math.floor(Math.random() * 9_000_000_000L) + 1_000_000_000L;

        new TextFetchTask(new TextCallback() {
            @Override
            public void onTextResult(String result) {
                if (result.equals("errordade")) {
                    ToastUtil.show(Act_ShomareCart.this.getApplicationContext(), getString(R.string.problemload));
                } else {
                    try {
                        // optString returns an empty string for a missing key, so a missing part
                        // clears its field. setText fires the watchers, so loading "1234", "5678",
                        // "9012", "3456" moves focus through every field to the save button.
                        JSONObject card = new JSONObject(result);
                        cardPart1.setText(card.optString("et1"));
                        cardPart2.setText(card.optString("et2"));
                        cardPart3.setText(card.optString("et3"));
                        cardPart4.setText(card.optString("et4"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, false, this, "")
                .execute(getString(R.string.url) + "/getShomareCart.php?n=" + nonce + "&uid=" + userId);
    }

    /**
     * Each part must be exactly 4 characters; e.g. "1234", "567", "8901", "2345" fails on the
     * second part and only shows the wrong-number toast.
     */
    private void validateAndSave() {
        String part1 = cardPart1.getText().toString();
        String part2 = cardPart2.getText().toString();
        String part3 = cardPart3.getText().toString();
        String part4 = cardPart4.getText().toString();

        if (part1.length() != 4 || part2.length() != 4 || part3.length() != 4 || part4.length() != 4) {
            ToastUtil.show(Act_ShomareCart.this, getString(R.string.wrong_cart_number));
            return;
        }

        saveCardNumber(part1, part2, part3, part4);
    }

    private void saveCardNumber(String part1, String part2, String part3, String part4) {
        // Gives a 10-digit value from 1,000,000,000 to 9,999,999,999, sent as n in the URL.
        final long nonce = (long) Math.floor(Math.random() * 9_000_000_000L) + 1_000_000_000L;

        // The body carries the user id, the password from AppHelper.getPassword and the four
        // parts, each percent-encoded by Uri.Builder.
        final String params = new Uri.Builder()
                .appendQueryParameter("uid", userId)
                .appendQueryParameter("p", AppHelper.getPassword(this))
                .appendQueryParameter("et1", part1)
                .appendQueryParameter("et2", part2)
                .appendQueryParameter("et3", part3)
                .appendQueryParameter("et4", part4)
                .build().getEncodedQuery();

        new PostDataTask(new TextCallback() {
            @Override
            public void onTextResult(String result) {
                // Any reply other than these three is ignored and the screen stays open.
                if (result.equals("errordade")) {
                    ToastUtil.show(getApplicationContext(), getString(R.string.problemload));
                } else if (result.equals("ok")) {
                    ToastUtil.show(Act_ShomareCart.this, getString(R.string.cart_number_saved));
                    // On "ok" the screen leaves through onBackPressed and then finish().
                    Act_ShomareCart.this.onBackPressed();
                    Act_ShomareCart.this.finish();
                } else if (result.equals("err")) {
                    ToastUtil.show(Act_ShomareCart.this, getString(R.string.problem));
                }
            }
        }, true, this, "", params)
                .execute(getString(R.string.url) + "/getShomareCart.php?n=" + nonce + "&for=saving");
    }

}
