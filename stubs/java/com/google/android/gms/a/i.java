/*
 * Stand-in for the shrunk screen view hit builder com.google.android.gms.a.i (Google Analytics'
 * HitBuilders.ScreenViewBuilder): a plain stand-in.
 */
package com.google.android.gms.a;

import java.util.HashMap;
import java.util.Map;

/**
 * Screen view hit builder.
 */
public class i {

    /**
     * A new hit describing a screen view: hit type "&t" = "screenview".
     */
    public Map a() {
        HashMap hit = new HashMap();
        hit.put("&t", "screenview");
        return hit;
    }
}
