/*
 * Keeps one analytics tracker per TrackerType for the application, creating it on first request
 * and reusing it afterwards.
 */
package com.lanvera.ads;

import android.app.Application;

import com.lanvera.beradio.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class GoogleAnalyticsApp extends Application {
	
	public HashMap<TrackerType, Tracker> trackers = new HashMap<TrackerType, Tracker>();

	public synchronized Tracker getTracker(TrackerType trackerType) {
		Tracker t = null;
		
		if (!trackers.containsKey(trackerType)) {
			// Every type gets a tracker built from the same R.xml.app_tracker configuration; only
			// the map key differs.
			t = GoogleAnalytics.getInstance(this).newTracker(R.xml.app_tracker);
			trackers.put(trackerType, t);
			t = trackers.get(trackerType);
		} else {
			t = trackers.get(trackerType);
		}

		return t;
	}
	
}
