/*
 * Binds a list of OrderItem lines to order_item_row rows. Each row shows the name, the count, the
 * unit price and an image that Glide loads from the service's "Opitures/" folder. The price passes
 * through AppHelper.formatPrice and is followed by the currency string. Holder finds the four
 * views once per row, so binding only sets their content.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import app.drawer.AppHelper;
import quavedor.net.app.R;

/**
 * Lists the lines of an order (or of the purchases list): image, name, count and unit price.
 */
public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.Holder> {
    private final Context context;
    private List<OrderItem> items;

    public OrderAdapter(Context context, List<OrderItem> items) {
        this.context = context;
        this.items = items;
    }

    /** Shows another list in place of the current one. */
    public void setItems(List<OrderItem> items) {
        this.items = items;
        // The whole list is redrawn, because no per-row changes are worked out.
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.order_item_row, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        OrderItem item = items.get(position);
        holder.name.setText(item.getName());
        // A count of "3" is shown as "3 × ", which reads as the multiplier before the price.
        holder.count.setText(item.getCount() + " × ");
        // A price of "1250000" becomes "1,250,000" followed by the toman string. Text that is not
        // a number is shown unchanged.
        holder.price.setText(AppHelper.formatPrice(item.getPrice()) + context.getString(R.string.toman));
        // Glide is only called when an image name is present.
        if (item.getImage().length() > 0)
            Glide.with(context).load(context.getString(R.string.url) + "Opitures/" + item.getImage()).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name, count, price;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.img_orderitem);
            name = view.findViewById(R.id.tv_orderitem_name);
            count = view.findViewById(R.id.tv_orderitem_count);
            price = view.findViewById(R.id.tv_orderitem_price);
        }
    }
}
