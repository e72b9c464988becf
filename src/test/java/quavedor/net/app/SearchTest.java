/*
 * Tests product search under Robolectric, reached from Home's search button over three seeded
 * products in two shops. Members, signed in by the Before step, see one strip per shop. A test
 * that calls signOut first gets a plain grid and a different empty message. Typing, the keyboard's
 * search action, history chips, the barcode scanner and speech input all feed the same field.
 * Results are read from the strips, the grid's adapter or the tv1 message.
 */
package quavedor.net.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import app.ui.CartStore;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class SearchTest extends AppTest {

    /** Serves three products of two shops and opens the search screen from Home's search button. */
    private SearchAct openSearch() throws Exception {
        // Only product 201 has a barcode. Products 201 and 202 both match the first query used
        // below, one in each shop, while 203 in shop 1 matches the others.
        shop.data.put("products", new JSONArray()
                .put(product("201", "شیر کم‌چرب", "1", "فروشگاه یاس").put("code", "6260100300012"))
                .put(product("202", "شیر کاکائو", "2", "هایپر نور"))
                .put(product("203", "پنیر سفید", "1", "فروشگاه یاس")));
        prefs("shinaweb").edit().putBoolean("appintro", false).commit();
        Home home = open(startApp());
        home.findViewById(R.id.img_home_search).performClick();
        return open(nextStarted());
    }

    /**
     * Every product shares price and catId 3, so only id, name and shop tell them apart.
     */
    private JSONObject product(String id, String name, String shopId, String shopName) throws Exception {
        return new JSONObject().put("id", id).put("name", name).put("price", "30000").put("catId", "3")
                .put("shopId", shopId).put("shopName", shopName);
    }

    private int gridCount(SearchAct search) {
        RecyclerView grid = search.findViewById(R.id.products);
        // The adapter may be null before any search, which counts as zero results.
        return grid.getAdapter() == null ? 0 : grid.getAdapter().getItemCount();
    }

    /** Members get the marketplace search (a strip per shop); a test signs out for the guests' grid. */
    @Before
    public void signIn() {
        prefs("settings").edit().putString("uid_no_change", "1").commit();
    }

    private void signOut() {
        // Removes the key rather than writing "0", so no user id is stored at all.
        prefs("settings").edit().remove("uid_no_change").commit();
    }

    @Test
    public void typedTextShowsMatchesPerShopOrNoResult() throws Exception {
        SearchAct search = openSearch();
        LinearLayout rows = search.findViewById(R.id.ln_dynamic_search);
        ((EditText) search.findViewById(R.id.search_et2)).setText("شیر");
        // The member's query gives one strip per shop. Strip 1 is the second shop, and its
        // show-all link starts Productha with shopId "2".
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("هایپر نور", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
        rows.getChildAt(1).findViewById(R.id.tv_dynamic_showall).performClick();
        Intent seller = nextStarted();
        assertEquals(Productha.class.getName(), seller.getComponent().getClassName());
        assertEquals("2", seller.getStringExtra("shopId"));
        ((EditText) search.findViewById(R.id.search_et2)).setText("ماست");
        // A query with no match shows no_result and clears every strip.
        TextView message = search.findViewById(R.id.tv1);
        waitFor(() -> message.getText().toString().equals(search.getString(R.string.no_result)));
        assertEquals(0, rows.getChildCount());
    }

    @Test
    public void guestGetsTheProductGridOrNoProductFound() throws Exception {
        signOut();
        SearchAct search = openSearch();
        ((EditText) search.findViewById(R.id.search_et2)).setText("شیر");
        waitFor(() -> gridCount(search) == 2);
        ((EditText) search.findViewById(R.id.search_et2)).setText("ماست");
        TextView message = search.findViewById(R.id.tv1);
        // For guests the empty case shows no_prod_found and leaves the grid with zero items.
        waitFor(() -> message.getText().toString().equals(search.getString(R.string.no_prod_found)));
        assertEquals(0, gridCount(search));
    }

    @Test
    public void searchesAreKeptAsChipsUntilCleared() throws Exception {
        signOut();
        SearchAct search = openSearch();
        // A favourite is saved first so the test can show that clearing the history later leaves
        // it in the same store.
        new CartStore(search).setFavorite(true, "203", "پنیر سفید", "30000", "");
        EditText field = search.findViewById(R.id.search_et2);
        field.setText("پن");
        // After these two confirmed searches and a cleared field, the history panel shows one
        // chip. Tapping that chip refills the field with its term and searches again, and a
        // further typed search raises the chips to two.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        field.setText("شیر");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> gridCount(search) == 2);
        field.setText("");
        LinearLayout chips = search.findViewById(R.id.ln_search_chips);
        assertEquals(View.VISIBLE, search.findViewById(R.id.ln_search_history).getVisibility());
        assertEquals(1, chips.getChildCount());
        chips.getChildAt(0).findViewById(R.id.chip_search).performClick();
        assertEquals("شیر", field.getText().toString());
        waitFor(() -> gridCount(search) == 2);
        field.setText("پنیر");
        waitFor(() -> gridCount(search) == 1);
        field.setText("");
        assertEquals(2, chips.getChildCount());
        // removesearchhistory asks for confirmation. The dialog's OK clears the history and hides
        // its panel, while the one favourite remains.
        search.removesearchhistory(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialognavid_bt_ok).performClick();
        assertEquals(View.GONE, search.findViewById(R.id.ln_search_history).getVisibility());
        assertEquals(0, new CartStore(search).getHistory().getCount());
        assertEquals(1, new CartStore(search).getFavorites().getCount());
    }

    @Test
    public void scannedCodeOpensItsProductOrSaysNone() throws Exception {
        SearchAct search = openSearch();
        // The button requests CAMERA. The grant is given to the shadow application and then
        // reported through onRequestPermissionsResult with request code 2. After that, a
        // ZXingScannerView is the content view's first child.
        search.findViewById(R.id.barcode).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(search).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(search.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        search.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(search.findViewById(android.R.id.content) instanceof android.view.ViewGroup
                && ((android.view.ViewGroup) search.findViewById(android.R.id.content)).getChildAt(0) instanceof ZXingScannerView);
        // The phone plays the beep; Robolectric needs to be told the sound's length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // The scanned EAN-13 equals product 201's code, so Detailss starts with productid "201".
        // runFor(2500) lets 2.5 s pass before a code no product has brings the not-found toast.
        search.handleResult(new Result("6260100300012", null, null, BarcodeFormat.EAN_13));
        Intent[] details = new Intent[1];
        waitFor(() -> (details[0] = nextStarted()) != null && details[0].getComponent() != null);
        assertEquals(Detailss.class.getName(), details[0].getComponent().getClassName());
        assertEquals("201", details[0].getStringExtra("productid"));
        runFor(2500);
        search.handleResult(new Result("1111111111116", null, null, BarcodeFormat.EAN_13));
        waitFor(() -> search.getString(R.string.prod_not_found_with_this_barcode).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void spokenTextIsSearched() throws Exception {
        SearchAct search = openSearch();
        // Voice search starts ACTION_RECOGNIZE_SPEECH for a result. Feeding back one result puts
        // it in the field and searches it, giving a single strip for the only shop that holds a
        // match.
        search.findViewById(R.id.voicesearch).performClick();
        Intent speech = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        shadowOf(search).receiveResult(speech, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("پنیر"))));
        assertEquals("پنیر", ((EditText) search.findViewById(R.id.search_et2)).getText().toString());
        LinearLayout rows = search.findViewById(R.id.ln_dynamic_search);
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals("فروشگاه یاس", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
    }
}
