/*
 * At process start, initialises push notifications when the has_notification flag is true, then
 * copies the stored user id, password and mobile number from the "settings" preferences into
 * static AppConfig fields.
 */
package quavedor.net.app;

import android.app.Application;
import android.content.SharedPreferences;

import app.ui.AppConfig;

import notification.PushService;

public class ParseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        if (getResources().getBoolean(R.bool.has_notification))
            PushService.init(this);
        SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
        AppConfig.userId = settings.getString("uid_no_change", "0");
        AppConfig.password = settings.getString("p", "");
        AppConfig.mobile = settings.getString("mobile", "");
    }
}
