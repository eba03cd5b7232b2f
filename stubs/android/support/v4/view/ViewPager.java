/*
 * Stand-in for the Android support library's ViewPager (not served by any registry here): shows
 * the adapter's current page, moves one page on a horizontal swipe and reports to its
 * OnPageChangeListener.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Shows one page at a time and jumps to another page without animation, either through
 * setCurrentItem or after a horizontal swipe longer than a quarter of its width. Unlike the
 * support library's ViewPager, it keeps no neighbouring pages built and never calls
 * onPageScrollStateChanged.
 */
public class ViewPager extends FrameLayout {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private PagerAdapter adapter;
    private OnPageChangeListener listener;
    private Object page;
    private int current;
    private float downX;
    private boolean reported;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter newAdapter) {
        dropPage();
        adapter = newAdapter;
        current = 0;
        showPage();
        reported = false;
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int item) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (item == current) {
            return;
        }
        dropPage();
        current = item;
        showPage();
        if (listener != null) {
            listener.onPageScrolled(current, 0, 0);
            listener.onPageSelected(current);
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener pageChangeListener) {
        listener = pageChangeListener;
    }

    private void dropPage() {
        if (page != null) {
            adapter.destroyItem(this, current, page);
            page = null;
        }
    }

    private void showPage() {
        if (adapter != null && adapter.getCount() > 0) {
            page = adapter.instantiateItem(this, current);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The first layout after each new adapter settles the pager on its page and reports it once.
        if (!reported && listener != null && page != null) {
            reported = true;
            listener.onPageScrolled(current, 0, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - downX;
            if (Math.abs(dx) > getWidth() / 4f) {
                setCurrentItem(current + (dx < 0 ? 1 : -1));
            }
        }
        return true;
    }
}
