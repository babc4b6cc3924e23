/*
 * Carries the progress and outcome of a coupon check from a worker thread back to the
 * RedeemCouponActivity given to the constructor. The callbacks run on the thread whose looper this
 * handler was bound to when it was created. willStartTask, didUpdate and failed each post one
 * message, and handleMessage dispatches on its what code.
 */
package com.valrorex.app.redeemcoupon.handlers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.valrorex.app.login.bean.LoginBean;
import com.valrorex.app.redeemcoupon.RedeemCouponActivity;

public class CouponValidatingHandler extends Handler {

	/**
	 * Must be a RedeemCouponActivity, because handleMessage casts it on SUCCESS and FAILURE.
	 */
	private Context mcontext=null;
	private static final int PRE_EXECUTE=1;
	private static final int SUCCESS=2;
	private static final int FAILURE=3;
	private static final String TAG="CouponValidatingHandler";
	
	public CouponValidatingHandler(Context nActivity)
	{
		mcontext=nActivity;
	}
	
	public void willStartTask() {
		sendEmptyMessage(PRE_EXECUTE);
	}

	public void didUpdate(LoginBean result) {
		Message m = new Message();
		m.what = SUCCESS;
		m.obj = result;
		sendMessage(m);
	}
	
	public void failed(int statusCode, int errorCode, String reasonPhrase) {
		Message m = new Message();
		m.what = FAILURE;
		m.arg1 = statusCode;
		m.arg2 = errorCode;
		m.obj = reasonPhrase;
		sendMessage(m);
	}
	
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case PRE_EXECUTE:
			
			break;
		case SUCCESS:
			((RedeemCouponActivity)mcontext).getResult((LoginBean)msg.obj);
			break;
		case FAILURE:
			((RedeemCouponActivity)mcontext).getFailureResult(null);
			break;
		}
		super.handleMessage(msg);
	}

}
