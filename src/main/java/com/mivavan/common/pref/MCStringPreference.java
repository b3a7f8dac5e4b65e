/*
 * String value under a key from a string resource. setValue writes with commit, which stores the
 * value synchronously before it returns.
 */
package com.mivavan.common.pref;

import android.content.Context;

public class MCStringPreference extends MCPreference {

	public MCStringPreference(Context context, int keyResId) {
		super(context, keyResId);
	}

	public String getValue(String defaultValue) {
		return mPreferences.getString(mKey, defaultValue);
	}

	public void setValue(String value) {
		mPreferences.edit().putString(mKey, value).commit();
	}
}
