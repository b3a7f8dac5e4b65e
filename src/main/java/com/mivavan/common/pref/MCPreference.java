package com.mivavan.common.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * One value in the app's default shared preferences, under the text of a string resource or a
 * given key. Every read goes to the preferences, and every write is stored at once.
 */
abstract class MCPreference {

	protected final SharedPreferences mPreferences;
	protected final String mKey;

	MCPreference(Context context, String key) {
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		mKey = key;
	}

	MCPreference(Context context, int keyResId) {
		this(context, context.getString(keyResId));
	}
}
