package com.lanvera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvera.beradio.AlbumDetailActivity;
import com.lanvera.beradio.DownloadActivity;
import com.lanvera.beradio.DownloadAlbumDetailActivity;
import com.lanvera.beradio.HomeActivity;
import com.lanvera.beradio.R;
import com.lanvera.db.LocalDatabase;
import com.lanvera.pojo.Album;
import com.lanvera.state.AppConfig;
import com.lanvera.state.AppState;
import com.lanvera.util.AppUtils;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.util.DataSource;

/**
 * What the device adds around playback: downloaded files, the notification and headset keys, the
 * network notice and phone calls.
 */
public class DeviceTest extends AppTestBase {

    /**
     * Files the download manager left under the storage folder, indexed by the media scanner,
     * list as albums; a multi-track album opens its tracks, a track plays from its file, and a
     * row's remove button deletes its file.
     */
    @Test
    public void downloadsListOpenPlayAndDelete() throws Exception {
        // Finished last track first: the detail screen lists them by position.
        download(3, "Cây Khế Vàng", 303, "Túi ba gang", 3);
        String second = download(3, "Cây Khế Vàng", 302, "Con chim lạ", 2);
        download(3, "Cây Khế Vàng", 301, "Ngày xửa ngày xưa", 1);
        String single = download(2, "Gió Qua Đồi Cát", 201, "Gió Qua Đồi Cát", 1);

        HomeActivity home = launch(HomeActivity.class, null);
        ((ListView) home.findViewById(R.id.list_slidermenu)).performItemClick(null, 2, 2);
        DownloadActivity downloads = launch(DownloadActivity.class, shadowOf(home).getNextStartedActivity());
        ListView list = (ListView) downloads.findViewById(R.id.list_album);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Cây Khế Vàng", text(list, 0, R.id.name));
        assertEquals("Gió Qua Đồi Cát", text(list, 1, R.id.name));

        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(downloads).getNextStartedActivity();
        DownloadAlbumDetailActivity detail = launch(DownloadAlbumDetailActivity.class, open);
        assertEquals("Cây Khế Vàng", detail.getActionBar().getTitle().toString());
        ListView trackList = (ListView) detail.findViewById(R.id.list_album);
        assertEquals(3, trackList.getAdapter().getCount());
        assertEquals("Ngày xửa ngày xưa", text(trackList, 0, R.id.name));
        assertEquals("Con chim lạ", text(trackList, 1, R.id.name));
        assertEquals("Túi ba gang", text(trackList, 2, R.id.name));

        trackList.performItemClick(null, 1, 1);
        idleUntil(() -> service.isPlaying());
        assertEquals(DataSource.toDataSource(second), shadowOf(service.mediaPlayer).getDataSource());
        assertEquals("Con chim lạ.", AppState.currentAlbum.getDescription());
        assertEquals("Con chim lạ", ((TextView) detail.findViewById(R.id.custom_player_name)).getText().toString());

        String rowFile = ((Album) list.getAdapter().getItem(0)).getPlayUrl();
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.btnRemove).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(rowFile).exists());
        assertTrue(new File(single).exists());
        assertEquals(1, list.getAdapter().getCount());
    }

    /**
     * A pull on an empty downloads list stops its spinner at once; a downloaded or listed album's
     * screen opened without its album closes.
     */
    @Test
    public void emptyDownloadsAndScreensWithoutAlbum() throws Exception {
        DownloadActivity downloads = launch(DownloadActivity.class, null);
        View layout = downloads.findViewById(R.id.activity_main_swipe_refresh_layout);
        pull(layout);
        assertFalse(refreshing(layout));

        assertTrue(Robolectric.buildActivity(DownloadAlbumDetailActivity.class).create().get().isFinishing());
        assertTrue(Robolectric.buildActivity(AlbumDetailActivity.class).create().get().isFinishing());
    }

    /**
     * Once a track plays, its notification offers previous, pause or play, next and close;
     * its actions and the headset key drive the player, and swiping it away pauses.
     */
    @Test
    public void notificationAndHeadsetControlPlayback() throws Exception {
        download(2, "Gió Qua Đồi Cát", 201, "Gió Qua Đồi Cát", 1);
        download(4, "Chú Cuội Ngồi Gốc Đa", 401, "Chú Cuội Ngồi Gốc Đa", 1);
        DownloadActivity downloads = launch(DownloadActivity.class, null);
        ((ListView) downloads.findViewById(R.id.list_album)).performItemClick(null, 0, 0);
        idleUntil(() -> service.isPlaying());

        Notification shown = notification();
        assertEquals("Gió Qua Đồi Cát", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("[Trước, Tạm dừng, Tiếp, Đóng]", titles(shown));
        shown.actions[1].actionIntent.send();
        idleUntil(() -> !service.isPlaying());
        assertEquals("Phát", notification().actions[1].title.toString());
        notification().actions[1].actionIntent.send();
        idleUntil(() -> service.isPlaying());
        notification().actions[2].actionIntent.send();
        idleUntil(() -> service.isPlaying() && AppState.currentAlbum.getAudioId() == 401);
        notification().actions[0].actionIntent.send();
        idleUntil(() -> service.isPlaying() && AppState.currentAlbum.getAudioId() == 201);

        // One press of the headset key sends down and up, and toggles once.
        headset(KeyEvent.ACTION_DOWN);
        headset(KeyEvent.ACTION_UP);
        assertFalse(service.isPlaying());
        headset(KeyEvent.ACTION_DOWN);
        assertTrue(service.isPlaying());

        notification().deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.isPlaying());
        assertEquals(0, shadowOf(notifications()).size());
        ImageButton play = (ImageButton) downloads.findViewById(R.id.custom_player_btn_play);
        assertEquals(R.drawable.ic_play, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    /**
     * A screen opened offline shows the network notice; a connected broadcast hides it and lets
     * requests out (AppState.networkConnected, which RequestHelper reads), one without a network
     * shows it and holds them.
     */
    @Test
    public void networkNoticeFollowsConnectivity() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).clearAllNetworks();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        DownloadActivity screen = launch(DownloadActivity.class, null);
        View notice = screen.findViewById(R.id.notification_network);
        assertEquals(View.VISIBLE, notice.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        screen.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_WIFI));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, notice.getVisibility());
        assertTrue(AppState.networkConnected);

        shadowOf(connectivity).setActiveNetworkInfo(null);
        screen.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertFalse(AppState.networkConnected);
    }

    /**
     * A ringing call pauses the music and its end resumes it; music the user paused stays
     * paused through a call.
     */
    @Test
    public void callPausesAndItsEndResumes() throws Exception {
        download(2, "Gió Qua Đồi Cát", 201, "Gió Qua Đồi Cát", 1);
        DownloadActivity downloads = launch(DownloadActivity.class, null);
        ((ListView) downloads.findViewById(R.id.list_album)).performItemClick(null, 0, 0);
        idleUntil(() -> service.isPlaying());
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) downloads.getSystemService(Context.TELEPHONY_SERVICE));

        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(service.isPlaying());
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(service.isPlaying());

        downloads.findViewById(R.id.custom_player_btn_play).performClick();
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(service.isPlaying());
    }

    /**
     * A finished download: the file named as the app names it, its description saved, and the row
     * the media scanner adds.
     */
    private static String download(int albumId, String albumName, int audioId, String name, int position)
            throws Exception {
        Album track = new Album(albumId, name, "Bà Năm kể", "Nhà Sách Nhỏ", "", "", 0, 1,
                AppConfig.apiUrl + "/audio/" + audioId + ".mp3", position, 0, false, audioId, name, albumName,
                name + ".");
        new LocalDatabase().saveAlbumDownload(track);
        File file = new File(AppConfig.storageDir, AppUtils.buildFileName(track));
        file.createNewFile();
        // Robolectric's media provider picks DATA itself on insert, so it is set by an update.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        values.put(MediaStore.Audio.Media.TITLE, name);
        values.put(MediaStore.Audio.Media.ARTIST, "Bà Năm kể");
        Uri row = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        values.clear();
        values.put(MediaStore.Audio.Media.DATA, file.getPath());
        resolver.update(row, values, null, null);
        return file.getPath();
    }

    private static String text(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Notification notification() {
        return shadowOf(notifications()).getAllNotifications().get(0);
    }

    private static String titles(Notification notification) {
        ArrayList titles = new ArrayList();
        for (Notification.Action action : notification.actions) {
            titles.add(action.title.toString());
        }
        return titles.toString();
    }

    /**
     * The headset's play key, as the system hands it to the media button receiver.
     */
    private static void headset(int action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK)));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
