/*
 * Shows the tracks stored on a downloaded album passed under "album", without fetching anything,
 * and finishes if no album arrives. Tapping a track hands the album's track list to
 * AppState.musicService as the playlist and plays the tapped position through AppState.playerView.
 */
package com.lanvera.beradio;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.squareup.picasso.Picasso;
import com.lanvera.pojo.Album;
import com.lanvera.state.AppState;

import java.util.ArrayList;

public class DownloadAlbumDetailActivity extends BaseActivity {
	ListView listView;
	AlbumTrackAdapter adapter;
	ArrayList tracks;
	private Album album;
	public Picasso imageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_album_detail);
		imageLoader = Picasso.with(getApplicationContext());

		try {
			// A failed read is only logged; album then stays null and the check below finishes the
			// activity.
			album = getIntent().getParcelableExtra("album");
		} catch (Exception e) {
			Log.i(DownloadAlbumDetailActivity.class.getName(), e.toString());
		}
		// Without an album there is nothing to show.
		if (album == null) {
			finish();
			return;
		}

		if (album.getTitle() != null && !album.getTitle().equals(""))
		{
			// The bar shows the album title, set only when the album's title is non-empty.
			actionBar.setTitle(album.getAlbumTitle());
		}
		initNotifier(R.string.title_activity_album_detail, savedInstanceState);
		actionBar.setDisplayHomeAsUpEnabled(true);

		listView = (ListView) findViewById(R.id.list_album);
		// The adapter and the playlist share this one list, so a row's position is also its index
		// in the playlist.
		tracks = album.getTracks();
		adapter = new AlbumTrackAdapter(this, R.layout.list_row_album_audio, tracks);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// This local album is the tapped track and shadows the album field.
				Album album = (Album) listView.getAdapter().getItem(position);
				AppState.musicService.getCurrentTrackId();
				AppState.musicService.setPlaylist(tracks);
				AppState.playerView.play(position, album);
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
