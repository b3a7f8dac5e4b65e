/*
 * Handles the answer of a licence check for one activity. allow does nothing, while dontAllow and
 * applicationError end in the same blocking dialog, so the activity closes whenever the install is
 * not confirmed.
 */
package com.mivavan.common.licensing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.mivavan.common.R;
import com.mivavan.common.utils.Intents;

/**
 * Lets a licensed install go on. Any other answer shows the unlicensed dialog, whose buttons open
 * the app's market page or quit; either way the activity finishes.
 */
public class DefaultLicenseCheckerCallback implements LicenseCheckerCallback {

	private final Activity mActivity;

	public DefaultLicenseCheckerCallback(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void allow(int reason) {
	}

	@Override
	public void dontAllow(int reason) {
		// An activity that is already finishing gets no dialog, and the answer is dropped.
		if (mActivity.isFinishing()) {
			return;
		}
		// The dialog can't be cancelled, so back or an outside tap can't dismiss it; only the two
		// buttons close it, and both finish the activity.
		new AlertDialog.Builder(mActivity).setTitle(R.string.unlicensed_dialog_title)
				.setMessage(R.string.unlicensed_dialog_body).setCancelable(false)
				.setPositiveButton(R.string.buy_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intents.startMarketAppActivity(mActivity, mActivity.getPackageName());
						mActivity.finish();
					}
				}).setNegativeButton(R.string.quit_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mActivity.finish();
					}
				}).show();
	}

	@Override
	public void applicationError(int errorCode) {
		// The error code is passed on as a refusal reason, so a failed check also ends in the
		// unlicensed dialog.
		dontAllow(errorCode);
	}
}
