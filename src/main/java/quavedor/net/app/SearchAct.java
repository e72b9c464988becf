/*
 * Runs the product search screen: each edit of the search field calls performSearch, which cancels
 * any running request and posts the query to an endpoint fixed in onCreate. Results go either into
 * a DynamicRowsBuilder (marketplace mode) or into a ProductAdapter grid. Queries are kept through
 * a CartStore and shown as clickable chips while the field is empty. The barcode button swaps the
 * whole content view for a ZXing camera view; a scan looks up the product, opens its detail screen
 * and re-arms the camera two seconds later. Voice search returns its text through
 * onActivityResult.
 */
package quavedor.net.app;

import app.drawer.AppHelper;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import quavedor.net.app.Util.RtlGridLayoutManager;

import app.ui.ButtonListener;
import app.ui.CartStore;
import app.ui.AppConfig;
import app.ui.DynamicRowsBuilder;
import app.ui.MessageDialog;
import app.ui.NetworkUtil;
import app.ui.PostDataTask;
import app.ui.ProductItem;
import app.ui.Refreshable;
import app.ui.SettingsStore;
import app.ui.TextCallback;
import app.ui.TextFetchTask;
import app.ui.ToastUtil;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import monitor.ConnectionChecker;

import java.util.ArrayList;
import java.util.List;

public class SearchAct extends AppCompatActivity implements Refreshable, ZXingScannerView.ResultHandler {
    /**
     * Opened in initViews and read by showSearchHistory, so initViews must run before the first
     * history display.
     */
    private CartStore searchHistory;
    EditText searchField;
    ZXingScannerView scannerView;
    /**
     * Intent extras; a "catId" entry limits every search to that category.
     */
    Bundle extras;
    ImageView progressView;
    private LinearLayout beforesearch;
    LinearLayout ln_search_history;
    LinearLayout ln_search_chips;

    RecyclerView products;
    TextView messageText;
    /**
     * Holds only the latest page of parsed results, not the whole list shown.
     */
    List<ProductItem> products_list;
    /**
     * Null means the next result builds a fresh adapter; non-null means the result is appended to
     * it.
     */
    ProductAdapter products_adapter;
    /**
     * Set from the size of the last page: true only when 20 or more products came back.
     */
    Boolean loading;
    Boolean searchInProgress;
    NestedScrollView scl_search_activity;

    /**
     * Non-null only in marketplace mode; performSearch uses its nullness to choose how to read a
     * response.
     */
    DynamicRowsBuilder marketplaceRows;
    /**
     * Sent as the page parameter; every new query resets it to 0.
     */
    int page = 0;
    RtlGridLayoutManager layoutManager;

    /**
     * The one search request in flight; a newer search cancels it first.
     */
    AsyncTask<String, Void, String> searchTask;
    /**
     * Already carries a query string, so performSearch adds its parameters with "&".
     */
    String searchbase_url;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        final int color = ContextCompat.getColor(this, R.color.gray);
        AppHelper.setStatusBarColor(this, color);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_search);
        initViews();
        setupSearchListeners();



        // Every request carries the user id; the city id is added only when the chand_shahre flag
        // is set.
        String param = "?n=23323&uid=" + AppConfig.userId;
        if (getResources().getBoolean(R.bool.chand_shahre)){
            SettingsStore settings = new SettingsStore(this);
            param += "&cityId=" + settings.cityId;
        }

        // The endpoint and row builder are chosen once per activity. Changing multiseller or
        // signing in or out afterwards does not switch them.
        if (getResources().getBoolean(R.bool.multiseller) && !AppHelper.isGuest(this)) {
            marketplaceRows = new DynamicRowsBuilder(this,true);
            marketplaceRows.searchMode =true;
            searchbase_url =getString(R.string.url)+"/getSearchMarketPlace.php"+param;
        }else
            searchbase_url =getString(R.string.url)+"/getProductsTezol.php"+param;


        // Fills the history chips before anything is typed; searchField must already be set by
        // setupSearchListeners.
        showSearchHistory();


    }

    private void initViews() {

        ln_search_history = findViewById(R.id.ln_search_history);

        searchHistory = new CartStore(this);
        searchHistory.open();

        scl_search_activity = findViewById(R.id.scl_search);
        extras = getIntent().getExtras();
        progressView = findViewById(R.id.progressBar);
        Typeface font = AppHelper.getTypeface(this);

        beforesearch = findViewById(R.id.beforesearch);
        products = findViewById(R.id.products);


        // Measure screen and determine proper span count
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density  = getResources().getDisplayMetrics().density;
        float dpWidth  = outMetrics.widthPixels / density;
        float columnWidthDp = getResources().getInteger(R.integer.prod_grid_width);
        // Rounds to the nearest whole column, e.g. a 1080 px screen at density 3 is 360 dp, and
        // with 160 dp columns 360/160 = 2.25 gives 2 spans.
        int spanCount = Math.round(dpWidth / columnWidthDp);

        // Set RecyclerView's layoutManager to RtlGridLayoutManager
        layoutManager = new RtlGridLayoutManager(this, spanCount);
        products.setLayoutManager(layoutManager);

        messageText = findViewById(R.id.tv1);
        messageText.setTypeface(font);


        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Replaces the whole layout with the camera view, so the search views stay in their fields but
     * are no longer on screen.
     */
    private void showScanner() {
        scannerView = new ZXingScannerView(this);
        setContentView(scannerView);

        scannerView.setResultHandler(this); // Register ourselves as a handler for scan results.

        scannerView.startCamera();
    }

    private void setupSearchListeners() {

        ImageView barcode = findViewById(R.id.barcode);
        // Without the barcode view no listener is attached at all, not even those of the search
        // field.
        if (barcode == null) return;

        barcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startBarcodeScan();
            }
        });


        searchField = findViewById(R.id.search_et2);
        searchField.requestFocus();
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The field still holds the query that is about to be cleared: keep it in the history.
                if (count > 0 && count == s.length() && after == 0) {
                    saveSearchQuery();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // A new query must not append to the old results, so the adapter is dropped and
                // paging starts again.
                if (products_adapter!=null){
                    products_adapter = null;
                    page = 0;
                }
                // Runs on every edit; performSearch ignores one-character text and clears the
                // results for empty text.
                performSearch(s.toString());

                // An emptied field brings the history back, reloading the chips from the store.
                if (s.toString().length() == 0) {

                    showSearchHistory();

                } else {
                    ln_search_history.setVisibility(View.GONE);
                }
            }
        });


        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    if (products_adapter!=null){
                        products_adapter = null;
                        page = 0;
                    }
                    // The Search key searches and saves at once, without waiting for the field to
                    // be cleared.
                    performSearch(searchField.getText().toString());
                    saveSearchQuery();

                    // hide keyboard
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;
                }
                return false;
            }
        });

        // The voice button stays in its layout state unless the flag is set and the view exists.
        if (getResources().getBoolean(R.bool.enable_voice_search)) {
            ImageView voicesearch = findViewById(R.id.voicesearch);
            if (voicesearch != null) {
                voicesearch.setVisibility(View.VISIBLE);
                voicesearch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startVoiceSearch();
                    }
                });
            }
        }
    }

    private void saveSearchQuery(){

        String query = searchField.getText().toString();
        // Queries shorter than three characters are searched but never stored, e.g. "ab" runs a
        // search but is not saved.
        if (query.length() >= 3) {
            searchHistory.saveQuery(query);
        }

    }

    private void saveQueryIfAllowed(boolean state) {

        // Saves the current field text only when the reported state is false.
        if (state == false){
            saveSearchQuery();
        }
    }

    private void showSearchHistory() {


        // The checker's callback passes its state to saveQueryIfAllowed, which may store the
        // current text as a query.
        new ConnectionChecker(this).check(state -> {saveQueryIfAllowed(state);});

        Cursor cursor = searchHistory.getHistory();
        // An empty or missing history hides the section and returns early without touching the
        // existing chips.
        if (cursor == null || cursor.getCount()==0) {
            ln_search_history.setVisibility(View.GONE);
            if (cursor != null)
                cursor.close();
            return;
        }

        ln_search_history.setVisibility(View.VISIBLE);

        ln_search_chips = findViewById(R.id.ln_search_chips);
        // drop chips of an earlier call before adding them again
        ln_search_chips.removeAllViews();

        // One chip per stored row, labelled with its "value" column.
        cursor.moveToFirst();
        while (cursor.isAfterLast()==false) {

            final LayoutInflater inflater = getLayoutInflater();
            View chipView = inflater.inflate(R.layout.item_search_chip, null);
            final TextView chip = chipView.findViewById(R.id.chip_search);
            final String  value = cursor.getString(cursor.getColumnIndex("value"));
            chip.setText(value);
            chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // setText fires the text watcher, which resets the adapter and page and
                    // searches; the cursor is then moved to the end of the text.
                    searchField.setText(value);
                    performSearch(value);
                    searchField.setSelection(searchField.length());
                }
            });
            ln_search_chips.addView(chipView);
            cursor.moveToNext();

        }
        cursor.close();

        final HorizontalScrollView chipScroll = findViewById(R.id.sv_search);
        // Posted so the scroll runs after the new chips are laid out and the full width is known.
        chipScroll.post(new Runnable() {
            @Override
            public void run() {
                chipScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        });
    }

    /**
     * Re-attaches the search listeners and hides the keyboard of the focused view. While the
     * camera view is the content, R.id.barcode is not found, so setupSearchListeners returns at
     * once.
     */
    @Override
    public void refresh() {
        setupSearchListeners();

        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void handleResult(Result rawResult) {

        String pid = rawResult.getText();
        Toast.makeText(this, getString(R.string.prod_code)+pid, Toast.LENGTH_LONG).show();

        // The camera stops while the lookup runs; resumeScanner or onStart starts it again.
        if (scannerView!=null)
            scannerView.stopCamera();

        if (rawResult.getText()!=null && rawResult.getText().length() > 0) {
            // Without a connection the camera stays stopped until onStart restarts it.
            if (NetworkUtil.isConnected(this)) {
                refresh();
                // Barcode lookups always use the plain products endpoint, even in marketplace
                // mode.
                String url = getString(R.string.url) + "/getProductsTezol.php?pid=" + pid;
                lookupBarcode(url);
            } else {
                Toast.makeText(this, getString(R.string.nointernet), Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Receiving speech input
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Matches the request code passed by startVoiceSearch.
            case 1398: {
                if (resultCode == RESULT_OK) {
                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if (result.size() > 0) {
                        String keyword = result.get(0);
                        // Only the first recognised phrase is used; setText also triggers the text
                        // watcher's search.
                        searchField.setText(result.get(0));
                        performSearch(keyword);
                    }
                }
                break;
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Matches the request code used in startBarcodeScan; a grant restarts the scan and a
            // denial does nothing.
            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startBarcodeScan();
                }
                break;
        }
    }

    public void startBarcodeScan() {

        // permission for marshmallow and newest
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA}, 2);
        } else {
            // start scan
            showScanner();
        }
    }


    public void removesearchhistory(View view) {

        // Asks for confirmation before the stored queries are deleted.
        final MessageDialog dialog = new MessageDialog(this, "", "آیا از حذف تاریخچه جستجوها مطمئن هستید؟");
        dialog.setType(MessageDialog.COLOR_WARNING);
        dialog.setOkText("بله");
        dialog.setCancelText("خیر");
        dialog.setListener(new ButtonListener() {
            @Override
            public void onButtonClick(int buttonCode) {
                // Only button code 1 clears the history; the dialog is dismissed for any button.
                if (buttonCode == 1){
                    // This opens a second CartStore on the same store. After clearHistory(),
                    // showSearchHistory reads through searchHistory, finds nothing and hides the
                    // history section.
                    CartStore historyStore = new CartStore(SearchAct.this);
                    historyStore.open();
                    historyStore.clearHistory();

                    // With the store now empty, showSearchHistory hides the section and returns
                    // before it clears chips, so the old chips are removed below.
                    showSearchHistory();
                    // clear chip layout
                    if (ln_search_chips!=null)
                        ln_search_chips.removeAllViews();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void performSearch(String search_text) {

        // Looks up the same view as the beforesearch field.
        LinearLayout beforesearch = findViewById(R.id.beforesearch);
        beforesearch.setVisibility(View.GONE);
        // Empty text cancels the running request and resets the screen to its start state;
        // one-character text only hides the start view.
        if (search_text.length() == 0) {
            products_adapter = null;
            if (searchTask != null) {
                searchTask.cancel(true);
            }
            products.setAdapter(null);
            beforesearch.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
            scl_search_activity.setVisibility(View.GONE);
        } else if (search_text.length() >= 2) {
            progressView.setVisibility(View.VISIBLE);
            if (searchTask != null) {
                searchTask.cancel(true);
            }

            // Uri.Builder encodes the values, e.g. "red shoe" becomes search=red%20shoe in the
            // posted body.
            Uri.Builder builder = new Uri.Builder().appendQueryParameter("search", search_text);
            if (extras!=null && extras.getString("catId") != null) {
                String catId = extras.getString("catId");
                builder.appendQueryParameter("catId", catId);
            }
            String searchQueryParams = builder.build().getEncodedQuery();

            searchTask = new PostDataTask(new TextCallback() {

                @Override
                public void onTextResult(String result) {
                    // The callback handles any response to the request; it takes no account of a
                    // newer query started since.
                    searchInProgress = false;

                    // marketplaceRows is created in onCreate only for the marketplace search, so the
                    // answer is read as the request was chosen, even if the user signed in since.
                    if (marketplaceRows != null){

                        scl_search_activity.setVisibility(View.VISIBLE);
                        products.setVisibility(View.GONE);

                        // In marketplace mode the builder fills its own container, and an empty
                        // container counts as no result.
                        marketplaceRows.loadRows(result);
                        if (marketplaceRows.container.getChildCount()==0){
                            messageText.setText(getString(R.string.no_result));
                            messageText.setVisibility(View.VISIBLE);
                            findViewById(R.id.beforesearch).setVisibility(View.VISIBLE);
                        }
                    }else {

                        // "errordade" is the text the task hands back for a failed request, shown
                        // as a network message.
                        if (result.equals("errordade")) {
                            ToastUtil.show(SearchAct.this, getString(R.string.nointernet));
                        } else {
                            products_list = AppHelper.parseProducts(result);
                            // pagination
                            if (products_list != null && products_list.size() < 20) {
                                loading = false; // not more results
                            } else {
                                if (products_list != null) {
                                    loading = true; // more results might exist
                                } else
                                    loading = false;
                            }
                            if (products_list != null && products_list.size() > 0) {

                                SearchAct.this.beforesearch.setVisibility(View.GONE);
                                // The first page creates and attaches the adapter; later pages for
                                // the same query are appended to it.
                                if (products_adapter == null) {
                                    products_adapter = new ProductAdapter(SearchAct.this, products_list);
                                    products.setAdapter(products_adapter);
                                    products_adapter.setFullWidth(true);
                                } else {
                                    products_adapter.appendItems(products_list);
                                }
                            } else {
                                // No products clears the grid and shows the no-products message.
                                products_adapter = null;
                                products.setAdapter(null);
                                messageText.setText(getString(R.string.no_prod_found));
                                SearchAct.this.beforesearch.setVisibility(View.VISIBLE);

                            }
                        }


                    }

                    // The progress view is hidden on every response path.
                    progressView.setVisibility(View.GONE);
                }
            }, false, this, "", searchQueryParams);

            // The endpoint, uid and current page go in the URL, while the search text and category
            // go in the posted body.
            searchTask.execute(searchbase_url + "&for=search&uid=" + AppHelper.getUserId(SearchAct.this)+"&page="+page);
        }
    }

    /**
     * Asks for Persian free-form speech under request code 1398, which onActivityResult handles.
     */
    public void startVoiceSearch() {
        try {
            //opening the google voice search
            Intent intentSearch = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intentSearch.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intentSearch.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition demo");
            intentSearch.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "fa");
            startActivityForResult(intentSearch, 1398);
        } catch (ActivityNotFoundException e) {
            // With no recogniser installed, opens the store page of the Google search app, first
            // through the market: scheme and then through the web link.
            try {
                //in case of not having google apps like google play service, google search bar or...

                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + "com.google.android.googlequicksearchbox")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + "com.google.android.googlequicksearchbox")));
            }
        }
    }

    /**
     * A scanner that was open when the screen was left resumes scanning on return.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // A scanner left for another screen scans again on return.
        if (scannerView != null) {
            scannerView.resumeCameraPreview(this);
            scannerView.startCamera();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (scannerView != null)
            scannerView.stopCamera();
    }

    /**
     * Re-arms the camera two seconds after a lookup, giving the detail screen time to open first.
     */
    public void resumeScanner() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Not while another screen (the product found) covers this one; onStart re-arms it.
                if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED))
                    return;
                // start scan
                scannerView.resumeCameraPreview(SearchAct.this);
                scannerView.startCamera();
            }
        }, 2000);
    }

    public void lookupBarcode(String url) {
        // Plays the scan beep; the player releases itself when the sound ends.
        MediaPlayer mp = MediaPlayer.create(this, R.raw.beep_scanner);
        mp.setOnCompletionListener(player -> player.release());
        mp.start();

        final TextFetchTask lookupTask = new TextFetchTask(new TextCallback() {
            @Override
            public void onTextResult(String result) {

                // On a failed request or a "#not" reply the scanner is not re-armed here; only
                // onStart restarts it.
                if (!result.equals("errordade")) {
                    if (result.contains("#not")) {
                        ToastUtil.show(SearchAct.this, getString(R.string.prod_not_found_with_this_barcode));
                    } else {
                        List<ProductItem> products = AppHelper.parseProducts(result);
                        // The first parsed product is opened; the rest are ignored.
                        if (products != null && products.get(0) != null) {
                            openProductDetails(products.get(0));
                        } else {
                            ToastUtil.show(SearchAct.this, getString(R.string.prod_not_found_with_this_barcode));
                        }
                        resumeScanner();
                    }

                }
            }
        }, true, this, "");

        lookupTask.execute(url);

    }

    /**
     * Opens the detail screen, passing the same product id under both "productid" and "id".
     */
    private void openProductDetails(ProductItem product) {
        String prodId = product.getId();
        Intent detailIntent = new Intent(this, Detailss.class);
        detailIntent.putExtra("productid", prodId);
        detailIntent.putExtra("id", prodId);
        startActivity(detailIntent);
    }

}
