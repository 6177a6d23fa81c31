/*
 * Binder that returns to a bound client the MusicService it was built with.
 */
package com.lanvera.musicplayer;

import android.os.Binder;

public class MusicServiceBinder extends Binder {
    final MusicService service;

    public MusicServiceBinder(MusicService service) {
        this.service = service;
    }

    public MusicService getService() {
        return this.service;
    }
}
