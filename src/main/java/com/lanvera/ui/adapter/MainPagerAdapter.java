package com.lanvera.ui.adapter;

import android.app.FragmentManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanvera.beradio.AlbumListFragment;
import com.lanvera.beradio.AlbumListFragmentLegacy;
import com.lanvera.beradio.CategoryFragment;

/**
 * Pages of the home screen, in the order of R.array.tabs: newest albums, hot albums, categories.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment page;
        switch (position) {
            case 0:
                page = new AlbumListFragment();
                break;
            case 1:
                page = new AlbumListFragmentLegacy();
                break;
            default:
                page = new CategoryFragment();
                break;
        }
        return page;
    }

    @Override
    public int getCount() {
        return 3;
    }
}
