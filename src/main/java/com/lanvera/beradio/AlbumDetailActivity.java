/*
 * Shows one album received in the intent under "album": its cover, vote and hit counts, and its
 * track list. onCreate finishes at once when no album arrives. Otherwise it starts a worker that
 * refetches the hit count and wires the share and vote taps. For an album id above 0 it also
 * starts run() on loadThread, which fetches the tracks and binds the adapter on the UI thread. A
 * swipe calls loadTracks only while tracks is empty. Tapping a track passes the tracks list to
 * AppState.musicService as the playlist and plays that position.
 */
package com.lanvera.beradio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lanvera.api.RemoteApi;
import com.lanvera.pojo.Album;
import com.lanvera.state.AppState;
import com.lanvera.util.AppUtils;

import java.util.ArrayList;

public class AlbumDetailActivity extends BaseActivity implements Runnable {
	ListView listView;
	AlbumTrackAdapter adapter;
	ArrayList tracks;
	Thread loadThread;
	private ImageView favoriteIcon;
	Album album;
	SwipeRefreshLayout refreshLayout;
	ProgressOverlay loader;
	public Picasso imageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_detail);
		page = 1;
		imageLoader = Picasso.with(getApplicationContext());

		try {
			album = getIntent().getParcelableExtra("album");
		} catch (Exception e) {
			Log.i(AlbumDetailActivity.class.getName(), e.toString());
		}
		// Without an album there is nothing to show.
		if (album == null) {
			finish();
			return;
		}

		if (album.getTitle() != null && !album.getTitle().equals("")) {

			actionBar.setTitle(album.getTitle());
			AppUtils.trackEvent(this, album.getTitle());
		}
		initNotifier(R.string.title_activity_album_detail, savedInstanceState);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Read before the refetch thread starts, so txtHit first shows the count that came with
		// the album.
		int hitCount = album.getHits();
		if (album != null) {
			// The hit count is fetched again on a worker thread, stored on the album through
			// setHits and shown in txtHit; until then txtHit shows the listed count.
			new Thread(new Runnable() {
				public void run() {
					final int hits = RemoteApi.getAlbumHits(album.getId());
					album.setHits(hits);
					runOnUiThread(new Runnable() {
						public void run() {
							((TextView) findViewById(R.id.hit)).setText(String.valueOf(hits));
						}
					});
				}
			}).start();
		}

		listView = (ListView) findViewById(R.id.list_album);
		ImageView imageView = (ImageView) findViewById(R.id.image);
		TextView txtVote = (TextView) findViewById(R.id.vote);
		TextView txtHit = (TextView) findViewById(R.id.hit);

		txtHit.setText(String.valueOf(hitCount));
		txtVote.setText(String.valueOf(album.getFavorites()));

		ImageView shareView = (ImageView) findViewById(R.id.share);
		ImageView downloadView = (ImageView) findViewById(R.id.download);
		favoriteIcon = (ImageView) findViewById(R.id.ic_vote);
		// Sets the heart for the state the album had on arrival, before any tap.
		updateFavoriteIcon();

		shareView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent =  AppUtils.createShareIntent(getApplicationContext(), album.getId());
				startActivity(Intent.createChooser(intent, getResources().getString(R.string.app_name)));
			}
		});

		downloadView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		});

		favoriteIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Vote only once per album: it counts as voted from the tap on, while the request
				// runs on a worker thread.
				if (!album.isFavorite() && album.getId() != AppState.musicService.getFavoritesAlbumId()) {
					album.setFavoriteState(true, album.getFavorites());
					new Thread(new Runnable() {
						public void run() {
							final int favorites = RemoteApi.setAlbumFavorite(album.getId(),1);
							runOnUiThread(new Runnable() {
								public void run() {
									// The count returned by the server replaces the one shown, and
									// the album stays marked as voted.
									album.setFavoriteState(true, favorites);
									AppUtils.adjustFavoriteCount(1,1);
									txtVote.setText(String.valueOf(favorites));
									updateFavoriteIcon();
									AppState.musicService.reloadFavorites();
								}
							});
						}
					}).start();
				}
			}
		});

		if (album.getCoverUrl() != null && !album.getCoverUrl().equals("")) {
			imageLoader.load(album.getCoverUrl()).into(imageView);
		}

		tracks = new ArrayList();
		adapter = new AlbumTrackAdapter(this, R.layout.list_row_album_audio, tracks);
		// With an id of 0 or below no fetch starts and loader stays null, so the list stays empty
		// until a swipe calls loadTracks.
		if (album.getId() > 0) {
			loader = new ProgressOverlay(this);
			loader.showProgress();
			loadThread = new Thread(this);
			loadThread.start();
		}

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This local album is the tapped track row and shadows the album field.
				Album album = (Album) listView.getAdapter().getItem(position);
				int currentTrack = 0;
				// Read before play starts, so it holds the track that was playing until now, or 0
				// when there is no service.
				if ( AppState.musicService != null ) { currentTrack = AppState.musicService.getCurrentTrackId(); }

				// The whole track list becomes the playlist, so position picks the same track in
				// the player as in the list.
				AppState.musicService.setPlaylist(tracks);
				AppState.playerView.play(position, album);
				// Count a hit only when a different track starts
				if( album.getId() != currentTrack){
					TextView txtHit = (TextView) findViewById(R.id.hit);
					// Counts only on screen: txtHit showing "41" becomes "42", and the album's
					// stored hits stay as they were.
					int hitCount = Integer.parseInt(String.valueOf(txtHit.getText()));
					txtHit.setText(String.valueOf(hitCount + 1));
				}
			}
		});

		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
		refreshLayout.setColorSchemeResources(R.color.refresh_first, R.color.refresh_second, R.color.refresh_third, R.color.refresh_four);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh() {
				// A swipe reloads only while no tracks are shown, on a worker thread; otherwise it
				// just stops the indicator.
				if( tracks.size() == 0){
					new Thread(new Runnable() {
						public void run() {
							loadTracks();
						}
					}).start();
				}
				else
				{
					refreshLayout.setRefreshing(false);
				}
			}
		});

	}

	public void updateFavoriteIcon() {
		// The white heart marks a voted album, either by its own flag or because its id matches
		// the music service's favorites album. The plain heart marks every other album.
		if (album.isFavorite() || album.getId() == AppState.musicService.getFavoritesAlbumId()) {
			favoriteIcon.setImageResource(R.drawable.ic_heart_white);
		} else {
			favoriteIcon.setImageResource(R.drawable.ic_heart);
		}
	}

	/**
	 * Replaces the tracks field with the fetched list, which item clicks then pass on as the
	 * playlist. It runs on a worker thread; the bound adapter is changed on the UI thread.
	 */
	public void loadTracks() {
		tracks = RemoteApi.getAlbumAudioDetails(album.getId(), album);
		runOnUiThread(new Runnable()
		{
			public void run() {
				adapter.addAll(tracks);
				listView.setAdapter(adapter);
				canLoadMore = true;
				refreshLayout.setRefreshing(false);
			}
		});
	}

	/**
	 * Runs once on loadThread, started from onCreate. It fetches the tracks and fills the adapter,
	 * then on the UI thread binds the adapter, enables canLoadMore and hides the progress overlay.
	 */
	public void run() {
		tracks = RemoteApi.getAlbumAudioDetails(album.getId(), album);
		adapter.addAll(tracks);
		runOnUiThread(new Runnable()
		{
			public void run() {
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
