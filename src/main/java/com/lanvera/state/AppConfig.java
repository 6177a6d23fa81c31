package com.lanvera.state;

import android.os.Environment;

/**
 * Settings of the app.
 */
public class AppConfig {

    /**
     * Base address of the API; the launcher and the tests point it at the server on this machine.
     */
    public static String apiUrl = "https://localhost:8443";

    /**
     * Key joined into the session password and the share link signature.
     */
    public static String appKey = "YOUR_APP_KEY";

    /**
     * Id of the comments plugin app.
     */
    public static String appId = "YOUR_FACEBOOK_APP_ID";

    /**
     * Folder the downloads land in.
     */
    public static String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/beradio";
}
