package com.lanvera.pojo;

import com.lanvera.state.AppState;
import com.lanvera.util.AppUtils;

/**
 * A cached API reply: the cache key, the reply's JSON and the unix time it was saved at.
 */
public class LyricLine {

    private String data;
    private String key;
    private int time;

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Single quotes are stripped from key and data. A null key or data throws.
     */
    public LyricLine(String key, String data, int time) {
        key = key.replace("'", "");
        setData(data.replace("'", ""));
        setKey(key);
        setTime(time);
    }

    /**
     * Always true while no network is connected. While one is, it is true only while the current
     * timestamp minus time lies strictly between 0 and cacheLifetime. With time 90 and timeout 30,
     * a timestamp of 100 gives true, and 90 or 120 gives false.
     */
    public boolean isActive() {
        boolean result = true;
        if (AppState.networkConnected) {
            // currentTimestamp must parse as an int, or Integer.valueOf throws.
            int currentSec = Integer.valueOf(AppUtils.currentTimestamp());

            if (currentSec - getTime() <= 0 || currentSec - getTime() >= AppState.cacheLifetime)
                result = false;
            else
                result = true;
        }

        return result;
    }
}
