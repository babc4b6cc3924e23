/*
 * Holds the strings used to build service requests: environment hosts, path fragments, query and
 * body parameter names, the token header name and server error code strings.
 */
package com.valrorex.app.util;

public class ServiceConstants {
	
	public static final String BUCKET_NAME = "couponhub";
	public static final String USER_NAME = "couponhub";
	/**
	 * The array and most fields here are not final, so other code can reassign them while the app
	 * runs.
	 */
	public static String[] ENVIRONMENT_DOMAINS = { "partnerapp.example",
			"edge.example", "devhost.example", "devhost3.example",
			"devhost4.example", "devhost5.example" };
	public static String BASE_URL = "/api/public/v1";
	public static String MAIN_URL = "http://userapi.soa.";
	public static String PROTOCOL = "http://";
	/**
	 * Ends with a question mark so AUTHTOKEN_PARAMS can follow directly as the query string,
	 * giving /tokens?user_type=merchant_user.
	 */
	public static String AUTHTOKEN = "/tokens?";
	public static String LOGIN = "/merchants/login";
	public static String REDEEM_COUPON = "/coupons/redemptions";
	public static String LOGOUT = "/merchants/logout";

	public static String AUTHTOKEN_PARAMS = "user_type=merchant_user";
	public static String AUTHTOKEN_KEY = "authtoken";
	public static String HEADER_PARAM = "X_USER_TOKEN";

	public static String EMAIL_KEY = "email";
	public static String PASSWORD_KEY = "password";
	public static String PARTNER_ID = "id";
	public static String CODE_KEY = "code";
	public static String PIN_KEY = "pin";
	public static String ENVIRONMENT_DOMAIN_KEY = "environmentDomain";

	public static boolean DEBUG = true;

	public static String TOKEN_NOT_EXIST = "tm_1_not_exist";
	
	public static String USER_NOT_LOGGED = "ol_3_not_authorized";
	
	public static String COUPON_ALREADY_REDEEM = "rc_1_coupon_already_redeemed";

	public static String COUPON_REFUND_MSG = "rc_2_coupon_refunded";
	
	public static String COUPON_NOT_EXIST = "rc_3_coupon_not_exist";
	public static String LANGUAGE_TOKEN = "languageselect";

}
