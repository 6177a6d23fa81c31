/*
 * Renders the current album's description in a WebView with built-in zoom and keeps the player
 * view visible. Its menu offers only a close action to leave the screen.
 */
package com.lanvera.beradio;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;

import com.lanvera.state.AppState;
import com.lanvera.util.AppUtils;

/**
 * Shows the description of AppState.currentAlbum as HTML. The title is set only when the album and
 * its title are both non-null.
 */
public class AlbumDescriptionActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_description);
		initNotifier(R.string.empty,savedInstanceState);
		if( AppState.currentAlbum != null && AppState.currentAlbum.getTitle() != null)
		{
			actionBar.setTitle(AppState.currentAlbum.getTitle());
			AppUtils.trackEvent(this, AppState.currentAlbum.getTitle());
		}
		WebView webView = (WebView) findViewById(R.id.web_description);
		webView.getSettings().setBuiltInZoomControls(true);

		// With an empty description the WebView is left blank.
		if (AppState.currentAlbum != null && !AppState.currentAlbum.getDescription().equals("")) {
			// The charset travels in the MIME type, and a null encoding means the text is not read
			// as base64.
			webView.loadData(AppState.currentAlbum.getDescription(), "text/html; charset=UTF-8", null);
		}

		// Up navigation is off here, so the screen is left through action_close or the back key.
		actionBar.setDisplayHomeAsUpEnabled(false);
		AppState.playerView.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_album_description, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			// Close finishes the activity; every other item falls through to the base handling.
			case R.id.action_close:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
