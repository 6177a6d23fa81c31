/*
 * Lists the user's favourite albums in a pull-to-refresh ListView, fetched page by page from
 * RemoteApi.getFavoriteActivities off the UI thread. onCreate starts this class's own run method
 * to fetch page 1, and scrolling to the last row fetches the next page. The fields page,
 * canLoadMore and albumCount are shared across these threads and decide whether another request is
 * made. Tapping an album with more than one track opens its detail screen; otherwise the whole
 * list becomes the music service's playlist and playback starts at the tapped row.
 */
package com.lanvera.beradio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanvera.api.RemoteApi;
import com.lanvera.pojo.Album;
import com.lanvera.state.AppState;
import com.lanvera.util.AppUtils;

import java.util.ArrayList;

public class FavoriteActivity extends BaseActivity implements Runnable {
    /**
     * Size of the most recently fetched page; 0 when the fetch returned null.
     */
    int albumCount = 0;
    /**
     * Albums loaded so far; this is the list handed to the music service when a single-track album
     * is tapped.
     */
    ArrayList albums;
    ArrayList newAlbums;
    /**
     * Built over albums in onCreate, but attached to listView only once the first page arrives, in
     * run or loadAlbums.
     */
    FavoriteAlbumAdapter adapter;
    ListView listView;
    ProgressOverlay loader;
    Thread loaderThread;
    SwipeRefreshLayout swipeRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        initNotifier(R.string.title_activity_album, savedInstanceState);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Paging starts at 1; the scroll listener increments page before each further fetch.
        page = 1;
        listView = (ListView) findViewById(R.id.list_album);
        AppUtils.trackEvent(FavoriteActivity.this, "");
        loader = new ProgressOverlay(this);
        loader.showProgress();
        albums = new ArrayList();
        adapter = new FavoriteAlbumAdapter(this, R.layout.list_row_album_favorite, albums);
        // The first page is fetched on this thread while the overlay shows progress.
        loaderThread = new Thread(this);
        loaderThread.start();
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(R.color.refresh_first, R.color.refresh_second, R.color.refresh_third, R.color.refresh_four);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads only when the list is empty, on a worker thread.
                // Otherwise it just stops the spinner.
                if (albums.size() == 0) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            loadAlbums();
                        }
                    }).start();
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View view, int position, long id) {
                Album selectedAlbum = (Album) listView.getAdapter().getItem(position);
                // A multi-track album goes to the detail screen as a parcelable extra. A
                // single-track album plays in place, and its list position is used as the index
                // into the playlist.
                if (selectedAlbum.getTrackCount() > 1) {
                    Intent i = new Intent(getApplicationContext(), AlbumDetailActivity.class);
                    i.putExtra("album", selectedAlbum);
                    startActivity(i);
                } else {
                    AppState.musicService.setPlaylist(albums);
                    AppState.playerView.play(position, selectedAlbum);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // AppState.pageSize is the same value passed to getFavoriteActivities and is
                // compared with item counts. A list shorter than that has nothing more to page.
                if (totalItemCount < AppState.pageSize || !canLoadMore) return;
                if (!AppState.networkConnected) {
                    // While no network is connected, an earlier empty page stops further loading.
                    if (albumCount == 0) return;
                }
                // Fires when the last row is visible. canLoadMore is cleared at once, so further
                // scroll callbacks start no parallel fetch until this one finishes.
                if (view.getLastVisiblePosition() == totalItemCount - 1 && canLoadMore) {
                    canLoadMore = false;
                    page++;
                    loader.showProgress();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            newAlbums = new ArrayList();
                            // Replaces the empty list just created; the result may be null, in
                            // which case albumCount is 0.
                            newAlbums = RemoteApi.getFavoriteActivities(page, AppState.pageSize);
                            if (newAlbums != null)
                                albumCount = newAlbums.size();
                            else albumCount = 0;
                            // Taken at once, so a later request cannot replace the page before it
                            // is appended.
                            final ArrayList pageAlbums = newAlbums;
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    adapter.addAll(pageAlbums);
                                    adapter.notifyDataSetChanged();
                                    loader.hideProgress();
                                }
                            });
                            // The page is also appended to albums, so a later single-track tap
                            // passes every loaded page to the playlist.
                            albums.addAll(newAlbums);
                            // A short page leaves canLoadMore false, so paging stops unless
                            // AppState.fromCache is set. For example, with a threshold of 20 and 7
                            // albums returned, nothing more is requested.
                            if (newAlbums.size() < AppState.pageSize && !AppState.fromCache) return;
                            // A full page, or any page when AppState.fromCache is set, re-enables
                            // loading for the next scroll to the end.
                            canLoadMore = true;
                        }
                    }).start();
                }
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves exactly like the back button.
        boolean used;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                used = true;
                break;
            default:
                used = super.onOptionsItemSelected(item);
                break;
        }
        return used;
    }

    /**
     * Always reloads from page 1. It runs on a worker thread; the bound adapter is changed on the
     * UI thread.
     */
    public void loadAlbums() {
        // Resetting page here also restarts later scroll loads from page 2.
        page = 1;
        albums = RemoteApi.getFavoriteActivities(page, AppState.pageSize);
        if (albums != null)
            albumCount = albums.size();
        else albumCount = 0;
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                adapter.addAll(albums);
                // Attaching the adapter here covers the case where the list had none yet; paging
                // is reopened and the refresh spinner stops.
                listView.setAdapter(adapter);
                canLoadMore = true;
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    @Override
    public void run() {
        // Runs on loaderThread, started in onCreate with page set to 1.
        albums = RemoteApi.getFavoriteActivities(page, AppState.pageSize);
        if (albums != null)
            albumCount = albums.size();
        else albumCount = 0;
        adapter.addAll(albums);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                listView.setAdapter(adapter);
                canLoadMore = true;
                loader.hideProgress();
                // Marks the loader thread interrupted once its page is on screen.
                loaderThread.interrupt();
            }
        });
    }
}
