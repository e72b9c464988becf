/*
 * Full-screen image viewer with a pager and a strip of thumbnails below it. The constructor
 * reverses the image list and builds the dialog, which opens it at once. It then adds one
 * thumbnail per image, and tapping a thumbnail jumps the pager to the same index. show only
 * reopens the same dialog after it was closed.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import quavedor.net.app.R;

import com.bumptech.glide.Glide;

public class SlideshowDialog {

	private Context context;
	private Dialog dialog;
	private SlideshowAdapter adapter;
	private String[] urls;
	private ViewPager pager;
	private LinearLayout thumbnailContainer;
	public SlideshowDialog(Context context, String[] images) {
		this.context = context;
		urls = new String[images.length];
		int counter = 0;
		// Reverses the order: images a, b, c become urls c, b, a, so pager page 0 shows the last
		// image given.
		for (int i = images.length - 1; i >= 0; i--) {
			urls[counter] = images[i];
			counter++;
		}
		setupDialog();
		buildThumbnails();
	}
	private void buildThumbnails() {
        // The context must be an Activity, otherwise this cast throws ClassCastException.
        Activity activity = (Activity) context;
		if (urls.length > 0) {
            for (int i = 0; i < urls.length; i++) {
				View view = activity.getLayoutInflater().inflate(R.layout.slideshow_navid_bottom, null);
				final ImageView imageView = view.findViewById(R.id.img_slideshow_bottom);
                Glide.with(context).load(context.getString(R.string.url)+urls[i]).into(imageView);
				imageView.setTag(String.valueOf(i));
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pager.setCurrentItem(Integer.parseInt(imageView.getTag().toString()));
					}
				});
				thumbnailContainer.addView(view);
			}
			dialog.findViewById(R.id.sc_slideshow).bringToFront();
		} else {
			// With no images the thumbnail strip is hidden and the pager has no pages.
			thumbnailContainer.setVisibility(View.GONE);
		}
	}
	private void setupDialog() {
		dialog = new Dialog(context, android.R.style.Theme_Light);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.slide_show_navid);
		ImageView imgClose=dialog.findViewById(R.id.img_slideshow_close);
		imgClose.bringToFront();
		imgClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		thumbnailContainer = dialog.findViewById(R.id.ln_slideshow_images);
		pager = dialog.findViewById(R.id.vp_slideshow_navid);
		pager.setPageTransformer(false, new ViewPager.PageTransformer() {
			@Override
			public void transformPage(View view, float position) {
				// Each page turns about its vertical axis by -30 degrees per page of offset.
				// Halfway through a swipe, position 0.5 gives -15 degrees.
				view.setRotationY(position * -30);
			}
		});
		LayoutParams layoutParams = new LayoutParams();
		adapter = new SlideshowAdapter(context, urls);
		pager.setAdapter(adapter);
		layoutParams.copyFrom(dialog.getWindow().getAttributes());
		layoutParams.width  = LayoutParams.MATCH_PARENT;
		layoutParams.height = LayoutParams.MATCH_PARENT;
		dialog.show();
		// The window attributes are copied before showing and applied after, so the window fills
		// the screen. setupDialog must run before buildThumbnails, which needs pager and
		// thumbnailContainer.
		dialog.getWindow().setAttributes(layoutParams);
	}
	public void show() {
		dialog.show();
	}
}
