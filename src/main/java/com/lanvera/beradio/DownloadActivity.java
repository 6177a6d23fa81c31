/*
 * Lists albums already on the device, read once with getDownloadedAlbums, with no remote call.
 * Tapping an album with more than one track opens DownloadAlbumDetailActivity with the album under
 * "album". Any other tap sets the whole album list as the playlist and plays the tapped position.
 */
package com.lanvera.beradio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.lanvera.pojo.Album;
import com.lanvera.state.AppState;
import com.lanvera.util.AppUtils;

import java.util.ArrayList;

public class DownloadActivity extends BaseActivity {
	ListView listView;
	DownloadAlbumAdapter adapter;
	ArrayList albums;
	SwipeRefreshLayout refreshLayout;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);
		AppUtils.trackEvent(this, "");
		// Loaded once here, and nothing in this screen reloads the list, so it shows the downloads
		// present when the screen was created.
		albums = getDownloadedAlbums();
		initNotifier(R.string.title_activity_download, savedInstanceState);
		actionBar.setDisplayHomeAsUpEnabled(true);

		page = 1;
		listView = (ListView) findViewById(R.id.list_album);
		adapter = new DownloadAlbumAdapter(this, R.layout.list_row_album_download, albums);
		listView.setAdapter(adapter);

		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
		refreshLayout.setColorSchemeResources(R.color.refresh_first, R.color.refresh_second, R.color.refresh_third, R.color.refresh_four);

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh()
			{
				// There is nothing to fetch, so the refresh indicator stops at once, whether the
				// list is empty or not.
				refreshLayout.setRefreshing(false);
			}

		});

		listView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				Album album = (Album) listView.getAdapter().getItem(position);
				// A null track list counts like a single track: with 3 tracks the detail screen
				// opens, and with 1 or none the album plays here.
				if (album.getTracks() != null && album.getTracks().size() > 1) {
					Intent intent = new Intent(getApplicationContext(), DownloadAlbumDetailActivity.class);
					intent.putExtra("album", album);
					startActivity(intent);
				}
				else {
					// Position indexes albums, the same list the adapter shows, so the player
					// starts on the tapped album.
					AppState.musicService.setPlaylist(albums);
					AppState.playerView.play(position, album);
				}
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
