/*
 * Checks that AnalyticsHelper.setScreenName, given a bare Robolectric activity, sends a screenview
 * hit for HELP_SCREEN through the application's tracker, read back as the last message under the
 * log tag Tracker.
 */
package com.valrorex.app.analytics;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsHelperTest {

	@Test
	public void aScreenHitReachesTheTrackerOfTheApplication() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		AnalyticsHelper.setScreenName(activity, AnalyticsConstants.HELP_SCREEN);

		List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("Tracker");
		String hit = hits.get(hits.size() - 1).msg;
		// The hit must name the screen as cd=/help and its type as screenview; the hit itself is
		// the failure message, so it shows when the check fails.
		assertTrue(hit, hit.contains("&cd=/help") && hit.contains("&t=screenview"));
	}
}
