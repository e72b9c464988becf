/*
 * Shows the questions and answers for one product and lets a logged-in user post a new question.
 * onCreate reads the product id from the "pid" extra, sets up the list, then fetches page 0 from
 * getQuestionAnswer.php. AppHelper.parseQuestionAnswers turns the text reply into items for a
 * Product adapter, or the screen shows a not-found message. askQuestion either opens the login
 * dialog or a question dialog whose submit posts uid, pid and the text to the same script, and an
 * "ok" reply shows a confirmation dialog.
 */
package quavedor.net.app;

import app.drawer.AppHelper;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import recycler.Product;
import recycler.QuestionAnswerItem;

import app.ui.TextFetchTask;
import app.ui.PostDataTask;
import app.ui.AppConfig;
import app.ui.ToastUtil;
import app.ui.MessageDialog;
import app.ui.ButtonListener;
import app.ui.TextCallback;

import java.util.List;

public class Act_QuestionAnswer extends AppCompatActivity {

	private Bundle extras;

	/**
	 * Read from the "pid" extra, where getInt yields 0 when the key is absent, and reused by the
	 * fetch URL, the adapter and the post body.
	 */
	private int productId;

	/**
	 * Created on the first non-null parsed reply; later replies append to it instead of replacing
	 * it.
	 */
	private Product adapter;

	private RecyclerView recyclerView;

	private LinearLayoutManager layoutManager;

	private TextView loadingText;

	/**
	 * A null parse result and an empty list both show the not-found text, but only the null case
	 * hides the list; an empty list leaves the list's visibility as it was.
	 */
	private void showAnswers(String result) {
		final List<QuestionAnswerItem> qa_models = AppHelper.parseQuestionAnswers(result);
		if (qa_models != null) {
			if (adapter == null) {
				adapter = new Product(this, qa_models);
				// The adapter keeps the id as a string, e.g. 42 becomes "42".
				adapter.productId = String.valueOf(productId);
				recyclerView.setAdapter(adapter);

				if (qa_models.size() == 0) {
					loadingText.setVisibility(View.VISIBLE);
					loadingText.setText("موردی یافت نشد....");
				} else {
					recyclerView.setVisibility(View.VISIBLE);
					loadingText.setVisibility(View.GONE);
				}
			} else {
				// Empty follow-up lists are skipped, so addItems only runs with new rows.
				if (qa_models.size() > 0) {
					adapter.addItems(qa_models);
				}
			}
		} else {
			loadingText.setVisibility(View.VISIBLE);
			loadingText.setText("موردی یافت نشد....");
			recyclerView.setVisibility(View.GONE);
		}
	}

	private void initToolbar() {
		setSupportActionBar((Toolbar) findViewById(R.id.appbar));
		AppHelper appHelper = new AppHelper(this);
		appHelper.setTitle("پرسش و پاسخ");
		appHelper.setupBackButton();
		appHelper.setupMenuButtons();

		AppHelper.initActionBar(this);
	}

	private void initViews() {
		// getExtras() returns null when the intent has no extras, so the next line needs this
		// screen to be started with extras.
		extras = getIntent().getExtras();
		productId = extras.getInt("pid");

		recyclerView = findViewById(R.id.rc_QuestionAnswer);

		layoutManager = new LinearLayoutManager(this);


		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setNestedScrollingEnabled(true);

		loadingText = findViewById(R.id.loading);
	}

	public void askQuestion(View view) {
		// A user id of "0" is treated as no logged-in user, so the login dialog appears instead of
		// the question form.
		if (AppConfig.userId.equals("0")) {
			AppHelper.showLoginDialog(Act_QuestionAnswer.this);
		} else {
			showAskDialog();
		}


	}

	private void showAskDialog() {
		final Dialog askDialog = new Dialog(this, R.style.DialogStyler);
		askDialog.setContentView(R.layout.dialog_ask_question);

		askDialog.findViewById(R.id.img_dlg_ask_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				askDialog.dismiss();
			}
		});

		final EditText text = askDialog.findViewById(R.id.et_dlg_ask_question);

		askDialog.findViewById(R.id.bt_dlg_ask_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String message = text.getText().toString();
				// Fewer than 10 characters is rejected before any network call, e.g. a 9-character
				// question only shows a toast and the dialog stays open.
				if (message.length() < 10) {
					ToastUtil.show(Act_QuestionAnswer.this, "طول پیام کوتاه است");
				} else {

					// Math.random() is in [0,1), so this yields a 10-digit value from
					// 1,000,000,000 to 9,999,999,999, sent as n in the URL.
					long nonce = (long) Math.floor(Math.random() * 9_000_000_000L) + 1_000_000_000L;


					// Uri.Builder percent-encodes each value, so the question text can be sent as
					// typed, along with the fixed question_id 0 and what=QA.
					String params = new Uri.Builder()
							.appendQueryParameter("uid", AppConfig.userId)
							.appendQueryParameter("pid", String.valueOf(productId))
							.appendQueryParameter("question_id", "0")
							.appendQueryParameter("what", "QA")
							.appendQueryParameter("msg", message)
							.build().getEncodedQuery();

					new PostDataTask(new TextCallback() {
						@Override
						public void onTextResult(String result) {
							// Only these three replies are handled; any other text does nothing
							// and leaves the dialog open.
							if (result.equals("errordade")) {
								ToastUtil.show(getApplicationContext(), "اتصال اینترنت را بررسی کنید");
							} else if (result.equals("ok")) {
								showSuccessDialog();
								// The dialog closes only on "ok", so after "errordade" or "err"
								// the typed text remains for another try.
								askDialog.dismiss();
							} else if (result.equals("err")) {
								ToastUtil.show(Act_QuestionAnswer.this, getString(R.string.problem));
							}
						}
					}, false, Act_QuestionAnswer.this, "", params)
							.execute(getString(R.string.url) + "/getQuestionAnswer.php?n=" + nonce);
				}
			}
		});

		// The dialog window's attributes are copied, set to full width with height fitted to
		// content, and applied again after show().
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(askDialog.getWindow().getAttributes());

		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		askDialog.show();
		askDialog.getWindow().setAttributes(params);
	}

	private void loadAnswers() {
		long nonce = (long) Math.floor(Math.random() * 9_000_000_000L) + 1_000_000_000L;

		new TextFetchTask(new TextCallback() {
			@Override
			public void onTextResult(String result) {
				// On "errordade" only a toast appears and the list and loading text are left
				// untouched.
				if (result.equals("errordade")) {
					ToastUtil.show(Act_QuestionAnswer.this, getString(R.string.problem));
				} else {
					showAnswers(result);
				}
			}
		}, false, this, "")
				.execute(getString(R.string.url) + "/getQuestionAnswer.php?what=getQA&pid=" + productId + "&n=" + nonce + "&page=" + 0);
	}

	private void showSuccessDialog() {
		MessageDialog dialog = new MessageDialog(this, "", "سوال شما با موفقیت ثبت شد و پس از تایید نمایش داده خواهد شد");
		dialog.setType(MessageDialog.COLOR_SUCCESS);
		dialog.setListener(new ButtonListener() {
			@Override
			public void onButtonClick(int button) {
				// Only button 1 closes the dialog; other button codes are ignored.
				if (button == 1)
					dialog.dismiss();
			}
		});

		dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.gray));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_qa);

		// initViews must run before loadAnswers, because the URL uses productId and the reply
		// callback writes to recyclerView and loadingText.
		initViews();
		loadAnswers();

		initToolbar();
	}
}
