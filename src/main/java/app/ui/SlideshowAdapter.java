/*
 * Pager adapter that shows one zoomable image per entry of urls. Each image is loaded with Glide
 * from the app's base url string followed by that entry.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import quavedor.net.app.R;

import com.bumptech.glide.Glide;
import com.ortiz.touchview.TouchImageView;

public class SlideshowAdapter extends PagerAdapter {

    private Context context;
    private String[] urls;
    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {

        View itemView = LayoutInflater.from(container.getContext())
                .inflate(R.layout.slide_show_navid_items, container, false);
        // This field holds only the most recently created page's image view.
        imageView = itemView.findViewById(R.id.img);
        Glide.with(context).load(context.getString(R.string.url)+urls[position]).into(imageView);
        container.addView(itemView);
        return itemView;
    }

    private TouchImageView imageView;

    public SlideshowAdapter(Context context, String[] urls) {
        this.context = context;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        return urls.length;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the page layout's root to be a LinearLayout; any other root type
        // throws ClassCastException.
        container.removeView((LinearLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so a page matches only by
        // identity.
        return view == object;
    }

}
