package com.valrorex.app.help.handlers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valrorex.app.login.bean.LoginBean;
import com.valrorex.app.network.NetworkManager;
import com.valrorex.app.network.NetworkUtil;
import com.valrorex.app.util.ServiceConstants;
import com.valrorex.app.util.Utils;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * This class defines the Thread which does the actual communication of the
 * logout request with the server. It has the ability to talk to UI thread
 * with the use of {@link LogoutHandler} handler
 */
public class LogoutThread extends Thread {

	// Handler to talk to mainUI thread...
	private LogoutHandler handler = null;

	//Storing the auth_token
	private String authtoken=null;

	private Context mcontext;

	//Consts
	private String TAG = "LogoutThread";
	/**
	 * These are the JSON keys read from the response body.
	 */
	private static final String RESULT = "code";
	private static final String MESSAGE_KEY = "message";
	private static final String ERROR_KEY="error_codes";

	/**
	 * Constructor to initialize the instance of the {@link LogoutThread}
	 * 
	 * @param context
	 */
	public LogoutThread(Context context, String auth_token,LogoutHandler handler) {
		this.authtoken = auth_token;
		this.mcontext = context;
		this.handler = handler;
	}

	/**
	 * Private Method to trigger various phases of Handler
	 */

	private void willStartTask() {
		if (handler != null) {
			handler.willStartTask();
		}else{
			Log.i(TAG, "Handler is null");
		}
	}

	private void failed(int statusCode, int exception, String message) {
		if (handler != null) {
			handler.failed(statusCode, exception, message);
		}else{
			Log.i(TAG, "Handler is null");
		}
	}

	private void didUpdate(LoginBean object) {
		if (handler != null) {
			//Returning the response object to the handler which is ther eon the main UI thread
			handler.didUpdate(object);
		}else{
			Log.i(TAG, "Handler is null");
		}
	}

	@Override
	public void run() {

		// With a null context no request is made and the handler gets no callback at all.
		if (mcontext != null) {
			
			// PRE_EXECUTE is queued before any network work, so the handler always sees it before
			// SUCCESS or FAILURE.
			willStartTask();
			//Creating the Http Methods for Put and Client
			HttpPut request = null;
			HttpClient httpclient = null;

			//Try Catch to handle the unexpected response.
			try { 

				// The stored index defaults to "0" and selects from ENVIRONMENT_DOMAINS. A
				// non-numeric value throws NumberFormatException and an out-of-range one throws
				// ArrayIndexOutOfBoundsException.
				int current = Integer.parseInt(Utils.getStringFromPreferences(mcontext, "0",ServiceConstants.ENVIRONMENT_DOMAIN_KEY));

				String url = ServiceConstants.MAIN_URL + ServiceConstants.ENVIRONMENT_DOMAINS[current] + ServiceConstants.BASE_URL 
						+ ServiceConstants.LOGOUT;

				//Storing the url to the HttpPut
				request = new HttpPut(url);
				Log.i(TAG, "=============url=========" + url);

				//Registering the request to get called when connection is shut down
				NetworkManager.getInstance().register(request);

				//Setting header to the reques
				request.setHeader(ServiceConstants.HEADER_PARAM, authtoken);
				request.setHeader("Content-Type","application/x-www-form-urlencoded");
				request.setHeader("Accept","application/json");

				// A new client is created for each request, and the finally block shuts its
				// connection manager down on every path.
				httpclient = new DefaultHttpClient();

				// This is a blocking network call, so it must run off the main thread.
				HttpResponse response = httpclient.execute(request);

				if (response != null) {

					//Get the status code returned by server
					int statusCode = response.getStatusLine().getStatusCode();

					// Both 200 and 401 reach the handler through didUpdate. Every other status
					// goes to failed with -1 as the exception code and the reason phrase as the
					// message.
					switch (statusCode) {
					case HttpURLConnection.HTTP_OK:
						//Response is 200 success
						//Getting the body of the response in String format
						String responseString = NetworkUtil.convertingInputToString(response.getEntity().getContent());
						String code,message;
						if (!TextUtils.isEmpty(responseString)) {

							//Converting the string to JSONobject
							JSONObject jsonObject = new JSONObject(responseString);

							// Without a "code" key nothing is reported. With "code" but no
							// "message", getString throws and failed is sent.
							if (jsonObject
									.has(RESULT)) {
								code = jsonObject.getString(RESULT);
								message=jsonObject.getString(MESSAGE_KEY);

								LoginBean bean=new LoginBean();
								bean.setCode(code);
								bean.setMessage(message);

								//Passing the Object to handlers did update to show on Main UI thread
								didUpdate(bean);
							}
						} else {
							Log.i(TAG, "Response is null");
						}
						break;
					case HttpURLConnection.HTTP_UNAUTHORIZED:
						//Response is 401 Unauthorised
						//Getting the body of the response in String format
						String responseStringError= NetworkUtil.convertingInputToString(response.getEntity().getContent());
						if(!TextUtils.isEmpty(responseStringError)){
							//Converting the string to JSONobject
							JSONObject jsonObjectError=new JSONObject(responseStringError);
							if(jsonObjectError.has(RESULT)){
								code=jsonObjectError.getString(RESULT);
								message=jsonObjectError.getString(MESSAGE_KEY);
								// A 401 body must also carry "error_codes", or getString throws
								// and the handler hears of a failure.
								String errorno=jsonObjectError.getString(ERROR_KEY);
								LoginBean errorbean=new LoginBean();
								errorbean.setCode(code);
								errorbean.setMessage(message);
								errorbean.setError_codes(errorno);

								//Passing the Object to handlers did update to show on Main UI thread
								didUpdate(errorbean);
							}
						}else{
							Log.i(TAG, "Response is null");
						}
						break;
					case HttpURLConnection.HTTP_INTERNAL_ERROR:
						//Server error
						failed(statusCode, -1, response.getStatusLine().getReasonPhrase());
						break;
					default:
						failed(statusCode, -1, response.getStatusLine().getReasonPhrase());
						break;
					}
				}
			} catch (Exception e) {
				// Any failure here, such as a bad environment index, an I/O error or a JSON error,
				// is printed and reported to the handler through failed.
				e.printStackTrace();
				failed(-1, -1, e.getMessage());
			}finally{

				//UnRegistering the request to get called when connection is shut down
				NetworkManager.getInstance().unRegister(request);

				//Shutting down the http connection
				if(httpclient != null)
					httpclient.getConnectionManager().shutdown();
				}
		}
		// The thread is built without a Runnable target, so Thread.run does nothing here.
		super.run();
	}
}
