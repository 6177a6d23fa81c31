package com.lanvera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.lanvera.api.JsonHelper;
import com.lanvera.api.RemoteApi;
import com.lanvera.pojo.Album;
import com.lanvera.pojo.MediaEntry;
import com.lanvera.pojo.SongInfo;
import com.lanvera.state.AppConfig;
import com.lanvera.state.AppState;
import com.lanvera.util.AppUtils;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ApiTest extends AppTestBase {

    /**
     * An album's audio entries with their ids, names and play URLs from the stand-in.
     */
    @Test
    public void albumAudiosComeFromTheServer() throws Exception {
        online("device-1");
        ArrayList audios = RemoteApi.getAlbumAudios(3);
        assertEquals(4, audios.size());
        MediaEntry second = (MediaEntry) audios.get(1);
        assertEquals(302, second.getId());
        assertEquals("Con chim lạ", second.getName());
        assertEquals(AppConfig.apiUrl + "/audio/302.mp3", second.getUrl());
    }

    /**
     * Within the cache lifetime a second load is answered from the cache, not the stand-in;
     * with the network down the cached list and session are used and an uncached request gives
     * an empty list.
     */
    @Test
    public void repliesComeFromTheCacheWithinLifetimeAndOffline() throws Exception {
        online("device-j18");
        String token = RemoteApi.createSession(false).getAuthToken();
        RemoteApi.setAlbumFavorite(3, 1);
        assertEquals(3, firstId(RemoteApi.getFavoriteActivities(1, 20)));
        assertFalse(AppState.fromCache);
        nextSecond();

        RemoteApi.setAlbumFavorite(5, 1);
        assertEquals(1, RemoteApi.getFavoriteActivities(1, 20).size());
        assertTrue(AppState.fromCache);

        // The network is lost, as BaseActivity.onNetworkLost marks it.
        AppState.networkConnected = false;
        AppState.currentUser = null;
        assertEquals(token, RemoteApi.createSession(false).getAuthToken());
        assertEquals(3, firstId(RemoteApi.getFavoriteActivities(1, 20)));
        assertEquals(0, RemoteApi.getAlbumAudios(7).size());
        assertTrue(AppState.fromCache);
    }

    /**
     * A 401 renews the session (password md5(device id + time + key), which the stand-in checks)
     * and retries once; a renewal the stand-in refuses leaves an empty reply and no user.
     */
    @Test
    public void expiredSessionIsRenewedAndRetriedOnce() throws Exception {
        online("device-1");
        SongInfo first = RemoteApi.createSession(false);
        // The session reply is now a live cache row.
        nextSecond();
        server.expireSessions();
        ArrayList found = RemoteApi.searchAlbums("Khế", 1, 20);
        assertEquals(3, firstId(found));
        assertNotEquals(first.getAuthToken(), AppState.currentUser.getAuthToken());

        String key = AppConfig.appKey;
        AppConfig.appKey = "another key";
        try {
            server.expireSessions();
            assertEquals(0, RemoteApi.searchAlbums("Khế", 1, 20).size());
            assertNull(AppState.currentUser);
        } finally {
            AppConfig.appKey = key;
        }
    }

    /**
     * Replies with missing or mistyped fields, or a refusal from the stand-in, give empty lists,
     * no session and the parsers' defaults instead of a crash.
     */
    @Test
    public void malformedRepliesGiveEmptyResults() throws Exception {
        JSONObject shortAlbum = new JSONObject("{\"success\":true,\"data\":{\"albums\":[{\"id\":1,\"name\":\"x\"}]}}");
        assertEquals(0, JsonHelper.parseAlbums(shortAlbum).size());
        assertEquals(0, JsonHelper.parseAlbums(new JSONObject()).size());
        assertEquals(0, JsonHelper.parseCategories(new JSONObject("{\"success\":true,\"data\":{}}")).size());
        JSONObject badAudio = new JSONObject("{\"success\":true,\"data\":{\"audios\":[{\"id\":\"one\",\"name\":\"x\"}]}}");
        assertEquals(0, JsonHelper.parseAudios(badAudio).size());
        assertEquals(0, JsonHelper.parseAlbumAudios(badAudio, new Album(1, "t", "a", "s", "", "", 0, 2, "", 0, 0, false, 0, "", "", "")).size());
        assertNull(JsonHelper.parseSession(new JSONObject("{\"success\":true,\"data\":{\"user\":{\"id\":1}}}")));
        assertEquals(1, JsonHelper.parseAlbumHits(new JSONObject("{\"success\":true,\"data\":{\"album\":{}}}")));
        assertEquals(1, JsonHelper.parseAlbumFavorites(null));
        assertFalse(JsonHelper.refreshSessionIfUnauthorized(new JSONObject("{\"success\":false,\"status\":\"x\"}")));

        online("device-1");
        assertEquals(0, RemoteApi.getAlbumAudios(999).size());
    }

    /**
     * The network is up (as BaseActivity.isNetworkConnected marks it) and the app knows the
     * device's id, as BaseActivity.onCreate loads it.
     */
    private static void online(String deviceId) {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        AppUtils.loadDeviceId(app.getContentResolver(), app.getSharedPreferences("me_config", 0));
        AppState.networkConnected = true;
    }

    /**
     * Waits for the clock's next second: a cache row saved in the current second is not yet live.
     */
    private void nextSecond() throws InterruptedException {
        long now = Long.parseLong(AppUtils.currentTimestamp());
        idleUntil(() -> Long.parseLong(AppUtils.currentTimestamp()) > now);
    }

    private static int firstId(ArrayList albums) {
        return ((Album) albums.get(0)).getId();
    }
}
