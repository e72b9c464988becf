package app.drawer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.List;

import quavedor.net.app.Blog_Details;
import quavedor.net.app.R;

/**
 * Pages of an image slider: one image a page, from the service's folder named in its url. Tapping
 * a page follows its link: link_type "link" opens the web address, "blog" the blog post whose id
 * is the link.
 */
public class ImageSliderAdapter extends PagerAdapter {
    private final Context context;
    private final String[] imageUrls;
    private final String[] links;
    private final List<HashMap<String, String>> items;

    /** kind names what the slider shows ("pictures"); each item holds the entry's link_type. */
    public ImageSliderAdapter(Context context, String[] imageUrls, String kind, String[] links,
                              List<HashMap<String, String>> items) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.links = links;
        this.items = items;
    }

    @Override
    public int getCount() {
        return imageUrls.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(context).load(context.getString(R.string.url) + imageUrls[position]).into(image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(position);
            }
        });
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private void open(int position) {
        String type = items.get(position).get("link_type");
        if ("link".equals(type) && links[position].startsWith("http")) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(links[position])));
        } else if ("blog".equals(type)) {
            // No title or image: the post's page takes them from the service.
            context.startActivity(new Intent(context, Blog_Details.class).putExtra("id", links[position]));
        }
    }
}
