/*
 * Stand-in for the shrunk crash reporting entry point b.a.a.a.e (Fabric): a plain stand-in that
 * reports nothing.
 */
package b.a.a.a;

import android.content.Context;

/**
 * Crash reporting entry point.
 */
public class e {

    /**
     * Starts crash reporting with kits; nothing is reported.
     */
    public static e a(Context context, i... kits) {
        return new e();
    }
}
