package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import quavedor.net.app.R;

/**
 * Binds the dialog's ViewPager to a SlideshowAdapter over the given image paths, adds back and
 * next arrows plus a rotating page transform, and shows the dialog full-screen.
 */
public class EmbeddedSlideshow {
    private Activity activity;
    private Dialog dialog;
    private String[] images;

    private SlideshowAdapter adapter;
    private ViewPager pager;

    public EmbeddedSlideshow(Context context, String[] images, Dialog dialog) {
        // The context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) context;

        this.dialog = dialog;

        // images are stored in reverse order
        this.images = new String[images.length];
        // Reverses the input and prefixes each path, e.g. {"a","b","c"} becomes
        // {"Opitures/c","Opitures/b","Opitures/a"}.
        int index = 0;
        for (int i = images.length - 1; i >= 0; i--)
            this.images[index++] = "Opitures/" + images[i];

        // setupViews shows the dialog, so constructing this object displays it; the dialog must
        // already have a content view holding the pager and arrow ids.
        setupViews();
    }

    private void setupViews() {
        pager = dialog.findViewById(R.id.vp_slideshow_navid);
        pager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // The centred page (position 0) is not rotated; a neighbour at position 1 or -1 is
                // turned -30 or 30 degrees about Y.
                page.setRotationY(position * -30);
            }
        });

        final ImageView back = dialog.findViewById(R.id.img_slide_left);
        back.bringToFront();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int current = pager.getCurrentItem() - 1;
                // The guard stops the back arrow at the first page.
                if (current >= 0) pager.setCurrentItem(current);
            }
        });

        final ImageView next = dialog.findViewById(R.id.img_slide_right);
        next.bringToFront();
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int current = pager.getCurrentItem() + 1;
                // There is no upper check here; ViewPager clamps an index past the last page to
                // the last page.
                pager.setCurrentItem(current);
            }
        });
        // Arrows are hidden only for exactly one image.
        if (images.length == 1) {
            back.setVisibility(View.GONE);
            next.setVisibility(View.GONE);
        }

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        adapter = new SlideshowAdapter(activity, images);
        pager.setAdapter(adapter);
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.MATCH_PARENT;

        dialog.show();
        // The attributes are applied after show(), so the match-parent size is set on the window
        // as shown.
        dialog.getWindow().setAttributes(layoutParams);
    }
}
