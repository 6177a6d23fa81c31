package com.lanvera.phone;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.lanvera.state.AppState;

/**
 * Pauses playback while a call rings or is taken, and resumes it when the call ends, but only if
 * this listener was the one that paused it.
 */
public class PhoneCallListener extends PhoneStateListener {

    private boolean pausedByCall = false;

    public PhoneCallListener() {
        super();
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        if (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK) {
            if (AppState.musicService != null && AppState.musicService.isPlaying()) {
                AppState.musicService.pause();
                pausedByCall = true;
            }
        } else if (state == TelephonyManager.CALL_STATE_IDLE) {
            if (pausedByCall) {
                AppState.musicService.resume();
                pausedByCall = false;
            }
        }
    }
}
