/*
 * Builds a row of bottom tabs inside the activity's ln_bottom_menu layout and tracks which tab is
 * highlighted. setItems must come first: it stores the titles and icon resource ids and inflates
 * one item per title, keeping index-aligned lists of badge, label and icon views. A tap reads the
 * index stored in the item's tag and goes to selectTab, which recolours every label and icon and
 * then notifies the listener. onTabChanged recolours the same way without notifying. Hidden tabs
 * are still inflated, only with zero width, so a tab's position always matches its title index.
 */
package app.ui;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import quavedor.net.app.R;

import java.util.ArrayList;

public class BottomNavigation {
    private Activity activity;
    private LinearLayout container;
    private TabListener listener;
    private ArrayList<String> titles;
    private ArrayList<Integer> iconResIds;
    private ArrayList<TextView> badgeViews;
    private ArrayList<TextView> labelViews;
    private ArrayList<ImageView> iconViews;
    private int selectedColor;
    private int unselectedColor;
    /**
     * Tab 3 is hidden when AppConfig.hideFourthTab is set, and tab 0 when AppConfig.showFirstTab
     * is not. Each call appends views to the container without removing earlier ones.
     */
    private void buildTabs(){
        int visibleItemsCount = titles.size();
        if(AppConfig.hideFourthTab)
            visibleItemsCount=visibleItemsCount-1;
        if(!AppConfig.showFirstTab)
            visibleItemsCount=visibleItemsCount-1;
        container = activity.findViewById(R.id.ln_bottom_menu);
        container.setWeightSum(visibleItemsCount);
        badgeViews = new ArrayList<TextView>();
        labelViews= new ArrayList<TextView>();
        iconViews= new ArrayList<ImageView>();

        int count=0;
        for (int i = 0; i <titles.size() ; i++) {
            View view = activity.getLayoutInflater().inflate(R.layout.bottom_navigation_items, null);
            int itemWeight = 1;
            if(i==3 && AppConfig.hideFourthTab)
                itemWeight=0;
            if(i==0 && !AppConfig.showFirstTab)
                itemWeight=0;
            if(itemWeight==1)
                count++;
            LinearLayout lnItem = view.findViewById(R.id.ln_bottom_item);
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, itemWeight);
            lnItem.setLayoutParams(params);
            // The index travels as a string tag and is parsed back to an int on click.
            lnItem.setTag(String.valueOf(i));
            lnItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(Integer.parseInt(lnItem.getTag().toString()));
                }
            });
            TextView title = view.findViewById(R.id.tv_navigation_item);
            title.setText(titles.get(i));
            ImageView img = view.findViewById(R.id.img_navigation_item);
            img.setImageDrawable(ContextCompat.getDrawable(activity,iconResIds.get(i)));
            // When iconColors is set, each icon keeps its own colour and only the label follows
            // selection.
            if (iconColors != null) {
                img.setColorFilter(iconColors[i]);
            }

            if (i == titles.size() - 1) {// last item starts selected
                if (iconColors == null) { img.setColorFilter(selectedColor); }
                title.setTextColor(selectedColor);
            } else {
                if (iconColors == null) { img.setColorFilter(unselectedColor); }
                title.setTextColor(unselectedColor);
            }
            TextView txtNum = view.findViewById(R.id.tv_navigation_num);
            badgeViews.add(txtNum);
            labelViews.add(title);
            iconViews.add(img);
            container.addView(view);
        }
        // The final weight sum comes from count, which counts only the tabs built with weight 1.
        // With 5 titles, hideFourthTab on and showFirstTab off, tabs 0 and 3 get weight 0 and
        // count is 3. With 3 titles and hideFourthTab on, no tab 3 exists, so count stays 3 even
        // though visibleItemsCount was 2.
        container.setWeightSum(count);
    }
    /**
     * position must be a valid index into labelViews, otherwise get throws.
     */
    private void highlightTab(int position){
        for (int i = 0; i <labelViews.size() ; i++) {
            labelViews.get(i).setTextColor(unselectedColor);
            if (iconColors == null) { iconViews.get(i).setColorFilter(unselectedColor); }
        }
        labelViews.get(position).setTextColor(selectedColor);
        if (iconColors == null) { iconViews.get(position).setColorFilter(selectedColor); }
    }
    private int[] iconColors;

    public BottomNavigation(Activity activity){
        this.activity=activity;
        selectedColor = ContextCompat.getColor(activity,R.color.tab_selected_color);
        unselectedColor = ContextCompat.getColor(activity,R.color.tab_unselected_color);
    }
    public void setItems(ArrayList titles, ArrayList drawables){
        this.titles =titles;
        this.iconResIds =drawables;
        buildTabs();
    }
    public void setListener(TabListener listener){
        this.listener =listener;
    }
    public void setBackgroundColor(int color){ container.setBackgroundColor(color);}
    public void setBadgeText(int position,String text){
        TextView num = badgeViews.get(position);
        num.setText(text);
        num.bringToFront();
        num.setVisibility(View.VISIBLE);
    }
    /**
     * setListener must have been called before this, because the listener is used without a null
     * check.
     */
    public void selectTab(int position){
        highlightTab(position);
        listener.onTabSelected(position);
    }
    public void onTabChanged(int index, Boolean firstTime){
        highlightTab(index);
    }
}
