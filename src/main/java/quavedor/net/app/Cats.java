/*
 * Fetches all categories from getCats.php in one request and lists the children of one parent, "0"
 * when the intent has no "catId". The fetched array stays in cats, so show() and the subclasses
 * that override it can filter the same data with children() without fetching again.
 */
package quavedor.net.app;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.drawer.AppHelper;
import app.drawer.CategoryAdapter;
import app.ui.ItemData;
import app.ui.TextCallback;
import app.ui.TextFetchTask;
import app.ui.ToastUtil;

/**
 * The categories under the launching intent's "catId" (none: the main ones), each row opening
 * what CategoryAdapter routes it to. Its title is "onvan", else the categories' title.
 */
public class Cats extends AppCompatActivity {
    /**
     * Stays empty until the fetch returns; show() runs only after this field holds the response's
     * array.
     */
    JSONArray cats = new JSONArray();
    RecyclerView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cats);
        setSupportActionBar((Toolbar) findViewById(R.id.appbar));
        String title = getIntent().getStringExtra("onvan");
        AppHelper helper = new AppHelper(this);
        helper.setTitle(title != null ? title : getString(R.string.cats));
        helper.setupBackButton();
        AppHelper.initActionBar(this);
        list = findViewById(R.id.rc_cats);
        // n is a random ten-digit number between 1000000000 and 9999999999, so each load sends a
        // different URL.
        long nonce = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
        new TextFetchTask(new TextCallback() {
            @Override
            public void onTextResult(String result) {
                try {
                    cats = new JSONObject(result).getJSONArray("cats");
                    show();
                } catch (Exception e) {
                    ToastUtil.show(Cats.this, getString(R.string.problemload));
                }
            }
        }, true, this, "").execute(getString(R.string.url) + "getCats.php?n=" + nonce);
    }

    void show() {
        String parent = getIntent().getStringExtra("catId");
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new CategoryAdapter(this, children(cats, parent == null ? "0" : parent)));
    }

    /** The rows of one parent's categories. */
    static List<ItemData> children(JSONArray cats, String parent) {
        List<ItemData> rows = new ArrayList<>();
        for (int i = 0; i < cats.length(); i++) {
            JSONObject cat = cats.optJSONObject(i);
            // Compares "parrent" as a string with the parent id, so "0" selects the top-level
            // categories; the rows keep the server's order.
            if (cat.optString("parrent").equals(parent)) {
                ItemData row = new ItemData();
                row.setId(cat.optString("id"));
                row.setName(cat.optString("name"));
                row.setImage(cat.optString("img"));
                row.setSubCount(cat.optString("subCount"));
                row.setShopCount(cat.optInt("shopCount"));
                row.setParentId(parent);
                rows.add(row);
            }
        }
        return rows;
    }
}
