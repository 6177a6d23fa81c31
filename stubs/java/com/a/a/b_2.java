/*
 * Stand-in for the shrunk crash reporting core kit builder com.a.a.b_2 (Crashlytics' core
 * builder): a plain stand-in.
 */
package com.a.a;

import b.a.a.a.i;

/**
 * Builder of the core kit.
 */
public class b_2 {

    /**
     * Sets whether the kit is disabled; the stand-in kit does nothing either way.
     */
    public b_2 a(boolean disabled) {
        return this;
    }

    /**
     * Builds the core kit.
     */
    public i a() {
        return new i() {
        };
    }
}
