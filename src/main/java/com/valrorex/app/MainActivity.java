/*
 * Subclasses Application and keeps one analytics tracker per TrackerName in a map. getTracker
 * builds a tracker from GoogleAnalytics the first time a name is asked for and returns that same
 * instance on every later call.
 */
package com.valrorex.app;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application. It hands out the analytics trackers, each made once and then shared.
 */
public class MainActivity extends Application {

	private static final String PROPERTY_ID = "UA-00000000-0";

	public enum TrackerName {
		APP_TRACKER
	}

	private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	/**
	 * This is synchronized, so two threads asking at once cannot both create a tracker. Every
	 * TrackerName is built from the same PROPERTY_ID.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID));
		}
		return mTrackers.get(trackerId);
	}
}
