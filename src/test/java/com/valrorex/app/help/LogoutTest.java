/*
 * Each test logs in first and then drives the logout confirmation, where button1 is the alert
 * dialog's positive button and button2 its negative one. Confirming from redeem or from help must
 * end at the login screen with the token and email cleared. Declining, a stopped service or no
 * active network must leave the session and its stored values as they were.
 */
package com.valrorex.app.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.valrorex.app.R;
import com.valrorex.app.WithPartnerService;
import com.valrorex.app.login.LoginActivity;
import com.valrorex.app.redeemcoupon.RedeemCouponActivity;
import com.valrorex.app.util.ServiceConstants;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class LogoutTest extends WithPartnerService {

	private RedeemCouponActivity redeem;

	@Before
	public void logInFirst() {
		redeem = (RedeemCouponActivity) logIn(PASSWORD);
	}

	@Test
	public void yesOnTheRedeemScreenLogsOutClearsTheDataAndOpensTheLoginScreen() {
		host.menu("logout");
		host.click("button1");

		assertTrue(host.top() instanceof LoginActivity);
		assertEquals("", stored(ServiceConstants.AUTHTOKEN_KEY));
		assertEquals("", stored(ServiceConstants.EMAIL_KEY));
	}

	@Test
	public void aLogoutFromTheHelpScreenClosesTheRedeemScreenToo() {
		host.menu("help");
		host.menu("logout");
		host.click("button1");

		assertTrue(host.top() instanceof LoginActivity);
		// The redeem activity under help must be finishing too; otherwise it would stay on the
		// stack below the login screen.
		assertTrue(redeem.isFinishing());
		assertEquals("", stored(ServiceConstants.EMAIL_KEY));
	}

	@Test
	public void noNoServerOrNoNetworkKeepsTheSession() {
		host.menu("logout");
		host.click("button2");
		assertEquals(redeem, host.top());

		// Only the service stops while the network still reports connected, so the request is sent
		// and fails, and the failure shows up in LogoutHandler's log.
		noServer();
		host.menu("logout");
		host.click("button1");

		assertFalse("the failure reaches the handler", ShadowLog.getLogsForTag("LogoutHandler").isEmpty());
		assertEquals(redeem, host.top());
		assertEquals(EMAIL, stored(ServiceConstants.EMAIL_KEY));

		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the connectivity check returns false, so the app shows the
		// networkmsg toast and sends nothing.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		host.menu("logout");
		host.click("button1");

		assertEquals(app.getString(R.string.networkmsg), ShadowToast.getTextOfLatestToast());
		assertEquals(redeem, host.top());
		// This asserts only that the token is not empty, because its value is whatever the service
		// issued at login.
		assertNotEquals("", stored(ServiceConstants.AUTHTOKEN_KEY));
		assertEquals(EMAIL, stored(ServiceConstants.EMAIL_KEY));
	}
}
