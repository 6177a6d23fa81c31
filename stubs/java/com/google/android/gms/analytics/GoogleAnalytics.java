/*
 * Stand-in for Google Analytics' entry point com.google.android.gms.analytics.GoogleAnalytics: a
 * plain stand-in that sends nothing and records the activity starts it is told of.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

/**
 * Analytics entry point: one instance per application.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Context context;
    /**
     * Local class names of the activities started, in order.
     */
    public ArrayList startedActivities = new ArrayList();

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    /**
     * The instance of this application. A new application (a new Robolectric test) gets a new one.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new GoogleAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * A new tracker; the configuration resource xmlRes is not read.
     */
    public Tracker newTracker(int xmlRes) {
        return new Tracker();
    }

    /**
     * An activity started.
     */
    public void reportActivityStart(Activity activity) {
        startedActivities.add(activity.getLocalClassName());
    }

    /**
     * An activity stopped; nothing is recorded.
     */
    public void reportActivityStop(Activity activity) {
    }
}
