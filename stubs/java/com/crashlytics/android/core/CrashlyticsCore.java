/*
 * Stand-in for the crash reporting core kit com.crashlytics.android.core.CrashlyticsCore and its
 * builder: a plain stand-in.
 */
package com.crashlytics.android.core;

import io.fabric.sdk.android.Kit;

/**
 * The core kit.
 */
public class CrashlyticsCore extends Kit {

    /**
     * Builder of the core kit.
     */
    public static class Builder {

        /**
         * Sets whether the kit is disabled; the stand-in kit does nothing either way.
         */
        public Builder disabled(boolean disabled) {
            return this;
        }

        /**
         * Builds the core kit.
         */
        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
