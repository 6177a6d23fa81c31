/*
 * Robolectric tests of playback that share the base class's service and server. playFromList
 * launches home, waits for the music service and a newest list longer than 19 rows, taps a row and
 * waits until playback starts. Time moves only through the main looper's clock, via advance and
 * polling in idleUntil, so track ends, seeks and the sleep timer fire at exact seconds. The two
 * timer tests replace service with ten-minute tracks before calling playFromList, because that
 * order decides which player the screens use. The favourite check undoes its change on the server
 * afterwards, since later tests see the same server state.
 */
package com.lanvera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanvera.api.RemoteApi;
import com.lanvera.beradio.AlbumDescriptionActivity;
import com.lanvera.beradio.BaseActivity;
import com.lanvera.beradio.DownloadActivity;
import com.lanvera.beradio.FacebookCommentActivity;
import com.lanvera.beradio.HomeActivity;
import com.lanvera.beradio.PlayDetail;
import com.lanvera.beradio.R;
import com.lanvera.db.LocalDatabase;
import com.lanvera.pojo.Album;
import com.lanvera.start.Host;
import com.lanvera.state.AppConfig;
import com.lanvera.state.AppState;
import com.lanvera.util.AppUtils;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.util.DataSource;

/**
 * Play from a list and the player bar, the full-screen player, the sleep timer.
 * The newest list holds, from the top: album 25 (three tracks), 24 "Tấm Cám" and 23 "Mùa Hoa Gạo"
 * (one track each); its last row (19) is album 6, one track. Every track lasts 60 s (Host.device).
 */
public class PlayerTest extends AppTestBase {

    /**
     * Opens home, taps the row of the newest list and waits until it plays.
     */
    private HomeActivity playFromList(int position) throws Exception {
        HomeActivity home = launch(HomeActivity.class, null);
        ListView list = home.findViewById(R.id.list_album);
        // The list must hold more than 19 rows before the tap, so that position 19 (album 6)
        // exists for the end-of-list test. A null adapter counts as not ready.
        idleUntil(() -> AppState.musicService != null && list.getAdapter() != null && list.getAdapter().getCount() > 19);
        list.performItemClick(null, position, position);
        idleUntil(() -> service.isPlaying());
        return home;
    }

    /**
     * Reads the visible text of a TextView by its id.
     */
    private static String text(BaseActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns the drawable resource an ImageView's image was created from, so that icons such as
     * ic_play and ic_pause can be compared by id.
     */
    private static int icon(BaseActivity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * idleFor runs every main-looper task that falls due within the span and moves the clock
     * forward. Player progress, track ends and timers only happen through this helper.
     */
    private static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void playsFromListThroughBar() throws Exception {
        // Row 1 is album 24. While it plays, the bar is visible, shows its title and source, and
        // its button shows the pause icon.
        HomeActivity home = playFromList(1);
        assertEquals(View.VISIBLE, home.findViewById(R.id.controller_view).getVisibility());
        assertEquals("Tấm Cám", text(home, R.id.custom_player_name));
        assertEquals("Nhà Sách Nhỏ", text(home, R.id.custom_player_source));
        assertEquals(R.drawable.ic_pause, icon(home, R.id.custom_player_btn_play));
        ImageView cover = home.findViewById(R.id.custom_player_image);
        // Picasso hands decoded images to the screen in batches 200 ms apart on the scheduler's clock.
        idleUntil(() -> {
            // Each poll moves the clock by 200 ms so the next image batch is delivered. Polling
            // stops once the cover is no longer the ic_music_new placeholder.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return cover.getDrawable() != null
                    && shadowOf(cover.getDrawable()).getCreatedFromResId() != R.drawable.ic_music_new;
        });

        View play = home.findViewById(R.id.custom_player_btn_play);
        // Each tap on the play button toggles playback, and the icon follows: ic_play while
        // paused, back to playing on the second tap.
        play.performClick();
        assertFalse(service.isPlaying());
        assertEquals(R.drawable.ic_play, icon(home, R.id.custom_player_btn_play));
        play.performClick();
        assertTrue(service.isPlaying());

        // Next moves from album 24 to the row below, album 23; previous returns to album 24.
        home.findViewById(R.id.custom_player_btn_next).performClick();
        idleUntil(() -> service.isPlaying() && "Mùa Hoa Gạo".equals(text(home, R.id.custom_player_name)));
        home.findViewById(R.id.custom_player_btn_prev).performClick();
        idleUntil(() -> service.isPlaying() && "Tấm Cám".equals(text(home, R.id.custom_player_name)));

        // The track runs to its end: the listen of audio 2401 at 60 s is reported, the next starts.
        int before = server.listens().size();
        advance(60);
        idleUntil(() -> server.listens().size() > before && service.isPlaying()
                && "Mùa Hoa Gạo".equals(text(home, R.id.custom_player_name)));
        // The first listen recorded after the before mark is the one for the track that just
        // ended.
        HashMap listen = (HashMap) server.listens().get(before);
        assertEquals("2401", listen.get("audio_id"));
        assertEquals("60", listen.get("link"));
    }

    @Test
    public void fullScreenPlayer() throws Exception {
        HomeActivity home = playFromList(1);
        // Tapping the bar starts PlayDetail; the captured intent is then launched so the screen
        // gets the same extras.
        home.findViewById(R.id.controller_view).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayDetail.class.getName(), started.getComponent().getClassName());
        PlayDetail detail = launch(PlayDetail.class, started);
        assertEquals("Tấm Cám", detail.getActionBar().getTitle().toString());

        // The full-screen play button toggles like the bar does, but uses its own play_detail
        // icons.
        detail.findViewById(R.id.btn_play).performClick();
        assertFalse(service.isPlaying());
        assertEquals(R.drawable.play_detail_play, icon(detail, R.id.btn_play));
        detail.findViewById(R.id.btn_play).performClick();
        assertTrue(service.isPlaying());
        assertEquals(R.drawable.play_detail_pause, icon(detail, R.id.btn_play));

        // Shuffle toggles between the shuffled and plain icons, so two taps restore the starting
        // state.
        detail.findViewById(R.id.shuffle).performClick();
        assertEquals(R.drawable.play_detail_shuffled, icon(detail, R.id.shuffle));
        detail.findViewById(R.id.shuffle).performClick();
        assertEquals(R.drawable.play_detail_shuffle, icon(detail, R.id.shuffle));

        // Half-way on the bar seeks to 30 s of 60; a second later the screen shows 0:31.
        SeekBar seek = detail.findViewById(R.id.seek_bar_duration);
        seek.setProgress(50);
        // setProgress alone is followed by a lifted touch, which is the event this test relies on
        // to commit the seek.
        seek.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        advance(1);
        assertEquals("0:31", text(detail, R.id.current_duration));
        // The full length of 60 s is shown as 1:00.
        assertEquals("1:00", text(detail, R.id.full_duration));

        // With repeat on, the end of the track plays it again; next turns repeat off.
        detail.findViewById(R.id.repeat).performClick();
        assertEquals(R.drawable.play_detail_repeated, icon(detail, R.id.repeat));
        int before = server.listens().size();
        // From 0:31, another 29 s reaches the 60 s end. With repeat on, a listen is reported,
        // playback continues, and the title stays "Tấm Cám".
        advance(29);
        idleUntil(() -> server.listens().size() > before && service.isPlaying());
        assertEquals("Tấm Cám", AppState.currentAlbum.getTitle());
        detail.findViewById(R.id.btn_next).performClick();
        // Next clears repeat before the new track plays, which the icon shows at once.
        assertEquals(R.drawable.play_detail_repeat, icon(detail, R.id.repeat));
        idleUntil(() -> service.isPlaying() && "Mùa Hoa Gạo".equals(detail.getActionBar().getTitle().toString()));
        // The album is kept so later checks use this track even if AppState.currentAlbum changes.
        Album album = AppState.currentAlbum;

        int favorites = AppState.currentUser.getFavoriteCount();
        // The click runs inside withServerHeld. The favourite count is then polled until it rises
        // by exactly one.
        withServerHeld(() -> detail.findViewById(R.id.favorite).performClick());
        idleUntil(() -> AppState.currentUser.getFavoriteCount() == favorites + 1);
        assertTrue(album.isFavorite());
        assertEquals(1, album.getFavorites());
        assertEquals(R.drawable.play_detail_favorited, icon(detail, R.id.favorite));
        // The server's first favourite activity must now be album 23, the one on screen.
        assertEquals(23, ((Album) RemoteApi.getFavoriteActivities(1, 20).get(0)).getId());
        // The stand-in is shared by the tests of this JVM: take the favourite back.
        RemoteApi.setAlbumFavorite(23, 0);

        detail.findViewById(R.id.download).performClick();
        DownloadManager downloads = (DownloadManager) detail.getSystemService(Context.DOWNLOAD_SERVICE);
        // The download button queues exactly one request for the album's play URL. Its destination
        // is storageDir joined with buildFileName, the same name the downloads screen looks up.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals(album.getPlayUrl(), shadowOf(request).getUri().toString());
        assertEquals(new File(AppConfig.storageDir, AppUtils.buildFileName(album)).getPath(),
                shadowOf(request).getDestination().getPath());
        // The description is stored locally under the audio id when the download starts, so it can
        // be read offline.
        assertEquals("Mùa Hoa Gạo do Giọng đọc Hà Anh thực hiện.", new LocalDatabase().getAlbumDescription(album.getAudioId()));
        assertEquals(R.drawable.play_detail_downloaded, icon(detail, R.id.download));

        detail.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Share opens a system chooser around a share intent whose text starts with the album
        // link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://share.example/album/"));

        detail.findViewById(R.id.read).performClick();
        AlbumDescriptionActivity read = launch(AlbumDescriptionActivity.class, shadowOf(detail).getNextStartedActivity());
        assertEquals("Mùa Hoa Gạo", read.getActionBar().getTitle().toString());
        // The description screen loads the same stored text into its web view.
        assertEquals("Mùa Hoa Gạo do Giọng đọc Hà Anh thực hiện.",
                shadowOf((WebView) read.findViewById(R.id.web_description)).getLastLoadData().data);

        detail.findViewById(R.id.facebook_comment).performClick();
        FacebookCommentActivity comments = launch(FacebookCommentActivity.class, shadowOf(detail).getNextStartedActivity());
        assertEquals("Mùa Hoa Gạo", comments.getActionBar().getTitle().toString());
        // The comments page HTML must embed buildShareLink for album 23, the track now playing.
        assertTrue(shadowOf((WebView) comments.findViewById(R.id.facebook_comment))
                .getLastLoadDataWithBaseURL().data.contains(AppUtils.buildShareLink(comments, 23)));
    }

    /**
     * A paused screen stops listening for the prepared player, and listens again when it resumes;
     * a closed full-screen player stops updating its progress.
     */
    @Test
    public void pausedAndClosedScreensLetGoOfThePlayer() throws Exception {
        // setup runs create, start and resume. LocalBroadcastManager.sendBroadcast returns true
        // only when some registered receiver matches. A false result while paused therefore means
        // the screen dropped its receiver.
        ActivityController<DownloadActivity> screen = Robolectric.buildActivity(DownloadActivity.class).setup();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        screen.pause();
        assertFalse(broadcasts.sendBroadcast(new Intent("MEDIA_PLAYER_PREPARED")));
        screen.resume();
        assertTrue(broadcasts.sendBroadcast(new Intent("MEDIA_PLAYER_PREPARED")));
        // After full teardown no receiver for the prepared event is left.
        screen.pause().stop().destroy();
        assertFalse(broadcasts.sendBroadcast(new Intent("MEDIA_PLAYER_PREPARED")));

        HomeActivity home = playFromList(1);
        home.findViewById(R.id.controller_view).performClick();
        // The full-screen player is built through a controller so that it can be destroyed while
        // playback goes on.
        ActivityController<PlayDetail> detail = Robolectric.buildActivity(PlayDetail.class,
                shadowOf(home).getNextStartedActivity()).setup();
        TextView time = detail.get().findViewById(R.id.current_duration);
        detail.pause().stop().destroy();
        advance(2);
        String shown = time.getText().toString();
        advance(5);
        // Across 5 more seconds of playback, the destroyed screen's time text must not change.
        assertEquals(shown, time.getText().toString());
    }

    @Test
    public void sleepTimerPausesPlayback() throws Exception {
        // Tracks of ten minutes, so only the timer stops the playback.
        service = Host.device(RuntimeEnvironment.getApplication(), 600000);
        // The service swap above must come before playFromList so that the played track lasts ten
        // minutes.
        HomeActivity home = playFromList(1);
        shadowOf(home).clickMenuItem(R.id.action_alarm);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        SeekBar minutes = dialog.findViewById(R.id.alarm_seek_time);
        // Progress 2 means two minutes; the touch-up commits the choice and the label shows "2".
        minutes.setProgress(2);
        minutes.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("2", ((TextView) dialog.findViewById(R.id.alarm_minute)).getText().toString());

        // Two minutes are 120 s. At 119 s playback continues, and at 120 s the timer pauses it and
        // the bar shows ic_play.
        advance(119);
        assertTrue(service.isPlaying());
        advance(1);
        assertFalse(service.isPlaying());
        assertEquals(R.drawable.ic_play, icon(home, R.id.custom_player_btn_play));
    }

    @Test
    public void endOfListDownloadedFileAndCancelledTimer() throws Exception {
        // Ten-minute tracks, so only the timer or the track's own end can stop playback.
        service = Host.device(RuntimeEnvironment.getApplication(), 600000);
        // The media scanner has indexed a downloaded copy of album 6, the list's last row.
        Album album = new Album(6, "Hoa Sen Cuối Hạ", "Quang Minh", "Phòng thu Sông Hồng", "", "", 88, 1,
                "https://localhost/audio/601.mp3", 0, 0, false, 601, "Hoa Sen Cuối Hạ", "Hoa Sen Cuối Hạ", "");
        // The file gets the name the app builds for album 6. Parent folders are created first
        // because createNewFile throws when its directory is missing.
        File file = new File(AppConfig.storageDir, AppUtils.buildFileName(album));
        file.getParentFile().mkdirs();
        file.createNewFile();
        // The media row carries a display name, relative path and music flag. DATA is written
        // afterwards by update, as in the downloads tests.
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.DISPLAY_NAME, file.getName());
        row.put(MediaStore.Audio.Media.RELATIVE_PATH, "beradio/");
        row.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        row.clear();
        row.put(MediaStore.Audio.Media.DATA, file.getPath());
        resolver.update(uri, row, null, null);

        HomeActivity home = playFromList(19);
        // Row 19 plays from the local file rather than its URL. As the last row, it shows the
        // disabled next icon.
        assertEquals(DataSource.toDataSource(file.getPath()), shadowOf(service.mediaPlayer).getDataSource());
        assertEquals(R.drawable.ic_next_disable, icon(home, R.id.custom_player_btn_next));

        // A timer set back to 0 is cancelled; the last track ends and nothing follows.
        shadowOf(home).clickMenuItem(R.id.action_alarm);
        SeekBar minutes = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alarm_seek_time);
        minutes.setProgress(1);
        // The seek bar is set to 1 on touch-down and to 0 on touch-up. The committed value of 0
        // cancels the timer, so playback runs past the one-minute mark.
        minutes.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        minutes.setProgress(0);
        minutes.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        advance(61);
        assertTrue(service.isPlaying());
        int before = server.listens().size();
        // Here 61 s plus 540 s is 601 s, past the 600 s track. A listen is reported, nothing
        // follows, and the bar keeps the title with ic_play.
        advance(540);
        idleUntil(() -> server.listens().size() > before);
        assertFalse(service.isPlaying());
        assertEquals("Hoa Sen Cuối Hạ", text(home, R.id.custom_player_name));
        assertEquals(R.drawable.ic_play, icon(home, R.id.custom_player_btn_play));
    }
}
