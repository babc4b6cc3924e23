/*
 * Hosts a two-tab coupon redemption screen, with a scan page and a capture page, plus language,
 * help and logout menu actions. The action bar tabs and the ViewPager keep each other in step, and
 * server callbacks (result, auth token, failure) go to whichever page is showing. The fragment
 * fields are shared by the adapter, those callbacks and setlanguageChanged, so they must point at
 * the pages actually attached. Logout asks for confirmation, then runs a background thread; on a
 * success or token-gone answer it clears preferences and opens login. A logout broadcast also
 * closes the screen, and each resume reapplies the localized labels.
 */
package com.valrorex.app.redeemcoupon;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.valrorex.app.MainActivity;
import com.valrorex.app.R;
import com.valrorex.app.analytics.AnalyticsConstants;
import com.valrorex.app.analytics.AnalyticsHelper;
import com.valrorex.app.help.HelpActivity;
import com.valrorex.app.help.handlers.LogoutHandler;
import com.valrorex.app.help.handlers.LogoutThread;
import com.valrorex.app.login.LoginActivity;
import com.valrorex.app.login.bean.LoginBean;
import com.valrorex.app.network.NetworkUtil;
import com.valrorex.app.redeemcoupon.dialogs.DialogHelper;
import com.valrorex.app.redeemcoupon.framents.CaputreFragment;
import com.valrorex.app.redeemcoupon.framents.ScanFragment;
import com.valrorex.app.util.ServiceConstants;
import com.valrorex.app.util.Utils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.lang.reflect.Field;

public class RedeemCouponActivity extends FragmentActivity implements ActionBar.TabListener{
   
	private static final String TAG = RedeemCouponActivity.class.getSimpleName();
	private ViewPager viewPager;
	private TabsPagerAdapter mAdapter;
	private ActionBar actionBar;
	private ScanFragment fragment1;
	public CaputreFragment fragment2;
	private String authtoken = null;
	private LogoutHandler logouthandler = null;
	private LogoutThread logoutthread = null;
	/**
	 * Array order fixes tab positions: index 0 is scan and 1 is capture, matching getItem and the
	 * tabs[i] lookup in setlanguageChanged.
	 */
	private int[] tabs = { R.string.scan, R.string.capture };
	public Menu menu;
	/**
	 * Language index last read from preferences on a language change; 0, 1 and 2 map to the en, de
	 * and fr analytics values.
	 */
	int current_language = 0;
	public int currentab = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.redeemcoupon);
		getActionBar().setIcon(R.drawable.logo_partners_black);
		// Created eagerly so the forwarding methods and setlanguageChanged have targets before the
		// pager attaches; instantiateItem later swaps in the instances the pager really shows.
		fragment1 = new ScanFragment();
		fragment2 = new CaputreFragment();

		 viewPager = findViewById(R.id.pager);
		 actionBar = getActionBar();
		 mAdapter = new TabsPagerAdapter(getSupportFragmentManager());

		viewPager.setAdapter(mAdapter);
		actionBar.setHomeButtonEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Tabs are added in array order, so tab position equals pager page index.
		for (int tab_name : tabs) {
			actionBar.addTab(actionBar.newTab().setText(tab_name).setTabListener(this));
		}
		actionBar.setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
		
		// force the overflow menu even on devices with a hardware menu key
		try {
		      // The private static field is only reachable through reflection, hence
		      // setAccessible; if the lookup throws, the catch prints it and the menu keeps the
		      // device default.
		      ViewConfiguration config = ViewConfiguration.get(this);
		      Field menuKeyField= ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
		      if(menuKeyField != null) {
		      menuKeyField.setAccessible(true);
		      menuKeyField.setBoolean(config, false);
		    }
		} catch(Exception ex) {
		    ex.printStackTrace();
		}
		
		// Pages change through tab selection rather than through the pager itself.
		viewPager.setEnabled(false);
		// Keeps the tab in step when the page changes; a call from onTabSelected selects the tab
		// that is already selected, which only reaches the empty onTabReselected, so the two
		// listeners do not loop.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// on changing the page
				// make respected tab selected
				actionBar.setSelectedNavigationItem(position);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// this activity.
		IntentFilter intentFilter =new IntentFilter();
		intentFilter.addAction("com.package.ACTION_LOGOUT");
		registerReceiver(receiver, intentFilter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Kept so setlanguageChanged can retitle items; it stays null until the menu is inflated,
		// which that method checks.
		this.menu = menu;
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onTabReselected(ActionBar.Tab arg0, FragmentTransaction arg1) {

	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction arg1) {
		
		 // Tab position maps straight to page index, for example the capture tab at 1 shows
		 // CaputreFragment.
		 viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab arg0, FragmentTransaction arg1) {

	}
	
	  @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Consumes the home key with a toast instead of passing it on.
	        if (keyCode == KeyEvent.KEYCODE_HOME) {
	            Toast.makeText(getApplicationContext(),"HOme",Toast.LENGTH_SHORT).show();
	            return true;
	        }
	        return super.onKeyDown(keyCode, event);
	    }
	/**
	 * getItem hands out the instances built in onCreate, and instantiateItem points the fields at
	 * the pages the pager shows, which after a recreation are the ones the fragment manager
	 * restored, so the result callbacks below reach them.
	 */
	public class TabsPagerAdapter extends FragmentPagerAdapter {
 
    public TabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }
 
    /**
     * Called only when the fragment manager holds no saved fragment for the position; getCount
     * caps positions at 0 and 1.
     */
    @Override
    public Fragment getItem(int index) {
 
        switch (index) {
        case 0:
            return fragment1;
        case 1:
            return fragment2;
        }
 
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment page = (Fragment) super.instantiateItem(container, position);
        if (position == 0) {
            fragment1 = (ScanFragment) page;
        } else {
            fragment2 = (CaputreFragment) page;
        }
        return page;
    }
 
    @Override
    public int getCount() {
        // get item count - equal to number of tabs
        return 2;
    }
 
}
	
	/**
	 * Routes by the visible page: with the pager on page 0 the scan fragment receives the bean.
	 */
	public void getResult(LoginBean bean){
		if(viewPager.getCurrentItem() == 0){
			if(fragment1!=null){
				fragment1.getResult(bean);
			}
		}else if(viewPager.getCurrentItem() == 1){
			if(fragment1!=null){
			fragment2.getResult(bean);
			}
		}
		
	}
	
	public void getauthToken(String token){
		if(viewPager.getCurrentItem() == 0){
			if(fragment1!=null){
				fragment1.getauthToken(token);
			}
		}else if(viewPager.getCurrentItem() == 1){
			if(fragment1!=null){
				fragment2.getauthToken(token);
			}
		}
		
	}
	
	public void getFailureResult(LoginBean failureobj){
		if(viewPager.getCurrentItem() == 0){
			if(fragment1!=null){
				fragment1.getFailureResult(failureobj);
			}
		}else if(viewPager.getCurrentItem() == 1){
			if(fragment1!=null){
				fragment2.getFailureResult(failureobj);
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		case R.id.language:
			DialogFragment newFragment = new DialogHelper();
			newFragment.show(getSupportFragmentManager(), "dialog");
			break;

		case R.id.help:
			Intent helpintent = new Intent(this, HelpActivity.class);
			// Request code 2 is not checked in onActivityResult, so any RESULT_OK return resets
			// the analytics screen name.
			startActivityForResult(helpintent, 2);
			break;

		case R.id.logout:
			showConfirmDialog(R.string.logoutMessage);
			break;

		}

		// Returns true for every item, unmatched ids included, so all selections count as handled.
		return true;
	}
	

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if(resultCode==RESULT_OK){

			Log.i(TAG,"=======onActivity Result=====");
			
			if (viewPager.getCurrentItem() == 0) {
				AnalyticsHelper.setScreenName(RedeemCouponActivity.this,AnalyticsConstants.REDEEM_COUPON_SCREEN);
			} else if (viewPager.getCurrentItem() == 1) {
				AnalyticsHelper.setScreenName(RedeemCouponActivity.this,AnalyticsConstants.REDEEM_COUPON_CAPTURE_SCREEN);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Lets another screen close this one by sending the logout action.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver()
	{

	    @Override
	    public void onReceive(Context arg0, Intent arg1) {
	        Log.d("onReceive","Logout in progress");
	        RedeemCouponActivity.this.finish();
	    }
	};
	
	
	@Override
    protected void onRestart(){
        super.onRestart();
    }


	@Override
	protected void onResume() {
		super.onResume();
		// An empty screen string refreshes labels only; the analytics hit is sent only for
		// "language".
		setlanguageChanged("");
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	

	// starting the Login activity
	private void startLoginActivity() {
		// Preferences are cleared before login starts so no stored token carries over; finish
		// drops this screen from the back stack.
		removeDefaults();
		Intent in = new Intent(this, LoginActivity.class);
		startActivity(in);
		finish();
	}

	// clearing the user defaults
	private void removeDefaults() {
		Utils.ClearDataInPreferences(this);
	}

	// performing the logout operation
	private void startLogoutThread() {
		// Logout needs a stored token and a connection; without a network only a toast appears and
		// the user stays here.
		authtoken = Utils.getStringFromPreferences(this, "", ServiceConstants.AUTHTOKEN_KEY);
		if (authtoken != null) {
			if (NetworkUtil.isConnectingToInternet(this)) {
				logouthandler = new LogoutHandler(this);
				logoutthread = new LogoutThread(this, authtoken, logouthandler);
				logoutthread.start();
			} else {
				Toast.makeText(this, R.string.networkmsg, Toast.LENGTH_SHORT).show();
			}
		}
	}


	// logout alert dialog
	private void showConfirmDialog(int msg) {

		String yes = getResources().getString(R.string.yes);
		String no = getResources().getString(R.string.no);
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setMessage(msg);
		// Not cancelable, so the user must pick yes or no, and each choice records its own
		// analytics label.
		alertDialog.setCancelable(false);

		alertDialog.setPositiveButton(yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				AnalyticsHelper.setEvents(RedeemCouponActivity.this, AnalyticsConstants.HELP_CAT, AnalyticsConstants.HELP_ACTION_LOGOUT, AnalyticsConstants.HELP_LABEL_CONFIRM);
				startLogoutThread();
				dialog.dismiss();

			}
		});

		alertDialog.setNegativeButton(no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				AnalyticsHelper.setEvents(RedeemCouponActivity.this, AnalyticsConstants.HELP_CAT, AnalyticsConstants.HELP_ACTION_LOGOUT, AnalyticsConstants.HELP_LABEL_CANCEL);
				dialog.dismiss();
			}

		});
		AlertDialog dialog = alertDialog.create();
		dialog.show();
	}
	
	//server call result to activity
		public void getLogoutResult(LoginBean obj) {

			String code = obj.getCode();
			String errorcode = "";
			// A null error code becomes empty so the contains checks below never see null.
			if (obj.getError_codes() != null) {
				errorcode = obj.getError_codes();
			} else {
				errorcode = "";
			}
			// Example: code "401" whose error codes contain TOKEN_NOT_EXIST still leads to login,
			// because the session is already gone; only "200" records the success event. Any other
			// answer leaves the user here.
			if (code.equalsIgnoreCase("200") || errorcode.contains(ServiceConstants.TOKEN_NOT_EXIST) || errorcode.contains(ServiceConstants.USER_NOT_LOGGED)) {
				if(code.equalsIgnoreCase("200")){
					AnalyticsHelper.setEvents(RedeemCouponActivity.this, AnalyticsConstants.HELP_CAT, AnalyticsConstants.HELP_ACTION_LOGOUT, AnalyticsConstants.HELP_LABEL_SUCCESS);
				}
				startLoginActivity();
			}
		}

		@SuppressWarnings("deprecation")
		public void setlanguageChanged(String screen){
			for (int i = 0; i < actionBar.getTabCount(); i++) {
				actionBar.getTabAt(i).setText(tabs[i]);
			}
			if(viewPager.getCurrentItem()==1){
					fragment2.setLanguageChanged();
			}else if(viewPager.getCurrentItem()==0){
					fragment1.setLanguageChanged();
			}
			
				// Assumes R.menu.main orders its items as language, help, logout at positions 0 to
				// 2.
				if (menu != null) {
					menu.getItem(0).setTitle(R.string.language);
					menu.getItem(1).setTitle(R.string.help);
					menu.getItem(2).setTitle(R.string.logout);
				}
			if(screen.equalsIgnoreCase("language")){
				 try {
				// Defaults to "0", which is English, when nothing is stored; a value outside 0 to
				// 2 sends no hit, and a parse failure lands in the catch below.
				current_language = Integer.parseInt(Utils.getStringFromPreferences(this,"0", ServiceConstants.LANGUAGE_TOKEN));

					// The tracker comes from the Application object, cast to MainActivity.
					Tracker t = ((MainActivity) getApplication())
							.getTracker(MainActivity.TrackerName.APP_TRACKER);
					
					// The screen name is set before sending so the language hit is tied to the
					// visible page.
					if(viewPager.getCurrentItem()==1){
						t.setScreenName(AnalyticsConstants.REDEEM_COUPON_CAPTURE_SCREEN);
					}else if(viewPager.getCurrentItem()==0){
						t.setScreenName(AnalyticsConstants.REDEEM_COUPON_SCREEN);
					}
			    if(current_language == 0)
					{
						t.send(new HitBuilders.AppViewBuilder()
								.setCustomDimension(
										AnalyticsConstants.LANGUAGE_DIMENSION_INDEX,
										"en").build());

					}else if (current_language==1){
						t.send(new HitBuilders.AppViewBuilder()
								.setCustomDimension(
										AnalyticsConstants.LANGUAGE_DIMENSION_INDEX,
										"de").build());
					}else if(current_language==2){
						t.send(new HitBuilders.AppViewBuilder()
								.setCustomDimension(
										AnalyticsConstants.LANGUAGE_DIMENSION_INDEX,
										"fr").build());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	
}
