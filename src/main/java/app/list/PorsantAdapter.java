/*
 * Lists PorsantItem entries in WithdrawAdapter's row holder: title shows the amount, detail the
 * description, date the date. The constructor's context is not kept; each row reads the label from
 * its own view's context.
 */
package app.list;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import recycler.WithdrawAdapter.Holder;

import app.drawer.AppHelper;
import quavedor.net.app.R;

/** The user's commission history, one row each: amount, what it was for and date. */
public class PorsantAdapter extends RecyclerView.Adapter<Holder> {
    private final List<PorsantItem> items;

    public PorsantAdapter(Context context, List<PorsantItem> items) {
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(parent);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        PorsantItem item = items.get(position);
        // The amount string goes through AppHelper.formatPrice, and the toman label is appended to
        // the result.
        holder.title.setText(AppHelper.formatPrice(item.amount) + holder.itemView.getContext().getString(R.string.toman));
        holder.detail.setText(item.desc);
        holder.date.setText(item.date);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
