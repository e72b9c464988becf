package quavedor.net.app;

import android.os.Bundle;

import app.drawer.AppHelper;

/**
 * The signed-in user's wallet balance and history: a page of text from the service, shown as
 * PageTextView shows one.
 */
public class KifPulHistory extends PageTextView {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("title", getString(R.string.kifpul_history))
                .putExtra("url", getString(R.string.url) + "getKifPulHistory.php?uid=" + AppHelper.getUserId(this));
        super.onCreate(savedInstanceState);
    }
}
