/*
 * Lists strings in the ostan_shahrestan_row layout with the app typeface. The row whose text
 * equals the public `selected` field gets a visible image. The constructor casts the context to
 * Activity to fetch the typeface, so it must be given an Activity.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.drawer.AppHelper;

import quavedor.net.app.R;

import java.util.ArrayList;

public class OstanAdapter extends ArrayAdapter<String> {

    Context context;
    String[] values;
    ArrayList<String> items;
    public String selected;
    Typeface typeface;

    public OstanAdapter(Context context, String[] values) {
        super(context, R.layout.ostan_shahrestan_ln, R.id.title, values);
        this.context = context;
        this.values = values;
        this.typeface = AppHelper.getTypeface((Activity) context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A fresh row is inflated on every call and convertView is ignored, so nothing from a
        // recycled row carries over.
        View rowView = inflater.inflate(R.layout.ostan_shahrestan_row,
                parent, false);

        TextView textView = rowView.findViewById(R.id.onvan);
        textView.setTypeface(typeface);
        textView.setText(values == null ? items.get(position) : values[position]);

        if (selected != null) {
            ImageView imageView = rowView.findViewById(R.id.img_row_ostanshahrestan);
            // When selected is "-1", every row hides its image. When selected is null, the image
            // keeps the visibility the layout gives it.
            if (selected.equals("-1") || !(selected.equals(values[position])))
                imageView.setVisibility(View.INVISIBLE);
            else if (selected.equals(values[position])) imageView.setVisibility(View.VISIBLE);
        }
        return rowView;
    }
}
