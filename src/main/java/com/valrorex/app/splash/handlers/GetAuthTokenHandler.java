/*
 * Moves the outcome of an auth token request onto the thread whose Looper this Handler was built
 * on, then sends it to the activity given as the context. Callers report a start, a success with
 * the token, or a failure with a code, type and message. Each report becomes a Message, and its
 * what field picks the branch in handleMessage.
 */
package com.valrorex.app.splash.handlers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valrorex.app.login.LoginActivity;
import com.valrorex.app.redeemcoupon.RedeemCouponActivity;
import com.valrorex.app.splash.SplashScreenActivity;

public class GetAuthTokenHandler extends Handler {

	/**
	 * Its runtime class decides which activity callback receives the token or the failure.
	 */
	private Context mcontext;
	private static final int PRE_EXECUTE = 1;
	private static final int SUCCESS = 2;
	private static final int FAILURE = 3;
	private static final String TAG = "GetAuthTokenHandler";

	public GetAuthTokenHandler(Context con) {
		mcontext = con;
	}
	
	public void willStartTask(){
		sendEmptyMessage(PRE_EXECUTE);
	}

	/**
	 * The token travels in obj, and handleMessage casts it back to a String for the activity's
	 * token callback.
	 */
	public void didUpdate(String authToken) {
		Message msg = new Message();
		msg.what = SUCCESS;
		msg.obj = authToken;
		sendMessage(msg);
	}

	/**
	 * The code and type travel in arg1 and arg2, and the message travels in obj; handleMessage
	 * reads none of them.
	 */
	public void failed(int errorCode, int errorType, String errorMsg) {
		Message msg = new Message();
		msg.what = FAILURE;
		msg.arg1 = errorCode;
		msg.arg2 = errorType;
		msg.obj = errorMsg;
		sendMessage(msg);
	}

	@Override
	public void handleMessage(Message message) {
		// A what value other than 1 to 3 matches no branch and reaches only the base handler.
		if (message.what == PRE_EXECUTE) {
			// nothing to do before the task starts
		} else if (message.what == SUCCESS) {
			// hand the token to whichever activity started the request
			if(mcontext instanceof SplashScreenActivity){
				((SplashScreenActivity)mcontext).getAuthToken((String) message.obj);
			}
			else if(mcontext instanceof LoginActivity){
				((LoginActivity)mcontext).getauthToken((String) message.obj);
			}
			else{
				((RedeemCouponActivity)mcontext).getauthToken((String) message.obj);
			}
		} else if (message.what == FAILURE) {
			Log.i(TAG, "Failed to update push id to server");
			// the activity that waits for the token stops waiting
			if (mcontext instanceof LoginActivity) {
				((LoginActivity) mcontext).getFailureResult();
			} else if (mcontext instanceof RedeemCouponActivity) {
				((RedeemCouponActivity) mcontext).getFailureResult(null);
			}
		}

		super.handleMessage(message);
	}

}
