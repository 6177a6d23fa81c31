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

/**
 * Album list fragment. It is itself the Runnable for the thread that loads the first page, which
 * is started from onCreateView.
 */
public class AlbumListFragment extends Fragment implements Runnable{


    ListView listView;
    Context context;
    ArrayList albums;
    AlbumAdapter adapter;
    ProgressOverlay loadingController;
    /**
     * One-based page number. It is incremented before each further page is requested and set back
     * to 1 by reloadAlbums.
     */
    int page = 1;
    /**
     * Paging gate. It is cleared when a page request starts, so onScroll cannot start a second
     * one. It is set again only when the returned page was full or AppState.fromCache is set.
     */
    boolean hasMore = true;
    SwipeRefreshLayout swipeRefresh;
    ArrayList pendingAlbums;
    /**
     * Size of the last page returned, or 0 when the request returned null. onScroll stops paging
     * after an empty page unless AppState.networkConnected is set.
     */
    int lastPageSize = 0;
    private Thread loaderThread;
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try
        {
            view = inflater.inflate(R.layout.fragment_album, container, false);
            context = container.getContext();
            swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.activity_main_swipe_refresh_layout);
            swipeRefresh.setColorSchemeResources(R.color.refresh_first,R.color.refresh_second, R.color.refresh_third, R.color.refresh_four);
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull to refresh reloads only when the list is empty, on a worker thread.
                    // Otherwise the spinner is dismissed at once.
                    if(albums.size() == 0)
                    {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                reloadAlbums();
                            }
                        }).start();
                    }
                    else
                    {
                        swipeRefresh.setRefreshing(false);
                    }
                }
            });
            listView = (ListView) view.findViewById(R.id.list_album);
            // The list exists before the loader thread starts, so the adapter has a list to hold
            // until the thread replaces albums.
            albums = new ArrayList();
            adapter = new AlbumAdapter(context, R.layout.fragment_album, albums);
            loadingController = new ProgressOverlay(getActivity());
            // The overlay stays up until the loader thread hides it, whether the result is full,
            // empty or null.
            loadingController.showProgress();

            loaderThread = new Thread(this);
            loaderThread.start();

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Album selectedAlbum = (Album)listView.getAdapter().getItem(position);
                    // A track count above 1 opens the detail screen. Otherwise the item plays
                    // directly, with the whole current list as the playlist and the clicked
                    // position as the index.
                    if(selectedAlbum.getTrackCount() > 1) {
                        Intent detailIntent = new Intent(context, AlbumDetailActivity.class);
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
                    // A next page is loaded only when at least one full page is shown, no request
                    // is running, and the last page was non-empty or AppState.networkConnected is
                    // set.
                    if (totalItemCount >= AppState.pageSize && hasMore && (AppState.networkConnected || lastPageSize != 0)) {//If has count > 0
                        // Fires only when the last row is on screen. With 20 items, that means
                        // getLastVisiblePosition() is 19.
                        if (view.getLastVisiblePosition() == totalItemCount - 1 && hasMore) {
                            loadingController.showProgress();
                            // Cleared on the UI thread before the worker starts, so further scroll
                            // callbacks cannot start another request.
                            hasMore = false;
                            page++;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    pendingAlbums = new ArrayList();
                                    pendingAlbums = RemoteApi.getAlbums(page, AppState.pageSize);
                                    if(pendingAlbums != null) {
                                        lastPageSize = pendingAlbums.size();
                                    } else {
                                        lastPageSize = 0;
                                    }
                                    appendAlbums();
                                    // A page shorter than the page size leaves hasMore false and
                                    // ends paging, unless AppState.fromCache is set.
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
            Log.i("be_error", AlbumListFragment.class.getName() + ": " + e.toString(), e);
        }
        return view;
    }

    /**
     * Appends pendingAlbums to albums on the UI thread, rebinds the adapter and hides the overlay.
     * pendingAlbums must be assigned before this is called; the page is taken at once, so a later
     * request cannot replace it before it is appended. Once the fragment is detached the page is
     * dropped.
     */
    public void appendAlbums()
    {
        final ArrayList pageAlbums = pendingAlbums;
        if (this.getActivity() != null) {
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    albums.addAll(pageAlbums);
                    // The adapter is cleared and then handed the whole accumulated list, not just
                    // the new page.
                    adapter.clear();
                    adapter.setAlbums(albums);
                    adapter.notifyDataSetChanged();
                    loadingController.hideProgress();
                }
            });
        }
    }
    /**
     * Fetches page 1 again and replaces albums, off the UI thread. The list is updated only when
     * at least one album comes back; the spinner stops either way.
     */
    public void reloadAlbums()
    {
        page = 1;
                    albums = RemoteApi.getAlbums(page, AppState.pageSize);
                    if(albums != null) {
                        lastPageSize = albums.size();
                    } else {
                        lastPageSize = 0;
                    }
                    if (albums != null && albums.size() > 0) {
                        adapter.setAlbums(albums);
                        // getActivity() is null once the fragment is detached, and the result is
                        // then dropped.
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
                        // Empty result: only the spinner stops, and the list stays unbound.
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
                // Loader thread body. It fetches the first page off the UI thread.
                albums = RemoteApi.getAlbums(page, AppState.pageSize);
                if(albums != null) {
                    lastPageSize = albums.size();
                } else {
                    lastPageSize = 0;
                }
                // The adapter receives the list on this thread. The ListView is bound to the
                // adapter on the UI thread.
                if(albums != null && albums.size() > 0) {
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
                    // Empty or null result: only the overlay is hidden, and the list stays
                    // unbound.
                    if (this.getActivity() != null) {
                            this.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        loadingController.hideProgress();
                                    } catch (Exception e) {
                                        Log.d("error_" + AlbumListFragment.class.getName(), e.toString());
                                    }
                                }
                            });
                    }
                }
    }
}
