/*
 * Builds product rows from the JSON "specialRows" array into the activity's ln_dynamic_specialrows
 * container. For each row it inflates special_row, stacks its banner images, and colours the row
 * from its "color" value or the primary colour. It then fills a horizontal RecyclerView with the
 * row's products behind a header item. A "see all" card appears when the list is long. parseRows
 * sets the adapter list and container before addSpecialRow uses them. The product adapters are
 * kept so releaseAdapters can release them later.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.drawer.AppHelper;

import quavedor.net.app.ProductAdapter;
import quavedor.net.app.Products;
import quavedor.net.app.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.AnimationAdapter;

public class SpecialRowsBuilder {
    private Activity activity;

    private ArrayList<ProductAdapter> adapters;

    private LinearLayout container;
    /**
     * Rows are built during construction, so the activity must already hold ln_dynamic_specialrows
     * for them to appear.
     */
    public SpecialRowsBuilder(Activity activity, String jsonString){
        this.activity = activity;
        parseRows(jsonString);
    }

    private void addBanners(View row,JSONArray banners){
        LinearLayout specialRowLayout= row.findViewById(R.id.ln_dynamic_rows);

        // Each banner becomes a full-width image in ln_dynamic_rows. Glide loads it from the url
        // string resource plus "Opitures/" plus the banner's img name, and a tap opens its link.
        for(int j = 0; j< banners.length(); j++){
            JSONObject banner = banners.optJSONObject(j);
            String img = banner.optString("img");
            String linkType = banner.optString("link_type");
            String link = banner.optString("link");

            ImageView imageView = createBannerView(img,linkType,link);

            Glide.with(activity).load(activity.getString(R.string.url) + "Opitures/" + img).into(imageView);

            specialRowLayout.addView(imageView);
        }
    }

    private void addSpecialRow(JSONObject rowObj,final JSONArray banners) {
        final String catImg = rowObj.optString("img");
        final String onvan = rowObj.optString("onvan");
        final String products = rowObj.optString("products");
        final String color = rowObj.optString("color");
        final String id = rowObj.optString("id");

        // A bare six-digit value such as "ff8800" becomes "#ff8800", while "#ff8800" has length 7
        // and is kept as is.
        String catColor = (color.length()== 6) ? "#" + color : color;

        View viewRow = activity.getLayoutInflater().inflate(R.layout.special_row, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 30);
        viewRow.setLayoutParams(params);

        addBanners(viewRow, banners);

        // set color for layout items
        LinearLayout specialRowLayout= viewRow.findViewById(R.id.ln_special_row);

        try {
            specialRowLayout.setBackgroundColor(Color.parseColor(catColor));
        } catch (Exception ex) {
            // parseColor throws on any value it cannot read, including "", so such rows get
            // colorPrimary.
            specialRowLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        }
        // the first item carries the row's title and image, marked by the "-255" image url

        List<ProductItem> productsArray = AppHelper.parseProducts(products);
        if (productsArray != null) {
            ProductItem item = new ProductItem();
            item.setId("-255");
            item.setName(onvan);
            item.setImage(catImg);
            // The header item goes at position 0 and shifts every product up by one.
            productsArray.add(0, item);

            // if more item shows see all btn and also give see all link
            if (productsArray.size() > 9) {
                // The header counts toward the size, so 9 products give 10 items and show the
                // card, while 8 products give 9 items and do not.
                CardView cardView = viewRow.findViewById(R.id.cv_showall_specialrows);
                cardView.setVisibility(View.VISIBLE);

                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, Products.class);
                        // An id of "12" sends "specialRows&id=12" as the "for" extra.
                        intent.putExtra("for", "specialRows&id=" + id);
                        intent.putExtra("title", onvan);
                        activity.startActivity(intent);
                    }
                });
            }

            LinearLayoutManager llManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
            // Reverse layout places position 0, the header item, at the opposite end from a
            // default horizontal list.
            llManager.setReverseLayout(true);
            RecyclerView recyclerView = viewRow.findViewById(R.id.rc_specialrow);
            recyclerView.setLayoutManager(llManager);
            ProductAdapter adapter = new ProductAdapter(activity, productsArray);
            adapter.special = true;
            // The activity must implement Refreshable, or this cast throws ClassCastException.
            adapter.setListener((Refreshable) activity);
            // The unwrapped adapter is kept, so releaseAdapters reaches it directly and not
            // through the animation wrapper.
            adapters.add(adapter);
            AnimationAdapter wrappedAdapter = new AlphaInAnimationAdapter(adapter);
            wrappedAdapter.setDuration(300);
            recyclerView.setAdapter(wrappedAdapter);
        }
        // Without a container, the row is built and its adapter kept, but the view is never shown.
        if (container != null)
            container.addView(viewRow);
    }

    private void parseRows(String jsonString){
        try {
            JSONObject obj = new JSONObject(jsonString);
            JSONArray rows = obj.optJSONArray("specialRows");

            if (rows != null) {
                // When the JSON has no "specialRows" array, adapters stays null and no row is
                // built.
                adapters = new ArrayList<>();
                container = activity.findViewById(R.id.ln_dynamic_specialrows);
                if (container != null)
                    container.setVisibility(View.VISIBLE);
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.optJSONObject(i);
                    // getJSONArray throws when a row has no "banners". That ends the loop in the
                    // catch below, and rows already added stay.
                    JSONArray bannerArray = row.getJSONArray("banners");
                    addSpecialRow(row,bannerArray);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private ImageView createBannerView(String img, final String linkType , final String link){
        ImageView imageView = new ImageView(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 5);
        imageView.setLayoutParams(params);
        // With wrap_content height, adjustViewBounds lets the image take the height that keeps its
        // aspect ratio across the full width.
        imageView.setAdjustViewBounds(true);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.openLink(activity, linkType, link);
            }
        });
        return imageView;
    }

    public void releaseAdapters(){
        // Does nothing before any rows were parsed, because adapters is still null then.
        if(adapters!=null)
            for (int i = 0; i<adapters.size();i++)
                if(adapters.get(i)!=null)
                    adapters.get(i).release();
    }
}
