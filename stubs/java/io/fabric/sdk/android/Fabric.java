/*
 * Stand-in for the crash reporting entry point io.fabric.sdk.android.Fabric: a plain stand-in that
 * reports nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

/**
 * Crash reporting entry point.
 */
public class Fabric {

    /**
     * Starts crash reporting with kits; nothing is reported.
     */
    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
