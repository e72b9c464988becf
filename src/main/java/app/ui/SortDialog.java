/*
 * Builds a dialog listing six sort options as radio buttons. Tapping one checks it and rewrites
 * the public url: any "&sort" or "&page" tail is cut off, then the chosen sort key and "&page=0"
 * are appended. The label and new url go to the OnSortChangedListener, and the dialog is
 * dismissed. Callers must set url and the listener before a tap, and call show() to display the
 * dialog. selectSort swaps in an adapter whose checked row starts at a given index, whereas the
 * setupList adapter starts at row 0.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import quavedor.net.app.R;

public class SortDialog {
    private Activity activity;
    private Dialog dialog;
    private ListView sortList;
    /**
     * Must be non-null before a tap; each tap rewrites it in place from its current value.
     */
    public String url;
    /**
     * Label order matches the case numbers used in applySort.
     */
    String[] sortLabels;
    private OnSortChangedListener listener;
    private ArrayAdapter<String> adapter;

    public SortDialog(Activity activity) {
        this.activity = activity;
        setupDialog();
    }

    private void setupDialog() {
        dialog = new Dialog(activity, R.style.DialogStyler);
        dialog.setContentView(R.layout.positon);

        ProgressBar prog = dialog.findViewById(R.id.progress);

        TextView tv = dialog.findViewById(R.id.tvpos);
        tv.setVisibility(View.GONE);
        // The layout also holds a progress bar and a text view; both are hidden so that only the
        // list shows.
        prog.setVisibility(View.GONE);

        sortList = dialog.findViewById(R.id.poslist);
        sortList.setVisibility(View.VISIBLE);

        setupList();

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = LayoutParams.MATCH_PARENT;
        // The dialog spans the screen width and takes only the list's height.
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
    }

    private void setupList() {
        sortLabels = new String[]{
                activity.getString(R.string.sort_alphabet),
                activity.getString(R.string.sort_top_visit),
                activity.getString(R.string.sort_top_sold),
                activity.getString(R.string.sort_newest),
                activity.getString(R.string.sort_price_asc),
                activity.getString(R.string.sort_price_desc)
        };
        if (adapter == null) {

            adapter = new ArrayAdapter<String>(activity, R.layout.item_radiobutton, R.id.ch_checkboxadapter, sortLabels) {
                // The checked row lives inside the adapter and starts at 0, so the first label is
                // checked initially.
                int selected = 0;

                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = convertView;
                    AppCompatRadioButton radioButton;

                    // A recycled row is reused as is, and a row is inflated only when none is
                    // passed in.
                    if (v == null) {
                        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        v = inflater.inflate(R.layout.item_radiobutton, null);
                    }

                    radioButton = v.findViewById(R.id.ch_checkboxadapter);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Unchecked and checked states get distinct tints; this runs on every
                        // bind.
                        radioButton.setSupportButtonTintList(new ColorStateList(
                                new int[][]{
                                        new int[]{-android.R.attr.state_checked},
                                        new int[]{android.R.attr.state_checked}
                                },
                                new int[]{
                                        Color.parseColor("#676767"),
                                        Color.parseColor("#4EAA62")
                                }
                        ));
                        radioButton.invalidate();
                    }
                    String title = sortLabels[position];
                    // notifyDataSetChanged rebinds every row, so only the row matching selected
                    // stays checked, which gives radio-group behaviour across recycled views.
                    radioButton.setChecked(position == selected);
                    // The tag carries the row index to the click listener, which is replaced on
                    // each bind.
                    radioButton.setTag(position);
                    radioButton.setText(title);

                    radioButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            selected = (int) v.getTag();
                            notifyDataSetChanged();

                            applySort();
                        }
                    });

                    return v;
                }

                private void applySort() {
                    // Example: "x?c=3&sort=alpha&page=4" is cut at "&sort" to "x?c=3", which has
                    // no "page"; with selected 4 it then becomes "x?c=3&sort=price_asc&page=0".
                    if (url.contains("sort")) url = url.substring(0, url.indexOf("&sort"));
                    // Cutting at "&sort" first also drops a "&page" that follows it; this line
                    // handles a url that has only a page part.
                    if (url.contains("page")) url = url.substring(0, url.indexOf("&page"));
                    String title = "";
                    // The index picks both the label and the sort key; for an index with no case,
                    // title stays "" and only "&page=0" is added.
                    switch (selected) {
                        case 0:
                            title = sortLabels[selected];
                            url += "&sort=alpha";
                            break;
                        case 1:
                            title = sortLabels[selected];
                            url += "&sort=numvisit";
                            break;
                        case 2:
                            title = sortLabels[selected];
                            url += "&sort=numforush";
                            break;
                        case 3:
                            title = sortLabels[selected];
                            url += "&sort=id_desc";
                            break;
                        case 4:
                            title = sortLabels[selected];
                            url += "&sort=price_asc";
                            break;
                        case 5:
                            title = sortLabels[selected];
                            url += "&sort=price_desc";
                            break;
                        case 6:
                            title = sortLabels[selected];
                            url += "&sort=takhfif";
                            break;
                    }
                    // Paging restarts at 0 so the new order is shown from its first page.
                    url += "&page=0";

                    // The listener must be set by now; it is notified before the dialog closes.
                    listener.onSortChanged(title, url);
                    dialog.dismiss();
                }
            };
        }
        sortList.setAdapter(adapter);
    }

    public void setListener(OnSortChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the adapter with one whose checked row starts at the given index, dropping the
     * selection state of the setupList adapter; rows bind and apply sorts the same way as there.
     */
    public void selectSort(int selected) {
        // A one-element array lets the anonymous adapter and its click listeners update the
        // checked row.
        final int[] selectedRow = {selected};
        adapter = new ArrayAdapter<String>(activity, R.layout.item_radiobutton, R.id.ch_checkboxadapter, sortLabels) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                AppCompatRadioButton radioButton;

                if (v == null) {
                    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = inflater.inflate(R.layout.item_radiobutton, null);
                }

                radioButton = v.findViewById(R.id.ch_checkboxadapter);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    radioButton.setSupportButtonTintList(new ColorStateList(
                            new int[][]{
                                    new int[]{-android.R.attr.state_checked},
                                    new int[]{android.R.attr.state_checked}
                            },
                            new int[]{
                                    Color.parseColor("#676767"),
                                    Color.parseColor("#4EAA62")
                            }
                    ));
                    radioButton.invalidate();
                }
                String title = sortLabels[position];
                radioButton.setChecked(position == selectedRow[0]);
                radioButton.setTag(position);
                radioButton.setText(title);

                radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        selectedRow[0] = (int) v.getTag();
                        notifyDataSetChanged();

                        applySort();
                    }
                });

                return v;
            }

            private void applySort() {
                // This is the same url rewrite as the setupList adapter, driven by selectedRow[0].
                if (url.contains("sort")) url = url.substring(0, url.indexOf("&sort"));
                if (url.contains("page")) url = url.substring(0, url.indexOf("&page"));
                String title = "";
                switch (selectedRow[0]) {
                    case 0:
                        title = sortLabels[selectedRow[0]];
                        url += "&sort=alpha";
                        break;
                    case 1:
                        title = sortLabels[selectedRow[0]];
                        url += "&sort=numvisit";
                        break;
                    case 2:
                        title = sortLabels[selectedRow[0]];
                        url += "&sort=numforush";
                        break;
                    case 3:
                        title = sortLabels[selectedRow[0]];
                        url += "&sort=id_desc";
                        break;
                    case 4:
                        title = sortLabels[selectedRow[0]];
                        url += "&sort=price_asc";
                        break;
                    case 5:
                        title = sortLabels[selectedRow[0]];
                        url += "&sort=price_desc";
                        break;
                    case 6:
                        title = sortLabels[selectedRow[0]];
                        url += "&sort=takhfif";
                        break;
                }
                url += "&page=0";

                listener.onSortChanged(title, url);
                dialog.dismiss();
            }
        };
        // Setting a new adapter rebinds the list from scratch with the new checked row.
        sortList.setAdapter(adapter);
    }

    /**
     * Neither the constructor nor selectSort shows the dialog; callers call this.
     */
    public void show() {
        dialog.show();
    }
}
