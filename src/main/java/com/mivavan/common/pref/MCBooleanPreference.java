/*
 * Stores one boolean under the key held by the base class. getValue returns the given default only
 * while nothing is stored there.
 */
package com.mivavan.common.pref;

import android.content.Context;

public class MCBooleanPreference extends MCPreference {

	public MCBooleanPreference(Context context, int keyResId) {
		super(context, keyResId);
	}

	public MCBooleanPreference(Context context, String key) {
		super(context, key);
	}

	public boolean getValue(boolean defaultValue) {
		return mPreferences.getBoolean(mKey, defaultValue);
	}

	public void setValue(boolean value) {
		mPreferences.edit().putBoolean(mKey, value).commit();
	}
}
