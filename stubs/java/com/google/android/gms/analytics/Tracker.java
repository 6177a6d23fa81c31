/*
 * Stand-in for Google Analytics' tracker com.google.android.gms.analytics.Tracker: a plain
 * stand-in that sends nothing and keeps the screen name and the hits it is given.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Tracker, made by GoogleAnalytics.newTracker.
 */
public class Tracker {

    /**
     * The screen name last set.
     */
    public String screenName;
    /**
     * The hits sent, in order: each a HashMap copy of the hit with the screen name it was sent
     * under at key "&cd".
     */
    public ArrayList hits = new ArrayList();

    /**
     * Sets the screen name of the hits that follow.
     */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Sends a hit.
     */
    public void send(Map hit) {
        HashMap sent = new HashMap(hit);
        sent.put("&cd", screenName);
        hits.add(sent);
    }
}
