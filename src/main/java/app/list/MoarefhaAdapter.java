/*
 * Fills rows with MoarefhaItem entries through WithdrawAdapter's row holder, whose title, detail
 * and date views take the name, mobile and join date. The context argument is accepted but not
 * kept.
 */
package app.list;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import recycler.WithdrawAdapter.Holder;

/** The users this user referred, one row each: name, mobile and join date. */
public class MoarefhaAdapter extends RecyclerView.Adapter<Holder> {
    private final List<MoarefhaItem> items;

    public MoarefhaAdapter(Context context, List<MoarefhaItem> items) {
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder gets the parent directly, so this adapter names no layout of its own.
        return new Holder(parent);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        MoarefhaItem item = items.get(position);
        holder.title.setText(item.name);
        holder.detail.setText(item.mobile);
        holder.date.setText(item.date);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
