package app.drawer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.OnIndexChangedListener;
import quavedor.net.app.R;

/**
 * The drawer's rows: a header row (the member's name, or the login title for a guest) and one row
 * per title with its icon. The icons have no entry for the header, so row i shows icons[i - 1]. A
 * tap reports the row's position, which is the title's index.
 */
public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.Row> {
    /** Whether the coloured icon set is shown: icons then keep their colours, else they are tinted grey. */
    public Boolean coloredIcons = false;
    private final String[] titles;
    private final int[] icons;
    private final Activity activity;
    private final OnIndexChangedListener listener;

    public DrawerAdapter(String[] titles, int[] icons, Activity activity, OnIndexChangedListener listener) {
        this.titles = titles;
        this.icons = icons;
        this.activity = activity;
        this.listener = listener;
    }

    static class Row extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        Row(View view) {
            super(view);
            icon = view.findViewById(R.id.img);
            title = view.findViewById(R.id.onvan);
        }
    }

    @Override
    public Row onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Row(LayoutInflater.from(activity).inflate(R.layout.user_row, parent, false));
    }

    @Override
    public void onBindViewHolder(Row row, int position) {
        row.title.setTypeface(position == 0 ? AppHelper.getBoldTypeface(activity) : AppHelper.getTypeface(activity));
        if (position == 0) {
            SharedPreferences settings = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
            row.title.setText(AppHelper.isGuest(activity) ? titles[0]
                    : settings.getString("name", "") + " " + settings.getString("famil", ""));
            row.icon.setImageResource(R.drawable.logo);
            row.icon.clearColorFilter();
        } else {
            row.title.setText(titles[position]);
            row.icon.setImageResource(icons[position - 1]);
            if (coloredIcons)
                row.icon.clearColorFilter();
            else
                row.icon.setColorFilter(ContextCompat.getColor(activity, R.color.tint_color));
        }
        row.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onIndexChanged(row.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }
}
