/*
 * Stand-in for the support-library android.support.v4.app.FragmentActivity, built on
 * the platform's android.app.Activity and its FragmentManager.
 */
package android.support.v4.app;

import android.app.Activity;
import android.app.FragmentManager;

/**
 * An Activity with a fragment manager for support fragments.
 */
public class FragmentActivity extends Activity {

    /**
     * The platform fragment manager of this activity.
     */
    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}
