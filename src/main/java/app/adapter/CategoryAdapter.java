/*
 * Shows the blog categories (ItemInfo) as tiles built from cat_row_2col. Each tile has its title
 * in the app's typeface and an image loaded by Glide from the service's "NewsPictures/" folder.
 * Tapping a tile starts Blog with the category's id as "id" and its title as "onvan". Holder is an
 * inner class, so its click listener reads the adapter's current context and list. setItems
 * replaces that list and redraws every tile.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.drawer.AppHelper;
import app.ui.ItemInfo;

import com.bumptech.glide.Glide;

import java.util.List;

import quavedor.net.app.Blog;
import quavedor.net.app.R;

/**
 * The blog categories as image tiles; a tile opens the category's posts in Blog ("id", "onvan").
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.Holder> {
    private final Context context;
    private List<ItemInfo> items;

    public CategoryAdapter(Context context, List<ItemInfo> items) {
        this.context = context;
        this.items = items;
    }

    /** Shows these categories instead of the ones shown. */
    public void setItems(List<ItemInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageView image;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.onvan);
            // The typeface is set once, when the row is created, rather than on every bind.
            title.setTypeface(AppHelper.getTypeface(context));
            image = view.findViewById(R.id.image);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is looked up when the tap happens, so a tap after setItems opens
                    // the category from the new list.
                    ItemInfo item = items.get(getAdapterPosition());
                    context.startActivity(new Intent(context, Blog.class)
                            .putExtra("id", item.getId()).putExtra("onvan", item.getTitle()));
                }
            });
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.cat_row_2col, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ItemInfo item = items.get(position);
        holder.title.setText(item.getTitle());
        // The address is the service's url string, then "NewsPictures/", then the item's url
        // field.
        Glide.with(context).load(context.getString(R.string.url) + "NewsPictures/" + item.getUrl()).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
