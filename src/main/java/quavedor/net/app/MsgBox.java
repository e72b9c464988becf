/*
 * Shows the signed-in user's notifications in a list. onCreate sets the status bar colour,
 * inflates the layout, finds the views, starts the request and sets up the toolbar. When the
 * response arrives, the callback hides the loading text and either shows an error toast or hands
 * the text to showMessages. showMessages creates or refreshes the adapter and reuses loadingView
 * to show a no-data message.
 */
package quavedor.net.app;

import app.drawer.MessageAdapter;
import app.drawer.AppHelper;
import app.ui.TextFetchTask;
import app.ui.MessageItem;
import app.ui.TextCallback;
import app.ui.ToastUtil;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class MsgBox extends AppCompatActivity {

    Typeface typeface;
    TextView loadingView, loadMoreView;
    RecyclerView recyclerView;
    MessageAdapter adapter;
    /**
     * A boxed Boolean that is null until the first successful response, which sets it to false.
     */
    Boolean isLoading;
    LinearLayoutManager layoutManager;

    private void fetchNotifications() {
        TextFetchTask screenTask = new TextFetchTask(new TextCallback() {
            @Override
            public void onTextResult(String result) {
                // Hidden on both paths; showMessages may make it visible again, now showing the
                // no-data text.
                loadingView.setVisibility(View.GONE);
                if (result.equals("errordade")) {
                    ToastUtil.show(MsgBox.this, getString(R.string.problem));
                } else {
                    showMessages(result);
                    isLoading = false;
                }
            }
        }, false, MsgBox.this, "");
        screenTask.execute(getString(R.string.url) + "/getNotifications.php?uid=" + AppHelper.getUserId(this));
    }

    /**
     * An existing adapter is refreshed in place with updateItems; otherwise a new one is created
     * and attached. The empty-list message appears only when the adapter is first created, or when
     * parsing returned null.
     */
    private void showMessages(String result) {
        List<MessageItem> items = AppHelper.getMessages(result);
        if (items != null) {
            if (adapter != null) {
                adapter.updateItems(items);
            } else {
                adapter = new MessageAdapter(this, items);
                recyclerView.setAdapter(adapter);

                if (items.size() == 0) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setText(getString(R.string.no_data));
                }
            }
        } else {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.setText(getString(R.string.no_data));
        }

        // Hidden on every path, whether or not any items were parsed.
        loadMoreView.setVisibility(View.GONE);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        // Runs after setSupportActionBar so that an action bar exists for the title.
        new AppHelper(this).setTitle(getString(R.string.message_box));
        AppHelper.initActionBar(this);
    }

    private void initViews() {
        typeface = AppHelper.getTypeface(this);
        loadingView = findViewById(R.id.loading);
        loadingView.setTypeface(typeface);
        loadMoreView = findViewById(R.id.loadmoretv);
        loadMoreView.setTypeface(typeface);
        recyclerView = findViewById(R.id.rc_msgbox);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the colour is in place before the content is drawn.
        AppHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.gray));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msgbox);
        initViews();
        fetchNotifications();
        setupToolbar();
    }
}
