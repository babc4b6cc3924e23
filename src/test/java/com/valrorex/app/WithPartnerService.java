package com.valrorex.app;

import android.app.Activity;
import android.content.Context;

import com.sun.net.httpserver.HttpServer;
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
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Tests of the app's screens with the partner service stand-in running, fresh for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WithPartnerService {

	protected static final String EMAIL = "shop@example.com";
	protected static final String PASSWORD = "shop123";

	/**
	 * Robolectric gives each test a fresh application, so preferences written in one test are gone
	 * in the next.
	 */
	protected final Context app = RuntimeEnvironment.getApplication();
	protected final AppHost host = new AppHost();
	protected PartnerService service;
	private HttpServer answering;
	/** The last request that {@link #answering} was sent: its URI, a blank and its body. */
	protected String lastRequest;

	@Before
	public void startService() throws IOException {
		service = PartnerService.start();
	}

	/** Stops the service and what answers in its place: nothing listens. */
	@After
	public void noServer() {
		service.stop();
		if (answering != null) {
			answering.stop(0);
		}
	}

	/** Stops the service; every request is then answered with this status and body. */
	protected void answering(int status, String body) throws IOException {
		// noServer runs first, so the service stops before this server starts; calling answering
		// again also stops the previous fixed-reply server.
		noServer();
		answering = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		answering.createContext("/", exchange -> {
			lastRequest = exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			// For sendResponseHeaders, -1 means no body and 0 would mean a chunked body of unknown
			// length, so an empty body is sent as -1.
			exchange.sendResponseHeaders(status, bytes.length > 0 ? bytes.length : -1);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		answering.start();
	}

	/** Starts the app and signs in on its login screen; returns the screen that follows. */
	protected Activity logIn(String password) {
		// launch waits out the splash, so with nothing stored the login screen is on top when
		// typing starts.
		host.launch();
		host.type("email", EMAIL);
		host.type("password", password);
		host.click("signin");
		return host.top();
	}

	protected String stored(String key) {
		// A missing key reads as "", which is how the tests check that a logout or a failed login
		// left nothing stored.
		return Utils.getStringFromPreferences(app, "", key);
	}

	/** The last hit that the analytics tracker was sent. */
	protected static String lastHit() {
		List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("Tracker");
		// This throws if no hit has been logged yet. Each log item's message is the hit's
		// parameter string, containing for example &t=screenview and &cd=/help.
		return hits.get(hits.size() - 1).msg;
	}
}
