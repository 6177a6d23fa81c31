/*
 * Stand-in for the shrunk analytics entry point com.google.android.gms.a.c_2 (Google Analytics'
 * GoogleAnalytics): a plain stand-in that sends nothing and records the activity starts it is
 * told of.
 */
package com.google.android.gms.a;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

/**
 * Analytics entry point: one instance per application.
 */
public class c_2 {

    private static c_2 instance;

    private final Context context;
    /**
     * Local class names of the activities started, in order.
     */
    public ArrayList startedActivities = new ArrayList();

    private c_2(Context context) {
        this.context = context;
    }

    /**
     * The instance of this application. A new application (a new Robolectric test) gets a new one.
     */
    public static synchronized c_2 a(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new c_2(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * A new tracker; the configuration resource xmlRes is not read.
     */
    public l a(int xmlRes) {
        return new l();
    }

    /**
     * An activity started.
     */
    public void a(Activity activity) {
        startedActivities.add(activity.getLocalClassName());
    }

    /**
     * An activity stopped; nothing is recorded.
     */
    public void c(Activity activity) {
    }
}
