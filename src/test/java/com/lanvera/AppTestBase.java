package com.lanvera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lanvera.musicplayer.MusicService;
import com.lanvera.start.Host;
import com.lanvera.state.AppConfig;
import com.lanvera.state.AppState;
import com.lanvera.stub.ApiServer;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts every test from a fresh app: the API stand-in running on loopback (one per JVM sandbox),
 * the app's shared state as at process start, no cached replies or database, and the device's
 * parts (device id, media decoder, the service that bindService reaches).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static ApiServer server;
    protected MusicService service;

    @Before
    public void startApp() throws Exception {
        if (server == null) {
            server = Host.startApi(0);
        }
        ApiServer.trustClient();
        AppState.paused = false;
        AppState.autoPlay = true;
        AppState.isBusy = false;
        AppState.timeoutSeconds = 20;
        AppState.authSession = null;
        AppState.deviceId = null;
        AppState.currentUser = null;
        AppState.pageCache = null;
        AppState.albumCache = null;
        AppState.pendingCount = 0;
        AppState.musicService = null;
        AppState.playerView = null;
        AppState.playDetail = null;
        AppState.currentAlbum = null;
        AppState.loading = false;
        AppState.playable = false;
        deleteAll(new File(AppConfig.storageDir));
        service = Host.device(RuntimeEnvironment.getApplication(), 60000);
    }

    /**
     * Starts a screen the way the system does, through its whole start-up.
     */
    protected <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Runs the main looper until the condition holds; screens load on worker threads and post
     * their results to it. Fails after ten seconds.
     */
    protected void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            Thread.sleep(20);
        }
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }
}
