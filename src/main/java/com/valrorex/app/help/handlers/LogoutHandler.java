/*
 * Carries logout progress from a worker thread to the UI: willStartTask, didUpdate and failed each
 * post a message tagged with a private code, and handleMessage runs it on the looper thread the
 * handler was created on. On success the LoginBean goes back to the stored context if it is one of
 * two activities; a failure is only logged, and pre-execute does nothing.
 */
package com.valrorex.app.help.handlers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valrorex.app.help.HelpActivity;
import com.valrorex.app.login.bean.LoginBean;
import com.valrorex.app.redeemcoupon.RedeemCouponActivity;

/**
 * This class defines a handler, which deals with the logout related
 * operations Like PreExecute, SUCCESS, FAILURE. The handler will lie on Main UI
 * thread.
 */
public class LogoutHandler extends Handler {

	// States...
	private static final String TAG = "LogoutHandler";
	/**
	 * Message codes; each posting method sends one and handleMessage switches on it.
	 */
	private static final int PRE_EXECUTE = 1;
	private static final int SUCCESS = 2;
	private static final int FAILURE = 3;

	// Context reference...
	private Context mcontext = null;

	public LogoutHandler(Context context) {
		mcontext = context;
	}

	public void willStartTask() {
		sendEmptyMessage(PRE_EXECUTE);
	}

	public void didUpdate(LoginBean recentRequestOperationStatus) {
		Message msg = new Message();
		msg.what = SUCCESS;
		msg.obj = recentRequestOperationStatus;
		sendMessage(msg);
	}

	/**
	 * arg1 holds the HTTP status, arg2 the exception code and obj the message text.
	 */
	public void failed(int statusCode, int exception, String message) {
		Message msg = new Message();
		msg.what = FAILURE;
		msg.arg1 = statusCode;
		msg.arg2 = exception;
		msg.obj = message;
		sendMessage(msg);
	}

	// Override handleMessage to update the UI
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case PRE_EXECUTE:
			break;
		case SUCCESS:
			// The context's type picks the callback; a context of any other type gets no result.
			if (mcontext instanceof RedeemCouponActivity) {
				((RedeemCouponActivity) mcontext).getLogoutResult((LoginBean) msg.obj);
			}else if(mcontext instanceof HelpActivity){
				((HelpActivity)mcontext).getResult((LoginBean)msg.obj);
			}
			break;
		case FAILURE:
			Log.i(TAG, "Failed to update push id to server");
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}

}
