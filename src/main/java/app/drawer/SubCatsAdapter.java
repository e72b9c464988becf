/*
 * Shows sub-category labels and highlights one of them as selected. A tap stores the tapped
 * position, sets AppConfig.subCatClicked and reports the item's id to the SelectionListener. It
 * then rebinds every row, so only the row at selectedPosition is drawn filled with white text.
 * setSelectedPosition moves the highlight from outside without calling the listener.
 */
package app.drawer;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import quavedor.net.app.R;

import app.ui.AppConfig;
import app.ui.ItemData;
import app.ui.SelectionListener;

import java.util.List;

public class SubCatsAdapter extends RecyclerView.Adapter<SubCatsAdapter.SubCatViewHolder> {
    private List<ItemData> subCats;
    private LayoutInflater inflater;
    private Context context;
    /**
     * -1 means no row is highlighted, since no position equals it.
     */
    int selectedPosition = -1;
    SelectionListener listener;

    public SubCatsAdapter(Context context, List<ItemData> subCats, SelectionListener listener) {
        // With a null context nothing is set, so subCats stays null and the list shows no rows.
        if (context != null) {
            inflater = LayoutInflater.from(context);
            this.subCats = subCats;
            this.context = context;
            this.listener = listener;
        }
    }

    @Override
    public SubCatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.sub_cats_row, parent, false);
        return new SubCatViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SubCatViewHolder holder, int position) {
        ItemData category = subCats.get(position);
        // The label is the name, while the listener later receives the id.
        holder.titleText.setText(category.getName());
        // Both styles are set on every bind, so a reused holder never keeps another row's
        // highlight.
        if (selectedPosition == position) {
            holder.titleText.setBackgroundResource(R.drawable.round_subcats_fill);
            holder.titleText.setTextColor(Color.WHITE);
        } else {
            holder.titleText.setBackgroundResource(R.drawable.round_subcats);
            holder.titleText.setTextColor(context.getResources().getColor(R.color.productha_subcats_selected));
        }
    }

    public void setSelectedPosition(int pos) {
        // Rebinds every row so the old highlight is cleared.
        selectedPosition = pos;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (subCats == null) {
            return 0;
        }
        return subCats.size();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    class SubCatViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleText;

        public SubCatViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            titleText = itemView.findViewById(R.id.onvan);
        }

        @Override
        public void onClick(View view) {
            // Any exception here, for example from a position of -1 or a null listener, is printed
            // and the tap is dropped. AppConfig.subCatClicked may already have been set to true by
            // then.
            try {
                AppConfig.subCatClicked = true;
                selectedPosition = getAdapterPosition();

                ItemData category = subCats.get(selectedPosition);

                // The listener gets the item's id, not its position, and it runs before the rows
                // are rebound.
                listener.onSelected(category.getId());
                notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
