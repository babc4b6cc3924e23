/*
 * Two static helpers used by the request threads: a connectivity check made before sending, and a
 * reader that drains a response body into a String.
 */
package com.valrorex.app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class NetworkUtil {

	public static boolean isConnectingToInternet(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		}
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// Returns false when no network is active (getActiveNetworkInfo gives null) and when one
		// exists but is not connected yet.
		return info != null && info.isConnected();
	}

	public static String convertingInputToString(InputStream inputStream) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		// Copies the stream in chunks of up to 4096 bytes until read returns -1 at the end of the
		// stream.
		while ((read = inputStream.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		inputStream.close();
		// The whole body is decoded as UTF-8, whatever charset the response declares.
		return out.toString("UTF-8");
	}
}
