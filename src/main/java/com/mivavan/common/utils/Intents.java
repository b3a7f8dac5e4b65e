/*
 * Static helpers that build and launch common intents: starting app activities, sending email,
 * opening store pages, URLs and app settings, and checking whether any activity can handle an
 * action. Launch helpers catch any Throwable, so a missing handler never crashes the caller. The
 * startActivity helpers report the outcome as a boolean; the others only log it, or drop it
 * silently.
 */
package com.mivavan.common.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.mivavan.common.R;

import java.util.List;

public class Intents {

	/**
	 * Returns true only when startActivity returned without throwing, and false otherwise.
	 */
	public static boolean startActivity(Context context, Class cls) {
		boolean isSuccess = false;
		try {
            Intent i = new Intent(context, cls);
			context.startActivity(i);
			isSuccess = true;
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return isSuccess;
	}
	
	public static boolean startActivity(Activity context, Class cls, int returnCode) {
		try {
            Intent i = new Intent(context, cls);
			context.startActivityForResult(i, returnCode);
		} catch (Throwable t) {
			t.printStackTrace();
			return false;
		}
		
		return true;
	}

	public static void startEmailIntent(Context context, String email, String subject,
                                        String content) {
		try {
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("plain/text");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { email });
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
			// NEW_TASK lets this and the other launch helpers start activities from a non-activity
			// context, such as the application context.
			emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(emailIntent);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	public static void startMarketAppActivity(Context context, String packageName) {
		try {
			// The store link comes from a formatted string resource with the package name
			// substituted into it.
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.common_market_app_pattern, packageName)));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

    public static void openUrl(Context context, String urlPattern) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlPattern));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void openUrl(Context context, int urlPattern) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(urlPattern)));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void startMarketDevActivity(Context context, String authorId) {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.common_market_dev_pattern, authorId)));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Unlike the other launch helpers, this one drops failures without printing them.
			context.startActivity(i);
		} catch (Throwable t) {}
	}
	
	/**
	 * Builds, but does not launch, an intent that opens the named activity of another package in a
	 * new task, the way a launcher would.
	 */
	public static Intent getLaunchIntent(String packageName, String activityName) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(new ComponentName(packageName, activityName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
	
	public static void startMarketAppActivityForResult(Activity activity, String packageName, int requestCode) {
		try {
			// No NEW_TASK here: a result comes back only from an activity in the caller's task.
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.common_market_app_pattern, packageName)));
			activity.startActivityForResult(i, requestCode);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public static void showPackageDetail(Context activity, String packageName) {
		boolean isLaunched = false;

		try {
			Intent i = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
			// The details screen receives the package as a package: URI.
			i.setData(Uri.parse("package:" + packageName));
			activity.startActivity(i);
			isLaunched = true;
		} catch (Throwable t) {
			t.printStackTrace();
		}

		// Fall back to the legacy settings screen when the details action is unavailable
		if (!isLaunched) {
			try {
				Intent i = new Intent();
				i.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
				i.putExtra("pkg", packageName);
				activity.startActivity(i);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}



	public static boolean isIntentAvailable(Context context, String action, String mimeType, String scheme) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);
		if (!TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(mimeType))
		{
			Uri fakeUrl = Uri.parse(scheme + "://hyper/faker");
			intent.setDataAndType(fakeUrl, mimeType);
		}
		else if (!TextUtils.isEmpty(scheme))
		{
			Uri fakeUrl = Uri.parse(scheme + "://hyper/faker");
			intent.setData(fakeUrl);
		}
		else if (!TextUtils.isEmpty(mimeType))
			intent.setType(mimeType);
		List<ResolveInfo> list =
				packageManager.queryIntentActivities(intent,
						PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

}
