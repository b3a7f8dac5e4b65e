package com.belrolia.settings.util;

import android.util.Log;

/**
 * Error-level debug log with one tag. The format is applied only when arguments are given.
 */
public class L {

	private static final String TAG = "ProfileSettings";

	public static void e(String format, Object... args) {
		Log.e(TAG, args.length == 0 ? format : String.format(format, args));
	}
}
