/*
 * Shows a list of category rows and opens a follow-up screen when a row is tapped.
 * onCreateViewHolder picks one of three row layouts from useGridLayout and useNewStyle, and each
 * holder installs its own click handler. onBindViewHolder fills in the title and loads the row
 * image through Glide from the base URL resource. On a click, the target activity is chosen from
 * the row's id, sub-category count and shop count, together with useGridLayout, pendingLoad, the
 * AppHelper settings and the snapCategory resource. Both public layout flags are read when holders
 * are created and again at click time, so callers should set them before the list is shown.
 */
package app.drawer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.ItemData;
import app.ui.SelectionListener;

import quavedor.net.app.Cats;
import quavedor.net.app.Cats_digi;
import quavedor.net.app.PeykReq;
import quavedor.net.app.Productha;
import quavedor.net.app.Products;
import quavedor.net.app.R;
import quavedor.net.app.Shops;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.List;

/**
 * Category list adapter. The first constructor sets pendingLoad and builds topRoundedOptions; the
 * second leaves pendingLoad false and builds roundedOptions. That one flag then drives both click
 * routing and image styling.
 */
public class CategoryAdapter
        extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    /**
     * The list is stored by reference, so changes the caller makes to it appear on the next bind.
     * It stays null when a constructor receives a null context.
     */
    private List<ItemData> items;
    private Context context;
    Boolean pendingLoad = false;
    private LayoutInflater inflater;

    /**
     * Read by onCreateViewHolder to choose the two-column layout, and again in onClick, where it
     * is checked before pendingLoad. Changing it after rows exist changes click routing but does
     * not change layouts that were already inflated.
     */
    public Boolean useGridLayout = false;
    /**
     * Only consulted when useGridLayout is false, where it selects item_cat_newstyle instead of
     * cat_row2.
     */
    public boolean useNewStyle = false;
    /**
     * Each constructor builds only one of these two options objects, and onBindViewHolder picks
     * between them using the same pendingLoad flag that the constructor set, so the chosen one is
     * always the one that was built.
     */
    private RequestOptions topRoundedOptions;
    private RequestOptions roundedOptions;
    /**
     * Loaded in each constructor so it is ready before any holder exists, because every holder
     * applies it once, in its own constructor.
     */
    private Typeface titleTypeface;

    /**
     * Holds one row's views and acts as that row's click listener.
     */
    class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView;
        ImageView imageView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            // The holder itself is the listener, so the item is looked up when the row is clicked
            // rather than captured when the row is created.
            itemView.setOnClickListener(this);

            titleView = itemView.findViewById(R.id.onvan);
            titleView.setTypeface(titleTypeface);
            imageView = itemView.findViewById(R.id.image);
        }

        @Override
        public void onClick(View v) {

            // Because the lookup uses the adapter position at click time, a recycled holder opens
            // the item it is currently showing.
            ItemData current = items.get(getAdapterPosition());
            Intent i;

            // An id of "0" marks a special row that always opens PeykReq, whatever the layout
            // flags.
            if (current.getId().equals("0")) {
                context.startActivity(new Intent(context, PeykReq.class));
            } else {

                // Worked example for the grid branch: with shops-first off, an item whose subCount
                // is "3", with snapCategory false and the digi style on, opens Products.
                if (useGridLayout) {
                    // The multi-shop, shops-first configuration takes precedence over the
                    // sub-category count check.
                    if (AppHelper.isMultiShop(context) && AppHelper.opensShopsFirst(context)) {
                        i = new Intent(context, Shops.class);
                    } else if (current.getSubCount().equals("0")) {
                        i = new Intent(context, Products.class);
                    } else {
                        if (context.getResources().getBoolean(R.bool.snapCategory))
                            i = new Intent(context, Productha.class);
                        else {
                            if (AppHelper.isDigiCategoryStyle(context)) {
                                i = new Intent(context, Products.class);
                            } else
                                i = new Intent(context, Cats.class);
                        }
                    }
                    // Every grid branch passes the id as "catId".
                    i.putExtra("catId", current.getId());

                }

                else {

                    // This branch is taken only for an adapter built with the two-argument
                    // constructor while the grid layout is off.
                    if (pendingLoad) {

                        if (AppHelper.isMultiShop(context) && AppHelper.opensShopsFirst(context)) {
                            // A count of exactly 1 goes to Shops; any other count goes to Cats.
                            // Both are flagged "fromShops".
                            if (current.getShopCount() == 1) {
                                i = new Intent(context, Shops.class);
                                i.putExtra("fromShops", "true");
                            } else {
                                i = new Intent(context, Cats.class);
                                i.putExtra("fromShops", "true");

                            }
                        } else {
                            if (current.getSubCount().equals("0")) {
                                i = new Intent(context, Productha.class);
                            } else {
                                if (AppHelper.isDigiCategoryStyle(context))
                                    i = new Intent(context, Cats_digi.class);
                                else if (context.getResources().getBoolean(R.bool.snapCategory)) {
                                    i = new Intent(context, Productha.class);
                                } else

                                    i = new Intent(context, Cats.class);
                            }
                        }

                        // Both inner branches send the row's own id as "catId" and add no
                        // "chooseId".
                        i.putExtra("catId", current.getId());

                    } else {

                        // Cats_digi and the snap-category Productha receive the parent id as "catId", while Productha
                        // receives the id. The id always also travels as "chooseId".
                        if (AppHelper.isDigiCategoryStyle(context)) {
                            i = new Intent(context, Cats_digi.class);
                            i.putExtra("catId", current.getParentId());
                        } else if (context.getResources().getBoolean(R.bool.snapCategory)) {
                            i = new Intent(context, Productha.class);
                            i.putExtra("catId", current.getParentId());
                        } else {
                            i = new Intent(context, Productha.class);
                            i.putExtra("catId", current.getId());
                        }
                        i.putExtra("chooseId", current.getId());


                    }
                }

                // Every branch above must assign i before this line. "onvan" carries the name,
                // the same value bound as the row text.
                i.putExtra("onvan", current.getName());

                context.startActivity(i);
            }
        }
    }

    /**
     * A null context returns before any field is set. items then stays null, so getItemCount
     * reports 0 and no holder is ever created.
     */
    public CategoryAdapter(Context context, List<ItemData> data) {

        if (context == null) return;

        pendingLoad = true;
        inflater = LayoutInflater.from(context);
        items = data;
        this.context = context;

        titleTypeface = AppHelper.getBoldTypeface(this.context);

        // getDimension returns the radius already converted to pixels.
        float corner = this.context.getResources().getDimension(R.dimen.cats_corner_radtio);
        topRoundedOptions = new RequestOptions();
        // The four arguments are top-left, top-right, bottom-right and bottom-left, so only the
        // two top corners are rounded.
        topRoundedOptions.transform(new CenterCrop(), new GranularRoundedCorners(corner, corner, 0, 0));
    }

    /**
     * Behaves like the first constructor except that it leaves pendingLoad false and builds
     * roundedOptions instead.
     */
    public CategoryAdapter(Context context, List<ItemData> data, SelectionListener listener) {

        if (context == null) return;

        inflater = LayoutInflater.from(context);
        items = data;
        this.context = context;

        titleTypeface = AppHelper.getBoldTypeface(this.context);

        float corner = this.context.getResources().getDimension(R.dimen.cats_corner_radtio);
        roundedOptions = new RequestOptions();
        // These values round the top-left and bottom-right corners and leave the other two square.
        roundedOptions.transform(new CenterCrop(), new GranularRoundedCorners(corner, 0, corner, 0));
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {

        ItemData current = items.get(position);

        // The row text shows the name.
        holder.titleView.setText(current.getName());

        // An image name shorter than 3 characters, such as "" or "0", counts as no image and shows the
        // bundled logo.
        if (current.getImage().length() < 3) {

            holder.imageView.setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.logo)
            );

        } else {

            // This is a substring match anywhere in the name, not an extension check. Such images
            // load without either rounded options.
            if (current.getImage().contains("gif")) {

                Glide
                        .with(context)
                        .asGif()
                        .load(context.getString(R.string.url)
                                + "Opitures/"
                                + current.getImage())
                        .into(holder.imageView);

            } else {

                RequestBuilder requestBuilder;

                if (pendingLoad) {
                    requestBuilder = Glide
                            .with(context)
                            .load(context.getString(R.string.url)
                                    + "Opitures/"
                                    + current.getImage())
                            .apply(topRoundedOptions);
                } else {
                    requestBuilder = Glide
                            .with(context)
                            .load(context.getString(R.string.url)
                                    + "Opitures/"
                                    + current.getImage())
                            .apply(roundedOptions);
                }

                requestBuilder.into(holder.imageView);
            }
        }
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The grid flag is checked first, so useNewStyle only has an effect when the grid layout
        // is off.
        View view = useGridLayout ?
                inflater.inflate(R.layout.cat_row_2col, parent, false)
                : (useNewStyle ?
                inflater.inflate(R.layout.item_cat_newstyle, parent, false)
                : inflater.inflate(R.layout.cat_row2, parent, false));

        return new CategoryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Returns 0 while items is null, which can happen after a null context, so the list simply
        // stays empty.
        return items == null ? 0 : items.size();
    }
}
