/*
 * Shows and controls playback of AppState.currentAlbum through the shared AppState.musicService.
 * onCreate hides the mini player bar and calls initViews, which binds the views, sets the icons,
 * starts a progress refresh that posts itself again every second, and wires every button. The play
 * icon is kept in step on this screen and on AppState.playerView. The favourite button calls
 * RemoteApi on a worker thread. The download button queues the file with DownloadManager and
 * records it in AppState.downloadAlbumIds and LocalDatabase. AppState.playDetail and
 * playDetailActive point at this screen from onCreate or onResume until onStop, and onDestroy
 * stops the refresh and removes the buffering listener.
 */
package com.lanvera.beradio;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.lanvera.api.RemoteApi;
import com.lanvera.db.LocalDatabase;
import com.lanvera.pojo.Album;
import com.lanvera.state.AppConfig;
import com.lanvera.state.AppState;
import com.lanvera.util.AppUtils;

import java.io.File;
import java.util.HashMap;

public class PlayDetail extends BaseActivity implements MediaPlayer.OnBufferingUpdateListener {

	private ImageView playButton;
	private ImageView prevButton;
	private ImageView nextButton;
	private ImageView shuffleButton;
	private ImageView repeatButton;
	private ImageView favoriteButton;
	private ImageView downloadButton;
	private ImageView shareButton;
	private ImageButton readButton;
	private ImageButton commentButton;
	private TextView currentDurationText;
	private TextView fullDurationText;

	/**
	 * Progress runs from 0 to 99 and holds the playback position as a percentage of the track
	 * length.
	 */
	SeekBar seekBar;
	/**
	 * Read again from the service on every touch of the seek bar, before the seek target is
	 * computed.
	 */
	int duration;

	private ImageView albumImage;
	public Picasso imageLoader = null;

	/**
	 * Created on the UI thread, so the progress runnable posted to it runs there and may touch the
	 * views.
	 */
	final Handler handler = new Handler();
	Runnable progressRunnable = null;
	int currentIndex = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_play_detail);
		initNotifier(R.string.empty, savedInstanceState);
		// The title is set here only when both the album and its title exist; initViews calls
		// updateAlbumInfo, which sets it again and reads currentAlbum without a null check.
		if (AppState.currentAlbum != null
				&& AppState.currentAlbum.getTrackTitle() != null) {
			actionBar.setTitle(AppState.currentAlbum
					.getTrackTitle());
			AppUtils.trackEvent(this, AppState.currentAlbum
					.getAlbumTitle());
		}

		actionBar.setDisplayHomeAsUpEnabled(true);
		imageLoader = Picasso.with(getApplicationContext());

		// The mini player bar is hidden while this screen is shown; playDetailActive stays true
		// until onStop.
		AppState.playerView.hide();
		AppState.playDetailActive = true;

		// initViews runs before this screen is stored in AppState.playDetail.
		initViews();
		AppState.playDetail = this;
	}

	public void initViews() {

		albumImage = (ImageView) findViewById(R.id.img_main);
		playButton = (ImageView) findViewById(R.id.btn_play);
		prevButton = (ImageView) findViewById(R.id.btn_prev);
		nextButton = (ImageView) findViewById(R.id.btn_next);

		shuffleButton = (ImageView) findViewById(R.id.shuffle);
		repeatButton = (ImageView) findViewById(R.id.repeat);

		favoriteButton = (ImageView) findViewById(R.id.favorite);
		downloadButton = (ImageView) findViewById(R.id.download);
		shareButton = (ImageView) findViewById(R.id.share);

		readButton = (ImageButton) findViewById(R.id.read);
		commentButton = (ImageButton) findViewById(R.id.facebook_comment);

		currentDurationText = (TextView) findViewById(R.id.current_duration);
		fullDurationText = (TextView) findViewById(R.id.full_duration);

		seekBar = (SeekBar) findViewById(R.id.seek_bar_duration);

		updatePlayButton();
		updateAlbumInfo();
		updateShuffleRepeatIcons();

		progressRunnable = new Runnable() {
			@Override
			public void run() {
				updateSeekProgress();
			}
		};

		// The maximum is 99, so a computed 100 at the very end of a track is shown as full.
		seekBar.setMax(99);
		updateSeekProgress();
		// Buffering percentages go to the secondary progress of the seek bar until onDestroy
		// removes the listener.
		AppState.musicService.mediaPlayer.setOnBufferingUpdateListener(this);

		// Returning false lets the SeekBar handle the touch itself, so the thumb still moves. The
		// seek uses the progress the bar had when the event arrived, and only while playing.
		// Example: duration 180000, progress 50: 180000 / 100 = 1800, times 50 = 90000.
		seekBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (v.getId() == R.id.seek_bar_duration) {
					duration = AppState.musicService
							.getDuration();
					if (AppState.musicService.isPlaying()) {
						// seek bar progress is a percentage of the duration
						int newCurrentTime = (duration / 100 * seekBar
								.getProgress());
						// At the top value the seek goes straight to the full duration, not to 99
						// percent of it.
						if (seekBar.getProgress() == 99) {
							AppState.musicService
									.seekTo(duration);
						} else {
							AppState.musicService
									.seekTo(newCurrentTime);
						}			
					}
				}
				return false;

			}
		});

		playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Taps are ignored until the service reports a prepared track.
				if (AppState.prepared) {
					if (AppState.musicService.isPlaying()) {
						AppState.musicService.pause();
					} else {
						AppState.musicService.resume();
					}

					updatePlayButton();
					// Posts one more progress update so the bar moves within a second of resuming.
					handler.postDelayed(progressRunnable, 1000);
				}
			}
		});

		prevButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (AppState.musicService != null
						&& AppState.musicService.hasPrevious()) {
					// Repeat is switched off and the icons refreshed before moving, so the repeat
					// icon shows the new state.
					AppState.musicService.setRepeat(false);
					updateShuffleRepeatIcons();
					AppState.musicService.playPrevious();
				}
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (AppState.musicService != null
						&& AppState.musicService.hasNext()) {
					AppState.musicService.setRepeat(false);
					updateShuffleRepeatIcons();
					AppState.musicService.playNext();
				}
			}
		});

		shuffleButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each toggle is followed by an icon refresh, which also refreshes next and
				// previous, because shuffle can change what hasNext and hasPrevious return.
				AppState.musicService.toggleShuffle();
				updateShuffleRepeatIcons();
			}
		});

		repeatButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppState.musicService.toggleRepeat();
				updateShuffleRepeatIcons();
			}
		});

		favoriteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only a real album (id > 0) that is not already a favourite and is not the
				// favorites album itself can be added. It counts as a favourite from the tap on,
				// while the request runs on a worker thread.
				if (AppState.currentAlbum != null
						&& AppState.currentAlbum.getId() > 0
						&& !AppState.currentAlbum.isFavorite()
						&& AppState.currentAlbum.getId() != AppState.musicService
								.getFavoritesAlbumId()) {
					// The album is captured so the callback updates the album that was tapped,
					// even if currentAlbum changes during the request.
					final Album album = AppState.currentAlbum;
					// The favourite count already held by the album is kept until the server
					// answers with the new one.
					album.setFavoriteState(true, album.getFavorites());
					new Thread(new Runnable() {
						public void run() {
							final int favoriteResult = RemoteApi.setAlbumFavorite(
									album.getId(), 1);
							runOnUiThread(new Runnable() {
								public void run() {
									// Marking it favourite makes updateFavoriteAndDownloadIcons
									// show the favorited icon.
									album.setFavoriteState(true, favoriteResult);
									AppUtils.adjustFavoriteCount(1, 1);
									AppState.musicService.reloadFavorites();
									updateFavoriteAndDownloadIcons();
								}
							});
						}
					}).start();
				}
			}
		});

		downloadButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// downloadAlbumIds maps getAudioId() to album id for downloads started here. A
					// key already present, or isDownloaded(), suppresses a second download.
					if (!AppState.currentAlbum.isDownloaded()
							&& (AppState.downloadAlbumIds == null || (AppState.downloadAlbumIds != null && !AppState.downloadAlbumIds
									.containsKey(AppState.currentAlbum
											.getAudioId())))) {
						// The value of getPlayUrl() is used as the download URL.
						String audioUrl = AppState.currentAlbum.getPlayUrl();
						Uri uri = Uri.parse(audioUrl);
						DownloadManager.Request request = new DownloadManager.Request(
								uri);
						request.setDescription(AppState.currentAlbum.getSource());
						request.setTitle(AppState.currentAlbum.getTrackTitle());

						String fileName = AppUtils
								.buildFileName(AppState.currentAlbum);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							request.allowScanningByMediaScanner();
							request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
						}

						// The file lands in AppConfig.storageDir, the folder the downloads list
						// reads. Since API 29 setDestinationInExternalPublicDir takes only the
						// standard public folders.
						File file = new File(AppConfig.storageDir
								+ "/" + fileName);
						request.setDestinationUri(Uri.fromFile(file));
						// The id returned by enqueue is not kept. Progress is shown by the system
						// notification, and on API 11 and higher the notification stays after
						// completion.
						DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
						manager.enqueue(request);

						// Created on the first download started from this screen.
						if (AppState.downloadAlbumIds == null) {
							AppState.downloadAlbumIds = new HashMap<Integer, Integer>();
						}
						// Recording the audio id makes the download icon show as downloaded and
						// blocks a repeat tap.
						AppState.downloadAlbumIds.put(AppState.currentAlbum
								.getAudioId(), AppState.currentAlbum.getId());

						updateFavoriteAndDownloadIcons();
						// Asks the media scanner to index the downloaded file.
						sendBroadcast(new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
										.fromFile(file)));
						// The album is also stored locally so it can be found as a download.
						LocalDatabase database = new LocalDatabase();
						database.saveAlbumDownload(AppState.currentAlbum);
					}

				} catch (Exception ex) {
					// Any failure, including a null currentAlbum or a getPlayUrl value that cannot
					// be parsed, is logged and answered with a toast.
					Log.d("ERROR_" + PlayDetail.class.getName(), ex.toString());
					Toast.makeText(getApplicationContext(), "Không tải được!",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		shareButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The share text is built from the album id and offered through a system chooser.
				Intent shareIntent = AppUtils.createShareIntent(
						getApplicationContext(),
						AppState.currentAlbum.getId());
				startActivity(Intent.createChooser(shareIntent, getResources()
						.getString(R.string.app_name)));
			}
		});

		readButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Unlike updatePlayButton, this check does not reject the literal text "null", but
				// the button is disabled in that case.
				if (AppState.currentAlbum != null
						&& AppState.currentAlbum.getDescription() != null
						&& !AppState.currentAlbum.getDescription().equals("")) {
					try {
						Intent intent = new Intent(getApplicationContext(),
								AlbumDescriptionActivity.class);
						startActivity(intent);

					} catch (Exception ex) {
						System.out.println(ex.toString());
						Log.d("error_read: ", ex.toString());
					}
				} else {
					Toast.makeText(getApplicationContext(),
							"Không có thông tin!"
									+ AppState.currentAlbum.getDescription(),
							Toast.LENGTH_LONG).show();
				}
			}
		});

		commentButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The comment screen is opened only when getPlayUrl(), the same value used as the
				// download URL, is non-empty.
				if (AppState.currentAlbum != null
						&& AppState.currentAlbum.getPlayUrl() != null
						&& !AppState.currentAlbum.getPlayUrl().equals("")) {
					try {
						Intent intent = new Intent(getApplicationContext(),
								FacebookCommentActivity.class);
						// The album travels as an Intent extra, so FacebookCommentActivity gets
						// its own copy and not AppState.currentAlbum.
						intent.putExtra("album",AppState.currentAlbum);
						startActivity(intent);
					} catch (Exception ex) {
						System.out.println(ex.toString());
						Log.d("error_read: ", ex.toString());
					}
				} else {
					Toast.makeText(getApplicationContext(),
							"Không có thông tin!", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Requires currentAlbum and musicService to be non-null. The favorite icon is lit for favourite
	 * albums and for the favorites album. The download icon is lit for isDownloaded() or a
	 * downloadAlbumIds entry keyed by getAudioId().
	 */
	public void updateFavoriteAndDownloadIcons() {

		if (AppState.currentAlbum.isFavorite()
				|| AppState.currentAlbum.getId() == AppState.musicService
						.getFavoritesAlbumId()) {
			favoriteButton.setImageResource(R.drawable.play_detail_favorited);
		} else {
			favoriteButton.setImageResource(R.drawable.play_detail_favorite);
		}
		// A download counts as done once it is queued here, before the file has arrived.
		if (AppState.currentAlbum.isDownloaded()
				|| (AppState.downloadAlbumIds != null && AppState.downloadAlbumIds
						.containsKey(AppState.currentAlbum.getAudioId()))) {
			downloadButton.setImageResource(R.drawable.play_detail_downloaded);
		} else {
			downloadButton.setImageResource(R.drawable.play_detail_download);
		}
	}

	/**
	 * Null-safe: without a service both buttons show their disabled icons.
	 */
	public void updateNextPrevIcons() {
		if (AppState.musicService != null
				&& AppState.musicService.hasNext()) {
			nextButton.setImageResource(R.drawable.play_detail_next);
		} else {
			nextButton.setImageResource(R.drawable.play_detail_next_disable);
		}
		if (AppState.musicService != null
				&& AppState.musicService.hasPrevious()) {
			prevButton.setImageResource(R.drawable.play_detail_previous);
		} else {
			prevButton.setImageResource(R.drawable.play_detail_previous_disable);
		}
	}

	public void updateShuffleRepeatIcons() {

		// Needs AppState.musicService to be non-null.
		if (AppState.musicService.isShuffle()) {
			shuffleButton.setImageResource(R.drawable.play_detail_shuffled);
		} else {
			shuffleButton.setImageResource(R.drawable.play_detail_shuffle);
		}

		if (AppState.musicService.isRepeat()) {
			repeatButton.setImageResource(R.drawable.play_detail_repeated);
		} else {
			repeatButton.setImageResource(R.drawable.play_detail_repeat);
		}

		updateNextPrevIcons();
	}

	/**
	 * Any exception from updatePlayButton, for example before initViews has bound the views, is
	 * caught and only printed.
	 */
	public void refreshPlayingStatus() {
		try {
			updatePlayButton();
			Log.d("setplayingprocess: ", "proccess");
		} catch (Exception ex) {
			System.out.println("PlayDetail...#1");
		}
	}

	public void updateAlbumInfo() {

		Album album = AppState.currentAlbum;
		updateFavoriteAndDownloadIcons();

		// A null or empty cover URL shows the built-in music image. Otherwise Picasso loads the
		// image into the view asynchronously.
		if (album.getCoverUrl() != null && !album.getCoverUrl().equals("")) {
			imageLoader.load(album.getCoverUrl()).into(
					albumImage);
		} else {
			albumImage.setImageResource(R.drawable.ic_music_new);
		}
		actionBar.setTitle(album.getTrackTitle());
		updateNextPrevIcons();
	}

	/**
	 * Binds all views again, sets all listeners again and posts another progress update.
	 */
	public void reloadViews() {
		initViews();
	}

	/**
	 * Keeps this screen's button and the player bar's button in the same state. The read button is
	 * enabled only when the description is non-null, non-empty and not the literal text "null".
	 */
	public void updatePlayButton() {

		if (AppState.musicService != null
				&& AppState.musicService.isPlaying()) {
			playButton.setImageResource(R.drawable.play_detail_pause);
			AppState.playerView.playButton.setImageResource(R.drawable.ic_pause);
		} else {
			playButton.setImageResource(R.drawable.play_detail_play);
			AppState.playerView.playButton.setImageResource(R.drawable.ic_play);
		}
		if (AppState.currentAlbum != null
				&& (AppState.currentAlbum.getDescription() != null)
				&& !"null".equals(AppState.currentAlbum.getDescription())
				&& !AppState.currentAlbum.getDescription().equals("")) {
			readButton.setEnabled(true);
			readButton.setClickable(true);
			readButton.setImageResource(R.drawable.ic_tool_reading);
		} else {
			readButton.setEnabled(false);
			readButton.setClickable(false);
			readButton.setImageResource(R.drawable.ic_tool_reading_disable);
		}
	}

	final void updateSeekProgress() {

		if (AppState.musicService != null
				&& AppState.musicService.isPlaying()) {
			// The float cast avoids integer division. Example: position 45000 of 180000 gives 0.25
			// × 100 = 25. While paused the bar and texts keep their last values.
			seekBar.setProgress((int) (((float) AppState.musicService
					.getCurrentPosition() / AppState.musicService
					.getDuration()) * 100));
			currentDurationText.setText(String
					.valueOf(AppState.musicService
							.getCurrentTimeText()));
			fullDurationText.setText(String
					.valueOf(AppState.musicService.getDurationText()));
		}

		// Posted on every call, so the refresh keeps running while paused until onDestroy removes
		// it.
		handler.postDelayed(progressRunnable, 1000);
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
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// percent is 0 to 100. It is drawn against the same 0 to 99 scale as the playback
		// progress.
		seekBar.setSecondaryProgress(percent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Title and cover are refreshed on return, because the playing track may have changed in
		// the meantime.
		actionBar.setTitle(AppState.currentAlbum
				.getTrackTitle());
		if (AppState.currentAlbum.getCoverUrl() != null
				&& !AppState.currentAlbum.getCoverUrl().equals(
						"")) {
			imageLoader.load(
					AppState.currentAlbum.getCoverUrl())
					.into(albumImage);
		} else {
			albumImage.setImageResource(R.drawable.ic_music_new);
		}
		AppState.playDetail = this;
		AppState.playDetailActive = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cleared when the screen is no longer visible. onResume sets both again.
		AppState.playDetail = null;
		AppState.playDetailActive = false;
	}

	/**
	 * Ends the progress updates and lets go of the player's buffering callback, so the service no
	 * longer holds this screen.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// removeCallbacks drops every pending post of progressRunnable, including extra ones
		// queued by the play button.
		handler.removeCallbacks(progressRunnable);
		AppState.musicService.mediaPlayer.setOnBufferingUpdateListener(null);
	}

}
