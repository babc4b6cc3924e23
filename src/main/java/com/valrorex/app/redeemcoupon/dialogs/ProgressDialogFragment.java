/*
 * A support-library DialogFragment whose dialog is a ProgressDialog showing the loadingMessage
 * string. Because it is a fragment, the fragment manager re-creates the dialog after the activity
 * is re-created.
 */
package com.valrorex.app.redeemcoupon.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.valrorex.app.R;

/**
 * Shows the loading message while a coupon is being redeemed.
 */
public class ProgressDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getResources().getString(R.string.loadingMessage));
		return dialog;
	}
}
