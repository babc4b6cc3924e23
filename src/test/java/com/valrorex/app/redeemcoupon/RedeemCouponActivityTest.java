/*
 * Redeem screen tests, each starting after a login in @Before. A coupon goes in either by scanning
 * a code_pin text or by typing the code and pin on the second tab, and the host reads back whether
 * the result popup appears. Each outcome is checked together with the scanner's state: a shown
 * result blocks further scans until rightorWrongBtn closes it, and a failure that shows no result
 * must leave scanning enabled.
 */
package com.valrorex.app.redeemcoupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.valrorex.app.R;
import com.valrorex.app.WithPartnerService;
import com.valrorex.app.login.LoginActivity;
import com.valrorex.app.util.ServiceConstants;
import com.valrorex.stubs.PartnerService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RedeemCouponActivityTest extends WithPartnerService {

	private RedeemCouponActivity redeem;

	@Before
	public void logInFirst() {
		redeem = (RedeemCouponActivity) logIn(PASSWORD);
	}

	private String text(String idName) {
		return host.<TextView>view(idName).getText().toString();
	}

	private void typeAndRedeem(String code, String pin) {
		host.tab(1);
		host.type("code", code);
		host.type("pin", pin);
		host.click("redemcoupon");
	}

	private boolean showsAResult() {
		// The screen dump lists [resultmsg] only while that view is shown, so this is false once
		// the popup is closed.
		return host.screen().contains("[resultmsg]");
	}

	@Test
	public void aScannedValidCouponIsRedeemed() {
		// The scanned text is the code and the pin joined by an underscore, the same values that
		// typeAndRedeem enters on the second tab.
		assertTrue(host.scan("ABCDE12345_123456"));

		assertEquals(app.getString(R.string.redemptionsuccess), text("resultmsg"));
		// The progress dialog fragment must be gone once the result shows.
		assertNull(redeem.getSupportFragmentManager().findFragmentByTag("MyProgressDialog"));
	}

	@Test
	public void aTypedValidCouponIsRedeemed() {
		typeAndRedeem("FGHIJ67890", "654321");

		assertEquals(app.getString(R.string.redemptionsuccess), text("resultmsg"));
		assertNull(redeem.getSupportFragmentManager().findFragmentByTag("MyprogressDialog"));
	}

	@Test
	public void aCouponThatCannotBeRedeemedShowsItsReasonAndClosingThePopupLetsTheNextScanThrough() {
		host.scan("ABCDE12345_123456");
		// The second scan must be refused while the first result is still shown; clicking
		// rightorWrongBtn closes the popup and enables scanning again.
		assertFalse("no scan while a result shows", host.scan("ABCDE12345_123456"));
		host.click("rightorWrongBtn");

		// The first coupon was just redeemed above, so scanning it again must fail as already
		// redeemed; the other two must fail as refunded and for a wrong code or pin.
		String[][] cases = {
				{ "ABCDE12345_123456", app.getString(R.string.failduetoredeemed) },
				{ "UVWXY11223_112233", app.getString(R.string.failduetorefunded) },
				{ "KLMNO13579_000000", app.getString(R.string.failduetocodepin) } };
		for (String[] coupon : cases) {
			assertTrue(host.scan(coupon[0]));
			assertEquals(app.getString(R.string.redemptionunsuccess), text("resultmsg"));
			assertEquals(coupon[1], text("errormsg"));
			host.click("rightorWrongBtn");
		}
	}

	@Test
	public void aPinOfFiveCharactersShowsItsToastAndSendsNoRequest() {
		// The pin 65432 has five characters, so the screen rejects it locally with
		// validcouponpinmsg and no result popup appears.
		typeAndRedeem("FGHIJ67890", "65432");

		assertEquals(app.getString(R.string.validcouponpinmsg), ShadowToast.getTextOfLatestToast());
		assertFalse(showsAResult());
	}

	private void assertAScanFailsAndScanningIsReArmed() {
		assertTrue(host.scan("ABCDE12345_123456"));
		assertFalse(showsAResult());
		assertNull(redeem.getSupportFragmentManager().findFragmentByTag("MyProgressDialog"));
		assertTrue("scanning is re-armed", host.scan("ABCDE12345_123456"));
	}

	@Test
	public void aServerErrorAnUnknownErrorCodeOrNoServerReArmsScanning() throws Exception {
		answering(500, "");
		assertAScanFailsAndScanningIsReArmed();
		// A 400 answer whose error code the app has no reason text for must show no result either.
		answering(400, "{\"code\":\"400\",\"message\":\"Bad request.\",\"error_codes\":[\"br_1_bad_request\"],\"error_messages\":[\"Bad request.\"]}");
		assertAScanFailsAndScanningIsReArmed();
		noServer();
		assertAScanFailsAndScanningIsReArmed();
	}

	@Test
	public void afterTheDeviceIsTurnedAScannedCouponShowsItsResult() {
		// The activity is re-created before the scan, so the scan must reach the new activity and
		// show its result there.
		host.rotate();

		assertTrue(host.scan("ABCDE12345_123456"));
		assertEquals(app.getString(R.string.redemptionsuccess), text("resultmsg"));
	}

	@Test
	public void aTokenThatTheServiceNoLongerKnowsIsReplacedAndTheCouponSentAgainWhichThenAsksForALogin() throws Exception {
		String token = stored(ServiceConstants.AUTHTOKEN_KEY);
		// A restarted service no longer knows the token issued at login. The app must fetch a new
		// token and send the coupon again, and the service's answer then sends the app to the
		// login screen with the usermsg toast.
		service.stop();
		service = PartnerService.start();

		host.scan("ABCDE12345_123456");

		assertNotEquals(token, stored(ServiceConstants.AUTHTOKEN_KEY));
		assertEquals(app.getString(R.string.usermsg), ShadowToast.getTextOfLatestToast());
		assertTrue(host.top() instanceof LoginActivity);
	}
}
