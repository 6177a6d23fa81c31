/*
 * Broadcast receiver that first pauses playback when the AppState.notificationKey action arrives,
 * then reads the active network and reports the result to registered LoadStateListener objects.
 * The connected flag has three states: it stays null until connectivity is known, and from then on
 * listeners hear onNetworkConnected or onNetworkLost. addListener also tells a new listener the
 * last known state straight away.
 */
package com.lanvera.beradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanvera.state.AppState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Handles both connectivity changes and the AppState.notificationKey broadcast. Listeners get
 * onNetworkConnected when connected and onNetworkLost when disconnected.
 */
public class NetworkStateReceiver extends BroadcastReceiver {
    protected List listeners = new ArrayList();
    /**
     * Null means unknown. If the network is not connected but the intent lacks
     * EXTRA_NO_CONNECTIVITY, the value is left unchanged, so the previous state is reported again.
     */
    protected Boolean connected = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without extras are ignored entirely, including the connectivity check.
        if (intent == null || intent.getExtras() == null)
            return;
        try {
            // Acts only when the service is prepared and playing. Exceptions are swallowed so the
            // connectivity part below still runs.
            if (intent.getAction().equals(AppState.notificationKey) && AppState.prepared) {
                if (AppState.musicService.isPlaying()) {
                    AppState.musicService.cancelNotification();
                    AppState.musicService.pause();
                    // The PlayDetail screen has its own play button to refresh; on any other
                    // screen, the shared player bar's button is set to the play icon.
                    if (AppState.visibleScreen != null && AppState.visibleScreen.getLocalClassName().equals("PlayDetail")) {
                        PlayDetail playDetail = (PlayDetail) AppState.visibleScreen;
                        playDetail.updatePlayButton();
                    } else {
                        AppState.playerView.playButton.setImageResource(R.drawable.ic_play);
                    }
                }
            }
        } catch (Exception ex) {
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
            connected = true;
        } else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
            connected = false;
        }
        notifyListeners();
    }

    private void notifyListeners() {
        Iterator iterator = listeners.iterator();
        while (iterator != null && iterator.hasNext()) {
            notifyListener((LoadStateListener) iterator.next());
        }
    }

    private void notifyListener(LoadStateListener listener) {
        if (connected == null || listener == null) return;
        if (connected == true) {
            listener.onNetworkConnected();
        } else {
            listener.onNetworkLost();
        }
    }

    /**
     * A new listener is told the current state at once, if it is known, so it does not wait for
     * the next broadcast.
     */
    public void addListener(LoadStateListener listener) {
        listeners.add(listener);
        notifyListener(listener);
    }
}
