/*
 * Handles boot and screen on/off broadcasts. After boot it restores the notification toolbar and
 * whichever time, Wi-Fi and battery schedules the stored configuration enables, then restarts
 * wallpaper rotation for the active profile. Screen changes are only forwarded to
 * SchedulingService.
 */
package com.belrolia.settings.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belrolia.settings.data.model.BatteryScheduleInfo;
import com.belrolia.settings.data.model.Profile;
import com.belrolia.settings.data.model.ProfileConfiguration;
import com.belrolia.settings.service.SchedulingService;
import com.belrolia.settings.storage.AppConfiguration;
import com.belrolia.settings.storage.DataHelper;
import com.belrolia.settings.util.L;
import com.belrolia.settings.util.Util;

import java.util.ArrayList;

public class SystemReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action;

		action = intent.getAction();

		if(Intent.ACTION_BOOT_COMPLETED.equals(action))
		{
			L.e("boot complete");
			reset(context);
		} else if(Intent.ACTION_SCREEN_ON.equals(action))
		{
			onScreenOn(context);
		} else if(Intent.ACTION_SCREEN_OFF.equals(action))
		{
			onScreenOff(context);
		}
	}

	private void reset(Context context)
	{
		AppConfiguration appconfig;
		DataHelper helper;

		appconfig = AppConfiguration.getInstance(context);
		helper = DataHelper.getInstance(context);

		if(appconfig.getNotificationVisibility())
			Util.showNotificationToolBar(context);

		if(appconfig.isTimeScheduleUsed())
			SchedulingService.startTimeSchedule(context);

		if(appconfig.isWifiUsed())
			SchedulingService.startWifiConscious(context);

		if(appconfig.isBatteryUsed())
		{
			ArrayList<BatteryScheduleInfo> list;

			list = helper.getBatteryScheduleInfos();

			// The battery schedule starts only when at least one stored entry exists.
			if(list != null && !list.isEmpty())
				SchedulingService.startBatterySchedule(context, list);
		}

		Profile p = helper.getActiveProfile();

		if(p != null)
		{
			ProfileConfiguration pc;
			pc = helper.getProfileConfiguration(p.getID());

			if(pc != null)
			{
				// Stop runs first to cancel any rotation alarm still pending, then start sets the
				// first wallpaper again and schedules the next. Stop does nothing for fewer than
				// two URIs and start does nothing for an empty list.
				ChangeWallpaperManager.stop(context, pc.getWallpaperUris(), pc.getDelayTime());
				ChangeWallpaperManager.start(context, pc.getWallpaperUris(), pc.getDelayTime());
			}
		}
	}

	private void onScreenOn(Context context)
	{
		L.e("screen on");
		SchedulingService.markScreenOn(context);
	}

	private void onScreenOff(Context context)
	{
		L.e("screen off");
		SchedulingService.markScreenOff(context);
	}
}
