/*
 * Tests the language dialog opened from the redeem screen. Ticking a checkbox and pressing done
 * must relabel the tabs and the menu items and store the language index. Abort must leave both
 * unchanged.
 */
package com.valrorex.app.redeemcoupon.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valrorex.app.WithPartnerService;
import com.valrorex.app.redeemcoupon.RedeemCouponActivity;
import com.valrorex.app.util.ServiceConstants;

import org.junit.Before;
import org.junit.Test;

public class DialogHelperTest extends WithPartnerService {

	private RedeemCouponActivity redeem;

	@Before
	public void logInFirst() {
		redeem = (RedeemCouponActivity) logIn(PASSWORD);
	}

	private String labels() {
		// Joins the two tab texts and the first three menu titles, so one string shows every label
		// that the language affects.
		return redeem.getActionBar().getTabAt(0).getText() + " " + redeem.getActionBar().getTabAt(1).getText() + " "
				+ redeem.menu.getItem(0).getTitle() + " " + redeem.menu.getItem(1).getTitle() + " "
				+ redeem.menu.getItem(2).getTitle();
	}

	@Test
	public void doneWithGermanTickedRelabelsTheRedeemScreenInGerman() {
		host.menu("language");
		// The second languagecheckbox found on screen is German, stored as the language "1".
		host.click("languagecheckbox", 1);
		host.click("done");

		assertEquals("Scannen Eingabe Sprache Hilfe Abmelden", labels());
		assertEquals("1", stored(ServiceConstants.LANGUAGE_TOKEN));

		// the dialog reports the stored language when it opens again
		host.menu("language");
		// Reopening the dialog sends a hit with cd=/language and cd1=de, where cd1 carries the
		// stored language.
		assertTrue(lastHit(), lastHit().contains("&cd=/language") && lastHit().contains("&cd1=de"));
	}

	@Test
	public void abortKeepsTheLanguage() {
		host.menu("language");
		host.click("languagecheckbox", 2);
		host.click("abort");

		assertEquals("Scan Input Language Help Log out", labels());
		// With nothing stored the language reads as "", and the labels stay English.
		assertEquals("", stored(ServiceConstants.LANGUAGE_TOKEN));
	}
}
