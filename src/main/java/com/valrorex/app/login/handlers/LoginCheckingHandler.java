/*
 * Moves the login thread's outcomes onto the looper of the thread that created it and passes them
 * to the LoginActivity given as context. A result goes to getResult, a failure goes to
 * getFailureResult, and the start notice does nothing. The context must be a LoginActivity, or the
 * casts in handleMessage fail.
 */
package com.valrorex.app.login.handlers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valrorex.app.login.LoginActivity;
import com.valrorex.app.login.bean.LoginBean;

public class LoginCheckingHandler extends Handler
{
	private static final String TAG = "LoginCheckingHandler";

	private static final int PRE_EXECUTE = 1;

	private static final int SUCCESS = 2;

	private static final int FAILURE = 3;

	private Context mcontext = null;

	public LoginCheckingHandler(Context loginActivity)
	{
		this.mcontext = loginActivity;
	}

	public void willStartTask()
	{
		sendEmptyMessage(PRE_EXECUTE);
	}

	public void didUpdate(LoginBean result)
	{
		Message message = new Message();
		message.what = SUCCESS;
		message.obj = result;
		this.sendMessage(message);
	}

	/**
	 * Status and error code travel in arg1 and arg2 and the reason in obj, but handleMessage reads
	 * none of them.
	 */
	public void failed(int httpStatusCode, int errorCode, String reason)
	{
		Message message = new Message();
		message.what = FAILURE;
		message.arg1 = httpStatusCode;
		message.arg2 = errorCode;
		message.obj = reason;
		this.sendMessage(message);
	}

	@Override
	public void handleMessage(Message msg)
	{
		if (msg.what == PRE_EXECUTE)
		{

		}
		else if (msg.what == SUCCESS)
		{
			((LoginActivity) mcontext).getResult((LoginBean) msg.obj);
		}
		else if (msg.what == FAILURE)
		{
			Log.i(TAG, "Failed to update push id to server");
			((LoginActivity) mcontext).getFailureResult();
		}
		super.handleMessage(msg);
	}

}
