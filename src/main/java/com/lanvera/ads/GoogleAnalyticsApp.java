package com.lanvera.ads;

import android.app.Application;
import android.content.Context;

import com.lanvera.beradio.R;
import com.google.android.gms.a.c_2;
import com.google.android.gms.a.l;

import java.util.HashMap;

public class GoogleAnalyticsApp extends Application {
	
	public HashMap<TrackerType, l> trackers = new HashMap<TrackerType, l>();

	/**
	 * Synchronized so each tracker type is created once; every type is built from the same
	 * app_tracker resource.
	 */
	public synchronized l getTracker(TrackerType trackerType) {
		l t = null;
		
		if (!trackers.containsKey(trackerType)) {
			t = c_2.a((Context) this).a(R.xml.app_tracker);
			trackers.put(trackerType, t);
			t = trackers.get(trackerType);
		} else {
			t = trackers.get(trackerType);
		}

		return t;
	}
	
}
