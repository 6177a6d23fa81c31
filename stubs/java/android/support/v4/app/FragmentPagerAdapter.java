/*
 * Stand-in for the support-library android.support.v4.app.FragmentPagerAdapter, built on the
 * platform's FragmentManager. The ViewPager stand-in adds its pages.
 */
package android.support.v4.app;

import android.app.FragmentManager;

/**
 * Pages of a ViewPager, one fragment each.
 */
public abstract class FragmentPagerAdapter {

    /**
     * The manager the ViewPager adds the pages with.
     */
    public final FragmentManager fragmentManager;

    public FragmentPagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    /**
     * A new fragment for the page at position.
     */
    public abstract Fragment getItem(int position);

    /**
     * The number of pages.
     */
    public abstract int getCount();
}
