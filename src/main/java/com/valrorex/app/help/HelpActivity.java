/*
 * Shows a help screen inside a fragment, with an action-bar menu for switching language and
 * logging out. Logout goes through a confirm dialog. startLogoutThread then starts a LogoutThread
 * with the stored auth token and a LogoutHandler bound to this activity. getResult takes the
 * outcome as a LoginBean and notifies any registered IJobListener. On success it clears stored
 * preferences, broadcasts a logout action, opens the login screen and finishes. setlanguageChanged
 * relabels the fragment, title and menu and reports the stored language to analytics.
 */
package com.valrorex.app.help;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.valrorex.app.MainActivity;
import com.valrorex.app.R;
import com.valrorex.app.analytics.AnalyticsConstants;
import com.valrorex.app.analytics.AnalyticsHelper;
import com.valrorex.app.help.handlers.LogoutHandler;
import com.valrorex.app.help.handlers.LogoutThread;
import com.valrorex.app.login.LoginActivity;
import com.valrorex.app.login.bean.LoginBean;
import com.valrorex.app.redeemcoupon.dialogs.DialogHelper;
import com.valrorex.app.util.ServiceConstants;
import com.valrorex.app.util.Utils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.lang.reflect.Field;

public class HelpActivity extends FragmentActivity {

	/**
	 * Held only while a logout request is running; both are created by startLogoutThread.
	 */
	private LogoutHandler logouthandler = null;
	private LogoutThread logoutthread = null;
	private String authtoken = null;
	public  HelpFragment myfragment = null;
	/**
	 * Stored by onCreateOptionsMenu and null until then; setlanguageChanged relabels its items by
	 * position.
	 */
	public Menu menu;
	public DialogFragment newFragment = null;
	/**
	 * Parsed from preferences in setlanguageChanged: 0, 1 and 2 map to "en", "de" and "fr".
	 */
	int current_language=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		String title = " "+getResources().getString(R.string.help);
		setTitle(title);
		// Shows the up arrow but hides the home icon; the up press arrives as android.R.id.home in
		// onOptionsItemSelected.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		setContentView(R.layout.mainhelp);
		myfragment = new HelpFragment();
		// The fragment is added only on first creation. After recreation the fragment manager
		// restores the one that was there, and myfragment is pointed at it.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, myfragment).commit();
		} else {
			myfragment = (HelpFragment) getSupportFragmentManager().findFragmentById(R.id.container);
		}
		// Sent on every onCreate, so a recreated activity reports the screen again.
		AnalyticsHelper.setScreenName(this,
				AnalyticsConstants.HELP_SCREEN);
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			// Clears ViewConfiguration's private sHasPermanentMenuKey flag by reflection, so the
			// framework treats the device as having no hardware menu key. If the field is absent,
			// the exception is only printed.
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// When nothing has focus, getCurrentFocus() returns null and the call throws; the
			// catch only prints it.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Optional; when null, getResult skips notification.
	 */
	private IJobListener listener;

	/**
	 * Receives the response code and message of the logout call, before any navigation happens.
	 */
	public interface IJobListener {
		public void executionDone(String code, String message);
	}

	public void setListener(IJobListener listener) {
		this.listener = listener;
	}

	public static class HelpFragment extends Fragment {

		private View view = null;
		private TextView redeemvocher = null, redeemvochermsg = null,
				questionstext = null, questionsmsg = null;

		public HelpFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
			view = inflater.inflate(R.layout.help, container, false);
			redeemvocher = view.findViewById(R.id.redeemvocher);
			redeemvochermsg = view.findViewById(R.id.redeemvochermsg);
			questionstext = view.findViewById(R.id.hotline);
			questionsmsg = view.findViewById(R.id.redirectmsg);
			return view;
		}

		/**
		 * Reapplies the localized strings after a language switch. The null checks cover calls
		 * made before onCreateView has run.
		 */
		public void setLanguageChanged() {
			if (redeemvocher != null)
				redeemvocher.setText(R.string.redeemvocher);
			if (redeemvochermsg != null)
				redeemvochermsg.setText(R.string.hotlinemsg);
			if (questionsmsg != null)
				questionsmsg.setText(R.string.questionsmsg);
			if (questionstext != null)
				questionstext.setText(R.string.questions);
		}
	}
	public void showLanguageFragment() {
		// A new dialog instance is shown on each call, under the tag "dialog".
		newFragment = new DialogHelper();
		newFragment.show(getSupportFragmentManager(), "dialog");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		this.menu = menu;
		try {
			// Hidden because this is already the help screen; a missing item is ignored.
			menu.findItem(R.id.help).setVisible(false);
		} catch (Exception e) {
		}
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed() finishes the activity, so the caller
		// receives RESULT_OK.
		setResult(Activity.RESULT_OK);
		super.onBackPressed();
		AnalyticsHelper.setEvents(this,AnalyticsConstants.HELP_CAT, AnalyticsConstants.HELP_ACTION_BACK,"");
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				Log.i("", "=====================bac==============");
				AnalyticsHelper.setEvents(this,AnalyticsConstants.HELP_CAT, AnalyticsConstants.HELP_ACTION_BACK,"");
				setResult(Activity.RESULT_OK);
				finish();
			break;
			case R.id.language:
				showLanguageFragment();
				break;
			// Unreachable in normal use, since the item is hidden in onCreateOptionsMenu.
			case R.id.help:
				Intent helpintent = new Intent(this, HelpActivity.class);
				startActivity(helpintent);
				break;
			case R.id.logout:
				showConfirmDialog(R.string.logoutMessage);
				break;
			default:
				break;
		}
		// Returns true for every item, including unknown ids, so no item reaches the default
		// handling.
		return true;
	}

	/**
	 * Stored data is cleared first, then receivers for the logout action are notified, then the
	 * login screen opens and this screen closes.
	 */
	private void startLoginActivity() {
		removeDefaults();
		Intent broadcastIntent = new Intent();
		broadcastIntent
				.setAction("com.package.ACTION_LOGOUT");
		sendBroadcast(broadcastIntent);
		Intent in = new Intent(getApplicationContext(), LoginActivity.class);
		startActivity(in);
		finish();
	}

	private void removeDefaults() {
		Utils.ClearDataInPreferences(HelpActivity.this);
	}

	public void startLogoutThread() {
		authtoken = Utils.getStringFromPreferences(this, "",
				ServiceConstants.AUTHTOKEN_KEY);
		// The request is only started when a token lookup returns non-null.
		if (authtoken != null) {
			logouthandler = new LogoutHandler(this);
			logoutthread = new LogoutThread(this, authtoken, logouthandler);
			logoutthread.start();
		}
	}

	private void showConfirmDialog(int msg) {
		String yes = getResources().getString(R.string.yes);
		String no = getResources().getString(R.string.no);
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(HelpActivity.this);
		// Not cancelable, so the dialog closes only through the yes or no buttons.
		alertDialog.setCancelable(false);
		alertDialog.setMessage(msg);
		alertDialog.setPositiveButton(yes,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						AnalyticsHelper.setEvents(HelpActivity.this,AnalyticsConstants.HELP_CAT, AnalyticsConstants.HELP_ACTION_LOGOUT,AnalyticsConstants.HELP_LABEL_CONFIRM);
						 // Only starts the request; the login screen opens later, from getResult.
						 startLogoutThread();
						dialog.dismiss();
					}
				});
		alertDialog.setNegativeButton(no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AnalyticsHelper.setEvents(HelpActivity.this,AnalyticsConstants.HELP_CAT, AnalyticsConstants.HELP_ACTION_LOGOUT,AnalyticsConstants.HELP_LABEL_CANCEL);
						dialog.dismiss();
					}
				});
		AlertDialog dialog = alertDialog.create();
		dialog.show();
	}

	/**
	 * The listener hears every outcome. Logout counts as done when the code is "200", or when the
	 * error codes contain TOKEN_NOT_EXIST or USER_NOT_LOGGED. For example, a failing code whose
	 * error codes include USER_NOT_LOGGED still leads to the login screen. Any other result leaves
	 * the user here.
	 */
	public void getResult(LoginBean obj) {
		String code = obj.getCode();
		String msg = obj.getMessage(), errorcode = "";
		// When the bean has no error codes, errorcode stays empty and the contains checks below
		// are false.
		if (obj.getError_codes() != null)
			errorcode = obj.getError_codes();
		if (listener != null) {
			listener.executionDone(code, msg);
		}
		if (code.equalsIgnoreCase("200")
				|| errorcode.contains(ServiceConstants.TOKEN_NOT_EXIST)
				|| errorcode.contains(ServiceConstants.USER_NOT_LOGGED)) {
			AnalyticsHelper.setEvents(HelpActivity.this,AnalyticsConstants.HELP_CAT, AnalyticsConstants.HELP_ACTION_LOGOUT,AnalyticsConstants.HELP_LABEL_SUCCESS);
			startLoginActivity();
		}
	}

	public void setlanguageChanged(){
		if(myfragment!=null){
			myfragment.setLanguageChanged();
		}
		setTitle(R.string.help);
		if(menu!=null){
			// Assumes R.menu.main lists language, help and logout as items 0, 1 and 2.
			menu.getItem(0).setTitle(R.string.language);
			menu.getItem(1).setTitle(R.string.help);
			menu.getItem(2).setTitle(R.string.logout);
		}
		try {
			// When nothing is stored, "0" is used and English is reported. A value outside 0..2
			// sends no hit, and text that cannot be parsed is caught below.
			current_language=Integer.parseInt(Utils.getStringFromPreferences(this, "0", ServiceConstants.LANGUAGE_TOKEN));
			Tracker mTracker = ((MainActivity) getApplication())
					.getTracker(MainActivity.TrackerName.APP_TRACKER);
			mTracker.setScreenName(AnalyticsConstants.HELP_SCREEN);
			if(current_language==0){
				mTracker.send(new HitBuilders.AppViewBuilder().
						setCustomDimension(AnalyticsConstants.LANGUAGE_DIMENSION_INDEX, "en").
						build());
			}
			else if(current_language==1){
				mTracker.send(new HitBuilders.AppViewBuilder().
						setCustomDimension(AnalyticsConstants.LANGUAGE_DIMENSION_INDEX, "de").
						build());
			}
			else if(current_language==2){
				mTracker.send(new HitBuilders.AppViewBuilder().
						setCustomDimension(AnalyticsConstants.LANGUAGE_DIMENSION_INDEX, "fr").
						build());
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

}
