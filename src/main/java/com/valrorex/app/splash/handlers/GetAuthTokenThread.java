/*
 * Runs one POST to the auth-token endpoint on its own thread and reports to a GetAuthTokenHandler
 * in order: first willStartTask, then either didUpdate with the token or failed. The host part of
 * the URL comes from the environment index stored in preferences. The request stays registered
 * with NetworkManager from just after it is built until the finally block. A fresh
 * DefaultHttpClient is made for each run and shut down at the end.
 */
package com.valrorex.app.splash.handlers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valrorex.app.network.NetworkManager;
import com.valrorex.app.network.NetworkUtil;
import com.valrorex.app.util.ServiceConstants;
import com.valrorex.app.util.Utils;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Asks the service for a new auth token and hands it to the {@link GetAuthTokenHandler}.
 */
public class GetAuthTokenThread extends Thread {

	private GetAuthTokenHandler handler = null;

	private Context mcontext = null;

	private String TAG = "GetAuthTokenThread";

	private static final String OBJECT_KEY = "object";
	private static final String TOKEN_KEY = "token";

	public GetAuthTokenThread(Context context, GetAuthTokenHandler handler) {
		this.mcontext = context;
		this.handler = handler;
	}

	/**
	 * These three wrappers let the thread run with a null handler; each callback then becomes an
	 * info log under TAG.
	 */
	private void willStartTask() {
		if (handler != null) {
			handler.willStartTask();
		} else {
			Log.i(TAG, "Handler is null");
		}
	}

	private void failed(int statusCode, int errorCode, String reasonPhrase) {
		if (handler != null) {
			handler.failed(statusCode, errorCode, reasonPhrase);
		} else {
			Log.i(TAG, "Handler is null");
		}
	}

	private void didUpdate(String token) {
		if (handler != null) {
			handler.didUpdate(token);
		} else {
			Log.i(TAG, "Handler is null");
		}
	}

	@Override
	public void run() {
		// Without a context nothing is sent and no callback fires, because the environment index
		// is read from preferences.
		if (mcontext != null) {
			HttpPost request = null;
			HttpClient httpClient = null;

			willStartTask();

			try {
				// The stored value is an index into ENVIRONMENT_DOMAINS and defaults to "0"; for
				// example, a stored "3" selects ENVIRONMENT_DOMAINS[3]. A non-numeric value or an
				// index outside the array throws, and the catch reports it as failed(-1, -1,
				// message).
				int current = Integer.parseInt(Utils.getStringFromPreferences(mcontext, "0", ServiceConstants.ENVIRONMENT_DOMAIN_KEY));
				String url = ServiceConstants.MAIN_URL + ServiceConstants.ENVIRONMENT_DOMAINS[current] + ServiceConstants.BASE_URL
						+ ServiceConstants.AUTHTOKEN + ServiceConstants.AUTHTOKEN_PARAMS;

				request = new HttpPost(url);
				Log.i(TAG, "=============url=========" + url);

				// Registered before execute, so the request is tracked while it is in flight; the
				// finally block unregisters it on every path.
				NetworkManager.getInstance().register(request);

				request.setHeader("Content-Type", "application/x-www-form-urlencoded");
				request.setHeader("Accept", "application/json");

				httpClient = new DefaultHttpClient();
				// execute blocks this thread until the answer arrives or the connection fails.
				HttpResponse response = httpClient.execute(request);
				if (response != null) {
					int status = response.getStatusLine().getStatusCode();
					if (status == HttpStatus.SC_OK) {
						String res = NetworkUtil.convertingInputToString(response.getEntity().getContent());
						// An empty body is only logged, so neither didUpdate nor failed fires in
						// that case.
						if (!TextUtils.isEmpty(res)) {
							// The token is read from {"object":{"token":...}}. A missing key or a
							// body that is not JSON throws JSONException, which the catch turns
							// into failed(-1, -1, ...).
							didUpdate(new JSONObject(res).getJSONObject(OBJECT_KEY).getString(TOKEN_KEY));
						} else {
							Log.i(TAG, "Response is null");
						}
					} else {
						// errorCode is -1 here because only the HTTP status and its reason phrase
						// are known.
						failed(status, -1, response.getStatusLine().getReasonPhrase());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A statusCode of -1 marks a failure with no HTTP answer, such as no connection, a
				// bad environment index or unparsable JSON.
				failed(-1, -1, e.getMessage());
			} finally {
				NetworkManager.getInstance().unRegister(request);
				if (httpClient != null) {
					// Shutting down the connection manager releases this run's connections.
					httpClient.getConnectionManager().shutdown();
				}
			}
		}
		super.run();
	}
}
