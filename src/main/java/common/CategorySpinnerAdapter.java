/*
 * Shows category names in a spinner and gives each row the app's typeface before returning it,
 * both in the closed spinner and in its open list, which share one row layout.
 */
package common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.drawer.AppHelper;

/** Spinner of category names, shown (closed and open) in the given row layout and the app's typeface. */
public class CategorySpinnerAdapter extends ArrayAdapter<String> {

    public CategorySpinnerAdapter(Context context, int resource, String[] names) {
        super(context, resource, names);
        setDropDownViewResource(resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return withTypeface(super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return withTypeface(super.getDropDownView(position, convertView, parent));
    }

    /**
     * Casts the row to TextView, so the row layout's root must be a TextView, as ArrayAdapter
     * already requires when no text field id is given.
     */
    private View withTypeface(View view) {
        ((TextView) view).setTypeface(AppHelper.getTypeface(getContext()));
        return view;
    }
}
