/*
 * Robolectric tests that launch the home screen and check it through shadows: the session saved to
 * the "me_config" preferences, what the first launch prints to standard output or logs, the tabs
 * and drawer rows, where the rate row's view intent goes, the about dialog, the first back press
 * and the tracker calls. Each test starts its own HomeActivity through the shared launch helper.
 * canHandle registers a package-manager entry so that a view intent resolves, and it must run
 * before the drawer click it is meant to affect.
 */
package com.lanvera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.lanvera.ads.GoogleAnalyticsApp;
import com.lanvera.ads.TrackerType;
import com.lanvera.beradio.HomeActivity;
import com.lanvera.beradio.R;
import com.lanvera.state.AppState;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The home screen: first start, drawer rows 4 and 5, leaving, and tracking.
 */
public class HomeTest extends AppTestBase {

    /**
     * A session is made from the device id and saved, with neither written to the output or
     * the log; tabs, drawer and a hidden player bar.
     */
    @Test
    public void firstStartMakesSessionAndShowsHome() throws Exception {
        // Standard output is swapped for an auto-flushing capture stream only while the screen
        // launches, so anything printed during first start ends up in printed for the checks
        // below.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        HomeActivity home;
        try {
            home = launch(HomeActivity.class, null);
        } finally {
            System.setOut(out);
        }

        // Mode 0 is Context.MODE_PRIVATE. The saved device id and user string are the evidence
        // that the session was persisted and not only held in AppState.
        SharedPreferences prefs = home.getSharedPreferences("me_config", 0);
        assertEquals("device-1", prefs.getString("deviceId", ""));
        assertTrue(AppState.currentUser.getId() > 0);
        assertEquals("device-1", AppState.currentUser.getDeviceId());
        // The saved user string must contain the live auth token, which shows that the stored
        // session is the current one.
        assertTrue(prefs.getString("userString", "").contains(AppState.currentUser.getAuthToken()));
        String token = AppState.currentUser.getAuthToken();
        // Neither the token nor the device id may appear in the captured output. The loop below
        // applies the same token check to every Robolectric log record.
        assertFalse(printed.toString().contains(token));
        assertFalse(printed.toString().contains("device-1"));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg.contains(token));
        }

        // Three tabs are expected, and the third one carries the genre label.
        assertEquals(3, home.getActionBar().getTabCount());
        assertEquals("Thể loại", home.getActionBar().getTabAt(2).getText());
        ListView drawer = (ListView) home.findViewById(R.id.list_slidermenu);
        assertEquals(5, drawer.getAdapter().getCount());
        // In the five-row drawer, row 1 (favourites) shows its counter and row 2 (downloads) hides
        // it.
        View favorites = drawer.getAdapter().getView(1, null, drawer);
        assertEquals("Yêu thích", ((TextView) favorites.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.counter).getVisibility());
        View downloads = drawer.getAdapter().getView(2, null, drawer);
        assertEquals(View.GONE, downloads.findViewById(R.id.counter).getVisibility());
        // No track has played yet, so the player bar stays gone.
        assertEquals(View.GONE, home.findViewById(R.id.controller_view).getVisibility());
    }

    /** "rate" opens the store app, or the store's web page when there is no store app. */
    @Test
    public void rateOpensStoreOrWebPage() throws Exception {
        HomeActivity home = launch(HomeActivity.class, null);
        ListView drawer = (ListView) home.findViewById(R.id.list_slidermenu);
        // With checkActivities on, startActivity throws for any intent that nothing resolves. A
        // wrong intent therefore fails the test instead of passing silently.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String web = "http://play.google.com/store/apps/details?id=com.lanvera.beradio";
        // At first only the web page resolves, so the click on row 3 must fall back to it.
        canHandle(new Intent(Intent.ACTION_VIEW, Uri.parse(web)));

        drawer.performItemClick(null, 3, 3);
        assertEquals(web, shadowOf(home).getNextStartedActivity().getDataString());

        // Once the market scheme also resolves, the same row 3 click must choose the store app
        // over the web page.
        canHandle(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lanvera.beradio")));
        drawer.performItemClick(null, 3, 3);
        assertEquals("market", shadowOf(home).getNextStartedActivity().getData().getScheme());
    }

    /** "about" shows the installed version. */
    @Test
    public void aboutShowsVersion() throws Exception {
        HomeActivity home = launch(HomeActivity.class, null);
        ((ListView) home.findViewById(R.id.list_slidermenu)).performItemClick(null, 4, 4);

        // The about dialog is the latest one shown, and its version field reads the installed
        // version name.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Phiên bản 1.0", ((TextView) dialog.findViewById(R.id.txt_dev_version)).getText().toString());
    }

    /** One back press only warns; the exit itself (System.exit) is not run here. */
    @Test
    public void oneBackPressWarns() throws Exception {
        HomeActivity home = launch(HomeActivity.class, null);
        // A single back press only shows the press-again toast, and the activity must not start
        // finishing.
        home.onBackPressed();

        assertEquals(home.getString(R.string.exit_press_back_twice_message), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
    }

    /** Screens and tab changes reach the tracking stand-in. */
    @Test
    public void screensAndTabsAreTracked() throws Exception {
        HomeActivity home = launch(HomeActivity.class, null);
        // Selecting tab 1 is the tab change that should produce a screen hit.
        home.getActionBar().setSelectedNavigationItem(1);

        Tracker tracker = ((GoogleAnalyticsApp) home.getApplication()).getTracker(TrackerType.APP_TRACKER);
        // The screen name is the activity name and the tab title joined by two spaces. The last
        // recorded hit's "&cd" entry, the screen-name parameter, must match it.
        assertEquals("HomeActivity  Nghe nhiều", tracker.screenName);
        assertEquals("HomeActivity  Nghe nhiều", ((HashMap) tracker.hits.get(tracker.hits.size() - 1)).get("&cd"));
        assertTrue(GoogleAnalytics.getInstance(home).startedActivities.contains("HomeActivity"));
    }

    /**
     * Builds a minimal ResolveInfo; the package and class names are arbitrary, because the tests
     * only need the intent to resolve to something.
     */
    private static void canHandle(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "handler";
        info.activityInfo.name = "Handler";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }
}
