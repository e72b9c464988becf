/*
 * Reuses the category array fetched by Cats. The top-level categories fill a horizontal chip
 * strip, and picking a chip fills the inherited list with that category's children as a
 * three-column grid. On first show, it walks up from "catId" to its top-level ancestor to choose
 * which chip is highlighted.
 */
package quavedor.net.app;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.drawer.CategoryAdapter;
import app.drawer.SubCatsAdapter;
import app.ui.ItemData;
import app.ui.SelectionListener;

/**
 * The two-level categories screen: the main categories as chips, and the chosen one's
 * sub-categories as a grid. "catId" chooses the category shown and the main chip that holds it,
 * else the first one.
 */
public class Cats_digi extends Cats {

    @Override
    void show() {
        final List<ItemData> mains = children(cats, "0");
        // With no top-level categories it returns before the chip strip is made visible or any
        // grid is built.
        if (mains.isEmpty())
            return;
        RecyclerView chips = findViewById(R.id.rc_maincats);
        chips.setVisibility(View.VISIBLE);
        chips.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        SubCatsAdapter adapter = new SubCatsAdapter(this, mains, new SelectionListener() {
            @Override
            public void onSelected(String option) {
                showGrid(option);
            }

            @Override
            public void onRangeSelected(String start, String end) {
            }
        });
        chips.setAdapter(adapter);
        String catId = getIntent().getStringExtra("catId"), main = catId;
        // Follows parent links until the parent is "0" or the id is not found (""). For example,
        // catId 12 whose parent is 5, where 5's parent is 0, ends with main 5. A null catId gives
        // "" at once and stops.
        while (!parentOf(main).equals("0") && !parentOf(main).isEmpty())
            main = parentOf(main);
        int selected = -1;
        for (int i = 0; i < mains.size(); i++)
            if (mains.get(i).getId().equals(main))
                selected = i;
        adapter.setSelectedPosition(Math.max(selected, 0));
        // When the chip was found, the grid shows catId's own children, which can be a level below
        // the chip; otherwise it shows the first main category's children.
        showGrid(selected < 0 ? mains.get(0).getId() : catId);
    }

    private String parentOf(String id) {
        for (int i = 0; i < cats.length(); i++)
            if (cats.optJSONObject(i).optString("id").equals(id))
                return cats.optJSONObject(i).optString("parrent");
        return "";
    }

    private void showGrid(String parent) {
        CategoryAdapter adapter = new CategoryAdapter(this, children(cats, parent));
        adapter.useGridLayout = true;
        list.setLayoutManager(new GridLayoutManager(this, 3));
        list.setAdapter(adapter);
    }
}
