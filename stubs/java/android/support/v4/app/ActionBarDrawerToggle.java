/*
 * Stand-in for the support-library android.support.v4.app.ActionBarDrawerToggle, built on the
 * platform ActionBar: the home button opens and closes the DrawerLayout stand-in.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;

/**
 * Ties the action bar's home button to a drawer. The open/close description resources are not
 * used.
 */
public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    private final Activity activity;
    private final DrawerLayout drawerLayout;
    private final int drawerImageRes;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int drawerImageRes, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.drawerImageRes = drawerImageRes;
    }

    /**
     * Syncs the home indicator: the drawer image.
     */
    public void syncState() {
        activity.getActionBar().setHomeAsUpIndicator(drawerImageRes);
    }

    /**
     * The drawer opened.
     */
    @Override
    public void onDrawerOpened(View drawerView) {
    }

    /**
     * The drawer closed.
     */
    @Override
    public void onDrawerClosed(View drawerView) {
    }

    /**
     * The home button toggles the drawer and is consumed; other items are not.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean used = false;
        if (item.getItemId() == android.R.id.home) {
            if (drawerLayout.isDrawerOpen(drawerLayout.getChildAt(1))) {
                drawerLayout.closeDrawers();
            } else {
                drawerLayout.openDrawer();
            }
            used = true;
        }
        return used;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        syncState();
    }
}
