package com.lanvera.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.provider.Settings;

import com.lanvera.musicplayer.MusicService;
import com.lanvera.state.AppConfig;
import com.lanvera.stub.ApiServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * What the phone and the network supply to the app under Robolectric, for the start and the tests:
 * the API server, a device id, a media decoder, and the service that bindService reaches.
 */
public class Host {

    /**
     * Starts the API stand-in on loopback (port 0 takes any free one), makes the client trust its
     * certificate and points AppConfig.apiUrl at it.
     */
    public static ApiServer startApi(int port) throws Exception {
        ApiServer server = new ApiServer(AppConfig.appKey);
        AppConfig.apiUrl = server.start(port);
        ApiServer.trustClient();
        return server;
    }

    /**
     * The device's part: its id, a decoder that plays any source for durationMs, and the player
     * service created the way the system creates it for a bindService call.
     */
    public static MusicService device(Application app, int durationMs) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        MusicService service = Robolectric.setupService(MusicService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), service.onBind(null));
        return service;
    }
}
