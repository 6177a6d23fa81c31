package com.lanvera;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lanvera.musicplayer.MusicService;
import com.lanvera.start.Host;
import com.lanvera.state.AppConfig;
import com.lanvera.state.AppState;
import com.lanvera.stub.ApiServer;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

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
        AppState.networkConnected = false;
        AppState.cacheEnabled = true;
        AppState.fromCache = false;
        AppState.pageSize = 20;
        AppState.deviceId = null;
        AppState.appVersion = null;
        AppState.currentUser = null;
        AppState.downloadAlbumIds = null;
        AppState.downloadPaths = null;
        AppState.sleepMinutes = 0;
        AppState.musicService = null;
        AppState.playerView = null;
        AppState.playDetail = null;
        AppState.currentAlbum = null;
        AppState.hasPlayed = false;
        AppState.prepared = false;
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

    /**
     * Runs step on the main thread while the API stand-in is held from answering (for ten seconds
     * at most), and fails when step waited for an answer: requests belong on worker threads.
     */
    protected <T> T withServerHeld(Supplier<T> step) throws InterruptedException {
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        Thread holder = new Thread(() -> {
            synchronized (server) {
                held.countDown();
                try {
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        holder.start();
        held.await();
        T result = step.get();
        boolean waited = !holder.isAlive();
        release.countDown();
        holder.join();
        assertFalse("the main thread waited for the server", waited);
        return result;
    }

    protected void withServerHeld(Runnable step) throws InterruptedException {
        withServerHeld(() -> {
            step.run();
            return null;
        });
    }

    /**
     * A finger pulling the pull-to-refresh layout down from its top.
     */
    protected static void pull(View layout) {
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    /**
     * Whether the pull-to-refresh layout shows its spinner, the last of its children.
     */
    protected static boolean refreshing(View layout) {
        ViewGroup group = (ViewGroup) layout;
        return group.getChildAt(group.getChildCount() - 1).getVisibility() == View.VISIBLE;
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
