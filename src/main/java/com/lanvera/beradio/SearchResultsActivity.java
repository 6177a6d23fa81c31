/*
 * Runs album searches and pages through the results. handleIntent takes the search query from the
 * launching or new Intent, shows a progress overlay and fetches the first page on a worker thread
 * in run(). run() fills the adapter and attaches it to the list on the UI thread. Scrolling to the
 * last row fetches the next page on another thread, and updateResultsUi appends that page to
 * albums on the UI thread. Tapping a result opens its detail screen or plays it with the whole
 * list as the playlist.
 */
package com.lanvera.beradio;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lanvera.api.RemoteApi;
import com.lanvera.pojo.Album;
import com.lanvera.state.AppState;

import java.util.ArrayList;

public class SearchResultsActivity extends BaseActivity implements
		Runnable {

	ListView listView;
	Thread searchThread;
	ArrayList<Album> albums;
	ArrayList<Album> newAlbums;
	AlbumAdapter adapter;
	String query = "";
	ProgressOverlay progress = null;
	/**
	 * Set while the first page is being fetched. Intents that arrive in that time are ignored, and
	 * run() clears the flag.
	 */
	private boolean isSearching = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_results);
		initNotifier(R.string.empty, savedInstanceState);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.title_activity_search);
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {

		if (!isSearching) {
			isSearching = true;
			if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
				query = intent.getStringExtra(SearchManager.QUERY);
				// A new query starts at its first page; paging waits until that page is shown.
				page = 1;
				canLoadMore = false;

				listView = (ListView) findViewById(R.id.list_album);
				if (progress == null) {
					progress = new ProgressOverlay(this);
				}
				progress.showProgress();

				albums = new ArrayList<Album>();

				// The adapter starts with the empty list. run() later fills it with the first page
				// and attaches it to the list view.
				adapter = new AlbumAdapter(this, R.layout.list_row_album,
						albums);

				searchThread = new Thread(this);

				searchThread.start();

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(final AdapterView parent,
							final View view, final int position, final long id) {
						final Album album = (Album) listView.getAdapter()
								.getItem(position);
						// Entries with getTrackCount() > 1 open a detail screen. Others play
						// directly, with the whole result list as the playlist.
						if (album.getTrackCount() > 1) {
							Intent intent = new Intent(getApplicationContext(),
									AlbumDetailActivity.class);
							intent.putExtra("album", album);
							startActivity(intent);
						} else {
							// The list as shown becomes the playlist, so position matches the
							// tapped row.
							AppState.musicService.setPlaylist(albums);
							AppState.playerView.play(position, album);
						}
					}
				});

				listView.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(
							final AbsListView absListView, final int scrollState) {
					}

					@Override
					public void onScroll(final AbsListView view,
							final int firstVisibleItem,
							final int visibleItemCount,
							final int totalItemCount) {
						// load the next page once the last row is visible
						if (totalItemCount >= AppState.pageSize
								&& canLoadMore
								&& view.getLastVisiblePosition() == totalItemCount - 1
								&& canLoadMore) {
							canLoadMore = false;
							page += 1;
							progress.showProgress();

							Runnable runnable = new Runnable() {
								public void run() {
									newAlbums = new ArrayList<Album>();
									newAlbums = RemoteApi.searchAlbums(query, page,
											AppState.pageSize);

									updateResultsUi();
									// A page of 20 or more results allows one more request. A
									// shorter page is taken as the last, and paging stops.
									if (newAlbums.size() >= 20) {
										canLoadMore = true;
									}
								}
							};
							new Thread(runnable).start();
						}
					}
				});
			}
		}
	}

	public void updateResultsUi() {
		// Taken at once, so a later request cannot replace the page before it is appended.
		final ArrayList<Album> pageAlbums = newAlbums;
		runOnUiThread(new Runnable() {
			public void run() {
				// The page is added to albums, and the adapter is then refilled from the whole
				// list.
				albums.addAll(pageAlbums);
				adapter.clear();
				adapter.setAlbums(albums);
				adapter.notifyDataSetChanged();
				progress.hideProgress();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = true;
		switch (item.getItemId()) {

		case android.R.id.home:
			onBackPressed();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;

		}

		return handled;
	}

	@Override
	public void run() {

		// The first page replaces albums, so later pages are appended to this list.
		albums = RemoteApi.searchAlbums(query, page,
				AppState.pageSize);
		adapter.addAll(albums);
		isSearching = false;

		runOnUiThread(new Runnable() {
			public void run() {
				if (albums == null || albums.size() <= 0) {
					Toast toast = Toast.makeText(getApplicationContext(),
							"Không tìm thấy album.", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				listView.setAdapter(adapter);
				// Paging becomes possible only after the first page is attached to the list.
				canLoadMore = true;
				searchThread.interrupt();
				progress.hideProgress();
			}
		});
	}

}
