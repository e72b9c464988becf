/*
 * Lists products page by page from one service script. onCreate builds base from the user, the
 * city and whichever intent extras are present. load then requests base + extra + filter + sort +
 * page, where extra is left for subclasses and the sort and filter dialogs only rewrite their own
 * part before reloading page 0. Scrolling to the bottom loads the next page while the last answer
 * held at least 20 items and no request is running. A first page builds a fresh ProductAdapter and
 * passes through onFirstPage, which Productha overrides, before the adapter is attached.
 */
package quavedor.net.app;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.drawer.AppHelper;
import app.ui.CartButton;
import app.ui.CartStore;
import app.ui.FilterDialog;
import app.ui.FilterListener;
import app.ui.OnSortChangedListener;
import app.ui.ProductItem;
import app.ui.Refreshable;
import app.ui.SettingsStore;
import app.ui.SortDialog;
import app.ui.TextCallback;
import app.ui.TextFetchTask;
import app.ui.ToastUtil;

/**
 * The products the launching intent asks for: "for" (haraj, porForush, jadidtarinha,
 * specialRows&id=..), a category ("catId", its sub-categories as header rows), a shop ("shopId"
 * with "onvan", "zaman", "tozih") or the favourites ("fav"). Pages of 20 load on scroll;
 * SortDialog and FilterDialog reload it from the first page. Title: "title", else "onvan".
 */
public class Products extends AppCompatActivity implements Refreshable {
    /**
     * Replaced on every first page, so adapter flags set by onFirstPage apply only to the current
     * list.
     */
    ProductAdapter adapter;
    /**
     * Kept so refresh can update its count.
     */
    CartButton cartButton;
    /**
     * Kept as a field because onApply reads its current selections.
     */
    FilterDialog filterDialog;
    /**
     * URL parts that load joins in this order. extra, sort and filter start empty, so the first
     * request uses base alone.
     */
    String base, extra = "", sort = "", filter = "";
    /**
     * Last page shown. It changes only when an answer arrives, not when a request starts.
     */
    int page;
    /**
     * loading blocks overlapping requests, and more allows paging. hasOptions becomes true once a
     * first page carries filter options and never goes back to false.
     */
    boolean loading, more, hasOptions;
    RecyclerView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_products);
        setSupportActionBar((Toolbar) findViewById(R.id.appbar));
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        AppHelper helper = new AppHelper(this);
        helper.setTitle(extras.getString("title", extras.getString("onvan", "")));
        helper.setupBackButton();
        AppHelper.initActionBar(this);

        // Random ten-digit value that is part of base, so it stays the same for this activity's
        // lifetime.
        long nonce = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
        base = getString(R.string.url) + "getProductsTezol.php?n=" + nonce + "&uid=" + AppHelper.getUserId(this)
                + "&cityId=" + new SettingsStore(this).cityId;
        // Each present extra adds its own parameter, so several can be combined in one request.
        if (extras.getString("for") != null)
            base += "&for=" + extras.getString("for");
        if (extras.getString("catId") != null)
            base += "&catId=" + extras.getString("catId");
        if (extras.getString("shopId") != null) {
            base += "&shopId=" + extras.getString("shopId");
            TextView shop = findViewById(R.id.tv_shop);
            shop.setText(extras.getString("tozih", "") + "  " + extras.getString("zaman", ""));
            shop.setVisibility(View.VISIBLE);
        }
        // Favourite ids from the local store are joined with a trailing comma each, for example
        // 3,8, and with no favourites ids is empty.
        if (extras.getString("fav") != null) {
            Cursor favs = new CartStore(this).getFavorites();
            String ids = "";
            while (favs.moveToNext())
                ids += favs.getString(favs.getColumnIndex("id")) + ",";
            favs.close();
            base += "&for=fav&ids=" + ids;
        }

        cartButton = new CartButton(this);
        final SortDialog sortDialog = new SortDialog(this);
        sortDialog.setListener(new OnSortChangedListener() {
            @Override
            public void onSortChanged(String text, String url) {
                // Keeps only the part of the dialog's URL from &sort up to &page, for example
                // ...&sort=price&page=0 gives &sort=price. Both markers must be present, otherwise
                // substring throws.
                sort = url.substring(url.indexOf("&sort"), url.indexOf("&page"));
                ((TextView) findViewById(R.id.tv_sort)).setText(text);
                load(0);
            }
        });
        findViewById(R.id.tv_sort).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the current URL without a page part, matching what load builds.
                sortDialog.url = base + extra + filter + sort;
                sortDialog.show();
            }
        });
        filterDialog = new FilterDialog(this);
        filterDialog.setListener(new FilterListener() {
            @Override
            public void onReset() {
                filter = "";
                load(0);
            }

            @Override
            public void onApply() {
                // Rebuilt from the dialog's current selections on every apply. A reset clears the
                // whole part.
                filter = "&filter=" + filterDialog.getSelectedIds() + "&minPrice=" + filterDialog.getMinPrice()
                        + "&maxPrice=" + filterDialog.getMaxPrice() + "&mojud=" + filterDialog.getAvailableFlag();
                load(0);
            }
        });
        findViewById(R.id.tv_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens only after some first page has supplied filter options.
                if (hasOptions)
                    filterDialog.show();
            }
        });

        list = findViewById(R.id.rc_products);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(1) is false at the bottom. loading stops a second request
                // while one is pending, and more stops paging after a short page.
                if (!loading && more && !recyclerView.canScrollVertically(1))
                    load(page + 1);
            }
        });
        load(0);
    }

    /** Loads one page; the first replaces the list, later ones are appended. */
    void load(final int p) {
        loading = true;
        new TextFetchTask(new TextCallback() {
            @Override
            public void onTextResult(String result) {
                // Cleared even on error, so a later scroll can try the same page again.
                loading = false;
                if (result.equals("errordade")) {
                    ToastUtil.show(Products.this, getString(R.string.problemload));
                    return;
                }
                // page advances only on a readable answer, so a failed next page is requested
                // again at the next scroll.
                page = p;
                List<ProductItem> items = AppHelper.parseProducts(result);
                // A page of fewer than 20 items, for example 12, ends paging. Exactly 20 allows
                // one more request, which may come back with nothing.
                more = items != null && items.size() >= 20;
                // A null parse on a later page leaves the list as it is.
                if (p > 0) {
                    if (items != null)
                        adapter.appendItems(items);
                    return;
                }
                // On a first page, the no-products text shows only when parsing gave null.
                findViewById(R.id.tv_noprod).setVisibility(items == null ? View.VISIBLE : View.GONE);
                adapter = new ProductAdapter(Products.this, items == null ? new ArrayList<ProductItem>() : items);
                adapter.setDefaultViewType(1);
                // Called before setAdapter, so the header flags are already on the adapter when it
                // is attached.
                onFirstPage(result);
                list.setAdapter(adapter);
            }
        }, p == 0, this, "").execute(base + extra + filter + sort + "&page=" + p);
    }

    /** Takes the filter options and the category header rows from a first page. */
    void onFirstPage(String result) {
        // Any exception is caught, so a malformed first page only skips the options and headers.
        try {
            JSONObject root = new JSONObject(result);
            JSONArray options = root.optJSONArray("options");
            if (options != null && options.length() > 0) {
                // The dialog receives the whole answer and reads the options from it.
                filterDialog.setOptionsJson(result);
                hasOptions = true;
            }
            JSONArray cats = root.optJSONArray("cats");
            // Header rows need both the resource flag and a non-empty cats array.
            if (getResources().getBoolean(R.bool.show_category_in_product_activity) && cats != null && cats.length() > 0) {
                adapter.hasHeader = true;
                adapter.categoriesJson = result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refresh() {
        // Only the cart button's count is updated; the product list is not reloaded.
        cartButton.updateCount(false);
    }
}
