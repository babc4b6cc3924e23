/*
 * Shows the sign-in screen, checks the typed email and password on click, and sends the login
 * check on a background thread. LoginCheckingHandler brings the answer back into getResult or
 * getFailureResult. When no auth token is stored, a GetAuthTokenThread runs first; getauthToken
 * saves a received token and then starts the check. A success or already-logged-in answer saves
 * the credentials and partner id and opens RedeemCouponActivity. A token-expired answer fetches a
 * new token, a failed-login answer shows a dialog, and the spinner position is saved as the
 * environment index that the login thread reads.
 */
package com.valrorex.app.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valrorex.app.MainActivity;
import com.valrorex.app.R;
import com.valrorex.app.analytics.AnalyticsConstants;
import com.valrorex.app.analytics.AnalyticsHelper;
import com.valrorex.app.login.bean.LoginBean;
import com.valrorex.app.login.handlers.LoginCheckingHandler;
import com.valrorex.app.login.handlers.LoginCheckingThread;
import com.valrorex.app.network.NetworkUtil;
import com.valrorex.app.redeemcoupon.RedeemCouponActivity;
import com.valrorex.app.splash.handlers.GetAuthTokenHandler;
import com.valrorex.app.splash.handlers.GetAuthTokenThread;
import com.valrorex.app.util.ServiceConstants;
import com.valrorex.app.util.Utils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class LoginActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener
{
	private static final String TAG = LoginActivity.class.getSimpleName();

	/* Used instances */
	private EditText emailEditText = null;
	private EditText pwdEditText = null;
	private TextView signinButton = null;
	private Spinner environmentselector = null;

	/**
	 * Captured from the fields on each sign-in click and read later by checkUserValidation and
	 * storeUserData; authtoken is also replaced by getauthToken.
	 */
	private String emailname = null;
	private String pwdname = null;
	private String authtoken = null;

	private GetAuthTokenThread mthread = null;
	private GetAuthTokenHandler mhandler = null;

	private LoginCheckingThread loginThread = null;
	private LoginCheckingHandler loginHandler = null;

	/**
	 * Answers are classified by comparing the server code with "200" and the server message,
	 * ignoring case, with these texts; the already-login text counts as a success.
	 */
	private final String RESULT_SUCCESS_CODE = "200";
	private final String RESULT_ALREADY_LOGIN_MSG = "User not authorized to perform the action.";
	private final String RESULT_LOGIN_FAILED_MSG = "Merchant login failed.";
	private final String RESULT_LOGIN_TOKEN_EXPIRED_MSG = "Token does not exist.";
	/**
	 * Shared id for showDialog, dismissDialog and onCreateDialog, so the result callbacks can
	 * close the progress dialog that onClick opened.
	 */
	private final static int PROGRESS_DIALOG_ID = 123;

	/**
	 * Only the selected position is stored, so this order must match the index the login thread
	 * uses into ServiceConstants.ENVIRONMENT_DOMAINS.
	 */
	private String[] environments =
	{ "Production", "Staging 1", " Staging 2", "Staging 3", "Staging 4", " Staging 5" };

	private TextView emailName = null;
	private TextView pwdName = null;

	private ProgressDialog mprogressdialog;
	/**
	 * Language index read from preferences: 0, 1 and 2 send "en", "de" and "fr" as the analytics
	 * language dimension, and any other value sends no view hit.
	 */
	int current_language = 0;
    /**
     * Optional observer, told of every login answer together with the token used, before the
     * activity acts on that answer.
     */
    private IJobListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		initialize();
	}

	public void setListener(IJobListener listener)
    {
        this.listener = listener;
    }

	private void initialize()
	{
		emailEditText = findViewById(R.id.email);
		pwdEditText = findViewById(R.id.password);
		signinButton = findViewById(R.id.signin);

		emailName = findViewById(R.id.emailkey);
		pwdName = findViewById(R.id.pwdkey);
		environmentselector = findViewById(R.id.environment);
		try
		{
			// If the stored value is missing or not a number, the catch below falls back to 0,
			// which sends "en".
			current_language = Integer.parseInt(Utils.getStringFromPreferences(this, "0", ServiceConstants.LANGUAGE_TOKEN));

		}
		catch (Exception e)
		{
			current_language = 0;
		}
		try
		{
			// The tracker is reached through the application object; any failure here is caught
			// and printed, so the screen still loads.
			MainActivity application = (MainActivity) getApplication();
			Tracker t = application.getTracker(MainActivity.TrackerName.APP_TRACKER);

			t.setScreenName(AnalyticsConstants.LOGIN_SCREEN);

			if (current_language == 0)
			{
				t.send(new HitBuilders.AppViewBuilder().setCustomDimension(AnalyticsConstants.LANGUAGE_DIMENSION_INDEX, "en")
						.setCustomDimension(AnalyticsConstants.PARTNER_DIMENSION_INDEX, "empty").build());
			}
			else if (current_language == 1)
			{
				t.send(new HitBuilders.AppViewBuilder().setCustomDimension(AnalyticsConstants.LANGUAGE_DIMENSION_INDEX, "de")
						.setCustomDimension(AnalyticsConstants.PARTNER_DIMENSION_INDEX, "empty").build());
			}
			else if (current_language == 2)
			{
				t.send(new HitBuilders.AppViewBuilder().setCustomDimension(AnalyticsConstants.LANGUAGE_DIMENSION_INDEX, "fr")
						.setCustomDimension(AnalyticsConstants.PARTNER_DIMENSION_INDEX, "empty").build());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, environments);

		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		if (environmentselector != null)
		{
			environmentselector.setAdapter(adapter);
			environmentselector.setOnItemSelectedListener(this);
			// Every launch starts on the first entry; the stored environment changes only through
			// onItemSelected.
			environmentselector.setSelection(0);
		}

		signinButton.setOnClickListener(this);
	}

	private void checkUserValidation()
	{
		// A Thread can be started only once, so a new handler and thread are built on every call.
		// A Handler built with no looper argument binds to the calling thread's looper.
		loginHandler = new LoginCheckingHandler(this);
		loginThread = new LoginCheckingThread(this, emailname, pwdname, authtoken, loginHandler);

		if (loginThread != null)
		{
			loginThread.start();
		}

	}

	/**
	 * A null token is ignored. A non-null one is saved under the auth token key, so later clicks
	 * reuse it, and the login check starts with it.
	 */
	public void getauthToken(String token)
	{
		if (token != null)
		{
			authtoken = token;
			Utils.putStringInPreferences(this, token, ServiceConstants.AUTHTOKEN_KEY);
			checkUserValidation();
		}
	}

	private void resetAuthToken()
	{
		// Used both when no token is stored and when the server answers that the token does not
		// exist; a new thread is built on each call.
		mhandler = new GetAuthTokenHandler(this);
		mthread = new GetAuthTokenThread(this, mhandler);
		if (mthread != null)
		{
			mthread.start();
		}
	}

	private void storeUserData(LoginBean obj)
	{

		// Saves the trimmed input as typed. The partner id is written only when the answer carried
		// one; otherwise any id stored earlier stays.
		Utils.putStringInPreferences(this, emailname, ServiceConstants.EMAIL_KEY);
		Utils.putStringInPreferences(this, pwdname, ServiceConstants.PASSWORD_KEY);
		if (obj.getId() != null)
		{
			Utils.putStringInPreferences(this, obj.getId(), ServiceConstants.PARTNER_ID);
		}
	}

	private void startNewActivity()
	{
		Intent intent = new Intent(this, RedeemCouponActivity.class);
		// finish() takes this screen off the back stack, so Back from the coupon screen does not
		// return to sign-in.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();

	}

	/**
	 * Title and message are string resource ids; the single OK button only dismisses the dialog.
	 */
	private void showMyDialog(int title, int msg)
	{
		String ok = getResources().getString(R.string.ok);
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(title);
		alertDialog.setMessage(msg);

		alertDialog.setPositiveButton(ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		AlertDialog dialog = alertDialog.create();
		dialog.show();
	}

	/**
	 * Receives the token, code and message of each login answer that getResult gets.
	 */
	public interface IJobListener
    {
        public void executionDone(String token, String code, String message);
    }
	
	
	public void getResult(LoginBean obj)
	{
		try
		{
			// Closes the dialog opened in onClick before the answer is acted on.
			dismissDialog(PROGRESS_DIALOG_ID);
	
			String code = obj.getCode();
			String message = obj.getMessage();
	
			if(listener!=null){
				listener.executionDone(authtoken, code, message);
			}
	
			// A success is code "200", or the already-login message with any code. For example,
			// code "401" with that message still counts, and it is logged as an automatic login
			// instead of a sign-in.
			if (code != null && message != null && (code.equals(RESULT_SUCCESS_CODE) || message.equalsIgnoreCase(RESULT_ALREADY_LOGIN_MSG)))
			{
				if (message.equalsIgnoreCase(RESULT_ALREADY_LOGIN_MSG))
					AnalyticsHelper.setEvents(this, AnalyticsConstants.LOGIN_CAT, AnalyticsConstants.LOGIN_AUTO, AnalyticsConstants.LOGIN_LOGIN);
				else
					AnalyticsHelper.setEvents(this, AnalyticsConstants.LOGIN_CAT, AnalyticsConstants.LOGIN_ACTION_SIGNIN, AnalyticsConstants.LOGIN_OK);
				storeUserData(obj);
				startNewActivity();
			}
			else if (message != null && message.equalsIgnoreCase(RESULT_LOGIN_TOKEN_EXPIRED_MSG))
			{
				resetAuthToken();
			}
			else if (message != null && message.equalsIgnoreCase(RESULT_LOGIN_FAILED_MSG))
			{
				// The failure text from the server is added to the event label and the screen
				// name. Answers that match no branch cause no further action.
				AnalyticsHelper.setEvents(this, AnalyticsConstants.LOGIN_CAT, AnalyticsConstants.LOGIN_ACTION_SIGNIN, AnalyticsConstants.LOGIN_ERROR
						+ obj.getMessage());
				AnalyticsHelper.setScreenName(this, AnalyticsConstants.LOGIN_ERROR_SCREEN + obj.getMessage());
				showMyDialog(R.string.loginFailTitle, R.string.loginFailMessage);
			}
		}
		catch (Exception e)
		{
	
		}
	}

	/** A login that ended without an answer to act on: the progress dialog closes and the error shows. */
	public void getFailureResult()
	{
		dismissDialog(PROGRESS_DIALOG_ID);
		showMyDialog(R.string.loginFailTitle, R.string.loginErrorMessage);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.signin:
				AnalyticsHelper.setEvents(this, AnalyticsConstants.LOGIN_CAT, AnalyticsConstants.LOGIN_ACTION_SIGNIN, AnalyticsConstants.LOGIN_CLICK);
				emailname = emailEditText.getText().toString().trim();
				pwdname = pwdEditText.getText().toString().trim();
				// Read again on each click, so a token saved by getauthToken during an earlier
				// attempt is reused.
				authtoken = Utils.getStringFromPreferences(this, "", ServiceConstants.AUTHTOKEN_KEY);

				// The checks run in order and stop at the first one that fails: network, empty
				// email, email format, empty password.
				if (!NetworkUtil.isConnectingToInternet(this))
				{
					Toast.makeText(this, R.string.networkmsg, 1000).show();

				}
				else if (emailname.length() == 0)
				{
					Toast.makeText(this, R.string.emailemptymsg, Toast.LENGTH_SHORT).show();
					AnalyticsHelper.setEvents(this, AnalyticsConstants.LOGIN_CAT, AnalyticsConstants.LOGIN_ACTION_ERROR, AnalyticsConstants.LOGIN_VALIDATION);
				}
				else if (!Utils.validate(emailname))
				{
					Toast.makeText(this, R.string.emailvalidmsg, Toast.LENGTH_SHORT).show();
					AnalyticsHelper.setEvents(this, AnalyticsConstants.LOGIN_CAT, AnalyticsConstants.LOGIN_ACTION_ERROR, AnalyticsConstants.LOGIN_VALIDATION);
				}
				else if (pwdname.length() == 0)
				{
					Toast.makeText(this, R.string.pwdemptymsg, Toast.LENGTH_SHORT).show();
					AnalyticsHelper.setEvents(this, AnalyticsConstants.LOGIN_CAT, AnalyticsConstants.LOGIN_ACTION_ERROR, AnalyticsConstants.LOGIN_VALIDATION);
				}
				else
				{
					try
					{
						// Opened before either path starts; getResult and getFailureResult both
						// close it.
						showDialog(PROGRESS_DIALOG_ID);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					// With no stored token, one is fetched first; otherwise the stored token is
					// sent straight away.
					if (authtoken.length() > 0)
					{
						checkUserValidation();

					}
					else
					{
						resetAuthToken();
					}
				}
				break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> adapter, View v, int position, long id)
	{
		// Stores the position as text, for example "2" for the third entry; LoginCheckingThread
		// parses it back as its environment index.
		Utils.putStringInPreferences(this, position + "", ServiceConstants.ENVIRONMENT_DOMAIN_KEY);
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapter)
	{

	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch (id)
		{
			case PROGRESS_DIALOG_ID:
			{
				// showDialog calls this only the first time this id is shown and reuses the dialog
				// after that. It can be cancelled with Back while the login keeps running.
				mprogressdialog = new ProgressDialog(LoginActivity.this);
				mprogressdialog.setMessage(this.getResources().getString(R.string.loadingMessage));
				mprogressdialog.setCancelable(true);
				mprogressdialog.show();
				return mprogressdialog;
			}

			default:
				// Unknown ids produce no dialog.
				return null;
		}
	}
}
