package quavedor.net.app;

import app.drawer.AppHelper;
import app.drawer.ImageSliderAdapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.adapter.CategoryAdapter;
import app.ui.ItemInfo;

import app.ui.TextCallback;
import app.ui.TextFetchTask;
import app.ui.ToastUtil;

import androidx.core.content.ContextCompat;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import ir.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogCats extends AppCompatActivity {

    private RecyclerView blogList;
    private TextView loadingText;
    private Typeface typeface;
    private TextView loadMoreText;
    private Boolean loaded;
    private CategoryAdapter adapter;

    /**
     * Renders the category list from a raw response. A null parse result, or an empty list on
     * first load, falls through to the "no data" message. An empty list when an adapter already
     * exists keeps the shown items and only hides the load-more text.
     */
    private void showBlogs(String result) {
        List<ItemInfo> cs = AppHelper.parseCategories(result);

        if (cs != null) {

            int lastPosition = cs.size();

            if (adapter != null) {
                // Empty refreshes are ignored, so a later empty result never clears items already
                // on screen.
                if (cs.size() > 0) {
                    adapter.setItems(cs);
                }
                loadMoreText.setVisibility(View.GONE);
                return;
            } else {
                adapter = new CategoryAdapter(this, cs);
                blogList.setAdapter(adapter);

                if (cs.size() != 0) {
                    blogList.setVisibility(View.VISIBLE);
                    loadingText.setVisibility(View.GONE);
                    loadMoreText.setVisibility(View.GONE);
                    return;
                }
            }
        }

        // Reached only when parsing gave null or the first load had no categories.
        loadingText.setVisibility(View.VISIBLE);
        loadingText.setText(getString(R.string.no_data));
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.appbar);

        setSupportActionBar(toolbar);
        AppHelper h = new AppHelper(this);
        h.setTitle(getString(R.string.blog));
        AppHelper.initActionBar(this);
        h.setupBackButton();
        h.setupMenuButtons();
    }

    private void initViews() {
        blogList = findViewById(R.id.rc_BlogCats);
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        blogList.setLayoutManager(manager);
        typeface = AppHelper.getTypeface(this);
        loadingText = (TextView) findViewById(R.id.loading);
        loadingText.setTypeface(typeface);
        loadMoreText = (TextView) findViewById(R.id.loadmoretv);
        loadMoreText.setTypeface(typeface);
    }

    /**
     * One request feeds both the list and the gallery, which parse the same text. The reply
     * "errordade" marks a failed fetch.
     */
    private void loadBlogCats() {
        loadingText.setVisibility(View.VISIBLE);
        TextFetchTask task = new TextFetchTask(new TextCallback() {
            @Override
            public void onTextResult(String text) {
                if (text.equals("errordade")) {
                    ToastUtil.show(BlogCats.this, getString(R.string.problem));
                    // showBlogs hides the loading text itself, or shows it as the "no data" message.
                    loadingText.setVisibility(View.GONE);
                } else {
                    showBlogs(text);
                    showGallery(text);
                    loaded = false;
                }
            }
        }, false, this, "");
		
        // The device id goes out as the w parameter.
        task.execute(new String[]{getString(R.string.url) + "/getBlogCats.php?w=" + AppHelper.getDeviceId(this)});
    }

    /**
     * Builds the auto-scrolling slider from the optional "gallery" array. Every entry needs img,
     * link, id, h and link_type. One missing key throws JSONException, caught below, before the
     * slider is made visible, so no slider is shown.
     */
    private void showGallery(String text) {
        JSONArray images;
        AutoScrollViewPager pager;
        ImageSliderAdapter adapter;
        HashMap<String, String> item;

        try {
            JSONObject jObject = new JSONObject(text);
            images = jObject.optJSONArray("gallery");
            
            if (images != null && images.length() > 0) {
                String[] image_urls = new String[images.length()];
                final String[] link = new String[images.length()];
                String base_folder = "Opitures/";
                ArrayList<HashMap<String, String>> imagesList = new ArrayList<>();

                for (int i = 0; i < images.length() ; i++) {
                    JSONObject o = images.optJSONObject(i);
                    item = new HashMap<>();
                    item.put("img", o.getString("img"));
                    link[i] = o.getString("link");
                    image_urls[i] = base_folder + o.getString("img");
                    item.put("id", o.getString("id"));
                    item.put("h", o.getString("h"));
                    item.put("link_type", o.getString("link_type"));
                    item.put("link", o.getString("link"));
                    imagesList.add(item);
                }
				
                findViewById(R.id.slider_ln).setVisibility(View.VISIBLE);
                pager = (AutoScrollViewPager) findViewById(R.id.pager);
                adapter = new ImageSliderAdapter(this, image_urls, "pictures", link, imagesList);

                try {
                    // Pager height comes from the first entry's h in pixels, e.g. "240" gives 240.
                    // Zero or negative keeps the layout height, and a non-numeric value gives 300.
                    int ha = Integer.parseInt(imagesList.get(0).get("h"));
                    if (ha > 0) {
                        pager.getLayoutParams().height = ha;
                    }
                }catch (Exception e) {
                    pager.getLayoutParams().height = 300;
                }

                pager.setAdapter(adapter);
                // 5 * 1000 = 5000 ms between pages.
                pager.startAutoScroll(5 * 1000);
                pager.setInterval(5 * 1000);
                CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
                mIndicator.setViewPager(pager);
                // The indicator starts on the last page.
                mIndicator.setCurrentItem(adapter.getCount() - 1);
                mIndicator.setFillColor(Color.WHITE);
                mIndicator.setStrokeWidth(0f);
                // Black at alpha 0x40, about 25% opacity.
                mIndicator.setPageColor(Color.parseColor("#40000000"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The status bar colour is set before super.onCreate. Views must be bound before
		// loadBlogCats, whose callback touches them.
		AppHelper.setStatusBarColor(this, ContextCompat.getColor(this , R.color.gray));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_blogcats);
		initViews();
		setupToolbar();
		loadBlogCats();
	}
}
