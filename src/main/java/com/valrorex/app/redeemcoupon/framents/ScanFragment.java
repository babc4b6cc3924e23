/*
 * Scans QR codes with the camera, splits each read into a coupon code and pin, and validates them
 * on a background thread using an auth token kept in preferences. The isThreadRunning flag gates
 * onQRCodeRead, so reads are ignored from the start of a validation until a failure is reported or
 * the result popup is closed. The camera preview is stopped while a validation runs and restarted
 * on failure or dismissal. The public methods getResult, getFailureResult and getauthToken take
 * outcomes from outside and branch into a popup, a retry with a new token, or a login redirect.
 * setUserVisibleHint stops or restarts the preview as the tab is hidden or shown.
 */
package com.valrorex.app.redeemcoupon.framents;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

public class ScanFragment extends Fragment implements QRCodeReaderView.OnQRCodeReadListener,View.OnClickListener{
	private static final String TAG = null;
	private QRCodeReaderView qrcodeview = null;
	/**
	 * Code and pin from the last accepted scan; a token retry through getauthToken reuses them,
	 * and the failure popup shows pinvalue.
	 */
	private String pinvalue = null;
	private String codevalue = null;
	/**
	 * Re-read from preferences on every accepted scan, so a token saved by getauthToken is picked
	 * up by the next scan.
	 */
	private String authtoken = null;
	private CouponValidatingHandler mhandler = null;
	private CouponValidatingThread mthread = null;
	private GetAuthTokenThread authTokenGeneratethread = null;
	private GetAuthTokenHandler authTokenGeneratehandler = null;
	
	/**
	 * Set only in startService once a validation thread is about to start; while true, every QR
	 * read is dropped.
	 */
	private boolean isThreadRunning = false;
	private LinearLayout successOrWrongDialogView = null;
	private LinearLayout successdialogView = null;
	private LinearLayout wrongdialogview = null;
	
	
	private ImageView closebutton = null;
	private TextView resultmsg = null;
	private TextView invalidpin = null;
	private TextView errormsg = null;
	private TextView warningmsg = null;

	private PopupWindow popupWindow = null;
	View view = null;
	private String current_qr_code = null;
	private TextView noticemsg = null;
	private ProgressDialogFragment progressdialog = null;
	private LinearLayout blackline = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.scan, container, false);
		qrcodeview = view.findViewById(R.id.qrdecoderview);
		qrcodeview.setOnQRCodeReadListener(this);
		
		// One dialog instance is built per view creation and shown again for each validation.
		progressdialog = new ProgressDialogFragment();
		String id = Utils.getStringFromPreferences(getActivity(), "",ServiceConstants.PARTNER_ID);
		AnalyticsHelper.setCustomMetrics(getActivity(), AnalyticsConstants.REDEEM_COUPON_SCREEN, AnalyticsConstants.PARTNER_DIMENSION_INDEX, id);	
		
		
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "==============scan=====onActivityResult============");
	}


	@Override
	public void onStop() {
		super.onStop();
		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// When the tab is hidden, the preview is stopped; camera errors are printed and swallowed
		// so the tab switch is not interrupted.
		if (!isVisibleToUser && qrcodeview!= null){ 
			 try {
				qrcodeview.getCameraManager().stopPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(qrcodeview!= null){ 
			String id = Utils.getStringFromPreferences(getActivity(), "",ServiceConstants.PARTNER_ID);
			AnalyticsHelper.setCustomMetrics(getActivity(), AnalyticsConstants.REDEEM_COUPON_SCREEN, AnalyticsConstants.PARTNER_DIMENSION_INDEX, id);
			((RedeemCouponActivity)getActivity()).currentab = 0;
			// getCurrentFocus returns null when no view has focus; the resulting
			// NullPointerException is caught so the preview restart below still runs.
			try {
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),0);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				qrcodeview.getCameraManager().startPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (noticemsg != null) {
				noticemsg.setText(R.string.noticemsg);
			}
		}
	}
	
	@Override
	public void QRCodeNotFoundOnCamImage() {
	}
	@Override
	public void cameraNotFound() {
	}
	@Override
	public void onQRCodeRead(final String qrtext, final PointF[] values) {
		// The reader reports reads repeatedly, so this check keeps one in-flight validation at a
		// time.
		if (!isThreadRunning && qrtext!= null) {
			// QR text is expected as <code>_<pin>
			final String[] value = qrtext.split("_");
			// For example "AB12_9876" gives code "AB12" and pin "9876". "A_B_C" keeps only A and
			// B. Text with no underscore yields one element and is ignored.
			if (value!= null && value.length > 1) {

				pinvalue = value[1];
				codevalue = value[0];
				authtoken = Utils.getStringFromPreferences(getActivity(),"",ServiceConstants.AUTHTOKEN_KEY);
				if (NetworkUtil.isConnectingToInternet(getActivity())) {
					AnalyticsHelper.setEvents(getActivity(), AnalyticsConstants.REDEEM_CAT, AnalyticsConstants.REDEEM_ACTION_READ, AnalyticsConstants.REDEEM_LABEL_QRCODE);
					// Kept so the success analytics event in getResult can report the full
					// scanned text.
					current_qr_code = qrtext ;
					startService();
				}else {
					// The flag stays false here, so the next read of the same code tries again and
					// shows the toast again.
					Toast.makeText(getActivity(), R.string.networkmsg, Toast.LENGTH_SHORT).show();
				}
				
			}
		}
	}

	/**
	 * Undoes what startService set up: clears the flag, hides the progress dialog and restarts the
	 * preview so scanning resumes. The bean is not read.
	 */
	public void getFailureResult(LoginBean bean) {
		isThreadRunning = false;
		if (progressdialog != null) {
			progressdialog.dismiss();
		}
		if (qrcodeview != null) {
			qrcodeview.getCameraManager().startPreview();
			if (noticemsg != null) {
				noticemsg.setText(R.string.noticemsg);
			}
		}
		
	}

	/**
	 * Builds a new PopupWindow on every call. A resultmsg of "success" (case ignored) picks the
	 * success look; any other value picks the failure look. In the failure look, errorcode is used
	 * as a string resource id, so the success call's 1 is never read.
	 */
	public void showPopup(View parent, String resultmsg,int errorcode) {
		View popupView = getActivity().getLayoutInflater().inflate(R.layout.validresultview, null);
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable, so the popup takes input while shown, and its close button is the normal way
		// back to scanning.
		popupWindow.setFocusable(true);
		successOrWrongDialogView = popupView.findViewById(R.id.succesfailuredialogview);
		successdialogView = popupView.findViewById(R.id.successdialogview);
		wrongdialogview = popupView.findViewById(R.id.failuredialogview);
		closebutton = popupView.findViewById(R.id.rightorWrongBtn);
		this.resultmsg = popupView.findViewById(R.id.resultmsg);
		invalidpin = popupView.findViewById(R.id.invalidpin);
		errormsg = popupView.findViewById(R.id.errormsg);
		warningmsg = popupView.findViewById(R.id.warningmsg);
		
		if (closebutton != null) {
			closebutton.setOnClickListener(this);
		}


		int[] location = new int[2];
		if (resultmsg.equalsIgnoreCase("success")) {
			
			Log.i(TAG, "===========showSuccesMessage============");
			if (successOrWrongDialogView != null) {
				successOrWrongDialogView.setVisibility(View.VISIBLE);
			}if (successdialogView != null) {
				successdialogView.setVisibility(View.VISIBLE);
			}if (wrongdialogview != null) {
				wrongdialogview.setVisibility(View.INVISIBLE);
			}
			
			if (successOrWrongDialogView != null) {
				successOrWrongDialogView.setBackgroundDrawable(null);
			}if (successdialogView != null) {
				// Colours use the #AARRGGBB form, so the leading 99 byte makes the background
				// partly transparent.
				successdialogView.setBackgroundColor(Color.parseColor("#9957cc88"));
			}if (closebutton != null) {
				closebutton.setImageResource(R.drawable.yes);
			}if (this.resultmsg != null) {
			this.resultmsg.setText(R.string.redemptionsuccess);
			}
		} else {
			// The failure look keeps the success panel visible as well and adds the failure panel,
			// with a tinted outer background.
			if (successOrWrongDialogView != null) {
				successOrWrongDialogView.setVisibility(View.VISIBLE);
			}if (successdialogView != null) {
				successdialogView.setVisibility(View.VISIBLE);
			}if (wrongdialogview != null) {
				wrongdialogview.setVisibility(View.VISIBLE);
			}
			
			if (successOrWrongDialogView != null) {
				successOrWrongDialogView.setBackgroundColor(Color.parseColor("#99cb334f"));
			}if (closebutton != null) {
				closebutton.setImageResource(R.drawable.close);
			}if (this.resultmsg != null) {
					this.resultmsg.setText(R.string.redemptionunsuccess);
			}
			
			String pinname = getResources().getString(R.string.pin);
			if (invalidpin != null) {
				invalidpin.setText(pinname + " : " + pinvalue);
			}if (errormsg != null) {
				// The int overload of setText looks errorcode up as a string resource, such as
				// R.string.failduetoredeemed.
				errormsg.setText(errorcode);
			}
			
		}
		
		// The popup's top-left corner is placed at the anchor view's on-screen position, with no
		// gravity offset.
		parent.getLocationOnScreen(location);
		popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, location[0], location[1]);

	}

	Runnable rr = new Runnable() {
		@Override
		public void run() {

			if (qrcodeview != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						qrcodeview.getCameraManager().stopPreview();
					}
				});
			}

		}
	};

	/**
	 * With a token, stops the preview, raises the flag, tries to show the progress dialog, then
	 * starts a validation thread with the stored code, pin and token. Without a token, it only
	 * starts a token fetch, leaving the flag false. Any exception is printed and dropped.
	 */
	private void startService() {
		try {
			if (authtoken != null) {
				if (qrcodeview != null) {
					qrcodeview.getCameraManager().stopPreview();
				}
				isThreadRunning = true;
				if (progressdialog != null) {
					// As on the Input tab, validation starts even if the dialog cannot show.
					try {
						progressdialog.show(getFragmentManager(), "MyProgressDialog");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			
				// A fresh handler and thread are made per validation; the earlier ones are simply
				// replaced in the fields.
				mhandler = new CouponValidatingHandler(getActivity());
				mthread = new CouponValidatingThread(getActivity(), codevalue, pinvalue, authtoken,mhandler);
				mthread.start();
				
			}else {
				resetAuthToken();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts a token fetch thread; a token handed to getauthToken then continues the pending
	 * validation.
	 */
	private void resetAuthToken() {
		authTokenGeneratehandler = new GetAuthTokenHandler(getActivity());
		authTokenGeneratethread = new GetAuthTokenThread(getActivity(),authTokenGeneratehandler);
		authTokenGeneratethread.start();
	}
	/**
	 * A null token is ignored and nothing resumes. Otherwise the token is saved for later scans
	 * and the validation is retried with the last code and pin.
	 */
	public void getauthToken(String token) {
		if (token!= null) {
			authtoken = token;
			Utils.putStringInPreferences(getActivity(),authtoken, ServiceConstants.AUTHTOKEN_KEY);
			startService();
		}
	}

	/**
	 * Finishing the host activity removes the redeem screen from the back stack once login opens.
	 */
	private void startLoginActivity() {
		Intent loginintent = new Intent(getActivity(), LoginActivity.class);
		startActivity(loginintent);
		getActivity().finish();
	}
	
	/**
	 * Status "200" means redeemed. Otherwise error codes are matched by substring in the order
	 * below, so the first matching branch wins. A code matching none is a failure, which re-arms
	 * scanning.
	 */
	public void getResult(LoginBean loginbean) {
		if (progressdialog != null) {
			progressdialog.dismiss();
		}
		// A null status code throws at equalsIgnoreCase. The error codes are read only when the
		// status is not "200", and a null there also throws.
		String status_code = loginbean.getCode();
		String error_code = loginbean.getError_codes();
		if (status_code.equalsIgnoreCase("200")) {
			// The flag stays raised after success, so scanning resumes only when the popup's close
			// button is tapped.
			showPopup(view, "success",1);
			AnalyticsHelper.setEvents(getActivity(), AnalyticsConstants.REDEEM_CAT, AnalyticsConstants.REDEEM_ACTION_VALID, current_qr_code);
		} else if (error_code.contains(ServiceConstants.TOKEN_NOT_EXIST)) {
			// The progress dialog is already dismissed, and the flag stays raised until
			// getauthToken restarts the validation with a new token.
			resetAuthToken();
		} else if (error_code.contains(ServiceConstants.USER_NOT_LOGGED)) {
			Toast.makeText(getActivity(), R.string.usermsg, Toast.LENGTH_SHORT).show();
			startLoginActivity();
		} else if (error_code.contains(ServiceConstants.COUPON_ALREADY_REDEEM)) {
			// The server's error messages become the analytics label, while the popup shows a
			// fixed local string for each case.
			AnalyticsHelper.setEvents(getActivity(), AnalyticsConstants.REDEEM_CAT, AnalyticsConstants.REDEEM_ACTION_NOT_VALID, loginbean.getError_messages());
			showPopup(view,"fail", R.string.failduetoredeemed);
		} else if (error_code.contains(ServiceConstants.COUPON_REFUND_MSG)) {
			AnalyticsHelper.setEvents(getActivity(), AnalyticsConstants.REDEEM_CAT, AnalyticsConstants.REDEEM_ACTION_NOT_VALID,loginbean.getError_messages());
			showPopup(view,"fail", R.string.failduetorefunded);
		} else if (error_code.contains(ServiceConstants.COUPON_NOT_EXIST)) {
			AnalyticsHelper.setEvents(getActivity(), AnalyticsConstants.REDEEM_CAT, AnalyticsConstants.REDEEM_ACTION_NOT_VALID,loginbean.getError_messages());
			showPopup(view,"fail", R.string.failduetocodepin);
		} else {
			getFailureResult(loginbean);
		}
		
	
		
	}

	@Override
	public void onClick(View v) {
		
		// Only the popup's close button is handled; it is wired in showPopup.
		switch (v.getId()) {
		case R.id.rightorWrongBtn:
		
			// Clears the flag before the preview restarts, so the first new read is accepted.
			isThreadRunning = false;
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			if (qrcodeview != null) {
				qrcodeview.setVisibility(View.VISIBLE);	
			   qrcodeview.getCameraManager().startPreview();
			   if (noticemsg != null) {
					noticemsg.setText(R.string.noticemsg);
				}
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Re-applies the notice string after a language change so it is looked up again in the current
	 * locale.
	 */
	public void setLanguageChanged() {
		if (noticemsg != null) {
			noticemsg.setText(R.string.noticemsg);
		}
	}

}
