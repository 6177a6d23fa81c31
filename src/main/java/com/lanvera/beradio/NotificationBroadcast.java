/*
 * Routes media-button key presses and the player notification's action intents to the shared
 * AppState.musicService. Media buttons act only on key-down: the headset hook and play-pause keys
 * toggle playback, and the next and previous keys skip tracks. Notification actions are matched by
 * their action strings, and every case except delete then refreshes the notification. Nothing is
 * done when there is no music service, and any exception is logged rather than thrown.
 */
package com.lanvera.beradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.lanvera.state.AppState;

public class NotificationBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
                if (AppState.musicService != null) {
                    Bundle bundle = intent.getExtras();
                    KeyEvent keyEvent = (KeyEvent) bundle.get(Intent.EXTRA_KEY_EVENT);
                    // Ignoring key-up events makes each physical press act once instead of twice.
                    if (keyEvent.getAction() != KeyEvent.ACTION_DOWN)
                        return;
                    switch (keyEvent.getKeyCode()) {
                        case KeyEvent.KEYCODE_HEADSETHOOK:
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            // Whether to pause or resume is decided by the media player's current
                            // state.
                            if (AppState.musicService.mediaPlayer.isPlaying())
                                AppState.musicService.pause();
                            else AppState.musicService.resume();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            AppState.musicService.playNext();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            AppState.musicService.playPrevious();
                            break;
                    }
                }
            } else if (AppState.musicService != null) {
                if (intent.getAction().equals("musicplayer.MusicService.play")) {
                    Log.d("music_info", "NOTIFY_PLAY");
                    AppState.musicService.resume();
                } else if (intent.getAction().equals("musicplayer.MusicService.pause")) {
                    Log.d("music_info", "NOTIFY_PAUSE");
                    AppState.musicService.pause();
                } else if (intent.getAction().equals("musicplayer.MusicService.next")) {
                    Log.d("music_info", "NOTIFY_NEXT");
                    AppState.musicService.playNext();
                } else if (intent.getAction().equals("musicplayer.MusicService.delete")) {
                    // Delete pauses and removes the notification, then returns early so
                    // updateNotification does not bring it back.
                    Log.d("music_info", "NOTIFY_DELETE");
                    AppState.musicService.pause();
                    AppState.musicService.cancelNotification();
                    return;
                } else if (intent.getAction().equals("musicplayer.MusicService.previous")) {
                    Log.d("music_info", "NOTIFY_PREVIOUS");
                    AppState.musicService.playPrevious();
                }
                // This also runs for an action that matches none of the cases above.
                AppState.musicService.updateNotification();
            }
        } catch (Exception ex) {
            Log.d(NotificationBroadcast.class.getName(), ex.toString());
        }
    }
}
