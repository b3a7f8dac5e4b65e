package com.mivavan.common.licensing;

import android.content.Context;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

/**
 * Asks the market's licence server whether this install is licensed and hands the answer to the
 * callback.
 */
public class MarketLicensingWrapper {

	private static MarketLicensingWrapper mInstance;

	private final Context mContext;

	public static synchronized MarketLicensingWrapper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new MarketLicensingWrapper(context.getApplicationContext());
		}
		return mInstance;
	}

	private MarketLicensingWrapper(Context context) {
		mContext = context;
	}

	public void doCheck(String base64PublicKey, byte[] salt, LicenseCheckerCallback callback) {
		new LicenseChecker(mContext, base64PublicKey, salt).checkAccess(callback);
	}
}
