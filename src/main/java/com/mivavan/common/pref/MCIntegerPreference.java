/*
 * Integer value under a key from a string resource. getValue falls back to the given default only
 * while the key is unset.
 */
package com.mivavan.common.pref;

import android.content.Context;

public class MCIntegerPreference extends MCPreference {

	public MCIntegerPreference(Context context, int keyResId) {
		super(context, keyResId);
	}

	public int getValue(int defaultValue) {
		return mPreferences.getInt(mKey, defaultValue);
	}

	public void setValue(int value) {
		mPreferences.edit().putInt(mKey, value).commit();
	}
}
