/*
 * Stand-in for the crash reporting kit io.fabric.sdk.android.Kit: a plain stand-in.
 */
package io.fabric.sdk.android;

/**
 * A kit handed to Fabric.with.
 */
public abstract class Kit {
}
