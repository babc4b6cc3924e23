/*
 * Shows a full-screen splash for two seconds, then opens RedeemCouponActivity when a login token
 * and email are stored, and LoginActivity otherwise. Before that, onCreate applies the saved
 * language to the app resources and resets the stored environment index. The next screen is
 * decided in onCreate and read when the delayed message arrives on splashHandler.
 */
package com.valrorex.app.splash;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valrorex.app.R;
import com.valrorex.app.analytics.AnalyticsConstants;
import com.valrorex.app.analytics.AnalyticsHelper;
import com.valrorex.app.logger.Logger;
import com.valrorex.app.logger.ParadigmExceptionHandler;
import com.valrorex.app.login.LoginActivity;
import com.valrorex.app.redeemcoupon.RedeemCouponActivity;
import com.valrorex.app.util.ServiceConstants;
import com.valrorex.app.util.Utils;

import java.util.Locale;

public class SplashScreenActivity extends Activity{
 
	private final int STOPSPLASH = 0;
	/**
	 * Delay in milliseconds before leaving the splash.
	 */
	private final long SPLASHTIME = 2000; //time intervel to load this screen
	String versionName = "";
	private ImageView splash;
	private String authToken=null,email;
	private boolean istokenavailable=false;
	int current_language =0;
	private Locale myLocale;

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash);
		checkLanguageSet();
		splash = findViewById(R.id.imag_splash);
		// Resets the environment index to "0" on each launch, so later network code that reads
		// this key builds its URLs with the first entry of ENVIRONMENT_DOMAINS.
		Utils.putStringInPreferences(SplashScreenActivity.this, "0", ServiceConstants.ENVIRONMENT_DOMAIN_KEY);
		AnalyticsHelper.setScreenName(this, AnalyticsConstants.SPLASH_SCREEN);
		checkAuthTokenAvailable();
		showSplash();
	}

	private  void checkLanguageSet() 
	{
		try
		{
			// A missing or non-numeric stored value falls back to 0, English.
			current_language = Integer.parseInt(Utils.getStringFromPreferences(SplashScreenActivity.this, "0", ServiceConstants.LANGUAGE_TOKEN));
		}catch(Exception e)
		{
			current_language=0; 
			
		}
		// Only 0, 1 and 2 assign myLocale: English, German and French.
		if (current_language==0) 
		{
			myLocale = new Locale("en");
		} else if (current_language==1)
		{
			myLocale = new Locale("de");
		}
		else if (current_language==2)
		{
			myLocale = new Locale("fr");
		}
		Locale.setDefault(myLocale);
		android.content.res.Configuration config = new android.content.res.Configuration();
		config.locale = myLocale;
		getResources().updateConfiguration(config,getResources().getDisplayMetrics());
	}

	private void startExceptionHandler()
	{
		 // The result of Logger.init sets ServiceConstants.DEBUG. The uncaught-exception handler
		 // installed below then applies to every thread in the process, and it is given a
		 // PendingIntent built from a copy of this activity's launch intent and its flags.
		 ServiceConstants.DEBUG = Logger.init(getApplicationContext());
		
		 Logger.info("Logger Initialised");
		 PendingIntent intent = PendingIntent.getActivity(getApplication().getBaseContext(), 0, new Intent(getIntent()), getIntent().getFlags());
		
		 ParadigmExceptionHandler mParadigmException=new ParadigmExceptionHandler(this, intent);
		 Thread.setDefaultUncaughtExceptionHandler(mParadigmException);
	}
	 
private void checkAuthTokenAvailable()
{
	authToken=Utils.getStringFromPreferences(this, "", ServiceConstants.AUTHTOKEN_KEY);
	email=Utils.getStringFromPreferences(this, "", ServiceConstants.EMAIL_KEY);
	// Both token and email must be non-empty, so a stored token with no email still leads to
	// LoginActivity.
	if(authToken!=null && authToken.length()>0 && email!=null && email.length()>0)
	{
		istokenavailable=true;
	}
		
}

	
	public void showSplash()
	{
		// The worker thread only queues the message. The two-second wait is kept by
		// splashHandler's queue, and handleMessage runs on the thread that created this activity.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = STOPSPLASH;
				splashHandler.sendMessageDelayed(msg,SPLASHTIME);
			}
		};
		new Thread(r).start();
	}

	private Handler splashHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case STOPSPLASH:
				Log.i("Message", "what=" + msg.what);
				Intent intent=null;
				if(istokenavailable)
				{
					intent = new Intent(SplashScreenActivity.this, RedeemCouponActivity.class);
				}
				else
				{
					intent = new Intent(SplashScreenActivity.this, LoginActivity.class);
				}
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				// Finishing removes the splash, so Back from the next screen does not return to
				// it.
				SplashScreenActivity.this.finish();
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		Log.i("Main program Destroy", "called");
		// A splash left before its time opens no next screen.
		splashHandler.removeMessages(STOPSPLASH);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	
	
	public void getAuthToken(String obj) {
		if(obj!=null)
		{
			// A null token is ignored, which leaves any stored token unchanged.
			Utils.putStringInPreferences(SplashScreenActivity.this, obj, ServiceConstants.AUTHTOKEN_KEY);
					
		}

	}

}
