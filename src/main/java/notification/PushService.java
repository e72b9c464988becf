package notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import app.ui.NotificationHelper;
import quavedor.net.app.Home;

/**
 * Registers the app for push messages. A push client delivers each message as a broadcast with
 * its fields as extras; the message is handed to NotificationHelper, which decides whether it is
 * for this user and shows it.
 */
public class PushService extends BroadcastReceiver {
    public static final String ACTION = "quavedor.net.app.PUSH";

    public static void init(Context context) {
        Context app = context.getApplicationContext();
        if (Build.VERSION.SDK_INT >= 33)
            app.registerReceiver(new PushService(), new IntentFilter(ACTION), Context.RECEIVER_EXPORTED);
        else
            app.registerReceiver(new PushService(), new IntentFilter(ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationHelper helper = new NotificationHelper(context);
        helper.targetUserId = value(intent, "userId", "0");
        helper.usersJson = value(intent, "users", "[]");
        helper.sendNotification(value(intent, "title", ""), value(intent, "message", ""),
                value(intent, "picture", ""), value(intent, "link", ""), value(intent, "linkType", ""),
                Home.class, value(intent, "storeId", "0"));
    }

    private static String value(Intent intent, String name, String otherwise) {
        String value = intent.getStringExtra(name);
        return value == null ? otherwise : value;
    }
}
