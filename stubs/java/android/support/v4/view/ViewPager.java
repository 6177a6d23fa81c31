/*
 * Stand-in for the support-library android.support.v4.view.ViewPager, built on FrameLayout and
 * the platform's FragmentManager: the pages are the adapter's fragments, added into this view
 * (container id = this view's id), the current one shown and the others hidden. No swiping; the
 * page changes through setCurrentItem.
 */
package android.support.v4.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Shows one page of a FragmentPagerAdapter at a time.
 */
public class ViewPager extends FrameLayout {

    /**
     * Page change callbacks.
     */
    public interface OnPageChangeListener {
        /**
         * The page at position was selected.
         */
        void onPageSelected(int position);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        /**
         * The scroll state changed.
         */
        void onPageScrollStateChanged(int state);
    }

    private FragmentPagerAdapter adapter;
    private OnPageChangeListener listener;
    private int currentItem = 0;
    private int offscreenPageLimit = 1;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the pages and adds the current one and its neighbours within the offscreen limit.
     */
    public void setAdapter(FragmentPagerAdapter adapter) {
        this.adapter = adapter;
        populate();
    }

    /**
     * Pages up to limit away from the current one are created as well (default 1).
     */
    public void setOffscreenPageLimit(int limit) {
        offscreenPageLimit = limit;
        populate();
    }

    /**
     * Shows the page at item and tells the listener; nothing happens when it is already current.
     */
    public void setCurrentItem(int item) {
        if (item != currentItem) {
            currentItem = item;
            populate();
            if (listener != null) {
                listener.onPageSelected(item);
            }
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Adds the missing pages within the offscreen limit, shows the current page and hides the
     * others, all in one transaction executed at once. Pages are tagged by position, so pages the
     * fragment manager restored are reused.
     */
    private void populate() {
        FragmentManager fm = adapter.fragmentManager;
        FragmentTransaction transaction = fm.beginTransaction();
        for (int position = 0; position < adapter.getCount(); position++) {
            String tag = "android:switcher:" + getId() + ":" + position;
            Fragment page = fm.findFragmentByTag(tag);
            if (page == null && Math.abs(position - currentItem) <= offscreenPageLimit) {
                page = adapter.getItem(position);
                transaction.add(getId(), page, tag);
            }
            if (page != null) {
                if (position == currentItem) {
                    transaction.show(page);
                } else {
                    transaction.hide(page);
                }
            }
        }
        transaction.commitNowAllowingStateLoss();
    }
}
