/*
 * Sends the login request off the UI thread and reports its outcome through LoginCheckingHandler.
 * run builds a PUT to the environment chosen in preferences, with the email in the query string,
 * the password in a form body and the auth token in a header. A 200 answer becomes a LoginBean
 * with code, message and the partner id from its "object" field. A 401 answer becomes one with
 * code and message only. Other statuses and any exception are reported as failures. The request
 * stays registered with NetworkManager while it runs, and the client is shut down at the end.
 */
package com.valrorex.app.login.handlers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valrorex.app.login.LoginActivity;
import com.valrorex.app.login.bean.LoginBean;
import com.valrorex.app.network.NetworkManager;
import com.valrorex.app.network.NetworkUtil;
import com.valrorex.app.util.ServiceConstants;
import com.valrorex.app.util.Utils;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import java.net.URLEncoder;

public class LoginCheckingThread extends Thread
{

	private String TAG = LoginCheckingThread.class.getSimpleName();

	private LoginCheckingHandler handler;

	private Context mcontext = null;

	private String email = null;
	private String pwd = null;
	private String authtoken = null;

	/**
	 * JSON keys read from the answer body; a body without "code" produces no callback at all.
	 */
	private static final String RESULT = "code";
	private static final String MESSAGE_KEY = "message";

	/**
	 * The activity serves as the context for reading preferences; if it is null, run sends nothing
	 * and fires no callback.
	 */
	public LoginCheckingThread(LoginActivity loginActivity, String emailname, String pwdname,String authtoken, LoginCheckingHandler loginHandler)
	{
		email = emailname;
		pwd = pwdname;
		this.authtoken=authtoken;
		handler = loginHandler;
		mcontext = loginActivity;
	}

	private void willStartTask()
	{
		if (handler != null)
		{
			handler.willStartTask();
		}
		else
		{
			Log.i(TAG, "Handler is null");
		}
	}

	private void failed(int statusCode, int errorCode, String reasonPhrase)
	{
		if (handler != null)
		{
			handler.failed(statusCode, errorCode, reasonPhrase);
		}
		else
		{
			Log.i(TAG, "Handler is null");
		}
	}

	private void didUpdate(LoginBean result)
	{
		if (handler != null)
		{
			handler.didUpdate(result);
		}
		else
		{
			Log.i(TAG, "Handler is null");
		}
	}

	@Override
	public void run()
	{
		if (this.mcontext != null)
		{
			HttpPut request = null;
			HttpClient httpClient = null;

			willStartTask();

			try
			{
				// The stored spinner position, for example "2", selects ENVIRONMENT_DOMAINS[2]; a
				// missing value defaults to index 0.
				int current = Integer.parseInt(Utils.getStringFromPreferences(mcontext, "0", ServiceConstants.ENVIRONMENT_DOMAIN_KEY));
				// Credentials are URL-encoded so that characters like '&' or '+' survive the query string
				// and the form body, which carries the password so that no URL holds it
				String encodedEmail = email != null ? URLEncoder.encode(email, "UTF-8") : null;
				String encodedPwd = pwd != null ? URLEncoder.encode(pwd, "UTF-8") : null;
				String loggedUrl = ServiceConstants.MAIN_URL + ServiceConstants.ENVIRONMENT_DOMAINS[current] + ServiceConstants.BASE_URL+ ServiceConstants.LOGIN+"?"+ ServiceConstants.EMAIL_KEY+"="+encodedEmail;
				String form = ServiceConstants.PASSWORD_KEY+"="+encodedPwd;

				 
				 request = new HttpPut(loggedUrl);
				 request.setEntity(new StringEntity(form));
				 
				Log.i(TAG,"=============url========="+loggedUrl);

				// Paired with unRegister in the finally block, which runs on every exit path,
				// including exceptions.
				NetworkManager.getInstance().register(request);

				// The token read from preferences or just fetched; the server's "Token does not
				// exist." answer leads the activity to fetch a new one.
				request.setHeader(ServiceConstants.HEADER_PARAM, authtoken);
				
				
				request.setHeader("Content-Type", "application/x-www-form-urlencoded");
				request.setHeader("Accept", "application/json");
				
				httpClient = new DefaultHttpClient();
				// Blocks this worker thread until the server answers or the call throws.
				HttpResponse response = httpClient.execute(request);
				if (response != null)
				{
					int status = response.getStatusLine().getStatusCode();
					switch (status)
					{
						case HttpStatus.SC_OK:

							String res = NetworkUtil.convertingInputToString(response.getEntity().getContent());
							
							if (!TextUtils.isEmpty(res))
							{
								JSONObject responseJSON = new JSONObject(res);
								// If "message", "object" or "id" is missing, a JSONException is
								// thrown, and the catch below reports it as a failure with status
								// -1.
								if (responseJSON.has(RESULT))
								{
									String code = responseJSON.getString(RESULT);
									
									String message = responseJSON.getString(MESSAGE_KEY);
									JSONObject data=responseJSON.getJSONObject("object");
								    String id=data.getString("id");
								    
									LoginBean login = new LoginBean();
									login.setCode(code);
									login.setId(id);
									login.setMessage(message);
									
									didUpdate(login);
								}
							}
							else
							{
								Log.i(TAG, "Response is null");
							}
							break;

						case HttpStatus.SC_INTERNAL_SERVER_ERROR:
							failed(status, -1, response.getStatusLine().getReasonPhrase());
							break;


						// A 401 with a JSON body is passed on as a normal result, so getResult can
						// still match texts such as the expired-token or already-login message.
						case HttpStatus.SC_UNAUTHORIZED:
							String resStr = NetworkUtil.convertingInputToString(response.getEntity().getContent());
							
							if (!TextUtils.isEmpty(resStr))
							{
								JSONObject responseJSON = new JSONObject(resStr);
								
								if (responseJSON.has(RESULT))
								{
									String code = responseJSON.getString(RESULT);
									
									String message = responseJSON.getString(MESSAGE_KEY);
									
									LoginBean login = new LoginBean();
									login.setCode(code);
									login.setMessage(message);								
									
									didUpdate(login);
								}
							}
							else
							{
								Log.i(TAG, "Response is null");
							}
							break;

						default:
							failed(status, -1, response.getStatusLine().getReasonPhrase());
							break;
					}

				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// Uses -1 for both status and error code, marking a failure with no usable HTTP
				// answer, such as a network error or a body that could not be parsed.
				failed(-1, -1, e.getMessage());
			}
			finally
			{
				// Unregistered request from Network Manager. Once it's
				// unregistered,
				// you will not be able to cancel fetching data from service.
				NetworkManager.getInstance().unRegister(request);
				// Shutdown HTTP client connection
				if (httpClient != null)
				{
					httpClient.getConnectionManager().shutdown();
				}
			}
		}
		super.run();
	}
}
