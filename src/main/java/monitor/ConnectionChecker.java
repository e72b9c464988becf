package monitor;

import android.content.Context;

import app.ui.NetworkUtil;

/**
 * Checks whether the device is connected and tells the listener the result.
 */
public class ConnectionChecker {
    /** Receives the result of a check. */
    public interface Listener {
        void onChecked(boolean state);
    }

    private final Context context;

    public ConnectionChecker(Context context) {
        this.context = context;
    }

    /** Tells the listener at once whether a network is connected (true) or not (false). */
    public void check(Listener listener) {
        listener.onChecked(NetworkUtil.isConnected(context));
    }
}
