package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Stand-in for Trinea's AutoScrollViewPager (android-auto-scroll-view-pager), which no registry
 * serves: a ViewPager that turns to the next page every interval, from the last back to the first.
 */
public class AutoScrollViewPager extends ViewPager {
    private long interval = 1500;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1)
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount());
            postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts turning the pages, the first turn after delayTimeInMills. */
    public void startAutoScroll(int delayTimeInMills) {
        stopAutoScroll();
        postDelayed(next, delayTimeInMills);
    }

    public void stopAutoScroll() {
        removeCallbacks(next);
    }

    /** Time between two turns, in milliseconds. */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoScroll();
        super.onDetachedFromWindow();
    }
}
