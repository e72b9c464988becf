/*
 * Fetches a user's commission history and referral list in one request and switches a single
 * RecyclerView between them with two tabs. onCreate sets up a fullscreen window, finds the views,
 * then starts the fetch. The fetch callback passes the response to showData, which builds one
 * adapter per list, attaches the commission one and reveals the list. The tab handlers only swap
 * adapters and tab backgrounds, so they do nothing until showData has built the adapters; after a
 * failed request the progress bar stays up and both tabs stay inert.
 */
package quavedor.net.app;

import app.drawer.AppHelper;
import app.list.MoarefhaAdapter;
import app.list.MoarefhaItem;
import app.list.PorsantAdapter;
import app.list.PorsantItem;
import app.ui.TextFetchTask;
import app.ui.TextCallback;
import app.ui.ToastUtil;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class MoarefHa extends AppCompatActivity {

    private PorsantAdapter porsantAdapter;
    private MoarefhaAdapter moarefhaAdapter;
    private TextView porsantHistoryTab, moarefhaTab, emptyView;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;

    private void fetchData() {
        // The response is tied to the signed-in user only through this uid parameter.
        String userParam = "&uid=" + AppHelper.getUserId(MoarefHa.this);
        // floor(random * 9e9) gives 0..8,999,999,999, so adding min yields a ten-digit value from
        // 1,000,000,000 to 9,999,999,999; for example a random value of 0.5 gives 4,500,000,000 +
        // 1,000,000,000 = 5,500,000,000.
        long min = 1000000000L;
        double max = 9e+9;
        // random query value so the response is not served from a cache
        String nonce = String.valueOf((long) Math.floor(Math.random() * max) + min);

        new TextFetchTask(new TextCallback() {
            @Override
            public void onTextResult(String result) {
                // "errordade" is the task's failure marker; on failure showData is skipped, so the
                // adapters stay null and the progress bar stays visible.
                if (result.equals("errordade")) {
                    ToastUtil.show(getApplicationContext(), getString(R.string.problemload));
                } else {
                    showData(result);
                }
            }
        }, false, MoarefHa.this, "").execute(getString(R.string.url) + "/getMoarefha.php?n=" + nonce + userParam);
    }

    private void initViews() {
        progressBar = findViewById(R.id.pg_moarefha);
        porsantHistoryTab = findViewById(R.id.tv_porsant_history);
        moarefhaTab = findViewById(R.id.tv_moarefha);
        recyclerView = findViewById(R.id.rc_moarefha);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        findViewById(R.id.ln_moareftaks).bringToFront();
        emptyView = findViewById(R.id.tv_noitem);
        emptyView.bringToFront();
    }

    /**
     * Both lists are parsed from the same response string, and each adapter is created only once
     * thanks to the null checks. Only the commission adapter is attached here, which makes it the
     * default tab; the referral adapter waits for show_moarefha.
     */
    private void showData(String result) {
        List<PorsantItem> porsantItems = AppHelper.getPorsants(result);
        if (porsantItems != null && porsantAdapter == null) {
            porsantAdapter = new PorsantAdapter(this, porsantItems);
            recyclerView.setAdapter(porsantAdapter);

            // The empty view is only ever made visible here; the tab handlers set it both ways
            // when switching.
            if (porsantAdapter.getItemCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        List<MoarefhaItem> moarefhaItems = AppHelper.getMoarefhas(result);
        if (moarefhaItems != null && moarefhaAdapter == null) {
            moarefhaAdapter = new MoarefhaAdapter(this, moarefhaItems);
        }

        // Runs even when either parse returned null, so the spinner is always replaced by the list
        // once a non-error response arrives.
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_moarefhas);
        // initViews must run before fetchData, because the fetch callback uses recyclerView,
        // emptyView and progressBar.
        initViews();
        fetchData();
    }

    /**
     * Takes a View so it can act as a click handler; the View itself is unused.
     */
    public void show_moarefha(View view) {
        // Until the lists have come (or when the request failed) a tab has nothing to show.
        if (moarefhaAdapter == null)
            return;
        recyclerView.setAdapter(moarefhaAdapter);
        emptyView.setVisibility(moarefhaAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);

        // setBackground exists only from API 16 (Jelly Bean), so older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            porsantHistoryTab.setBackgroundDrawable(ContextCompat.getDrawable(MoarefHa.this, R.drawable.moaref_left_uncheck));
            moarefhaTab.setBackgroundDrawable(ContextCompat.getDrawable(MoarefHa.this, R.drawable.moaref_right_));
        } else {
            porsantHistoryTab.setBackground(ContextCompat.getDrawable(MoarefHa.this, R.drawable.moaref_left_uncheck));
            moarefhaTab.setBackground(ContextCompat.getDrawable(MoarefHa.this, R.drawable.moaref_right_));
        }
    }

    /**
     * Mirror of show_moarefha: attaches the commission adapter and marks the left tab as checked.
     */
    public void show_porsant(View view) {
        if (porsantAdapter == null)
            return;
        recyclerView.setAdapter(porsantAdapter);
        emptyView.setVisibility(porsantAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            porsantHistoryTab.setBackgroundDrawable(ContextCompat.getDrawable(MoarefHa.this, R.drawable.moaref_left));
            moarefhaTab.setBackgroundDrawable(ContextCompat.getDrawable(MoarefHa.this, R.drawable.moaref_right_uncheck));
        } else {
            porsantHistoryTab.setBackground(ContextCompat.getDrawable(MoarefHa.this, R.drawable.moaref_left));
            moarefhaTab.setBackground(ContextCompat.getDrawable(MoarefHa.this, R.drawable.moaref_right_uncheck));
        }
    }
}
