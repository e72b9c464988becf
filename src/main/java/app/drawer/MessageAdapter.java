/*
 * Shows a list of MessageItem, one row each from comment_row, with title, date and text in
 * separate views. The caller can replace the whole list through updateItems, which redraws every
 * row. Fonts are set once, when a row is created, not on each bind, because they do not depend on
 * the message shown.
 */
package app.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.MessageItem;

import java.util.List;

import quavedor.net.app.R;

/** The user's messages, each with its title, date and text. */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.Holder> {
    private final Context context;
    /**
     * Not final because updateItems replaces it.
     */
    private List<MessageItem> items;

    public MessageAdapter(Context context, List<MessageItem> items) {
        this.context = context;
        this.items = items;
    }

    /** Shows these messages instead of the ones shown. */
    public void updateItems(List<MessageItem> items) {
        this.items = items;
        // Redraws every row, because the new list may differ from the old one in size and at any
        // position.
        notifyDataSetChanged();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView date;
        final TextView text;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.name);
            date = view.findViewById(R.id.dates);
            text = view.findViewById(R.id.text);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The bold title and regular text typefaces set here stay on the holder for every message
        // later bound into it.
        Holder holder = new Holder(LayoutInflater.from(context).inflate(R.layout.comment_row, parent, false));
        holder.title.setTypeface(AppHelper.getBoldTypeface(context));
        holder.text.setTypeface(AppHelper.getTypeface(context));
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        MessageItem item = items.get(position);
        holder.title.setText(item.title);
        holder.date.setText(item.date);
        holder.text.setText(item.text);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
