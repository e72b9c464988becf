/*
 * Shows a list of strings in a dialog with an optional icon, a title and a search box, and reports
 * the tapped string to a TextCallback before closing. The constructor displays the dialog at once.
 * Typing in the search box swaps the list's adapter for one over the matching items. The searching
 * flag and filteredItems let the click handler map a row position back to the right string.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.drawer.AppHelper;

import quavedor.net.app.R;

import java.util.ArrayList;

public class ListPickerDialog {
    private Activity activity;
    private TextCallback listener;
    /**
     * True while the search box holds text; during that time, row positions index filteredItems
     * rather than items.
     */
    private Boolean searching = false;
    private String title;
    private String[] items;
    private ArrayList<String> filteredItems;
    private Drawable icon;
    private Typeface typeface;

    public ListPickerDialog(TextCallback listener, Context activity, String[] items, Drawable icon, String title, String txt) {
        this.listener = listener;
        this.items = items;
        this.icon = icon;
        // The context is cast to Activity, so another Context type throws ClassCastException.
        this.activity = (Activity) activity;
        this.title = title;
        typeface = AppHelper.getTypeface(this.activity);
        show();
    }

    private void show() {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_list_ln);

        TextView textView = dialog.findViewById(R.id.ostan_shahrestan);
        textView.setTypeface(typeface);
        textView.setText(title);
        ImageView img = dialog.findViewById(R.id.dialoglist_icon);
        // A null icon hides the image view rather than leaving it empty.
        if (icon==null) {
            img.setVisibility(View.GONE);
        } else
            img.setImageDrawable(icon);

        final ListView listViewDialog = dialog.findViewById(R.id.lv);
        final OstanAdapter adapter = new OstanAdapter(activity, items);
        listViewDialog.setAdapter(adapter);

        final EditText editText = dialog.findViewById(R.id.et_search);
        // With no items there is nothing to search, so the search box is hidden.
        if (items.length==0)
            editText.setVisibility(View.GONE);
        editText.setTypeface(typeface);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                OstanAdapter searchAdapter;
                String query = editText.getText().toString();
                // Clearing the query restores the original adapter over all items instead of
                // building a new one.
                if (query.length() == 0) {
                    searching = false;
                    searchAdapter = adapter;
                } else {
                    searching = true;
                    filteredItems = new ArrayList<String>();
                    for (int i = 0; i < items.length; i++) {
                        // contains is a case-sensitive substring test, and the matches keep the
                        // original order. For items {"red", "green"}, the query "re" keeps both,
                        // while "ed" keeps only "red".
                        if (items[i].contains(query))
                            filteredItems.add(items[i]);
                    }
                    String[] matches = new String[filteredItems.size()];
                    for (int i = 0; i < filteredItems.size(); i++)
                        matches[i] = filteredItems.get(i);
                    searchAdapter = new OstanAdapter(activity, matches);
                }
                // setAdapter replaces the whole list, so each keystroke filters from items, not
                // from the previous results.
                listViewDialog.setAdapter(searchAdapter);
            }
        });

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        listViewDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View v, int position, long id) {
                // The position refers to the adapter currently shown, so while searching it is
                // looked up in filteredItems; with "ed" typed, position 0 yields "red".
                if (searching)
                    listener.onTextResult(filteredItems.get(position));
                else
                    listener.onTextResult(items[position]);
                dialog.dismiss();
            }
        });
    }
}
