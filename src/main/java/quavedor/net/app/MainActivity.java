/*
 * Serves as a splash screen that fetches home XML in the background while it shows either a video
 * or a fixed image, then routes the user to an intro, login, register or home screen.
 * HomeDataLoader stores the fetched XML in homeXml and in preferences, then sets ready. Pollers on
 * the shared handler wait for ready before calling goToNextScreen. That method parses homeXml to
 * decide whether the intro is shown. On the first run, onCreate also broadcasts a request to add a
 * launcher shortcut.
 */
package quavedor.net.app;

import app.drawer.AppHelper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Implements SurfaceHolder.Callback so that playback starts only once the video surface exists, in
 * surfaceCreated.
 */
public class MainActivity extends AppCompatActivity implements
        SurfaceHolder.Callback {

    /**
     * Created only by setupVideoPlayer, so it stays null in the image branch; onDestroy checks for
     * that.
     */
    private MediaPlayer player = null;
    SurfaceView videoSurface = null;
    /** Runs the polling runnables below; onDestroy drops what is still queued. */
    private final Handler handler = new Handler();

    /**
     * Set on the UI thread, either by onPostExecute or at once when offline, and read by every
     * poller before it leaves this screen.
     */
    boolean ready = false;
    /**
     * Counts runs of the image-branch poller. The first run is immediate, so even with ready
     * already true the third run, about 2000 ms after start, is the earliest exit.
     */
    int waitTicks = 0;
    /**
     * Written from the background thread and parsed by goToNextScreen; it stays "" when offline,
     * after a failed fetch or on the withoutWaiting path.
     */
    String homeXml = "";

    /**
     * Builds an intent that relaunches this activity, then broadcasts the launcher
     * install-shortcut action with the app name, icon and duplicate set to false; any exception is
     * printed and swallowed so the first-run setup continues.
     */
    private void addHomeShortcut() {
        try {
            Intent shortcutIntent = new Intent(
                    getApplicationContext(), MainActivity.class);
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            shortcutIntent.setAction(Intent.ACTION_MAIN);

            Intent addIntent = new Intent();
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
            addIntent.putExtra("duplicate", false);
            addIntent
                    .putExtra(
                            Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                            Intent.ShortcutIconResource
                                    .fromContext(
                                            getApplicationContext(),
                                            R.mipmap.ic_launcher));

    addIntent
    .setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            // Sent through the application context.
            getApplicationContext().sendBroadcast(addIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Needs setContentView to have run first, since it looks up R.id.surface; playback itself
     * waits for surfaceCreated.
     */
    private void setupVideoPlayer() {
        //Set up video player:
        player = new MediaPlayer();
        videoSurface = findViewById(R.id.surface);
        // Draws the surface above the window so the video shows over the other views.
        videoSurface.setZOrderOnTop(true);
        videoSurface.setVisibility(View.VISIBLE);

        SurfaceHolder videoHolder = videoSurface.getHolder();
        videoHolder.addCallback(this);


        // Tapping the video skips it. The runnable polls every 200 ms until the home data is
        // ready, then stops playback and moves on. A tap or the end of playback drops the poller
        // already waiting, so only one moves on. The one-element array lets the anonymous
        // runnable change its own stop flag.
        videoSurface.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handler.removeCallbacksAndMessages(null);
                final boolean[] done = {false};
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ready) {
                            player.stop();
                            goToNextScreen();
                            done[0] = true;
                        }
                        if (!done[0])
                            handler.postDelayed(this, 200);
                    }
                });
            }
        });

        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // No stop call here, because playback has already ended.
                handler.removeCallbacksAndMessages(null);
                final boolean[] done = {false};
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ready) {
                            goToNextScreen();
                            done[0] = true;
                        }
                        if (!done[0])
                            handler.postDelayed(this, 200);
                    }
                });
            }
        });
    }

    /**
     * Reads the intro flag from the 22nd "data" element's first "content" text. Shows Act_AppIntro
     * only when that flag is not "false" and the "appintro" preference allows it; otherwise it
     * opens the next screen and finishes this one.
     */
    private void goToNextScreen() {
        String appIntroFlag = "false";
        // "appintro" defaults to true, so a missing key allows the intro; this file only reads the
        // key and never writes it.
        SharedPreferences settings = getSharedPreferences("shinaweb", MODE_PRIVATE);

        //get home data:
        try {
            InputSource is;
            Document homeDoc;
            Element element;
            NodeList childNodes;
            NodeList nodeList;
            is = new InputSource(new StringReader(homeXml));

            DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            homeDoc = docBuilder
                    .parse(is);

            nodeList = homeDoc.getElementsByTagName("data");
            if (nodeList != null && nodeList.getLength() > 15)
            {
                element = (Element) nodeList.item(21);
                childNodes = element
                        .getElementsByTagName("content");
                element = (Element) childNodes.item(0);

                // Any text other than exactly "false" counts as showing the intro. An empty
                // content gives "", which is not equal to "false", so the intro opens.
                appIntroFlag = element.getTextContent();
            }
            else {
                appIntroFlag = "false";
            }

        } catch (Exception e) {
            // Any parse or lookup failure gives "false", so no intro. That includes an empty
            // homeXml, because parsing an empty string throws.
            e.printStackTrace();
            appIntroFlag = "false";
        }

        boolean show = settings.getBoolean("appintro", true);
        if(show && !appIntroFlag.equals("false"))
        {
            Intent intro = new Intent(this,
                    Act_AppIntro.class);
            // Passes the raw flag text on under the key "appintro".
            intro.putExtra("appintro", appIntroFlag);
            startActivity(intro);
        }
        else
        {




            // A user with id "0" goes to login (register when the shop signs up by SMS alone), but
            // only when registering on the first page is enabled and it is not the Google Play
            // build. Everyone else goes to Home.
            Intent mainIntent;
            if(AppHelper.getUserId(MainActivity.this).equals("0") && getResources().getBoolean(R.bool.registerOnFpage)
                    && !getResources().getBoolean(R.bool.ForGooglePlay))
            {
                mainIntent = new Intent(MainActivity.this, Login.class);
                // When both SMS flags are on, verify_user_by_sms wins and Login is used; when both
                // are off, the Login intent set just above is kept.
                if(getResources().getBoolean(R.bool.verify_user_by_sms))
                {
                    mainIntent = new Intent(MainActivity.this, Login.class);
                }
                else if(getResources().getBoolean(R.bool.login_register_by_sms_no_pass_needed))
                {
                    mainIntent = new Intent(MainActivity.this, Register.class);
                }

            }
            else
            {
                mainIntent = new Intent(MainActivity.this, Home.class);
            }
            MainActivity.this.startActivity(mainIntent);
            // The fade replaces the default transition, and finish takes the splash off the back
            // stack so Back does not return to it.
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            MainActivity.this.finish();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set, so both window calls
        // come ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            // Any non-null value skips the layout, the fetch, the pollers and the shortcut;
            // homeXml is still "" at this point, so no intro is shown.
            String withoutWaiting = extras.getString("withoutWaiting");
            if(withoutWaiting != null)
            {
                goToNextScreen();
                return;
            }
        }



        setContentView(R.layout.act_main);
        // Keeps the progress bar in front of the splash image.
        findViewById(R.id.pg_main).bringToFront(); //for loading progress bar

        //call WS:
        AppHelper.initialize(this);
        if(AppHelper.isNetworkAvailable(this))
        {
            new HomeDataLoader().execute();
        }
        else
        {
            // With no network the home data is stored as "" and ready is set at once, so the
            // pollers leave as soon as they are allowed to.
            SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("showPopUp", true);
            editor.putBoolean("showAppLogMsg", true);
            editor.putString("homedata", "");
            // commit writes synchronously, so the values are saved before the next screen reads
            // them.
            editor.commit();
            ready = true;
        }



        // The resource choice decides between video playback, which is exited by a tap or by
        // completion, and the fixed image with its one-second poller.
        boolean gifAsFPage = getResources().getBoolean(R.bool.display_gif_as_fpage);
        if (gifAsFPage)
        {
            setupVideoPlayer();
            findViewById(R.id.fpageimg).setVisibility(View.GONE);
        }
        else {

            // wait at least three ticks and until the home data is ready
            final boolean[] done = { false };
            // The first run is posted without delay and counts as tick 1; each later run comes
            // 1000 ms after the one before.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    waitTicks++;
                    if (ready && waitTicks >= 3)
                    {
                        goToNextScreen();
                        done[0] = true;
                    }
                    if (!done[0])
                        handler.postDelayed(this, 1000);
                }
            });

        }

        // The "first" flag lives in its own preferences file, so the shortcut is requested only
        // until this flag is cleared.
        SharedPreferences preferences = getSharedPreferences("shinaweb4", MODE_PRIVATE);
        boolean firstRun = preferences.getBoolean("first", true);
        if (firstRun) {
            addHomeShortcut();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("first", false);
            editor.commit();
        }
    }




    /**
     * Its result is always null; it passes data on through homeXml, preferences and the ready flag
     * that onPostExecute sets.
     */
    public class HomeDataLoader extends AsyncTask<Void, String, String> {
        Boolean ostanChooserNeeded = false;
        @Override
        protected String doInBackground(Void... params) {
            Document homeDoc;

            try {

                DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                // Connectivity is checked again on the background thread; if it has gone, nothing
                // is stored and homeXml stays "".
                if(AppHelper.isNetworkAvailable(MainActivity.this)) {

                    // Appends "&mainAct=true", so the service URL is expected to carry a query
                    // string already.
                    String url = AppHelper.getServiceUrl(MainActivity.this) + "&mainAct=true";
                    homeDoc = docBuilder
                            .parse(new URL(url).openConnection().getInputStream());

                    StringWriter xmlWriter = new StringWriter();
                    // Re-serializes the parsed document with an XML declaration, indentation and
                    // UTF-8, so the stored text differs in layout from the raw response.
                    Transformer transformer = TransformerFactory.newInstance().newTransformer();
                    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
                    transformer.setOutputProperty(OutputKeys.METHOD, "xml");
                    transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                    transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
                    transformer.transform(new DOMSource(homeDoc), new StreamResult(xmlWriter));


                    // The same serialized text is kept three ways: through AppHelper.saveResponse,
                    // under "homedata" in settings, and in homeXml.
                    AppHelper.saveResponse(MainActivity.this, xmlWriter.toString(), "FistActivity", 0);
                    SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    homeXml = xmlWriter.toString();
                    editor.putString("homedata", homeXml);
                    editor.putBoolean("showPopUp", true);
                    editor.putBoolean("showAppLogMsg", true);
                    // A plain substring test on the serialized text. The preference named by the
                    // string resource is rewritten on every successful fetch, to true or false.
                    if(xmlWriter.toString().contains("choose_ostan_beginning=true"))
                    {
                        editor.putBoolean(getString(R.string.ostanShahrestanSellers), true);
                        ostanChooserNeeded = true;
                    }
                    else
                        editor.putBoolean(getString(R.string.ostanShahrestanSellers), false);
                    editor.commit();


                }
            } catch (Exception e) {
                // Failures are swallowed; onPostExecute still runs, so the splash never waits on a
                // failed fetch.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // onPostExecute runs on the UI thread, so each poller sees ready on its next run.
            ready = true;
            if(ostanChooserNeeded)
            {
                if(!AppHelper.getOstanId(MainActivity.this).equals("0"))
                    ready = true;
            }
            else
                ready = true;
        }
    }



    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // prepare is synchronous, so the video dimensions can be read right after it.
            player.setDataSource(MainActivity.this, null);
            player.prepare();
        } catch (IOException e) {
            // An IOException is printed and the sizing and start steps still run.
            e.printStackTrace();
        }

        //set proper size:
        int videoWidth = player.getVideoWidth();
        int videoHeight = player.getVideoHeight();

        Display screen = getWindowManager().getDefaultDisplay();
        int width = screen.getWidth();

        ViewGroup.LayoutParams layoutParams = videoSurface.getLayoutParams();
        layoutParams.width = width;
        // Height follows the video's aspect ratio at full screen width; for example, 720/1280 ×
        // 1080 = 607.5, which the int cast truncates to 607.
        layoutParams.height = (int)(((float)videoHeight / (float)videoWidth * (float)width));
        videoSurface.setLayoutParams(layoutParams);

        // The display is attached after sizing, and playback starts; reaching the end fires the
        // completion listener.
        player.setDisplay(holder);
        player.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    protected void onDestroy() {
        // Drops any queued poller so goToNextScreen cannot run after destruction, and releases the
        // player only if the video branch created it.
        handler.removeCallbacksAndMessages(null);
        if (player != null)
            player.release();
        super.onDestroy();
    }
}
