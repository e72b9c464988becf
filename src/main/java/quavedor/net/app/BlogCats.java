/*
 * Shows the blog's categories in a two-column staggered grid, with an auto-scrolling image slider
 * above them, both built from one server reply. onCreate binds the views before it sets up the
 * toolbar and starts the fetch, because the fetch callback writes to the list and the loading
 * text. The callback hands the same reply text to showBlogs and to showGallery. showBlogs turns it
 * into category items through AppHelper, and showGallery reads its "gallery" array.
 */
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
    /**
     * Created on the first reply that parses to a non-null list, even an empty one. Later replies
     * reuse it through setItems, so a null value means no reply has been shown yet.
     */
    private CategoryAdapter adapter;

    /**
     * Three outcomes. If an adapter already exists, it gets the new items only when the list is
     * non-empty, and the loading text is left as it is. On a first reply, the adapter is created
     * and the list is revealed if it has items. Otherwise, for a null parse or a first reply with
     * no items, execution falls to the end and the no-data string is shown. For example, a first
     * reply with zero categories still attaches an empty adapter, then shows no data.
     */
    private void showBlogs(String result) {
        List<ItemInfo> categories = AppHelper.parseCategories(result);

        if (categories != null) {


            if (adapter != null) {
                // An empty refresh keeps the items already shown instead of clearing the grid.
                if (categories.size() > 0) {
                    adapter.setItems(categories);
                }
                loadMoreText.setVisibility(View.GONE);
                return;
            } else {
                adapter = new CategoryAdapter(this, categories);
                blogList.setAdapter(adapter);

                if (categories.size() != 0) {
                    blogList.setVisibility(View.VISIBLE);
                    loadingText.setVisibility(View.GONE);
                    loadMoreText.setVisibility(View.GONE);
                    return;
                }
            }
        }

        loadingText.setVisibility(View.VISIBLE);
        loadingText.setText(getString(R.string.no_data));
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.appbar);

        setSupportActionBar(toolbar);
        AppHelper appHelper = new AppHelper(this);
        appHelper.setTitle(getString(R.string.blog));
        AppHelper.initActionBar(this);
        appHelper.setupBackButton();
        appHelper.setupMenuButtons();
    }

    private void initViews() {
        blogList = findViewById(R.id.rc_BlogCats);
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        blogList.setLayoutManager(manager);
        typeface = AppHelper.getTypeface(this);
        loadingText = findViewById(R.id.loading);
        loadingText.setTypeface(typeface);
        loadMoreText = findViewById(R.id.loadmoretv);
        loadMoreText.setTypeface(typeface);
    }

    private void loadBlogCats() {
        // The loading text is shown before the request; the callback then hides it or reuses it.
        loadingText.setVisibility(View.VISIBLE);
        TextFetchTask task = new TextFetchTask(new TextCallback() {
            @Override
            public void onTextResult(String text) {
                // A reply equal to the "errordade" marker is treated as a failed fetch: a toast is
                // shown, and neither the list nor the slider is built.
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
		
        // The device id goes into the w query parameter of the categories endpoint.
        task.execute(new String[]{getString(R.string.url) + "/getBlogCats.php?w=" + AppHelper.getDeviceId(this)});
    }

    /**
     * Builds the slider only when the reply is a JSON object with a non-empty "gallery" array;
     * otherwise the slider container keeps the visibility the layout gives it.
     */
    private void showGallery(String text) {
        JSONArray images;
        AutoScrollViewPager pager;
        ImageSliderAdapter sliderAdapter;
        HashMap<String, String> item;

        try {
            JSONObject reply = new JSONObject(text);
            images = reply.optJSONArray("gallery");
            
            if (images != null && images.length() > 0) {
                String[] image_urls = new String[images.length()];
                final String[] link = new String[images.length()];
                String base_folder = "Opitures/";
                ArrayList<HashMap<String, String>> imagesList = new ArrayList<>();

                // Each entry fills three parallel collections: image_urls with its picture path
                // under Opitures/, link with its link, and imagesList with its raw fields.
                // getString throws on any missing key, which jumps to the outer catch before the
                // slider is made visible, so one incomplete entry hides the whole slider.
                for (int i = 0; i < images.length() ; i++) {
                    JSONObject entry = images.optJSONObject(i);
                    item = new HashMap<>();
                    item.put("img", entry.getString("img"));
                    link[i] = entry.getString("link");
                    image_urls[i] = base_folder + entry.getString("img");
                    item.put("id", entry.getString("id"));
                    item.put("h", entry.getString("h"));
                    item.put("link_type", entry.getString("link_type"));
                    item.put("link", entry.getString("link"));
                    imagesList.add(item);
                }
				
                findViewById(R.id.slider_ln).setVisibility(View.VISIBLE);
                pager = findViewById(R.id.pager);
                sliderAdapter = new ImageSliderAdapter(this, image_urls, "pictures", link, imagesList);

                try {
                    // The first entry's h alone sets the pager height for every slide. A positive
                    // number is used as is, zero or a negative value keeps the layout height, and
                    // a non-number falls back to 300.
                    int height = Integer.parseInt(imagesList.get(0).get("h"));
                    if (height > 0) {
                        pager.getLayoutParams().height = height;
                    }
                }catch (Exception e) {
                    pager.getLayoutParams().height = 300;
                }

                pager.setAdapter(sliderAdapter);
                pager.startAutoScroll(5 * 1000);
                pager.setInterval(5 * 1000);
                CirclePageIndicator indicator = findViewById(R.id.indicator);
                indicator.setViewPager(pager);
                // Starts the indicator on the adapter's last page, for example page 2 when the
                // count is 3.
                indicator.setCurrentItem(sliderAdapter.getCount() - 1);
                indicator.setFillColor(Color.WHITE);
                indicator.setStrokeWidth(0f);
                indicator.setPageColor(Color.parseColor("#40000000"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The status bar colour is set before super.onCreate.
		AppHelper.setStatusBarColor(this, ContextCompat.getColor(this , R.color.gray));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_blogcats);
		initViews();
		setupToolbar();
		loadBlogCats();
	}
}
