/*
 * Robolectric tests of the shop map screen and the shop registration form, driven by simulated GPS
 * fixes and the data in shop.data. start() marks the intro as seen, stores sign-in settings,
 * grants fine location and turns GPS on. It must run first, because it sets the LocationManager
 * that moveTo() feeds. openMap() puts a fix in place, opens the map and waits for the four shop
 * markers. It then sends a second fix and waits for a marker at that latitude, so each test begins
 * with the user placed on the map.
 */
package quavedor.net.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ShopMapTest extends AppTest {
    /**
     * Compared with equals against the latest toast, so it must match the form's missing-fields
     * message exactly, character for character.
     */
    private static final String MISSING = "نام، نام فروشگاه، نوع فروشگاه و تلفن را وارد کنید";
    /**
     * Set by start(); moveTo() and the last check of registerAShopWithItsPlaceOnTheMap throw
     * NullPointerException if start() was not called first.
     */
    private LocationManager locations;

    /** Starts the app signed in, with location allowed and GPS on. */
    private void start() throws Exception {
        // With appintro false the launch skips the intro screen, which StartTest shows appears
        // otherwise.
        prefs("shinaweb").edit().putBoolean("appintro", false).commit();
        prefs("settings").edit().putString("uid_no_change", "1").putString("p", "1234").commit();
        startApp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // The fused location API here subscribes only to enabled providers, so GPS must be on for
        // simulated fixes to reach the screen.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private void moveTo(double lat, double lon) {
        // The fix is stamped with the current time because getLastLocation keeps the newest fix
        // across providers, judged by getTime().
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
    }

    /** The map screen as the drawer opens it, once the shops are on the map and the user is placed at lat, lon. */
    private ShopsOnMapActivity openMap(double lat, double lon) throws Exception {
        // This first fix becomes the last known location before the screen opens.
        moveTo(lat, lon);
        ShopsOnMapActivity screen = open(new Intent(app(), ShopsOnMapActivity.class));
        GoogleMap map = map(screen);
        // The shop markers load asynchronously, so the test waits until all four are on the map
        // before it sends the second fix.
        waitFor(() -> map.getMarkers().size() == 4);
        // A second fix 0.0001 degrees north gives a latitude no earlier marker had, so the next
        // wait proves the screen handled a live update; for example, 31.3185 becomes about
        // 31.3186.
        moveTo(lat + 0.0001, lon);
        // Compares with == against the same sum lat + 0.0001, so it relies on the marker keeping
        // that exact double.
        waitFor(() -> map.getMarkers().stream().anyMatch(m -> m.getPosition().latitude == lat + 0.0001));
        return screen;
    }

    private static GoogleMap map(ShopsOnMapActivity screen) {
        return ((MapFragment) screen.getFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    private static void askNearest(ShopsOnMapActivity screen) {
        screen.findViewById(R.id.bt_nearest_shop).performClick();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void mapShowsShopsTheUserAndTheNearestShop() throws Exception {
        start();
        ShopsOnMapActivity screen = openMap(31.3185, 48.6710);
        GoogleMap map = map(screen);
        // Tag "4" marks the bakery; get() throws NoSuchElementException if no marker carries that
        // tag.
        Marker bakery = map.getMarkers().stream().filter(m -> "4".equals(m.getTag())).findFirst().get();
        map.clickMarker(bakery);
        View panel = screen.findViewById(R.id.fm_item_details);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("نانوایی برکت", text(panel, R.id.onvan));
        // The bakery is closed, so its closed icon shows and its time left contains 2.
        assertEquals(View.VISIBLE, panel.findViewById(R.id.img_tatil).getVisibility());
        assertTrue(text(panel, R.id.tv_time_left).contains("2"));
        // A click on the map away from any marker hides the details panel again.
        map.click(new LatLng(31.3, 48.6));
        assertEquals(View.GONE, panel.getVisibility());

        // From about 31.3186, 48.6710 the nearest shop is shop 1, opened in ShopInfo; the search
        // ends later, hence the wait.
        askNearest(screen);
        waitFor(() -> {
            Intent next = nextStarted();
            return next != null && next.getComponent().getClassName().equals(ShopInfo.class.getName())
                    && next.getStringExtra("shopId").equals("1");
        });
    }

    /**
     * From about 31.3301, 48.6900 the nearest shop is the closed bakery, so a dialog naming it
     * appears instead of ShopInfo.
     */
    @Test
    public void nearestShopClosedIsSaid() throws Exception {
        start();
        ShopsOnMapActivity screen = openMap(31.3300, 48.6900);
        askNearest(screen);
        // The message view is checked for null first, because the latest dialog may lack
        // android.R.id.message and text() would then throw.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message).contains("نانوایی برکت"));
    }

    /**
     * No fix exists when this map opens, so the first update alone must place the user before the
     * nearest-shop search can find shop 1.
     */
    @Test
    public void userWithNoKnownFixIsPlacedByTheFirstUpdate() throws Exception {
        start();
        ShopsOnMapActivity screen = open(new Intent(app(), ShopsOnMapActivity.class));
        GoogleMap map = map(screen);
        waitFor(() -> map.getMarkers().size() == 4);
        moveTo(31.3185, 48.6710);
        waitFor(() -> map.getMarkers().stream().anyMatch(m -> m.getPosition().latitude == 31.3185));
        askNearest(screen);
        waitFor(() -> {
            Intent next = nextStarted();
            return next != null && "1".equals(next.getStringExtra("shopId"));
        });
    }

    /**
     * With sellerRules removed from shop.data the form shows the problemload toast; a submit with
     * the rules accepted still gets the missing-fields toast.
     */
    @Test
    public void registerWhenTheKindsDidNotLoadAsksForTheKind() throws Exception {
        start();
        shop.data.remove("sellerRules");
        SabtForushgah form = open(new Intent(app(), SabtForushgah.class));
        waitFor(() -> form.getString(R.string.problemload).equals(ShadowToast.getTextOfLatestToast()));
        ((CheckBox) form.findViewById(R.id.chk_sabtforushgah_rules)).setChecked(true);
        form.findViewById(R.id.bt_submit).performClick();
        waitFor(() -> MISSING.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void registerAShopWithItsPlaceOnTheMap() throws Exception {
        start();
        // Two categories, the second a child of the first; the spinner is expected to list both.
        shop.data.put("categories", new JSONArray("[{\"id\":\"1\",\"name\":\"مواد غذایی\",\"parrent\":\"0\"},"
                + "{\"id\":\"3\",\"name\":\"لبنیات\",\"parrent\":\"1\"}]"));
        SabtForushgah form = open(new Intent(app(), SabtForushgah.class));
        Spinner kind = form.findViewById(R.id.noe);
        waitFor(() -> kind.getAdapter() != null);
        assertEquals(2, kind.getCount());
        assertTrue(text(form.getWindow().getDecorView(), R.id.tv_sabtforushgah_rules).contains("قوانین فروشندگان"));

        // The picker dialog refuses OK while no point is chosen and stays open.
        form.findViewById(R.id.bt_sabtforushgah_choose_location_on_map).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.bt_dialogmap_ok).performClick();
        assertEquals(form.getString(R.string.location_not_defined), ShadowToast.getTextOfLatestToast());
        runFor(100);
        ((MapFragment) form.getFragmentManager().findFragmentById(R.id.mapMabda)).getMap().click(new LatLng(31.32, 48.68));
        picker.findViewById(R.id.bt_dialogmap_ok).performClick();
        assertEquals(form.getString(R.string.location_fixed), ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isShowing());

        // Without the rules checkbox the submit is refused at once with accept_seller_rules, so it
        // is checked without waiting.
        form.findViewById(R.id.bt_submit).performClick();
        assertEquals(form.getString(R.string.accept_seller_rules), ShadowToast.getTextOfLatestToast());
        ((CheckBox) form.findViewById(R.id.chk_sabtforushgah_rules)).setChecked(true);
        // With the rules accepted but the name, shop name and phone empty, the submit gets the
        // missing-fields toast.
        form.findViewById(R.id.bt_submit).performClick();
        waitFor(() -> MISSING.equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) form.findViewById(R.id.et_namefamil)).setText("علی رضایی");
        ((EditText) form.findViewById(R.id.et_name)).setText("لبنیات رضایی");
        ((EditText) form.findViewById(R.id.et_tel)).setText("09161112233");
        // Position 1 of the two categories; the stored request is expected to carry catId "1".
        kind.setSelection(1);
        form.findViewById(R.id.bt_submit).performClick();
        waitFor(() -> form.getString(R.string.req_submitted_will_be_checked_in_48_hours)
                .equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialognavid_tv_body)));
        // The first shopRequests entry holds the tapped latitude as the string "31.32".
        JSONObject request = shop.data.getJSONArray("shopRequests").getJSONObject(0);
        assertEquals("31.32", request.getString("lat"));
        assertEquals("1", request.getString("catId"));
        // the picker, closed, no longer keeps the GPS running
        assertTrue(shadowOf(locations).getLocationUpdateListeners().stream().noneMatch(l -> l instanceof app.ui.GpsLocationListener));
    }
}
