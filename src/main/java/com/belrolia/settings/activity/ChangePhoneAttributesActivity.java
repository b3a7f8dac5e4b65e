/*
 * Applies a profile change without showing any screen. The static helpers pack the profile id and
 * two flags into an intent; onCreate reads them, activates or deactivates the profile through
 * Util, then finishes at once.
 */
package com.belrolia.settings.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belrolia.settings.util.Util;

public class ChangePhoneAttributesActivity extends Activity{
	
	public static void start(Context context, int profileId, boolean needSave, boolean activateProfile) {
		Intent intent = new Intent(context, ChangePhoneAttributesActivity.class);
		intent.putExtra("profile_id", profileId);
		intent.putExtra("_need_save", needSave);
		intent.putExtra("activate_profile", activateProfile);
		context.startActivity(intent);
	}
	
	/**
	 * Uses the same extras as start, plus FLAG_ACTIVITY_NEW_TASK, so a caller without an activity,
	 * such as a service or receiver, can launch it.
	 */
	public static void startNewTask(Context context, int profileId, boolean needSave, boolean activateProfile) {
		Intent intent = new Intent(context, ChangePhoneAttributesActivity.class);
		intent.putExtra("profile_id", profileId);
		intent.putExtra("_need_save", needSave);
		intent.putExtra("activate_profile", activateProfile);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	public static Intent getStartIntent(Context context, int profileId, boolean needSave, boolean activateProfile) {
		Intent intent = new Intent(context, ChangePhoneAttributesActivity.class);
		intent.putExtra("profile_id", profileId);
		intent.putExtra("_need_save", needSave);
		intent.putExtra("activate_profile", activateProfile);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Util.collapseStatusBar(this);
		
		Intent intent = getIntent();
		// Missing extras default to profile 1, with saving on and activation on; needSave is used
		// only on the activate path.
		int profileId = intent.getIntExtra("profile_id", 1);
		boolean needSave = intent.getBooleanExtra("_need_save", true);
		boolean activateProfile = intent.getBooleanExtra("activate_profile", true);
		if (activateProfile) {
			Util.activateProfile(this, profileId, needSave);
		}else {
			Util.deactivateProfile(this, profileId);
		}

		finish();
	}
}
