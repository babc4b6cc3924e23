/*
 * Thin static wrappers over the default SharedPreferences, plus an email-format check. Writes use
 * commit, so a put or clear is stored when the call returns, on the calling thread. The argument
 * order is value before key for put and default before key for get.
 */
package com.valrorex.app.util;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Patterns;

/**
 * The app's stored values live in its default shared preferences, all as strings.
 */
public class Utils {

	public static void putStringInPreferences(Context context, String value, String key) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}

	public static String getStringFromPreferences(Context context, String defaultValue, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
	}

	public static void ClearDataInPreferences(Context context) {
		// Removes every key in the default preferences at once, not only the session values.
		PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
	}

	public static boolean validate(String email) {
		// Patterns.EMAIL_ADDRESS must match the whole string, and a null email throws
		// NullPointerException from matcher.
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
