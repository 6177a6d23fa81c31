/*
 * Stand-in for Google Analytics' hit builders com.google.android.gms.analytics.HitBuilders, with
 * only the screen view builder: a plain stand-in.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Hit builders.
 */
public class HitBuilders {

    /**
     * Screen view hit builder.
     */
    public static class ScreenViewBuilder {

        /**
         * A new hit describing a screen view: hit type "&t" = "screenview".
         */
        public Map build() {
            HashMap hit = new HashMap();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
