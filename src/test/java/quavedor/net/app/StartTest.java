/*
 * Robolectric tests of the launch path: the intro, caching of the home data, the offline screen
 * and its retry, and the splash hand-over. Most tests mark the intro as seen first. Each test then
 * reads the intent startApp() returns and opens the screens in turn through nextStarted().
 */
package quavedor.net.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

    @Test
    public void startCachesHomeDataAndOpensHome() throws Exception {
        prefs("shinaweb").edit().putBoolean("appintro", false).commit();
        Intent next = startApp();
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        // A successful start stores the home response in the homedata setting, expected here to
        // contain <content>true</content>.
        assertTrue(prefs("settings").getString("homedata", "").contains("<content>true</content>"));
    }

    @Test
    public void introIsShownOnceThenHome() throws Exception {
        // With appintro unset the launch goes to the intro, and its start button clears the flag.
        Intent next = startApp();
        assertEquals(Act_AppIntro.class.getName(), next.getComponent().getClassName());
        Act_AppIntro intro = open(next);
        intro.findViewById(R.id.intro_start).performClick();
        assertFalse(prefs("shinaweb").getBoolean("appintro", true));
        Intent main = nextStarted();
        // The intro hands over with withoutWaiting set to the string "true", not a boolean.
        assertEquals("true", main.getStringExtra("withoutWaiting"));
        open(main);
        assertEquals(Home.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void offlineStartGoesToNoInternetUntilConnected() throws Exception {
        prefs("shinaweb").edit().putBoolean("appintro", false).commit();
        setOnline(false);
        Intent home = startApp();
        // Offline, homedata is stored as the empty string; the default "x" tells a stored empty
        // value from an absent one.
        assertEquals("", prefs("settings").getString("homedata", "x"));
        open(home);
        // A Home with no data goes on to NoInternet.
        NoInternet offline = open(nextStarted());
        assertEquals(offline.getString(R.string.nointernet), ((TextView) offline.findViewById(R.id.textView1)).getText().toString());
        Button retry = offline.findViewById(R.id.button1);
        retry.performClick();
        // A retry while still offline starts nothing.
        assertEquals(null, nextStarted());
        setOnline(true);
        retry.performClick();
        Intent back = nextStarted();
        assertEquals(Home.class.getName(), back.getComponent().getClassName());
        assertTrue(offline.isFinishing());
        open(back);
        // A Home with no cached data sends back to the splash MainActivity; a fresh online start
        // then fills ln_dynamic.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        Home online = open(startApp());
        assertTrue(((LinearLayout) online.findViewById(R.id.ln_dynamic)).getChildCount() > 0);
    }

    @Test
    public void homeWithoutDataTriesTheSplashOnce() throws Exception {
        prefs("shinaweb").edit().putBoolean("appintro", false).commit();
        shop.data.remove("home");
        open(new Intent(app(), Home.class));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        Home home = open(startApp());
        // The second Home, opened from the splash with still no data, starts nothing and stays
        // open, so the splash is tried only once.
        assertEquals(null, nextStarted());
        assertFalse(home.isFinishing());
    }

    @Test
    public void leavingTheSplashBeforeItHandsOverOpensNothing() throws Exception {
        prefs("shinaweb").edit().putBoolean("appintro", false).commit();
        setOnline(false);
        // The splash is paused, stopped and destroyed at once; after 5000 ms of looper time
        // nothing has been started.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        runFor(5000);
        assertNull(nextStarted());
    }
}
