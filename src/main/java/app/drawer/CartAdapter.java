/*
 * Binds each InfoCard of the caller's list to a card inflated from cart_shop_row, and turns a tap
 * on the card's order button into one string for the StringCallback. The adapter keeps the
 * caller's list itself, so changes to it show only after the caller notifies the adapter. The
 * total goes through AppHelper.formatPrice, and the toman label is appended to it.
 */
package app.drawer;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import app.ui.InfoCard;
import app.ui.StringCallback;
import quavedor.net.app.R;

/**
 * The cart tab's cards, one per shop: logo, name, item count and total. The order button answers
 * "login" for a guest, else the shop's id.
 */
public class CartAdapter extends RecyclerView.Adapter<CartAdapter.Holder> {
    /**
     * Inflates the rows, supplies their strings and is passed to AppHelper.isGuest when the button
     * is tapped.
     */
    private final Activity activity;
    private final ArrayList<InfoCard> items;
    private final StringCallback callback;

    public CartAdapter(Activity activity, ArrayList<InfoCard> items, StringCallback callback) {
        this.activity = activity;
        this.items = items;
        this.callback = callback;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.cart_shop_row, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Final so that the click listener captures this position's card.
        final InfoCard card = items.get(position);
        holder.name.setText(card.getName());
        // cart_item_count is a format string, and the card's count fills it.
        holder.count.setText(activity.getString(R.string.cart_item_count, card.getCount()));
        holder.caption.setText(AppHelper.formatPrice(card.getTotal()) + activity.getString(R.string.toman));
        // An empty logo name makes no image request.
        if (card.getLogo().length() > 0)
            Glide.with(activity).load(activity.getString(R.string.url) + "Opitures/" + card.getLogo()).into(holder.logo);
        // Each bind sets a new listener, which replaces the one for the row's previous card.
        holder.order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guest check runs at tap time, not at bind time, so a sign-in after the card
                // was drawn changes the answer.
                callback.onResult(AppHelper.isGuest(activity) ? "login" : card.getShopId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the row's views, looked up once when the row is inflated and reused on every later
     * bind.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView logo;
        final TextView name, count, caption, order;

        Holder(View view) {
            super(view);
            logo = view.findViewById(R.id.img_cartshop_logo);
            name = view.findViewById(R.id.tv_cartshop_name);
            count = view.findViewById(R.id.tv_cartshop_count);
            caption = view.findViewById(R.id.tv_cartshop_caption);
            order = view.findViewById(R.id.bt_cartshop_order);
        }
    }
}
