/*
 * Stand-in for the crash reporting kit com.crashlytics.android.Crashlytics: a plain stand-in.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * The crash reporting kit.
 */
public class Crashlytics extends Kit {
}
