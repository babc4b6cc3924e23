/*
 * Holds the screen paths, event categories, actions, labels and custom-dimension indexes that
 * screens pass to AnalyticsHelper. The fields are public static but not final, so any code can
 * reassign them.
 */
package com.valrorex.app.analytics;

public class AnalyticsConstants {
	public static String SPLASH_SCREEN = "DeinDeal Partner App";
	public static String LOGIN_SCREEN = "/account/login";
	/**
	 * Custom-dimension slots. HelpActivity sends the language code ("en", "de" or "fr") in slot 1;
	 * slot 2 is the partner dimension.
	 */
	public static int LANGUAGE_DIMENSION_INDEX = 1;
	public static int PARTNER_DIMENSION_INDEX = 2;
	// events
	public static String LOGIN_CAT = "account", LOGIN_ACTION_ERROR = "error",
			LOGIN_ACTION_SIGNIN = "sign_in", LOGIN_VALIDATION = "validation",
			LOGIN_CLICK = "click", LOGIN_ERROR = "error_", LOGIN_OK = "ok",
			LOGIN_AUTO = "auto", LOGIN_LOGIN = "login",
			LOGIN_ERROR_SCREEN = "/account/login/error/";

	/**
	 * Screen paths for the coupon scan view and the manual code input view.
	 */
	public static String REDEEM_COUPON_SCREEN = "/redeem-coupon/scan",
			REDEEM_COUPON_CAPTURE_SCREEN = "/redeem-coupon/input";
	public static String REDEEM_CAT = "redeem_coupon",
			REDEEM_ACTION_READ = "read", REDEEM_ACTION_VALID = "valid",
			REDEEM_ACTION_NOT_VALID = "not_valid",
			REDEEM_LABEL_QRCODE = "QR-code", REDEEM_ACTION_ERROR = "error",
			REDEEM_VALIDATION = "validation";

	public static String HELP_SCREEN = "/help";
	/**
	 * Help screen events: logout with confirm, cancel or success labels, and back.
	 */
	public static String HELP_CAT = "help", HELP_ACTION_LOGOUT = "logout",
			HELP_ACTION_BACK = "back", HELP_LABEL_CONFIRM = "confirm",
			HELP_LABEL_CANCEL = "cancel", HELP_LABEL_SUCCESS = "success";

	public static String LANGUAGE_SCREEN = "/language";
	public static String LANGUAGE_CAT = "language", LANGUAGE_ACTION = "click",
			LANGUAGE_LABEL_CANCEL = "cancel", LANGUAGE_LABEL_DONE = "done";
}
