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

    private boolean disabled;

    /**
     * Sets whether the kit is disabled.
     */
    public b_2 a(boolean disabled) {
        this.disabled = disabled;
        return this;
    }

    /**
     * Builds the core kit.
     */
    public i a() {
        i kit = new i() {
        };
        kit.disabled = disabled;
        return kit;
    }
}
