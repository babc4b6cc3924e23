/*
 * Logs in, then opens help twice from the redeem screen, leaving once by Up and once by Back. Each
 * pass checks the help text, that help's own menu item is hidden, that help finishes, and that the
 * same redeem activity is on top again with a new screenview hit.
 */
package com.valrorex.app.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.valrorex.app.R;
import com.valrorex.app.WithPartnerService;
import com.valrorex.app.redeemcoupon.RedeemCouponActivity;

import org.junit.Test;

public class HelpActivityTest extends WithPartnerService {

	@Test
	public void helpShowsItsTextsWithoutItsOwnItemAndUpOrBackReturnToTheRedeemScreen() {
		RedeemCouponActivity redeem = (RedeemCouponActivity) logIn(PASSWORD);
		// The same redeem instance is expected after both passes, so the second pass also shows
		// that it survived the first return.
		for (String leave : new String[] { "up", "back" }) {
			host.menu("help");
			HelpActivity help = (HelpActivity) host.top();
			assertEquals(app.getString(R.string.redeemvocher), host.<TextView>view("redeemvocher").getText().toString());
			assertFalse(help.menu.findItem(R.id.help).isVisible());

			if (leave.equals("up")) {
				host.menu("home");
			} else {
				host.back();
			}

			assertTrue(help.isFinishing());
			assertEquals(redeem, host.top());
			// the result reaches the redeem screen, which reports its screen again
			assertTrue(lastHit(), lastHit().contains("&cd=/redeem-coupon/scan") && lastHit().contains("&t=screenview"));
		}
	}
}
