/*
 * Checks where the splash leads. With empty preferences it goes to the login screen. With a token
 * and an email stored it goes to the redeem screen, after applying the stored language (the first
 * tab reads Scannen). The stored environment index is reset to "0" on that path.
 */
package com.valrorex.app.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.valrorex.app.login.LoginActivity;
import com.valrorex.app.redeemcoupon.RedeemCouponActivity;
import com.valrorex.app.util.ServiceConstants;
import com.valrorex.app.util.Utils;
import com.valrorex.stubs.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

	/**
	 * Robolectric gives each test fresh preferences, so the first test starts with nothing stored.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void withNothingStoredTheSplashLeadsToTheLoginScreen() {
		assertTrue(new AppHost().launch() instanceof LoginActivity);
	}

	@Test
	public void withATokenAndAnEmailStoredTheSplashAppliesTheLanguageAndLeadsToTheRedeemScreen() {
		Utils.putStringInPreferences(app, "a-token", ServiceConstants.AUTHTOKEN_KEY);
		Utils.putStringInPreferences(app, "shop@example.com", ServiceConstants.EMAIL_KEY);
		Utils.putStringInPreferences(app, "1", ServiceConstants.LANGUAGE_TOKEN);
		Utils.putStringInPreferences(app, "3", ServiceConstants.ENVIRONMENT_DOMAIN_KEY);

		Activity redeem = new AppHost().launch();

		assertTrue(redeem instanceof RedeemCouponActivity);
		assertEquals("Scannen", redeem.getActionBar().getTabAt(0).getText());
		// Index 3 was stored before launch and now reads "0", so the path to the redeem screen
		// overwrites the chosen environment.
		assertEquals("0", Utils.getStringFromPreferences(app, "", ServiceConstants.ENVIRONMENT_DOMAIN_KEY));
	}
}
