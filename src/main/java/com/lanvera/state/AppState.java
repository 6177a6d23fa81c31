package com.lanvera.state;

import android.content.SharedPreferences;

import com.lanvera.beradio.BaseActivity;
import com.lanvera.beradio.PlayDetail;
import com.lanvera.musicplayer.MusicService;
import com.lanvera.musicplayer.PlaybackControls;
import com.lanvera.pojo.Album;
import com.lanvera.pojo.SongInfo;

import java.util.HashMap;

/**
 * Process-wide state shared by the screens, the player service and the API helpers.
 */
public class AppState {

    /**
     * True while a network is connected; RequestHelper goes to the network only then.
     */
    public static boolean networkConnected = false;

    /**
     * Whether API replies are read from and stored in the local cache.
     */
    public static boolean cacheEnabled = true;

    /**
     * True when the last reply came from the cache (or none could be fetched).
     */
    public static boolean fromCache = false;

    /**
     * Page size of every list request; the session's per_page raises it.
     */
    public static int pageSize = 20;

    /**
     * Lifetime of a cached reply, in seconds.
     */
    public static int cacheLifetime = 300;

    /**
     * The device id sent with the session.
     */
    public static String deviceId = null;

    /**
     * The installed app version.
     */
    public static String appVersion = null;

    /**
     * The server's current version and its message, from the session reply.
     */
    public static String serverVersion = null;
    public static String serverVersionMessage = null;

    public static SongInfo currentUser = null;
    public static SharedPreferences prefs = null;

    /**
     * Action of the broadcast sent when the notification is swiped away.
     */
    public static String notificationKey = null;

    /**
     * Downloaded tracks keyed by Album.getAudioId(): album id and file path.
     */
    public static HashMap downloadAlbumIds = null;
    public static HashMap downloadPaths = null;

    /**
     * Sleep timer: minutes set and the time it was set at.
     */
    public static int sleepMinutes = 0;
    public static long sleepSetTime = 0;

    public static MusicService musicService = null;
    public static PlaybackControls playerView = null;
    public static BaseActivity visibleScreen = null;
    public static PlayDetail playDetail = null;
    public static Album currentAlbum = null;

    /**
     * Something has been played, so the player bar shows.
     */
    public static boolean hasPlayed = false;

    /**
     * The player holds a prepared track.
     */
    public static boolean prepared = false;

    /**
     * The full-screen player is in front.
     */
    public static boolean playDetailActive = false;

    /**
     * The screen class created last.
     */
    public static Class lastScreenClass = null;
}
