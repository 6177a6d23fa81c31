package com.lanvera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvera.api.RemoteApi;
import com.lanvera.beradio.AlbumActivity;
import com.lanvera.beradio.AlbumDetailActivity;
import com.lanvera.beradio.AlbumTrackAdapter;
import com.lanvera.beradio.CategoryExpandableAdapter;
import com.lanvera.beradio.HomeActivity;
import com.lanvera.beradio.R;
import com.lanvera.beradio.SearchResultsActivity;
import com.lanvera.pojo.Album;
import com.lanvera.pojo.Category;
import com.lanvera.state.AppConfig;
import com.lanvera.state.AppState;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The album lists: newest and hot tabs, categories, recently heard, search, and their paging.
 */
public class AlbumListTest extends AppTestBase {

    /**
     * The newest tab shows the first page newest first, the next page once the list is
     * scrolled to its end; a one-track album plays, a several-track album opens its detail.
     */
    @Test
    public void newestAlbumsPageOpenAndPlay() throws Exception {
        HomeActivity home = launch(HomeActivity.class, null);
        ListView list = page(home, 0).findViewById(R.id.list_album);
        idleUntil(() -> list.getAdapter() != null && list.getCount() == 20);
        assertEquals("Đêm Hội Trăng Rằm", rowText(list, 0, R.id.name));

        scrollToEnd(list);
        idleUntil(() -> list.getCount() == 25);
        assertEquals("Chiều Trên Bến Vắng", rowText(list, 24, R.id.name));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(AlbumDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(25, ((Album) detail.getParcelableExtra("album")).getId());

        idleUntil(() -> AppState.musicService != null);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        idleUntil(() -> AppState.prepared);
        TextView title = home.findViewById(R.id.custom_player_name);
        assertEquals("Tấm Cám", title.getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.controller_view).getVisibility());
    }

    /**
     * The hot tab lists the albums by hits, most first.
     */
    @Test
    public void hotAlbumsByHits() throws Exception {
        HomeActivity home = launch(HomeActivity.class, null);
        home.getActionBar().setSelectedNavigationItem(1);
        ListView list = page(home, 1).findViewById(R.id.list_album);
        idleUntil(() -> list.getAdapter() != null && list.getCount() == 20);
        assertEquals(View.VISIBLE, page(home, 1).getVisibility());
        for (int i = 1; i < 20; i++) {
            assertTrue(Integer.parseInt(rowText(list, i - 1, R.id.hit)) >= Integer.parseInt(rowText(list, i, R.id.hit)));
        }
    }

    /**
     * The categories tab lists the categories; a sub-category opens AlbumActivity, which
     * lists that category's albums.
     */
    @Test
    public void categoryOpensItsAlbums() throws Exception {
        HomeActivity home = launch(HomeActivity.class, null);
        home.getActionBar().setSelectedNavigationItem(2);
        ExpandableListView categories = page(home, 2).findViewById(R.id.list_category);
        idleUntil(() -> categories.getExpandableListAdapter() != null);
        assertEquals(3, categories.getCount());
        assertEquals("Truyện audio", ((TextView) categories.getAdapter().getView(0, null, categories)
                .findViewById(R.id.textTitle)).getText().toString());
        categories.expandGroup(0);
        // flat position 2: group 0, its child 0, its child 1 "Truyện cổ tích"
        categories.performItemClick(categories.getAdapter().getView(2, null, categories), 2, 1);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Truyện cổ tích", ((Category) intent.getParcelableExtra("category")).getName());

        AlbumActivity albums = launch(AlbumActivity.class, intent);
        ListView list = albums.findViewById(R.id.list_album);
        idleUntil(() -> list.getAdapter() != null);
        assertEquals("Truyện cổ tích", albums.getActionBar().getTitle());
        assertEquals(4, list.getCount());
        assertEquals("Tấm Cám", rowText(list, 0, R.id.name));
        assertEquals("Cây Khế Vàng", rowText(list, 3, R.id.name));
    }

    /**
     * Drawer row 1 opens AlbumActivity with no category, which lists the albums this user
     * visited (a counted hit records the visit).
     */
    @Test
    public void recentlyHeardFromDrawer() throws Exception {
        HomeActivity home = launch(HomeActivity.class, null);
        idleUntil(() -> AppState.currentUser != null);
        RemoteApi.getAlbumHits(14);
        ListView drawer = home.findViewById(R.id.list_slidermenu);
        drawer.performItemClick(drawer.getAdapter().getView(0, null, drawer), 0, 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), intent.getComponent().getClassName());

        AlbumActivity recent = launch(AlbumActivity.class, intent);
        ListView list = recent.findViewById(R.id.list_album);
        idleUntil(() -> list.getAdapter() != null);
        assertEquals("Nghe gần đây", recent.getActionBar().getTitle());
        assertEquals("Nghệ Thuật Lắng Nghe", rowText(list, 0, R.id.name));
    }

    /**
     * A search intent lists the matches; a keyword with no match shows the toast.
     */
    @Test
    public void searchListsMatchesOrNotFound() throws Exception {
        SearchResultsActivity found = launch(SearchResultsActivity.class, search("khế"));
        ListView list = found.findViewById(R.id.list_album);
        idleUntil(() -> list.getAdapter() != null);
        assertEquals(1, list.getCount());
        assertEquals("Cây Khế Vàng", rowText(list, 0, R.id.name));
        assertEquals(null, ShadowToast.getLatestToast());

        SearchResultsActivity none = launch(SearchResultsActivity.class, search("không có"));
        ListView empty = none.findViewById(R.id.list_album);
        idleUntil(() -> empty.getAdapter() != null);
        assertEquals(0, empty.getCount());
        assertEquals("Không tìm thấy album.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Paging stops once a short page arrives: scrolling to the end again asks for nothing more
     * (newest tab, search). A new search on the results screen pages from its first page again.
     */
    @Test
    public void pagingStopsAfterShortPage() throws Exception {
        HomeActivity home = launch(HomeActivity.class, null);
        ListView newest = page(home, 0).findViewById(R.id.list_album);
        idleUntil(() -> newest.getAdapter() != null && newest.getCount() == 20);
        scrollToEnd(newest);
        idleUntil(() -> newest.getCount() == 25);
        int requests = requests();
        scrollToEnd(newest);
        assertFalse(waiting(home));
        idleUntil(() -> true);
        assertEquals(requests, requests());

        ActivityController<SearchResultsActivity> results =
                Robolectric.buildActivity(SearchResultsActivity.class, search("n")).setup();
        ListView list = results.get().findViewById(R.id.list_album);
        idleUntil(() -> list.getAdapter() != null && list.getCount() == 20);
        scrollToEnd(list);
        idleUntil(() -> list.getCount() == 25);
        requests = requests();
        scrollToEnd(list);
        assertFalse(waiting(results.get()));
        idleUntil(() -> true);
        assertEquals(requests, requests());

        ListAdapter before = list.getAdapter();
        results.newIntent(search("h"));
        idleUntil(() -> list.getAdapter() != before);
        assertEquals(20, list.getCount());
        assertEquals("Đêm Hội Trăng Rằm", rowText(list, 0, R.id.name));
        scrollToEnd(list);
        idleUntil(() -> list.getCount() == 24);
    }

    /**
     * After an offline start the newest and hot tabs are empty; a pull while still offline
     * stops its spinner, and once the network is back a pull loads the first page on a worker
     * thread.
     */
    @Test
    public void pullOnEmptyTabsLoadsOffTheMainThread() throws Exception {
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) RuntimeEnvironment
                .getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        connectivity.clearAllNetworks();
        connectivity.setActiveNetworkInfo(null);
        HomeActivity home = launch(HomeActivity.class, null);
        idleUntil(() -> !waiting(home));
        for (int tab = 0; tab < 2; tab++) {
            View layout = page(home, tab).findViewById(R.id.activity_main_swipe_refresh_layout);
            ListView list = page(home, tab).findViewById(R.id.list_album);
            AppState.networkConnected = false;
            pull(layout);
            assertTrue(refreshing(layout));
            idleUntil(() -> !refreshing(layout));

            // The network is back, as BaseActivity.onNetworkConnected marks it.
            AppState.networkConnected = true;
            withServerHeld(() -> pull(layout));
            idleUntil(() -> list.getAdapter() != null && list.getCount() == 20 && !refreshing(layout));
        }
    }

    /**
     * A next page that arrives once the home screen is gone is dropped, in the newest and the hot
     * tab alike.
     */
    @Test
    public void pageArrivingAfterLeavingIsDropped() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        ListView newest = page(controller.get(), 0).findViewById(R.id.list_album);
        ListView hot = page(controller.get(), 1).findViewById(R.id.list_album);
        idleUntil(() -> newest.getCount() == 20 && hot.getCount() == 20);
        int before = requests();
        List crashes = Collections.synchronizedList(new ArrayList());
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            withServerHeld(() -> {
                scrollToEnd(newest);
                scrollToEnd(hot);
                controller.pause().stop().destroy();
            });
            idleUntil(() -> requests() == before + 2);
            Thread.sleep(500);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals("[]", crashes.toString());
    }

    /**
     * A recycled row bound to an entry without a cover drops the cover of the entry it showed
     * before: the track rows of an album and the category rows.
     */
    @Test
    public void recycledRowWithoutCoverDropsTheEarlierCover() throws Exception {
        HomeActivity home = launch(HomeActivity.class, null);
        ListView parent = new ListView(home);
        String cover = AppConfig.apiUrl + "/covers/1.png";
        ArrayList tracks = new ArrayList();
        tracks.add(new Album(1, "a", "", "", "", cover, 0, 1, "", 1, 0, false, 101, "a", "a", ""));
        tracks.add(new Album(1, "b", "", "", "", "", 0, 1, "", 2, 0, false, 102, "b", "a", ""));
        AlbumTrackAdapter trackAdapter = new AlbumTrackAdapter(home, R.layout.list_row_album_audio, tracks);
        View row = trackAdapter.getView(0, null, parent);
        ImageView image = row.findViewById(R.id.image);
        waitForCover(image);
        trackAdapter.getView(1, row, parent);
        assertEquals(R.drawable.ic_music_new, shadowOf(image.getDrawable()).getCreatedFromResId());

        ArrayList children = new ArrayList();
        children.add(new Category(11, "a", "", cover, 1, null));
        children.add(new Category(12, "b", "", "", 1, null));
        ArrayList groups = new ArrayList();
        groups.add(new Category(1, "g", "", cover, 2, children));
        CategoryExpandableAdapter categoryAdapter = new CategoryExpandableAdapter(home);
        categoryAdapter.setCategories(groups);
        View child = categoryAdapter.getChildView(0, 0, false, null, parent);
        ImageView childImage = child.findViewById(R.id.category_image);
        waitForCover(childImage);
        categoryAdapter.getChildView(0, 1, true, child, parent);
        assertEquals(R.drawable.ic_music_new, shadowOf(childImage.getDrawable()).getCreatedFromResId());
    }

    /**
     * Waits until the image loader has put a loaded cover in place of the row's default image; it
     * hands decoded images over in batches 200 ms apart on the scheduler's clock.
     */
    private void waitForCover(ImageView image) throws InterruptedException {
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return image.getDrawable() != null
                    && shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.ic_music_new;
        });
    }

    /**
     * The view of a home page (0 newest, 1 hot, 2 categories), in the pager's order.
     */
    private static View page(HomeActivity home, int position) {
        return ((ViewGroup) home.findViewById(R.id.pager)).getChildAt(position);
    }

    private static Intent search(String keyword) {
        return new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, keyword);
    }

    private static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Lays the list out on a phone-sized area and selects its last row, so the list's scroll
     * listener sees the last row visible.
     */
    private static void scrollToEnd(ListView list) {
        layout(list);
        list.setSelection(list.getCount() - 1);
        layout(list);
    }

    private static void layout(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /**
     * Whether a waiting overlay (laid over the screen's own layout) shows: a list shows it from
     * the moment it asks for a page until the page is in.
     */
    private static boolean waiting(Activity screen) {
        ViewGroup content = screen.findViewById(android.R.id.content);
        for (int i = 1; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * The requests that reached the network so far: RequestHelper logs each reply it reads.
     */
    private static int requests() {
        return ShadowLog.getLogsForTag("server_out").size();
    }
}
