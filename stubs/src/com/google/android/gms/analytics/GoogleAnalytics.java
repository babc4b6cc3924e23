/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics), which no registry here
 * serves: it sends nothing anywhere; its trackers write each hit they are sent to the log.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics instance = null;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Tracker newTracker(String trackingId) {
		// Trackers here only log hits; the library's send them.
		return new Tracker(trackingId);
	}
}
