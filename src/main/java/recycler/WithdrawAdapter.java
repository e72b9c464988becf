/*
 * Binds withdraw requests into rows of the shared Holder, which inflates item_account_row itself
 * from the parent. The list is kept and extended in place by addItems, which announces only the
 * new positions.
 */
package recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.drawer.AppHelper;
import quavedor.net.app.R;

/** The user's wallet withdraw requests, one row each: amount, date and state. */
public class WithdrawAdapter extends RecyclerView.Adapter<WithdrawAdapter.Holder> {
    private final List<WithdrawItem> items;

    /**
     * The context argument is not kept; binding reads the toman string through the row's own
     * context.
     */
    public WithdrawAdapter(Context context, List<WithdrawItem> items) {
        this.items = items;
    }

    public void addItems(List<WithdrawItem> more) {
        // With 3 requests and 2 more, rows 3 and 4 are announced as inserted.
        int start = items.size();
        items.addAll(more);
        notifyItemRangeInserted(start, more.size());
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(parent);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        WithdrawItem item = items.get(position);
        // The amount string goes through AppHelper.formatPrice before the toman suffix is added;
        // the state text goes to detail.
        holder.title.setText(AppHelper.formatPrice(item.amount) + holder.itemView.getContext().getString(R.string.toman));
        holder.detail.setText(item.status);
        holder.date.setText(item.date);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** A row of three texts (item_account_row), shared by the account lists. */
    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView title, detail, date;

        /**
         * The constructor inflates its own view, so an adapter can create a row from a parent
         * alone; MoarefhaAdapter also returns this Holder.
         */
        public Holder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_account_row, parent, false));
            title = itemView.findViewById(R.id.tv_row_title);
            detail = itemView.findViewById(R.id.tv_row_detail);
            date = itemView.findViewById(R.id.tv_row_date);
        }
    }
}
