/*
 * Stand-in for the support-library android.support.v4.app.Fragment, built on the platform's
 * android.app.Fragment.
 */
package android.support.v4.app;

/**
 * A platform fragment under the support-library name.
 */
public class Fragment extends android.app.Fragment {
}
