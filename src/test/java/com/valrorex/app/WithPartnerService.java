package com.valrorex.app;

import android.app.Activity;
import android.content.Context;

import com.valrorex.app.util.Utils;
import com.valrorex.stubs.AppHost;
import com.valrorex.stubs.PartnerService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.List;

/**
 * Tests of the app's screens with the partner service stand-in running, fresh for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WithPartnerService {

	protected static final String EMAIL = "shop@example.com";
	protected static final String PASSWORD = "shop123";

	protected final Context app = RuntimeEnvironment.getApplication();
	protected final AppHost host = new AppHost();
	protected PartnerService service;

	@Before
	public void startService() throws IOException {
		service = PartnerService.start();
	}

	@After
	public void stopService() {
		service.stop();
	}

	/** Starts the app and signs in on its login screen; returns the screen that follows. */
	protected Activity logIn(String password) {
		host.launch();
		host.type("email", EMAIL);
		host.type("password", password);
		host.click("signin");
		return host.top();
	}

	protected String stored(String key) {
		return Utils.getStringFromPreferences(app, "", key);
	}

	/** The last hit that the analytics tracker was sent. */
	protected static String lastHit() {
		List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("Tracker");
		return hits.get(hits.size() - 1).msg;
	}
}
