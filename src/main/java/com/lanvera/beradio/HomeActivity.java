/*
 * Main screen: a ViewPager of fragments kept in step with action-bar tabs, plus a navigation
 * drawer. Selecting a tab moves the pager and reports the tab to analytics; swiping to a page
 * selects its tab and closes the drawer. Crash reporting is started in onCreate before the layout
 * is set. setupDrawer runs in onCreate and again on every resume, and the toggle it builds is used
 * by onOptionsItemSelected, onPostCreate and onConfigurationChanged. Leaving takes two back
 * presses within two seconds, and the second one ends the whole process.
 */
package com.lanvera.beradio;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import app.navigation.drawer.adapter.NavDrawerListAdapter;
import app.navigation.drawer.model.NavDrawerItem;
import com.lanvera.ui.adapter.MainPagerAdapter;
import com.lanvera.state.AppState;
import com.lanvera.util.AppUtils;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

public class HomeActivity extends BaseActivity implements ActionBar.OnNavigationListener, ActionBar.TabListener {
    /**
     * Static, so the time of the last back press is not tied to one instance; together with
     * exitPressed it times the double press.
     */
    private static long lastBackPressTime;
    /**
     * Text of the last selected tab, sent as the analytics event on each tab change and again on
     * every resume.
     */
    private String currentTab;
    private ViewPager pager = null;
    private MainPagerAdapter tabAdapter;
    private String tabTitles[];
    private boolean exitPressed = false;
    DrawerLayout drawerLayout;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;
    private CharSequence title;
    private String[] navTitles;
    private TypedArray navIcons;
    private ArrayList drawerItems;
    private NavDrawerListAdapter drawerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new CrashlyticsCore.Builder().disabled(false).build(), new Crashlytics());
        setContentView(R.layout.activity_home);
        initNotifier(R.string.title_activity_home, savedInstanceState);
        exitPressed = false;
        pager = (ViewPager) findViewById(R.id.pager);
        tabAdapter = new MainPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(tabAdapter);
        // Keeps two pages on each side of the current one alive, so switching between nearby tabs
        // does not rebuild their fragments.
        pager.setOffscreenPageLimit(2);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        tabTitles = getResources().getStringArray(R.array.tabs);
        // One tab per entry of R.array.tabs, in order. Tab positions must match pager page
        // indexes, since both listeners pass positions across unchanged.
        for (String tabTitle : tabTitles) {
            actionBar.addTab(actionBar.newTab().setText(tabTitle).setTabListener(this));
        }
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                actionBar.setSelectedNavigationItem(position);
                drawerLayout.closeDrawers();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        setupDrawer(savedInstanceState);
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        Log.d("tab_change: ", "release " + String.valueOf(tab.getPosition()));
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        Log.d("tab_change: ", String.valueOf(tab.getPosition()));
        currentTab = tab.getText().toString();
        AppUtils.trackEvent(this, currentTab);
        pager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        Log.d("tab_change: ", "tab un selected " + String.valueOf(tab.getPosition()));
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // List navigation is not used, so no event is consumed here.
        return false;
    }

    /**
     * Called from onCreate and again on every resume. Each call rebuilds the items, adapter,
     * listener and toggle, so the recent and favourites counts reflect the current
     * AppState.currentUser.
     */
    public void setupDrawer(Bundle savedInstanceState) {
        try {
            navTitles = getResources().getStringArray(R.array.nav_drawer_items);
            navIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);
            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawerList = (ListView) findViewById(R.id.list_slidermenu);
            drawerItems = new ArrayList();
            int favoriteCount = 0;
            int recentCount = 0;
            if (AppState.currentUser != null) {
                favoriteCount = AppState.currentUser.getFavoriteCount();
                recentCount = AppState.currentUser.getRecentCount();
            }
            // Entry 0 of both arrays is skipped, so each needs at least six entries. A shorter
            // array throws, and the drawer is left partly built. The recent count goes on the first
            // item and the favourites count on the second.
            drawerItems.add(new NavDrawerItem(navTitles[1], navIcons.getResourceId(1, -1), true, String.valueOf(recentCount)));
            drawerItems.add(new NavDrawerItem(navTitles[2], navIcons.getResourceId(2, -1), true, String.valueOf(favoriteCount)));
            drawerItems.add(new NavDrawerItem(navTitles[3], navIcons.getResourceId(3, -1)));
            drawerItems.add(new NavDrawerItem(navTitles[4], navIcons.getResourceId(4, -1)));
            drawerItems.add(new NavDrawerItem(navTitles[5], navIcons.getResourceId(5, -1)));
            // The icon ids have all been read by this point; recycling here is allowed because
            // each setupDrawer call obtains the TypedArray again.
            navIcons.recycle();
            drawerList.setItemsCanFocus(true);
            drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long index) {
                    // Positions follow the order the items were added: 0, the item with the recent
                    // count, opens AlbumActivity; 1 opens favourites; 2 opens downloads; 3 opens
                    // the store listing; 4 shows the version dialog.
                    switch (position) {
                        case 0:
                            Intent i = new Intent(HomeActivity.this, AlbumActivity.class);
                            startActivity(i);
                            break;
                        case 1:
                            Intent favoriteIntent = new Intent(HomeActivity.this, FavoriteActivity.class);
                            startActivity(favoriteIntent);
                            break;
                        case 2:
                            Intent downloadIntent = new Intent(HomeActivity.this, DownloadActivity.class);
                            startActivity(downloadIntent);
                            break;
                        case 3:
                            // Tries the store app's market scheme first; if no activity handles
                            // it, the web listing for the same package id is opened instead.
                            Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                            Intent storeIntent = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                startActivity(storeIntent);
                            } catch (ActivityNotFoundException ex) {
                                storeIntent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()));
                                startActivity(storeIntent);
                            }
                            break;
                        case 4:
                            AppUtils.showVersionDialog(HomeActivity.this);
                            break;
                    }
                    drawerLayout.closeDrawers();

                }
            });
            drawerAdapter = new NavDrawerListAdapter(getApplicationContext(), drawerItems);
            drawerList.setAdapter(drawerAdapter);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Both callbacks reset the title to the app name and invalidate the options menu, so
            // onPrepareOptionsMenu runs again.
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_slider, R.string.app_name, R.string.app_name) {
                @Override
                public void onDrawerClosed(View view) {
                    actionBar.setTitle(R.string.app_name);
                    invalidateOptionsMenu();
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    actionBar.setTitle(R.string.app_name);
                    invalidateOptionsMenu();
                }
            };
            drawerLayout.setDrawerListener(drawerToggle);
            // The new toggle shows the drawer's state, as onPostCreate syncs the first one.
            drawerToggle.syncState();
        } catch (Exception ex) {
            Log.i("error: " + HomeActivity.class.getName(), ex.toString());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean used = false;
        // The toggle consumes taps on the home icon to open or close the drawer; any other item
        // closes the drawer before the base class handles it.
        if (drawerToggle.onOptionsItemSelected(item)) {
            used = true;
        } else {
            drawerLayout.closeDrawers();
            used = super.onOptionsItemSelected(item);
        }
        return used;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        drawerLayout.isDrawerOpen(drawerList);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void setTitle(CharSequence title) {
        // The title is kept in a field as well as shown in the action bar.
        this.title = title;
        actionBar.setTitle(this.title);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // drawerToggle stays null if setupDrawer threw before creating it; the catch keeps that
        // from crashing onPostCreate.
        try {
            drawerToggle.syncState();
        } catch (Exception ex) {
            System.out.println("");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle has to hear about configuration changes so its indicator is redrawn for the
        // new configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Example: a press at time t sets exitPressed and stores t. A second press at t+1500 ms
        // passes, because t+2000 > t+1500; it cancels all of the app's notifications and calls
        // System.exit(0). A second press at t+2500 ms only restarts the two-second window.
        if (exitPressed && (lastBackPressTime + 2000L) > System.currentTimeMillis()) {
            super.onBackPressed();
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
            System.exit(0);
        } else {
            exitPressed = true;
            lastBackPressTime = System.currentTimeMillis();
            Toast.makeText(this, R.string.exit_press_back_twice_message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        //track event
        AppUtils.trackEvent(this, currentTab);
        super.onResume();
        //reset drawer
        setupDrawer(null);
    }
}
