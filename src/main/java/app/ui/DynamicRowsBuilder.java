/*
 * Builds horizontal product rows from a JSON reply into a LinearLayout taken from the activity:
 * ln_dynamic normally, ln_dynamic_search in search mode. loadRows turns each entry of the "rows"
 * array into an inflated dynamic_row view with an optional header image, a title, an optional
 * show-all link and a reversed horizontal RecyclerView, and keeps each ProductAdapter in rows. The
 * header image and, outside search mode, the show-all link open a category through openCategory,
 * which reads the public categories list. In search mode show-all opens Productha with shop extras
 * instead, and stopAllRows later releases the kept adapters.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.drawer.AppHelper;

import quavedor.net.app.Productha;
import quavedor.net.app.ProductAdapter;
import quavedor.net.app.Products;
import quavedor.net.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bumptech.glide.Glide;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.AnimationAdapter;

public class DynamicRowsBuilder implements Refreshable {
    public LinearLayout container;
    public Boolean searchMode = false;
    private Typeface typeface;
    private Activity activity;

    public DynamicRowsBuilder(Activity activity) {
        this.activity = activity;
        container = activity.findViewById(R.id.ln_dynamic);
        typeface = AppHelper.getTypeface(activity);
    }

    /**
     * Selects the search container and turns search mode on.
     */
    public DynamicRowsBuilder(Activity activity, boolean searchMode) {
        this.activity = activity;
        container = activity.findViewById(R.id.ln_dynamic_search);
        this.typeface = AppHelper.getTypeface(activity);
        this.searchMode = true;
    }

    /**
     * Adapters from the latest loadRows call, in row order; null before the first call, which
     * getItemCount reports as 0.
     */
    private ArrayList<ProductAdapter> rows;

    /**
     * Set from outside; openCategory only reads it to find each id's snap flag.
     */
    public List<ItemData> categories;

    /**
     * Chooses the screen to open. Products-list mode wins. Next comes Productha, when the
     * snapCategory resource is true and the category's snap flag is not "0". Otherwise Productha
     * opens. An id not found in categories, or a null categories list, counts as snap.
     */
    private void openCategory(String id, String title) {
        // The break stops at the first matching id, so a later entry with the same id is never
        // checked.
        Boolean snap = true;
        if (categories != null) {
            for (int j = 0; j < categories.size(); j++) {
                if (categories.get(j).getId().equals(id)) {
                    if (categories.get(j).getSnapFlag().equals("0")) {
                        snap = false;
                    }
                    break;
                }
            }
        }

        Intent intent;
        if (AppHelper.isProductsListMode(activity)) {
            intent = new Intent(activity, Products.class);
        } else if (activity.getResources().getBoolean(R.bool.snapCategory) && snap) {
            intent = new Intent(activity, Productha.class);
        } else {
            intent = new Intent(activity, Productha.class);
        }

        // Whichever screen opens, the same id goes under the three keys id, catId and chooseId,
        // and the title goes under onvan.
        intent.putExtra("id", id);
        intent.putExtra("catId", id);
        intent.putExtra("chooseId", id);
        intent.putExtra("onvan", title);

        activity.startActivity(intent);
    }

    @Override
    public void refresh() {

    }

    public int getItemCount() {
        if (rows == null) {
            return 0;
        } else {
            return rows.size();
        }
    }

    /**
     * Only search mode clears the container first; otherwise new rows are appended after any views
     * already there. rows is replaced on each call, so stopAllRows and getItemCount see only this
     * call's adapters.
     */
    public void loadRows(String json) {
        if (searchMode)
            container.removeAllViews();
        rows = new ArrayList<>();
        try {
            // A reply with no "rows" array, or an empty one, adds nothing; text that is not valid
            // JSON is caught below with nothing added.
            JSONArray rowArray = new JSONObject(json).optJSONArray("rows");
            if (rowArray != null && rowArray.length() > 0) {
                for (int i = 0; i < rowArray.length(); i++) {
                    JSONObject row = rowArray.optJSONObject(i);
                    String title = row.optString("title");
                    String prods = row.optString("products");
                    // optString returns "" for a missing key, so an absent id becomes "", which
                    // differs from "0" and so passes the id checks below.
                    final String id = row.optString("id");
                    String img = row.optString("header_image");
                    List<ProductItem> data = AppHelper.parseProducts(prods);
                    // Rows whose products parse to null are skipped entirely, with no view and no
                    // adapter.
                    if (data != null) {

                        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View rowView = inflater.inflate(R.layout.dynamic_row, null);

                        // Only names longer than three characters load a header image; "a.jpg" (5
                        // characters) loads, while "" or "x" does not.
                        if (img.length() > 3) {
                            final ImageView imageView = new ImageView(activity);
                            imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            imageView.setAdjustViewBounds(true);
                            // The image address is the url string resource followed by "Opitures/"
                            // and the name.
                            Glide.with(activity).load(activity.getString(R.string.url) + "Opitures/" + img).into(imageView);
                            if (id != null && !id.equals("0")) {
                                imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openCategory(id, title);
                                    }
                                });
                            }
                            LinearLayout headerLn = rowView.findViewById(R.id.ln_dynamicrow_header);
                            headerLn.setVisibility(View.VISIBLE);
                            headerLn.addView(imageView);
                        }

                        TextView tv_title = rowView.findViewById(R.id.tv_title);
                        tv_title.setText(title);
                        // bringToFront moves the title to the end of its parent's child order, so
                        // it draws above its siblings.
                        tv_title.bringToFront();

                        if (id != null && !id.equals("0")) {
                            TextView tv_more = rowView.findViewById(R.id.tv_dynamic_showall);
                            tv_more.setTypeface(typeface);
                            tv_more.setVisibility(View.VISIBLE);
                            // In search mode the link shows the show_seller text and opens
                            // Productha for a shop, passing the row's catId and using the row id
                            // as shopId.
                            if (searchMode)
                                tv_more.setText(R.string.show_seller);
                            tv_more.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!searchMode)
                                        openCategory(id, title);
                                    else {
                                        Intent intent = new Intent(activity, Productha.class);
                                        intent.putExtra("catId", row.optString("catId"));
                                        intent.putExtra("chooseId", row.optString("catId"));
                                        intent.putExtra("onvan", title);
                                        intent.putExtra("shopId", id);
                                        intent.putExtra("zaman", "");
                                        intent.putExtra("img", "");
                                        intent.putExtra("fromShops", "true");
                                        activity.startActivity(intent);
                                    }
                                }
                            });
                        }

                        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                        // With reverse layout the first product sits at the far end of the row.
                        layoutManager.setReverseLayout(true);

                        RecyclerView recyclerView = rowView.findViewById(R.id.product_recycle);
                        recyclerView.setLayoutManager(layoutManager);

                        ProductAdapter adapter = new ProductAdapter(activity, data);
                        // The hosting activity must implement Refreshable, or this cast throws
                        // ClassCastException.
                        adapter.setListener((Refreshable) activity);
                        // The unwrapped adapter is kept so stopAllRows can call release on it.
                        rows.add(adapter);
                        // AlphaInAnimationAdapter wraps the adapter so items fade in over 300 ms.
                        final AnimationAdapter wrappedAdapter = new AlphaInAnimationAdapter(adapter);
                        wrappedAdapter.setDuration(300);
                        recyclerView.setAdapter(wrappedAdapter);

                        container.addView(rowView);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls release on each non-null adapter from the latest loadRows; does nothing before the
     * first load.
     */
    public void stopAllRows() {
        if (rows != null) {
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i) != null) {
                    rows.get(i).release();
                }
            }
        }
    }
}
