/*
 * Extends Products for one category. Before the first load it may narrow the query with chooseId.
 * On the first answer it builds, once, the breadcrumb and a horizontal row of sub-category chips
 * from the answer's cats via Cats.children. Choosing a chip sets extra to that id and reloads from
 * page 0 through Products.load.
 */
package quavedor.net.app;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import app.drawer.SubCatsAdapter;
import app.ui.ClusterMenu;
import app.ui.ItemData;
import app.ui.SelectionListener;

/**
 * A category's products ("catId") with its sub-categories as chips that narrow the list to the
 * chosen one ("chooseId" at the start), and the category's path as a breadcrumb (ClusterMenu).
 */
public class Productha extends Products {
    SubCatsAdapter chips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A chooseId equal to catId adds nothing, so the whole category is listed. It must be set
        // before super.onCreate, which builds the query and issues the first load.
        String choose = getIntent().getStringExtra("chooseId");
        if (choose != null && !choose.equals(getIntent().getStringExtra("catId")))
            extra = "&chooseId=" + choose;
        super.onCreate(savedInstanceState);
    }

    @Override
    void onFirstPage(String result) {
        super.onFirstPage(result);
        // Sub-categories are shown as chips here, so header rows that the parent may have enabled
        // are turned off.
        adapter.hasHeader = false;
        // Every chip choice runs load(0) and so this method again. The breadcrumb and chips are
        // built only on the first call.
        if (chips != null)
            return;
        new ClusterMenu(this, result, getIntent().getStringExtra("onvan"));
        JSONArray cats = null;
        try {
            cats = new JSONObject(result).optJSONArray("cats");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // With no cats array, an empty one is passed, giving no chips.
        List<ItemData> rows = Cats.children(cats != null ? cats : new JSONArray(), getIntent().getStringExtra("catId"));
        chips = new SubCatsAdapter(this, rows, new SelectionListener() {
            @Override
            public void onSelected(String option) {
                extra = "&chooseId=" + option;
                load(0);
            }

            @Override
            public void onRangeSelected(String start, String end) {
            }
        });
        // Marks the chip whose id matches the current extra, so a start chooseId from the intent
        // shows as selected.
        for (int i = 0; i < rows.size(); i++)
            if (extra.equals("&chooseId=" + rows.get(i).getId()))
                chips.setSelectedPosition(i);
        RecyclerView chipList = findViewById(R.id.rc_subcats);
        chipList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        chipList.setAdapter(chips);
        // The chip row is hidden when the category has no children.
        chipList.setVisibility(rows.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
