/*
 * Shows the posts of one blog, named by the "id" and "onvan" extras, loading them in pages as the
 * user scrolls. loadPosts fetches getBlog.php for the current page. showPosts parses the reply
 * with AppHelper.parseBlogPosts and either creates the BlogAdapter or appends to it. The scroll
 * listener increments page and calls loadPosts near the end of the list, while loading blocks a
 * second request during one in flight and hasMore stops paging after a short page.
 */
package quavedor.net.app;

import app.drawer.AppHelper;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import recycler.BlogAdapter;
import recycler.BlogPost;

import app.ui.TextFetchTask;
import app.ui.TextCallback;

import java.util.List;

public class Blog extends AppCompatActivity {
	private LinearLayoutManager layoutManager;

	RecyclerView recyclerView;

	BlogAdapter adapter;

	private TextView loadingText, loadMoreText;

	int firstVisibleItem, visibleItemCount, totalItemCount;
	private int maxFirstVisibleItem = 0;
	private int visibleThreshold = 5;

	/**
	 * loading stays null until the first loadPosts call, and the scroll check treats null as not
	 * ready.
	 */
	Boolean loading, hasMore = true;

	int page = 0;
	String blogId, title;

	private void showPosts(String result) {
		List<BlogPost> posts = AppHelper.parseBlogPosts(result);

		if (posts != null) {
			// A page of 20 or more means more may follow; e.g. a page of 19 posts stops paging for
			// good.
			hasMore = posts.size() >= 20;
			if (adapter == null) {
				adapter = new BlogAdapter(this, posts);
				recyclerView.setAdapter(adapter);

				if (posts.size() != 0) {
					recyclerView.setVisibility(View.VISIBLE);
					loadingText.setVisibility(View.GONE);
					loadMoreText.setVisibility(View.GONE);
					return;
				}
			} else {
				if (posts.size() > 0) {
					adapter.addItems(posts);
				}
				loadMoreText.setVisibility(View.GONE);
				return;
			}
		}

		// Reached for a null parse result or an empty first page; a null later page also lands
		// here.
		loadingText.setVisibility(View.VISIBLE);
		loadingText.setText(getString(R.string.no_data));
	}

	private void initToolbar() {

		setSupportActionBar((Toolbar) findViewById(R.id.appbar));
		final AppHelper appHelper = new AppHelper(this);
		appHelper.setTitle(title);

		AppHelper.initActionBar(this);
		appHelper.setupMenuButtons();
		appHelper.setupBackButton();
	}

	private void initViews() {

		Typeface typeface = AppHelper.getTypeface(this);

		recyclerView = findViewById(R.id.blog);

		loadingText = findViewById(R.id.loading);
		loadingText.setTypeface(typeface);

		loadMoreText = findViewById(R.id.loadmoretv);
		loadMoreText.setTypeface(typeface);


		layoutManager = new LinearLayoutManager(this);

		recyclerView.setLayoutManager(layoutManager);

		Bundle extras = getIntent().getExtras();

		title = extras.getString("onvan");
		blogId = extras.getString("id");
	}

	private void loadPosts() {
		// Set before the request, so scrolling cannot start another load; the first page shows the
		// full loading text and later pages the load-more text.
		loading = true;
		(page > 0 ? loadMoreText : loadingText).setVisibility(View.VISIBLE);

		new TextFetchTask(new TextCallback() {
			@Override
			public void onTextResult(String result) {
				if (!result.equals("errordade")) {
					showPosts(result);
				} else if (page > 0) {
					// The page failed: the next scroll asks for it again.
					page--;
					loadMoreText.setVisibility(View.GONE);
				}
				// Cleared after both success and failure so a later scroll can request again.
				loading = false;
			}
		}, false, this, "").execute(getString(R.string.url) + "/getBlog.php?id=" + blogId + "&page=" + 0 + page);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_blog);

		initViews();
		initToolbar();

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				visibleItemCount = Blog.this.recyclerView.getChildCount();
				totalItemCount = layoutManager.getItemCount();
				firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

				if (hasMore) {
					if (totalItemCount > maxFirstVisibleItem) {
						maxFirstVisibleItem = totalItemCount;
					}

					// Loads once the rows left after the visible ones are within 5 of the first
					// visible position, e.g. 20 items, 8 on screen, first visible 7: 20-8=12 <=
					// 7+5, so the next page is requested.
					if (totalItemCount - visibleItemCount <= firstVisibleItem + visibleThreshold) {


						if (loading != null && !loading && hasMore) {
							page++;
							loadPosts();
						}
					}
				}
			}

		});

		// The first load starts after the scroll listener is attached, with page still 0.
		loadPosts();
	}
}
