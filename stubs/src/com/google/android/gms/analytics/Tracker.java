/*
 * Stand-in for Google Analytics' Tracker: each hit it is sent is written to the log under the
 * tag "Tracker", with the screen name that is set at that moment.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {

	private final String trackingId;
	private String screenName = null;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Map<String, String> sent = new TreeMap<String, String>(hit);
		sent.put("&tid", trackingId);
		if (screenName != null) {
			sent.put("&cd", screenName);
		}
		// Only logs the hit; the library dispatches it to Analytics.
		Log.i("Tracker", sent.toString());
	}
}
