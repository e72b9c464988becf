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
 * sub-categories as a grid. "catId" chooses the first chip shown, else the first one.
 */
public class Cats_digi extends Cats {

    @Override
    void show() {
        final List<ItemData> mains = children(cats, "0");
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
        int selected = 0;
        for (int i = 0; i < mains.size(); i++)
            if (mains.get(i).getTitle().equals(getIntent().getStringExtra("catId")))
                selected = i;
        adapter.setSelectedPosition(selected);
        showGrid(mains.get(selected).getTitle());
    }

    private void showGrid(String parent) {
        CategoryAdapter adapter = new CategoryAdapter(this, children(cats, parent));
        adapter.useGridLayout = true;
        list.setLayoutManager(new GridLayoutManager(this, 3));
        list.setAdapter(adapter);
    }
}
