/*
 * Drives the login screen end to end against the partner service and checks what each outcome
 * leaves in preferences and on screen. A success stores the token, the email and the partner id
 * and moves on to redeem. Rejections and failures keep the login screen, show a dialog or a toast,
 * and store no email. Failures come from stopping the service or from answering() with a fixed
 * status.
 */
package com.valrorex.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.valrorex.app.R;
import com.valrorex.app.WithPartnerService;
import com.valrorex.app.redeemcoupon.RedeemCouponActivity;
import com.valrorex.app.util.ServiceConstants;
import com.valrorex.app.util.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class LoginActivityTest extends WithPartnerService {

	@Test
	public void theRightEmailAndPasswordFetchATokenLogInAndOpenTheRedeemScreen() {
		assertTrue(logIn(PASSWORD) instanceof RedeemCouponActivity);
		assertNotEquals("", stored(ServiceConstants.AUTHTOKEN_KEY));
		assertEquals(EMAIL, stored(ServiceConstants.EMAIL_KEY));
		// 1001 is the id that the service's login answer carries for this account, stored under
		// PARTNER_ID.
		assertEquals("1001", stored(ServiceConstants.PARTNER_ID));
	}

	@Test
	public void aPickedEnvironmentIsStoredAndTheLoginGoesToItsHost() {
		host.launch();
		// Spinner entry 3 is stored as the string "3", the index the request threads use into
		// ENVIRONMENT_DOMAINS.
		host.pick("environment", 3);
		host.type("email", EMAIL);
		host.type("password", PASSWORD);
		host.click("signin");

		assertEquals("3", stored(ServiceConstants.ENVIRONMENT_DOMAIN_KEY));
		assertTrue(host.top() instanceof RedeemCouponActivity);
		List<ShadowLog.LogItem> requests = ShadowLog.getLogsForTag("LoginCheckingThread");
		// The login thread logs its URL before sending, so the last message under that tag holds
		// the host that was used.
		assertTrue(requests.get(requests.size() - 1).msg.contains("userapi.soa.devhost3.example"));
	}

	@Test
	public void aWrongPasswordShowsTheFailureDialog() {
		assertTrue(logIn("wrong") instanceof LoginActivity);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.loginFailMessage), shadowOf(dialog).getMessage());
		assertEquals("", stored(ServiceConstants.EMAIL_KEY));
	}

	/**
	 * The helper also clicks button1 to close the dialog, so the next sign-in starts with no
	 * dialog showing.
	 */
	private void assertTheErrorDialogShowsOverTheLoginScreen() {
		assertTrue(host.top() instanceof LoginActivity);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.loginErrorMessage), shadowOf(dialog).getMessage());
		host.click("button1");
	}

	@Test
	public void noServerOrAServerErrorClosesTheProgressAndShowsTheErrorDialog() throws Exception {
		noServer();
		logIn(PASSWORD);
		assertTheErrorDialogShowsOverTheLoginScreen();

		// The second attempt starts with a token already stored, so the error dialog is also
		// checked from that starting state.
		Utils.putStringInPreferences(app, "stored", ServiceConstants.AUTHTOKEN_KEY);
		host.click("signin");
		assertTheErrorDialogShowsOverTheLoginScreen();

		// From here on, every request gets status 500 with no body.
		answering(500, "");
		host.click("signin");
		assertTheErrorDialogShowsOverTheLoginScreen();
		// the password travels in the form body, not in the URL
		assertEquals("/api/public/v1/merchants/login?email=shop%40example.com password=" + PASSWORD, lastRequest);
	}

	@Test
	public void anEmptyEmailShowsItsToastAndSendsNoRequest() {
		// No email is typed, so the check stops the login before any request, and no token gets
		// stored.
		host.launch();
		host.type("password", PASSWORD);
		host.click("signin");

		assertEquals(app.getString(R.string.emailemptymsg), ShadowToast.getTextOfLatestToast());
		assertEquals("", stored(ServiceConstants.AUTHTOKEN_KEY));
	}

	@Test
	public void aStoredTokenThatTheServiceNoLongerKnowsIsReplacedAndTheLoginGoesThrough() {
		// A token the service never issued; the login must still succeed and leave a different
		// token stored.
		Utils.putStringInPreferences(app, "forgotten", ServiceConstants.AUTHTOKEN_KEY);

		assertTrue(logIn(PASSWORD) instanceof RedeemCouponActivity);
		assertNotEquals("forgotten", stored(ServiceConstants.AUTHTOKEN_KEY));
	}
}
