/*
 * Stand-in for Flurry's analytics agent com.flurry.android.FlurryAgent: a plain stand-in whose
 * calls do nothing.
 */
package com.flurry.android;

import android.content.Context;

/**
 * Analytics sessions; nothing is sent.
 */
public class FlurryAgent {

    public static void setLogEnabled(boolean enabled) {
    }

    public static void init(Context context, String apiKey) {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }
}
