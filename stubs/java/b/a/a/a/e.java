/*
 * Stand-in for the shrunk crash reporting entry point b.a.a.a.e (Fabric): a plain stand-in that
 * reports nothing and keeps the kits it is started with.
 */
package b.a.a.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Crash reporting entry point.
 */
public class e {

    /**
     * The instance made by the last a(Context, i...), or null before it.
     */
    public static e instance;

    /**
     * The kits started.
     */
    public ArrayList kits;

    private e(ArrayList kits) {
        this.kits = kits;
    }

    /**
     * Starts crash reporting with kits.
     */
    public static e a(Context context, i... kits) {
        instance = new e(new ArrayList(Arrays.asList(kits)));
        return instance;
    }
}
