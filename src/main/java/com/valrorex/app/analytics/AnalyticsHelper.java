/*
 * Three static helpers send analytics hits. Each one gets the app tracker by casting the
 * Application to MainActivity, then sends a screen view, an event, or a screen view carrying a
 * custom dimension. Any exception, including a failed cast, is caught and printed, so analytics
 * errors do not reach the caller.
 */
package com.valrorex.app.analytics;

import android.app.Activity;

import com.valrorex.app.MainActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsHelper {
	public static void setScreenName(Activity mcontext, String name) {
		try {
			Tracker mtracker = ((MainActivity) mcontext.getApplication())
					.getTracker(MainActivity.TrackerName.APP_TRACKER);
			mtracker.setScreenName(name);
			mtracker.send(new HitBuilders.AppViewBuilder().build());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void setEvents(Activity activity, String category,
			String action, String label) {
		try {
			Tracker mtrackerevent = ((MainActivity) activity.getApplication())
					.getTracker(MainActivity.TrackerName.APP_TRACKER);
			mtrackerevent.send(new HitBuilders.EventBuilder()
					.setCategory(category).setAction(action).setLabel(label)
					.build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setCustomMetrics(Activity activity, String screen,
			int index, String value) {
		try {
			Tracker mtrackerCustom = ((MainActivity) activity.getApplication())
					.getTracker(MainActivity.TrackerName.APP_TRACKER);
			// The screen name is set on the tracker itself, so it stays in effect for later hits
			// from any helper until it is replaced.
			mtrackerCustom.setScreenName(screen);
			mtrackerCustom.send(new HitBuilders.AppViewBuilder()
					.setCustomDimension(index, value).build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
