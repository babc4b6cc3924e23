package com.valrorex.app.redeemcoupon.handlers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valrorex.app.login.bean.LoginBean;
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

import java.net.URLEncoder;

/**
 * Posts the coupon code and pin to the redeem endpoint and reports the outcome through the
 * handler. Without a handler, outcomes are only logged.
 */
public class CouponValidatingThread  extends Thread {
	
	private Context mcontext=null;
	private CouponValidatingHandler handler=null;
	private String pin=null;
	private String code=null;
	private String authtoken=null;
	
	private String TAG="CouponValidatingThread";
	
	private static final String MESSAGE_KEY="message";
	private static final String  ERROR_CODE="error_codes";
	private static final String RESULT="code";
	

	public CouponValidatingThread(Context nActivity, String codevalue, String pinvalue, String authtoken, CouponValidatingHandler mhandler) 
	{
		mcontext=nActivity;
		handler = mhandler;
		this.code=codevalue;
		this.pin=pinvalue;
		this.authtoken=authtoken;
	}
	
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

	private void didUpdate(LoginBean result) {
		if (handler != null) {
			handler.didUpdate(result);
		} else {
			Log.i(TAG, "Handler is null");
		}
	}
	
	@Override
	public void run() {
		
		// Without a context the preferences cannot be read, so no request is made and no callback
		// fires.
		if(mcontext==null)
		{
			super.run();
			return;
		}
		
		willStartTask();
		HttpPost httppost=null;
		HttpClient httpclient=null;
		try {
			
			// The stored environment index picks the domain, defaulting to "0" when unset. A
			// non-numeric or out-of-range index throws, and the catch below reports the failure.
			int position=Integer.parseInt(Utils.getStringFromPreferences(mcontext, "0", ServiceConstants.ENVIRONMENT_DOMAIN_KEY));
			
			// Yields PROTOCOL + domain + BASE_URL + REDEEM_COUPON + "?" +
			// CODE_KEY=code&PIN_KEY=pin, with code and pin URL-encoded.
			StringBuilder builder = new StringBuilder(ServiceConstants.PROTOCOL).append(ServiceConstants.ENVIRONMENT_DOMAINS[position])
					.append(ServiceConstants.BASE_URL).append(ServiceConstants.REDEEM_COUPON).append("?")
					.append(ServiceConstants.CODE_KEY).append("=").append(URLEncoder.encode(code, "UTF-8"))
					.append("&").append(ServiceConstants.PIN_KEY).append("=").append(URLEncoder.encode(pin, "UTF-8"));

			String url = builder.toString();
			httppost = new HttpPost(url);
			
			// the query carries the coupon code and pin, so only the endpoint is logged
			Log.i(TAG,"=============url========="+url.substring(0, url.indexOf('?')));
			// The finally block unregisters this request on every path, including failures.
			NetworkManager.getInstance().register(httppost);
			httppost.setHeader(ServiceConstants.HEADER_PARAM,authtoken);
			httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");
			httppost.setHeader("Accept", "application/json");
			
			httpclient = new DefaultHttpClient();
			HttpResponse mresponse = httpclient.execute(httppost);
			
			if(mresponse!=null)
			{
				int statusCode=mresponse.getStatusLine().getStatusCode();
				switch(statusCode)
				{
				case HttpStatus.SC_OK:
				{
					processingResult(mresponse);
					break;
				}
				case HttpStatus.SC_INTERNAL_SERVER_ERROR:
				{
					failed(statusCode,-1,mresponse.getStatusLine().getReasonPhrase());
					break;
				}
				// A 401 body is parsed like a 200, so a rejection reaches didUpdate with the
				// server's code and message. Of the statuses, only 500 and unlisted ones go to
				// failed, with errorCode -1.
				case HttpStatus.SC_UNAUTHORIZED:
				{
					processingResult(mresponse);
					break;
				}
				case HttpStatus.SC_BAD_REQUEST:
				{
					processingResult(mresponse);
					break;
				}
				default:
				{
					failed(statusCode,-1,mresponse.getStatusLine().getReasonPhrase());
					break;
				}
					
				}
			}
		
		} catch (Exception e) {
			// Network and URL errors end here and are reported as a failure.
			e.printStackTrace();
			failed(-1, -1, e.getMessage());
		
		} finally {
			NetworkManager.getInstance().unRegister(httppost);
			if (httpclient != null ) {
				// Each run makes its own client, so its connections are released here.
				httpclient.getConnectionManager().shutdown();
			}
		}
		
		
		super.run();
	}
	
	/**
	 * A callback is sent only for a non-empty JSON body with "code". In that case "message" must
	 * also be present, and "error_messages" must accompany "error_codes". A missing key or
	 * non-JSON body is caught and reported as a failure.
	 */
	private void processingResult(HttpResponse response)
	{
		Log.i(TAG,"==============processingResult==========");
		try
		{
			String json=NetworkUtil.convertingInputToString(response.getEntity().getContent());
			Log.i(TAG,"==============processingResult json=========="+json);
			if(!TextUtils.isEmpty(json))
			{
				JSONObject responseJSON=new JSONObject(json);
				if(responseJSON.has(RESULT))
				{
					String result=responseJSON.getString(RESULT);
					String message=responseJSON.getString(MESSAGE_KEY);
					LoginBean bean=new LoginBean();
					bean.setCode(result);
					bean.setMessage(message);
					if(responseJSON.has(ERROR_CODE))
					{
						String error_code=responseJSON.getString(ERROR_CODE);
						bean.setError_codes(error_code);
						String error_message=responseJSON.getString("error_messages");
						bean.setError_messages(error_message);
					}
					Log.i(TAG,"==============inside processingResult==========");
					didUpdate(bean);
				}
			}
			else
			{
				Log.i(TAG,"Response is null");
			}
		}catch(Exception e)
		{
			failed(-1, -1, e.getMessage());
			
		}
		
		
		
	}
	

}
