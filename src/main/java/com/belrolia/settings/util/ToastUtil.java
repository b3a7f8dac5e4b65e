/*
 * Shows a toast, built from either a literal string or a string resource id, at the given gravity
 * with zero x and y offsets; duration is passed unchanged to Toast.makeText.
 */
package com.belrolia.settings.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil
{

	public static void showToast(Context context, String msg, int gravity,
			int duration)
	{
		Toast toast = Toast.makeText(context, msg, duration);
		toast.setGravity(gravity, 0, 0);
		toast.show();
	}

	public static void showToast(Context context, int msgId, int gravity,
			int duration)
	{
		Toast toast = Toast.makeText(context, msgId, duration);
		toast.setGravity(gravity, 0, 0);
		toast.show();
	}
}
