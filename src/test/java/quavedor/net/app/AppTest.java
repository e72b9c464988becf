package quavedor.net.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.ShopServer;

/**
 * Runs the app under Robolectric against the stand-in shop service, started in-process on the
 * port of R.string.url with its seed data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ShopServer shop;

    @Before
    public void startShop() throws Exception {
        shop = ShopServer.start(8089);
        shop.reset();
    }

    protected Context app() {
        return RuntimeEnvironment.getApplication();
    }

    protected SharedPreferences prefs(String name) {
        return app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    protected void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Runs the main thread's queue, letting background requests finish, until the condition holds. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached");
    }

    /** Lets the main thread's clock run on, firing delayed posts. */
    protected void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The activity that the app asked to start next, or null. */
    protected Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts an activity from an intent the app made, as the phone would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the app from its launcher screen and waits until the splash hands over. */
    protected Intent startApp() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent[] next = new Intent[1];
        waitFor(() -> {
            runFor(1000);
            next[0] = nextStarted();
            return next[0] != null;
        });
        return next[0];
    }
}
