/*
 * Builds and shows a filter dialog from a JSON string that arrives through setOptionsJson and is
 * parsed on the first show. The right column lists group titles: a built-in price group with id
 * "0" first, then every option whose parent is 0. Tapping a title fills the left column either
 * with the price inputs or with one checkbox per option whose parent matches that group's id.
 * Choices live in the FilterItem list and in minPrice and maxPrice, so they persist while groups
 * are switched and across later shows. Submitting joins the selected ids, dismisses the dialog and
 * calls onReset or onApply, after which the caller reads the getters.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.drawer.AppHelper;

import quavedor.net.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterDialog {
    private Activity activity;
    private View rootView;
    private Dialog dialog;
    private String optionsJson;
    private FilterListener listener;
    private LinearLayout leftColumn;
    private LinearLayout rightColumn;
    private EditText maxPriceInput;
    private EditText minPriceInput;
    private String minPrice="";
    private String maxPrice="";
    private List<FilterItem> filterItems;
    private String selectedIds="";
    private Typeface typeface;
    private SwitchCompat availableSwitch;
    /**
     * The price inputs appear only when the JSON has a pricesFiilter array. An empty array still
     * counts, while a missing key or unparsable JSON leaves the left column empty.
     */
    private void addPriceFilter() {
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        JSONArray priceArray;
        String[] 	pricesFilter = null;
        try {
            priceArray=new JSONObject(optionsJson).optJSONArray("pricesFiilter");
            if (priceArray != null) 				{
                pricesFilter=new String[priceArray.length()];
                for (int i = 0; i < priceArray.length(); i++) { 					pricesFilter[i]=priceArray.optJSONObject(i).optString("price"); } 			 			}
        } catch (JSONException e) { 			e.printStackTrace(); 		}
        if (pricesFilter != null){
            View priceView = layoutInflater.inflate(R.layout.filter_price_new, null);
            minPriceInput = priceView.findViewById(R.id.et_minprice);
            maxPriceInput = priceView.findViewById(R.id.et_maxprice);
            // Each visit to the price group inflates new inputs and repoints these fields. The
            // watchers copy the text into minPrice/maxPrice, which outlive the views, and the new
            // inputs start from them.
            minPriceInput.addTextChangedListener(new ThousandsTextWatcher(minPriceInput) {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    super.onTextChanged(s, start, before, count);
                    minPrice = minPriceInput.getText().toString();
                }
            });
            maxPriceInput.addTextChangedListener(new ThousandsTextWatcher(maxPriceInput) {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    super.onTextChanged(s, start, before, count);
                    maxPrice = maxPriceInput.getText().toString();
                }
            });
            // Setting the stored text after the watchers are attached runs them once, so minPrice
            // and maxPrice are rewritten from the new inputs.
            minPriceInput.setText(minPrice);
            maxPriceInput.setText(maxPrice);
            leftColumn.addView(priceView);
        }
    }

    /**
     * parentId must be "0" or parse as an int, otherwise parseInt throws NumberFormatException.
     * Items are matched by their numeric parent, so a group id of "07" still finds children with
     * parent 7.
     */
    private void populateChildren(String parentId) {
        leftColumn.removeAllViews();
        // parent "0" is the price section
        if (parentId.equals("0"))
            addPriceFilter();
        else {
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (int i = 0; i < filterItems.size(); i++) {
                if(filterItems.get(i).getParent()==Integer.parseInt(parentId)) {
                    View filterView = layoutInflater.inflate(R.layout.filter_rows_chbx, null);
                    FilterItem filterItem = filterItems.get(i);
                    CheckBox chx = filterView.findViewById(R.id.ch_filter_rows);
                    chx.setTypeface(typeface);
                    chx.setText(filterItem.getName());
                    // The stored state is restored before the listener is attached, so setChecked
                    // here does not write back into the item.
                    if (filterItem.isSelected()) {
                        chx.setChecked(true);
                    }
                    // The listener writes by list index, so filterItems must keep its order for as
                    // long as these views exist.
                    final int index = i;
                    chx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            filterItems.get(index).setSelected(isChecked);
                        }
                    });
                    leftColumn.addView(filterView);
                }
            }
        }
    }
    /**
     * Adds one clickable group title to the right column. A click first resets every title in the
     * column to the default colours. That step assumes each row is a LinearLayout whose first
     * child is the title TextView. It then shows the group's content and highlights this title.
     */
    private void addParentRow(final FilterItem parentItem) {
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View parentView = layoutInflater.inflate(R.layout.filter_parrent_rows, null);
        final TextView parentTitle = parentView.findViewById(R.id.filter_parrent_title);
        parentTitle.setText(parentItem.getName());
        parentTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetColors();
                populateChildren(parentItem.getId());
                parentTitle.setTextColor(Color.BLACK);
                parentTitle.setBackgroundColor(Color.WHITE);
            }

            private void resetColors() {
                for (int i = 0; i < rightColumn.getChildCount(); i++) {
                    LinearLayout child = (LinearLayout) rightColumn.getChildAt(i);
                    TextView title = (TextView) child.getChildAt(0);
                    title.setBackgroundColor(activity.getResources().getColor(R.color.filter_parrent_color));
                    title.setTextColor(Color.WHITE);
                }
            }
        });
        rightColumn.addView(parentView);
        // Every added group resets the left column to the price section, so once buildDialog
        // finishes the dialog opens on the price inputs.
        populateChildren("0");
    }

    /**
     * The price group exists only as a row. It is never added to filterItems, so its id "0" never
     * appears in selectedIds.
     */
    private void addPriceParent() {
        FilterItem parentPrice = new FilterItem();
        parentPrice.setId("0");
        parentPrice.setName(activity.getString(R.string.price));
        parentPrice.setParent(0);
        parentPrice.setSelected(false);
        addParentRow(parentPrice);
    }
    /**
     * Both price strings are also cleared directly, which covers the case where no price inputs
     * were ever created. applyFilters then sees nothing selected and empty prices, so it dismisses
     * and calls onReset.
     */
    private void clearFilters() { 		if (minPriceInput != null) minPriceInput.setText(""); 		if (maxPriceInput != null) maxPriceInput.setText(""); 		minPrice=""; 		maxPrice=""; 		for (int i = 0; i < filterItems.size(); i++) { 			filterItems.get(i).setSelected(false); 		}
        applyFilters(); 	}
    /**
     * Inflates the dialog layout and wires its close, submit and remove-filters controls. The
     * Dialog itself is created later in buildDialog, and the close and submit handlers rely on it.
     */
    private void initViews(){ 		filterItems=new ArrayList<FilterItem>(); 		typeface= AppHelper.getTypeface(activity); 		rootView= activity.getLayoutInflater().inflate(R.layout.dialog_filter, null); 		availableSwitch= rootView.findViewById(R.id.switch_mojud); 		rightColumn=rootView.findViewById(R.id.ln_filter_right); 		leftColumn= rootView.findViewById(R.id.ln_filter_left);
        rootView.findViewById(R.id.img_filter_close).setOnClickListener(new View.OnClickListener() { 			@Override 			public void onClick(View v) { 				dialog.dismiss(); 			} 		});
        Button submitButton = rootView.findViewById(R.id.bt_filter_submit); 		submitButton.setOnClickListener(new View.OnClickListener() { 			@Override 			public void onClick(View v) { 				applyFilters(); 			} 		});
        rootView.findViewById(R.id.tv_filter_removefilters).setOnClickListener(new View.OnClickListener() { 			@Override 			public void onClick(View v) { 				clearFilters(); 			} 		}); 	}
    /**
     * selectedIds gets each selected id followed by a dash, so items "12" and "15" give "12-15-".
     * Only the selected items and the two price strings decide between onReset and onApply; the
     * available switch plays no part. listener must be set before this runs.
     */
    private void applyFilters(){ 		Boolean areItemsSelected=false; 		selectedIds=""; 		if(filterItems!=null && filterItems.size()>0) 			for (int i = 0; i <filterItems.size() ; i++) { 				if(filterItems.get(i).isSelected()) { 					selectedIds+=filterItems.get(i).getId()+"-"; 					areItemsSelected=true; 				} 			}
        dialog.dismiss(); 		if(!areItemsSelected && minPrice.equals("") && maxPrice.equals("")) 			listener.onReset(); 		else 			listener.onApply(); 	}
    /**
     * Parses the options array. An option missing parrent reads as 0 and becomes a group title.
     * Group titles go into filterItems too but get no checkbox, so they stay unselected. The
     * Dialog is created only after parsing succeeds; a JSONException leaves it null.
     */
    private void buildDialog(){
        addPriceParent();
        try {
            JSONArray options=new JSONObject(optionsJson).optJSONArray("options");
            if(options!=null && options.length()>0) {
                for (int i = 0; i < options.length(); i++) {
                    JSONObject option = options.optJSONObject(i);
                    String id=option.optString("id");
                    String name=option.optString("name");
                    int parent=option.optInt("parrent");
                    FilterItem filterItem = new FilterItem();
                    filterItem.setId(id);
                    filterItem.setName(name);
                    filterItem.setParent(parent);
                    filterItem.setSelected(false);
                    // An option with parent 0 is a group title. Any other option becomes a
                    // checkbox under the group whose id equals its parent.
                    if(parent==0) {
                        addParentRow(filterItem);
                    }
                    filterItems.add(filterItem);
                } 			 			 		}
            dialog = new Dialog(activity, R.style.MaterialDialogSheet); 			dialog.setContentView(rootView); 		}catch (JSONException  err){
            err.printStackTrace();
        } 	}

    public FilterDialog(Activity activity){ 		this.activity=activity; 		initViews(); 	}


    /**
     * Removes commas from the stored text, so "1,250,000" gives "1250000". Text without commas is
     * returned unchanged.
     */
    public String getMinPrice() { 		return minPrice.contains(",")?minPrice.replaceAll(",",""):minPrice; 	}

    public String getMaxPrice() { 		return maxPrice.contains(",")?maxPrice.replaceAll(",",""):maxPrice; 	}

    public String getSelectedIds(){ return selectedIds;}
    /**
     * Reads the switch at call time, independent of submit and of clearFilters.
     */
    public String getAvailableFlag(){
        if(availableSwitch.isChecked())
            return "1";
        else
            return "0";
    }
    /**
     * Only the first non-null value is kept. After setOptionsJson("A"), a later
     * setOptionsJson("B") is ignored, so the options cannot change once set.
     */
    public void setOptionsJson(String options){
        if(optionsJson==null) {optionsJson = options;
        }
    }
    public void setListener(FilterListener listener){
        this.listener=listener;
    }
    /**
     * The dialog is built once and later calls reuse it, keeping selections and typed prices.
     * Window size and gravity are reapplied on every show. Without options, or with options that
     * don't parse, there is no dialog and nothing is shown.
     */
    public void show() {
        if(dialog==null && optionsJson!=null)
            buildDialog();
        if(dialog==null)
            return;
        dialog.setCancelable(true);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        dialog.show();

    }
}
