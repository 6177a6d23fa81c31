/*
 * Shows a paged, scrollable list of hot albums fetched with RemoteApi.getHotAlbums. onCreateView
 * builds the views, shows the progress overlay and starts a worker thread on this object's run(),
 * which fetches page 1 and binds the adapter on the UI thread. Scrolling to the last row fetches
 * the next page on another thread, and appendAlbums merges it into the list. Pull to refresh on an
 * empty list calls reloadAlbums on a new thread. The fields albums, page, hasMore, lastPageSize
 * and pendingAlbums are written on worker threads and read on the UI thread, and list and spinner
 * updates from those threads are posted through runOnUiThread.
 */
package com.lanvera.beradio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanvera.api.RemoteApi;
import com.lanvera.pojo.Album;
import com.lanvera.state.AppState;

import java.util.ArrayList;

public class AlbumListFragmentLegacy extends Fragment implements Runnable {


    ListView listView;
    Context context;
    /**
     * The list on screen. run() and reloadAlbums replace it with whatever getHotAlbums returned,
     * including null, and appendAlbums grows it page by page.
     */
    ArrayList albums;
    AlbumAdapter adapter;
    ProgressOverlay loadingController;
    /**
     * Last page requested. It starts at 1, is incremented before each scroll fetch and is reset to
     * 1 by reloadAlbums.
     */
    int page = 1;
    /**
     * Paging gate. It is cleared while a page request runs and set again only for a full page or
     * when AppState.fromCache is set.
     */
    boolean hasMore = true;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Page fetched by the most recent scroll request, handed to appendAlbums.
     */
    ArrayList pendingAlbums;
    /**
     * Size of the latest page from run() or a scroll fetch, or 0 for a null result. Together with
     * AppState.networkConnected it decides whether onScroll may page further.
     */
    int lastPageSize = 0;
    private Thread loaderThread;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            view = inflater.inflate(R.layout.fragment_album, container, false);
            context = container.getContext();
            swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.activity_main_swipe_refresh_layout);
            swipeRefresh.setColorSchemeResources(R.color.refresh_first,R.color.refresh_second, R.color.refresh_third, R.color.refresh_four);
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Refresh reloads only an empty list, on a worker thread. Otherwise the
                    // spinner stops at once.
                    if (albums.size() == 0) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                reloadAlbums();
                            }
                        }).start();
                    } else {
                        swipeRefresh.setRefreshing(false);
                    }
                }
            });
            listView = (ListView) view.findViewById(R.id.list_album);
            albums = new ArrayList();
            // The adapter starts on the empty list, and the list view gets no adapter until run()
            // posts setAdapter, so the list shows nothing until page 1 arrives.
            adapter = new AlbumAdapter(context, R.layout.fragment_album, albums);
            loadingController = new ProgressOverlay(getActivity());
            loadingController.showProgress();

            loaderThread = new Thread(this);
            // run() touches the views only through runOnUiThread, so that work executes after
            // onCreateView returns, even though the thread starts before the listeners are
            // attached.
            loaderThread.start();

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Album selectedAlbum = (Album) listView.getAdapter().getItem(position);
                    // A track count above 1 opens the detail screen. Otherwise the current list
                    // becomes the playlist and the clicked position plays.
                    if (selectedAlbum.getTrackCount() > 1) {
                        Intent detailIntent = new Intent(context, AlbumDetailActivity.class);
                        // The album reaches the detail screen under the key "album".
                        detailIntent.putExtra("album", selectedAlbum);
                        startActivity(detailIntent);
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
                public void onScroll(final AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // The next page loads only when a full page is shown, no request is running,
                    // and the last page was non-empty or AppState.networkConnected is set.
                    if (totalItemCount >= AppState.pageSize && hasMore && (AppState.networkConnected || lastPageSize != 0)) {//If has count > 0
                        // With a page size of 20, the first page fills positions 0 to 19. When
                        // position 19 becomes the last visible one, page goes to 2 and a fetch
                        // starts. A reply of 12 albums sets lastPageSize to 12 and leaves hasMore
                        // false, so page 3 is never requested.
                        if (view.getLastVisiblePosition() == totalItemCount - 1 && hasMore) {
                            loadingController.showProgress();
                            hasMore = false;
                            page++;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    pendingAlbums = new ArrayList();
                                    // The thread reads the page field when it runs, so it sees the
                                    // value incremented just before start.
                                    pendingAlbums = RemoteApi.getHotAlbums(page, AppState.pageSize);
                                    if (pendingAlbums != null) {
                                        lastPageSize = pendingAlbums.size();
                                    } else {
                                        lastPageSize = 0;
                                    }
                                    appendAlbums();
                                    // A short page ends paging unless AppState.fromCache is set.
                                    if (pendingAlbums.size() >= AppState.pageSize || AppState.fromCache) {
                                        hasMore = true;
                                    }
                                }
                            }).start();
                        }
                    }
                }
            });
        } catch (Exception e) {
            // A failure anywhere in setup is logged, and the view, null if inflation itself
            // failed, is still returned.
            Log.i("be_error", AlbumListFragmentLegacy.class.getName() + ": " + e.toString(), e);
        }
        return view;
    }

    /**
     * Runs on the UI thread. It appends pendingAlbums, taken at once so a later request cannot
     * replace it first, to the accumulated list, rebinds the adapter and hides the overlay. Once
     * the fragment is detached the page is dropped.
     */
    public void appendAlbums() {
        final ArrayList pageAlbums = pendingAlbums;
        if (this.getActivity() != null) {
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The adapter is cleared and then handed the whole accumulated list, so it
                    // shows every page loaded so far, not just the new one.
                    albums.addAll(pageAlbums);
                    adapter.clear();
                    adapter.setAlbums(albums);
                    adapter.notifyDataSetChanged();
                    loadingController.hideProgress();
                }
            });
        }
    }

    /**
     * Unlike run(), this leaves lastPageSize and hasMore as they were. Because page is reset to 1,
     * the next scroll fetch asks for page 2.
     */
    public void reloadAlbums() {
        page = 1;
        // Replaces albums with page 1, off the UI thread. The list is touched only when that page
        // is non-empty; the spinner stops either way.
        albums = RemoteApi.getHotAlbums(page, AppState.pageSize);
        if (albums != null && albums.size() > 0) {
            // The adapter receives the new list on this worker thread; only setAdapter and the
            // spinner change are posted to the UI thread.
            adapter.setAlbums(albums);
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listView.setAdapter(adapter);
                        swipeRefresh.setRefreshing(false);
                    }
                });
            }
        } else if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(false);
                }
            });
        }

    }

    ////////////////////////////////////////////////////////////////////
    // This thread service for loader thread
    ////////////////////////////////////////////////////////////////////
    @Override
    public void run() {
        // Runs once on loaderThread, fetching page 1 and recording its size for the scroll gate.
        albums = RemoteApi.getHotAlbums(page, AppState.pageSize);
        if (albums != null) {
            lastPageSize = albums.size();
        } else {
            lastPageSize = 0;
        }
        // On a null or empty result the list view stays without an adapter and only the overlay is
        // hidden.
        if (albums != null && albums.size() > 0) {
            adapter.setAlbums(albums);
            if (this.getActivity() != null) {
                this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listView.setAdapter(adapter);
                        loadingController.hideProgress();
                    }
                });
            }
        } else {
            if (this.getActivity() != null) {
                this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failure while hiding the overlay is logged at debug level instead of
                        // being thrown on the UI thread.
                        try {
                            loadingController.hideProgress();
                        } catch (Exception e) {
                            Log.d("error_" + AlbumListFragmentLegacy.class.getName(), e.toString());
                        }
                    }
                });
            }
        }
    }
}
