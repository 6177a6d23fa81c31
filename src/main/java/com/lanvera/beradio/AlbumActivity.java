package com.lanvera.beradio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.lanvera.api.RemoteApi;
import com.lanvera.pojo.Album;
import com.lanvera.pojo.Category;
import com.lanvera.state.AppState;
import com.lanvera.util.AppUtils;

import java.util.ArrayList;

/**
 * Lists albums for the category passed as the "category" extra, or recent albums when there is
 * none. The activity is its own Runnable so the first request runs on loadThread instead of the UI
 * thread.
 */
public class AlbumActivity extends BaseActivity implements Runnable {
	ListView listView;
	AlbumAdapter adapter;
	ArrayList albums;
	ArrayList pageAlbums;
	Thread loadThread;
	ProgressOverlay loader;
	SwipeRefreshLayout refreshLayout;
	Category category = null;
	int albumCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		// page starts at 1 for the first request; the scroll listener raises it by one
		// before each further request.
		page = 1;
		initNotifier(R.string.title_page_album_recent, savedInstanceState);
		try {
			category = getIntent().getParcelableExtra("category");
		} catch (Exception e) {
			Log.i(AlbumActivity.class.getName(), e.toString());
		}

		// A category counts only when present with an id above zero; otherwise the recent list is
		// shown under the default title.
		if (category != null && category.getId() > 0) {
			String title = category.getName();
			actionBar.setTitle(title);
			AppUtils.trackEvent(this, title);
		} else {
			String title= getResources().getString(R.string.title_page_album_recent);
			actionBar.setTitle(title);
			AppUtils.trackEvent(this, title);
		}
		actionBar.setDisplayHomeAsUpEnabled(true);

		listView = (ListView) findViewById(R.id.list_album);

		loader = new ProgressOverlay(this);
		loader.showProgress();
		albums = new ArrayList();
		// The adapter starts over an empty list and is attached to listView only after the first
		// load completes on the UI thread.
		adapter = new AlbumAdapter(this, R.layout.list_row_album, albums);
		loadThread = new Thread(this);
		loadThread.start();

		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
		refreshLayout.setColorSchemeResources(R.color.refresh_first, R.color.refresh_second, R.color.refresh_third, R.color.refresh_four);

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// A swipe reloads only while the list is empty, on a worker thread; with albums
				// shown it just stops the refresh indicator.
				if( albums.size() == 0){
					new Thread(new Runnable() {
						public void run()
						{
							loadFirstPage();
						}
					}).start();
				}
				else
				{
					refreshLayout.setRefreshing(false);
				}
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				Album album = (Album) listView.getAdapter().getItem(position);
				// Albums with a track count above 1 open the detail screen; others play at once,
				// with the whole list as the playlist and position indexing into it.
				if (album.getTrackCount() > 1) {
					Intent intent = new Intent(getApplicationContext(), AlbumDetailActivity.class);
					intent.putExtra("album", album);
					startActivity(intent);
				}
				else {

					AppState.musicService.setPlaylist(albums);
					AppState.playerView.play(position, album);
				}
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{

			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount)
			{
				// Load the next page once the last row of a full list is visible
				if(totalItemCount >= AppState.pageSize && canLoadMore) {
					// canLoadMore is cleared before the request starts, so further scroll callbacks
					// cannot start a second load while this one runs.
					if ((AppState.networkConnected || albumCount != 0) && view.getLastVisiblePosition() == totalItemCount - 1 && canLoadMore) {
						canLoadMore = false;
						page++;
						loader.showProgress();
						Runnable loadMore = new Runnable() {
							public void run()
							{
								pageAlbums = new ArrayList();
								if (category != null && category.getId() > 0) {
									pageAlbums = RemoteApi.getCategoryAlbums(category.getId(),page,AppState.pageSize);
								} else {
									pageAlbums = RemoteApi.getRecentActivities(page,AppState.pageSize);
								}
								// albumCount keeps the size of the last result, 0 when none came
								// back, and gates the next scroll load above.
								if (pageAlbums != null) albumCount = pageAlbums.size(); else albumCount = 0;
								updateList();
								// Loading stays off once a request returns fewer than
								// AppState.pageSize albums, unless AppState.fromCache is set.
								if(pageAlbums.size() >= AppState.pageSize || AppState.fromCache ){
									canLoadMore = true;
								}
							}
						};
						new Thread(loadMore).start();
					}
				}
			}
		});
	}

	/**
	 * Restarts at page 1, so a swipe reload always asks for the first page again. It
	 * runs on a worker thread; the bound adapter is changed on the UI thread.
	 */
	public void loadFirstPage()
	{
		page = 1;
		if (category != null && category.getId() > 0) {
			albums = RemoteApi.getCategoryAlbums(category.getId(),page,AppState.pageSize);
		} else {
			albums = RemoteApi.getRecentActivities(page,AppState.pageSize);
		}
		if (albums != null) albumCount = albums.size(); else albumCount = 0;
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				adapter.addAll(albums);
				listView.setAdapter(adapter);
				canLoadMore = true;
				refreshLayout.setRefreshing(false);
			}
		});
	}

	public void updateList() {
		// Taken at once, so a later request cannot replace the page before it is appended.
		final ArrayList newAlbums = pageAlbums;
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				// Runs on the UI thread: the new albums are appended and the adapter is handed the
				// full list.
				albums.addAll(newAlbums);
				adapter.clear();
				adapter.setAlbums(albums);
				adapter.notifyDataSetChanged();
				loader.hideProgress();
			}
		});
	}

	public void run() {
		if (category != null && category.getId() > 0) {
			albums = RemoteApi.getCategoryAlbums(category.getId(),page,AppState.pageSize);
		} else {
			albums = RemoteApi.getRecentActivities(page,AppState.pageSize);
		}
		if (albums != null) albumCount = albums.size(); else albumCount = 0;
		adapter.addAll(albums);
		runOnUiThread(new Runnable() {

			@Override
			public void run()
			{
				listView.setAdapter(adapter);
				canLoadMore = true;
				loader.hideProgress();
				loadThread.interrupt();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
