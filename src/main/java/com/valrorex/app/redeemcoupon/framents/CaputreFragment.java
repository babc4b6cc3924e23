/*
 * Lets a partner redeem a coupon: a tap on the button runs getQRCodes, which checks the input,
 * then startService shows a progress dialog and starts a validating thread with the stored auth
 * token. If there is no token, it fetches one first, and getauthToken starts the thread once the
 * token comes back. getResult branches on the status and error codes to a result popup, a token
 * refresh or a return to login. showPopup draws a success or failure overlay and reports it to an
 * optional IJobListener. codevalue, pinvalue and authtoken hold the last submitted attempt and are
 * read by these later callbacks.
 */
package com.valrorex.app.redeemcoupon.framents;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.valrorex.app.R;
import com.valrorex.app.analytics.AnalyticsConstants;
import com.valrorex.app.analytics.AnalyticsHelper;
import com.valrorex.app.login.LoginActivity;
import com.valrorex.app.login.bean.LoginBean;
import com.valrorex.app.network.NetworkUtil;
import com.valrorex.app.redeemcoupon.RedeemCouponActivity;
import com.valrorex.app.redeemcoupon.dialogs.ProgressDialogFragment;
import com.valrorex.app.redeemcoupon.handlers.CouponValidatingHandler;
import com.valrorex.app.redeemcoupon.handlers.CouponValidatingThread;
import com.valrorex.app.splash.handlers.GetAuthTokenHandler;
import com.valrorex.app.splash.handlers.GetAuthTokenThread;
import com.valrorex.app.util.ServiceConstants;
import com.valrorex.app.util.Utils;

import java.util.regex.Pattern;

/**
 * Tab where a coupon code and PIN are typed in, checked locally and then sent for validation on a
 * background thread. Results come back through getResult and getFailureResult.
 */
public class CaputreFragment extends Fragment implements View.OnClickListener

{

	private static final String TAG = null;

	private EditText code = null;
	private EditText pin = null;
	/**
	 * Set in getQRCodes and read after the thread returns, for the analytics label and the failure
	 * popup.
	 */
	private String pinvalue = null;
	private String codevalue = null;
	private String authtoken = null;

    private CouponValidatingHandler mhandler = null;
	private CouponValidatingThread mthread = null;
    private GetAuthTokenThread authTokenGeneratethread = null;
	private GetAuthTokenHandler authTokenGeneratehandler = null;

	private LinearLayout successOrWrongDialogView = null;
	private LinearLayout successdialogView = null;
	private LinearLayout wrongdialogview = null;

	private ImageView closebutton = null;

	private TextView resultmsg = null;
	private TextView invalidpin = null;
	private TextView errormsg = null;
	private TextView warningmsg = null;
	private TextView redeemCouponBtn = null;

	public PopupWindow popupWindow = null;
	private View view = null;

	private TextView pinname = null;
	private TextView codename = null;
	
	private ProgressDialogFragment progressdialog = null;
	
	/**
	 * Stays false until the first onPause, so onResume does not force the keyboard on the first
	 * resume.
	 */
	private boolean mfirst = false;

    /**
     * Told of each popup shown: action is the value passed to showPopup, message is the failure
     * text, or empty on success.
     */
    public interface IJobListener {

        void executionDone(String action, String message);

    }
    private IJobListener listener;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	
	{

		view = inflater.inflate(R.layout.capture, container, false);
		code = view.findViewById(R.id.code);
		pin = view.findViewById(R.id.pin);
		pinname=view.findViewById(R.id.pinname);
		codename=view.findViewById(R.id.codename);
		redeemCouponBtn = view.findViewById(R.id.redemcoupon);

		redeemCouponBtn.setOnClickListener(this);
		
		// One progress dialog per view, reused for every attempt.
		progressdialog = new ProgressDialogFragment();
		
		return view;
	}

	public void onHiddenChanged (boolean hidden)
	{
		
		super.onHiddenChanged(hidden);
		Log.i(TAG, "==========onHiddenChanged on Capture==========");
		
	}
	public void onResume()
	{
		// The host must be RedeemCouponActivity; currentab 1 is the value this tab sets when it
		// becomes visible.
		if(mfirst && ((RedeemCouponActivity)getActivity()).currentab==1)
		{
			
			Log.i(TAG, "==========Capture ==== onResume===========" + ((RedeemCouponActivity)getActivity()).currentab);
			
			InputMethodManager mInputMethodManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
			mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	
		}
		
		super.onResume();
	}
	
	public void onPause()
	{
		super.onPause();
		mfirst = true;
		
	}

    public void setListener(IJobListener iJobListener) {
        this.listener = iJobListener;
    }

    @Override
	public void setUserVisibleHint(boolean isVisibleToUser)

	{

		super.setUserVisibleHint(isVisibleToUser);

		// Each time the tab becomes visible, the input is cleared and the labels are reloaded, so
		// a language change made while away is shown.
		if (isVisibleToUser) {

			Log.i(TAG, "===============frg====setUserVisibleHint============");

			((RedeemCouponActivity)getActivity()).currentab = 1;
			
			String id = Utils.getStringFromPreferences(getActivity(), "",
					ServiceConstants.PARTNER_ID);
			
			AnalyticsHelper.setCustomMetrics(getActivity(), AnalyticsConstants.REDEEM_COUPON_CAPTURE_SCREEN, AnalyticsConstants.PARTNER_DIMENSION_INDEX ,id);

			pin.setText("");
			code.setText("");
			pin.requestFocus();
			redeemCouponBtn.setText(R.string.redeemcoupon);
			
			pinname.setText(R.string.pin);
			codename.setText(R.string.code);

			// Keyboard errors are only printed.
			try {
				
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
				
				imm.showSoftInput(pin, InputMethodManager.SHOW_IMPLICIT);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	public void showPopup(View anchorView, String action, int resource)
	{

		// Each call inflates a new popup and overwrites popupWindow, so the close button only
		// dismisses the latest one.
		View popupView = getActivity().getLayoutInflater().inflate(
				R.layout.validresultview, null);
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);

		successOrWrongDialogView = popupView
				.findViewById(R.id.succesfailuredialogview);
		successdialogView = popupView
				.findViewById(R.id.successdialogview);
		wrongdialogview = popupView
				.findViewById(R.id.failuredialogview);

		closebutton = popupView.findViewById(R.id.rightorWrongBtn);

		resultmsg = popupView.findViewById(R.id.resultmsg);
		invalidpin = popupView.findViewById(R.id.invalidpin);
		errormsg = popupView.findViewById(R.id.errormsg);
		warningmsg = popupView.findViewById(R.id.warningmsg);

		closebutton.setOnClickListener(this);

		int[] location = new int[2];

		// Any action other than "success" (case-insensitive) takes the failure branch.
		if (action.equalsIgnoreCase("success"))
		{

			pin.setText("");
			code.setText("");
			successOrWrongDialogView.setVisibility(View.VISIBLE);
			successdialogView.setVisibility(View.VISIBLE);
			wrongdialogview.setVisibility(View.INVISIBLE);

			successOrWrongDialogView.setBackgroundDrawable(null);
			// On success only the inner view is tinted, with a partly transparent fill; on failure
			// the outer view is tinted and the failure view is shown as well.
			successdialogView.setBackgroundColor(Color.parseColor("#9957cc88"));
			closebutton.setImageResource(R.drawable.yes);
			resultmsg.setText(R.string.redemptionsuccess);

		} else
		{

			pin.setText("");
			code.setText("");
			successOrWrongDialogView.setVisibility(View.VISIBLE);
			successdialogView.setVisibility(View.VISIBLE);
			wrongdialogview.setVisibility(View.VISIBLE);

			successOrWrongDialogView.setBackgroundColor(Color
					.parseColor("#99cb334f"));
			closebutton.setImageResource(R.drawable.close);

			resultmsg.setText(R.string.redemptionunsuccess);
			// Echoes the trimmed PIN of the last attempt.
			invalidpin.setText("PIN : " + pinvalue);
			errormsg.setText(resource);

		}

		// Fills location with the anchor's x and y on screen.
		anchorView.getLocationOnScreen(location);

		// NO_GRAVITY places the popup at the anchor's top-left corner on screen.
		popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0], location[1]);

        if(listener != null) {

            // a resource of 1 marks a success without a message
            String msg = "";
            if (resource != 1) {

                msg = getResources().getString(resource);

            }

            listener.executionDone(action, msg);

        }

	}

	/**
	 * @Method:read the entered code and PIN, validate them and start the redemption
	 */

	private void getQRCodes()
	{

		// Trimmed, so " AB12CD34EF " counts as 10 characters.
		codevalue = code.getText().toString().trim();
		pinvalue = pin.getText().toString().trim();
		authtoken = Utils.getStringFromPreferences(getActivity(), "",
				ServiceConstants.AUTHTOKEN_KEY);

		// Checks run in order and the first failure shows its toast; only input that passes every
		// check reaches startService.
		if (!NetworkUtil.isConnectingToInternet(getActivity()))

		{

			Toast.makeText(getActivity(), R.string.networkmsg,
					Toast.LENGTH_SHORT).show();

		} else if (pinvalue.length() == 0)
		{

			Toast.makeText(getActivity(), R.string.emptypinmsg,
					Toast.LENGTH_SHORT).show();
			
			AnalyticsHelper.setEvents(getActivity(), AnalyticsConstants.REDEEM_CAT, AnalyticsConstants.REDEEM_ACTION_ERROR, AnalyticsConstants.REDEEM_VALIDATION);

		} else if (pinvalue.length() != 6)
		{

			Toast.makeText(getActivity(), R.string.validcouponpinmsg,
					Toast.LENGTH_SHORT).show();

			AnalyticsHelper.setEvents(getActivity(), AnalyticsConstants.REDEEM_CAT, AnalyticsConstants.REDEEM_ACTION_ERROR, AnalyticsConstants.REDEEM_VALIDATION);
			
		} else if (hasSpecialChar(pinvalue))
		{

			Toast.makeText(getActivity(), R.string.validcouponpinmsg,
					Toast.LENGTH_SHORT).show();

			AnalyticsHelper.setEvents(getActivity(), AnalyticsConstants.REDEEM_CAT, AnalyticsConstants.REDEEM_ACTION_ERROR, AnalyticsConstants.REDEEM_VALIDATION);
			
		} else if (codevalue.length() == 0)
		{

			Toast.makeText(getActivity(), R.string.emptycodemsg,
					Toast.LENGTH_SHORT).show();

			AnalyticsHelper.setEvents(getActivity(), AnalyticsConstants.REDEEM_CAT, AnalyticsConstants.REDEEM_ACTION_ERROR, AnalyticsConstants.REDEEM_VALIDATION);
			
		} else if (codevalue.length() != 10)
		{

			Toast.makeText(getActivity(), R.string.validcouponcodemsg,
					Toast.LENGTH_SHORT).show();
			AnalyticsHelper.setEvents(getActivity(), AnalyticsConstants.REDEEM_CAT, AnalyticsConstants.REDEEM_ACTION_ERROR, AnalyticsConstants.REDEEM_VALIDATION);

		} else if (hasSpecialChar(codevalue))
		{

			Toast.makeText(getActivity(), R.string.validcouponcodemsg,
					Toast.LENGTH_SHORT).show();
			AnalyticsHelper.setEvents(getActivity(), AnalyticsConstants.REDEEM_CAT, AnalyticsConstants.REDEEM_ACTION_ERROR, AnalyticsConstants.REDEEM_VALIDATION);
			
		} else
		{

			startService();
		}
	}

	/**
	 * @Method:return true if the string contains a character that is not alphanumeric
	 */

	public boolean hasSpecialChar(String w)
	{
		boolean hasSpecialChar;
		// Matches any character other than ASCII letters and digits: "ab12" gives false, "ab-12"
		// and "äb" give true, and an empty string gives false.
		Pattern p = Pattern.compile("[^a-zA-Z0-9]");
		hasSpecialChar = p.matcher(w).find();

		return hasSpecialChar;
	}

	/**
	 * @Method:start the service for validation coupon
	 */
	private void startService()
	{

		// With a null token nothing is shown yet; the dialog appears when getauthToken calls back
		// into this method.
		if (authtoken != null)
		{
			if(progressdialog!=null)
			{
				// Errors while showing the dialog are ignored, so the thread still starts.
				try {
					progressdialog.show(getFragmentManager(), "MyprogressDialog");
				}catch (Exception e){}
			}

			mhandler = new CouponValidatingHandler(getActivity());

			mthread = new CouponValidatingThread(getActivity(), codevalue, pinvalue,
					authtoken, mhandler);

			mthread.start();
		}

		else
		{

			resetAuthToken();
		}

	}

	/**
	 * @Method:reset the authtoken
	 */
	private void resetAuthToken()
	{

		authTokenGeneratehandler = new GetAuthTokenHandler(getActivity());
		authTokenGeneratethread = new GetAuthTokenThread(getActivity(),
				authTokenGeneratehandler);
		authTokenGeneratethread.start();
	}

	public void getauthToken(String token)
	{

		// A null token is ignored: no retry and no message.
		if (token != null)
		{
			authtoken = token;
			// Stored so that later attempts reuse it.
			Utils.putStringInPreferences(getActivity(), authtoken,
					ServiceConstants.AUTHTOKEN_KEY);

			startService();
		}
	}

	private void startLoginActivity()
	{

		Intent loginintent = new Intent(getActivity(), LoginActivity.class);
		startActivity(loginintent);

		// Clears every stored preference, including the token, before the activity finishes.
		Utils.ClearDataInPreferences(getActivity());

		getActivity().finish();
	}

	public void getResult(LoginBean loginBean)
	{

		
		String status_code = loginBean.getCode();

		String error_code = loginBean.getError_codes();

		try
		{
			
			// Dismissed first, so every outcome below, including an exception, closes the progress
			// dialog.
			if(progressdialog!=null)
			progressdialog.dismiss();
			
			// Any status other than "200" falls through to error codes, which are matched by
			// substring; the first match in the order below wins, and no match shows nothing.
			if (status_code.equalsIgnoreCase("200"))
			{

				// The label joins the code and PIN, e.g. "AB12CD34EF_123456".
				AnalyticsHelper.setEvents(getActivity(), AnalyticsConstants.REDEEM_CAT,AnalyticsConstants.REDEEM_ACTION_VALID, new StringBuilder(String.valueOf(codevalue)).append("_").append(pinvalue).toString());
				
				showPopup(view, "success", 1);
			}

			else if (error_code.contains(ServiceConstants.TOKEN_NOT_EXIST))
			{

				// The new token comes back through getauthToken, which resubmits the same stored
				// code and PIN.
				resetAuthToken();

			} else if (error_code.contains(ServiceConstants.USER_NOT_LOGGED))
			{

				Toast.makeText(getActivity(), R.string.usermsg,
						Toast.LENGTH_SHORT).show();

				startLoginActivity();

			} else if (error_code
					.contains(ServiceConstants.COUPON_ALREADY_REDEEM))

			{

				AnalyticsHelper.setEvents(getActivity(), AnalyticsConstants.REDEEM_CAT, AnalyticsConstants.REDEEM_ACTION_NOT_VALID, loginBean.getError_messages());
				
				showPopup(view, "fail", R.string.failduetoredeemed);

			} else if (error_code
					.contains(ServiceConstants.COUPON_REFUND_MSG))
			{

				AnalyticsHelper.setEvents(getActivity(), AnalyticsConstants.REDEEM_CAT, AnalyticsConstants.REDEEM_ACTION_NOT_VALID, loginBean.getError_messages());
				
				showPopup(view, "fail", R.string.failduetorefunded);

			}

			else if (error_code.contains(ServiceConstants.COUPON_NOT_EXIST))
			{

				AnalyticsHelper.setEvents(getActivity(), AnalyticsConstants.REDEEM_CAT, AnalyticsConstants.REDEEM_ACTION_NOT_VALID, loginBean.getError_messages());

				showPopup(view, "fail", R.string.failduetocodepin);

			}

		} catch (Exception e)
		{

			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v)
	{

		switch (v.getId())
		{
		case R.id.redemcoupon:

			getQRCodes();
			break;

		case R.id.rightorWrongBtn:

			// There is no popup until showPopup has run.
			if (popupWindow != null)
				popupWindow.dismiss();

			if (pin != null){
		
				pin.requestFocus();
			}

			break;
		}

	}
	
	/**
	 * May run before onCreateView, hence the null checks.
	 */
	public void setLanguageChanged()
	{
		if(redeemCouponBtn!=null)
		redeemCouponBtn.setText(R.string.redeemcoupon);
		if(pinname!=null)
		pinname.setText(R.string.pin);
		if(codename!=null)
		codename.setText(R.string.code);
	}
	
	/**
	 * Only closes the progress dialog; no popup or toast is shown.
	 */
	public void getFailureResult(LoginBean failureobj)
	{
		if(progressdialog!=null)
		progressdialog.dismiss();
	}


}
