/*
 * Rotates the wallpaper through a list of URIs by broadcasting to itself. A start broadcast sets
 * the wallpaper at the carried index and, for two or more URIs, sets a wake-up alarm that
 * rebroadcasts the list with the next index. A stop broadcast cancels that alarm. List, index and
 * delay travel only in intent extras.
 */
package com.belrolia.settings.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belrolia.settings.service.WorkerService;

import java.util.ArrayList;
import java.util.Calendar;

public class ChangeWallpaperManager extends BroadcastReceiver
{

	static public void start(Context context, ArrayList<String> uris, int time)
	{
		Intent in;

		// A null or empty list sends nothing, so no wallpaper is set.
		if(uris == null || uris.isEmpty())
		{
			return;
		}

		in = new Intent(context, ChangeWallpaperManager.class);
		in.setAction(ACTION_START_CHANGE_WALLPAPER);
		in.putExtra(URIS, uris);
		in.putExtra(INDEX, 0);
		in.putExtra(TIME, time);

		context.sendBroadcast(in);
	}

	static public void stop(Context context, ArrayList<String> uris, int time)
	{
		Intent in;

		// With a single URI no alarm is ever scheduled, so there is nothing to cancel.
		if(uris == null || uris.size() <= 1)
		{
			return;
		}

		in = new Intent(context, ChangeWallpaperManager.class);
		in.setAction(ACTION_STOP_CHANGE_WALLPAPER);
		in.putExtra(URIS, uris);
		in.putExtra(INDEX, 0);
		in.putExtra(TIME, time);

		context.sendBroadcast(in);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action;

		action = intent.getAction();

		if(action.equals(ACTION_START_CHANGE_WALLPAPER))
		{
			ArrayList<String> uris;
			int index, time;

			uris = intent.getStringArrayListExtra(URIS);
			index = intent.getIntExtra(INDEX, 0);
			// Missing extras fall back to index 0 and a five minute delay.
			time = intent.getIntExtra(TIME, 5);
			changeWallpaper(context, index, uris, time);
		} else if(action.equals(ACTION_STOP_CHANGE_WALLPAPER))
		{
			ArrayList<String> uris;
			int time;

			uris = intent.getStringArrayListExtra(URIS);
			time = intent.getIntExtra(TIME, 5);
			stopChangingWallpaper(context, uris, time);
		}
	}

	private void changeWallpaper(Context context, int index, ArrayList<String> uris, int time)
	{
		String uri;

		uri = uris.get(index);

		WorkerService.changeWallpaper(context, uri);

		if(uris.size() > 1)
		{
			PendingIntent pi;
			AlarmManager am;

			// Wraps to the start, e.g. with three URIs index 2 becomes 0.
			index++;
			if(index >= uris.size())
				index = 0;

			pi = getPendingIntent(context, index, uris, time);
			am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

			// The delay is in minutes: time 5 gives 5 * 60000 = 300000 ms from now.
			long at = Calendar.getInstance().getTimeInMillis() + time * 60000;
			am.set(AlarmManager.RTC_WAKEUP, at, pi);
		}
	}

	private void stopChangingWallpaper(Context context, ArrayList<String> uris, int time)
	{
		PendingIntent pi;
		AlarmManager am;

		am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// Extras take no part in PendingIntent matching, so every index yields the same pending
		// intent that changeWallpaper scheduled.
		for(int t = 0; t < uris.size(); t++)
		{
			pi = getPendingIntent(context, t, uris, time);
			am.cancel(pi);
		}
	}

	private PendingIntent getPendingIntent(Context context, int index, ArrayList<String> uris, int time)
	{
		Intent in;

		in = new Intent(context, ChangeWallpaperManager.class);
		in.setAction(ACTION_START_CHANGE_WALLPAPER);
		in.putExtra(TIME, time);
		in.putExtra(INDEX, index);
		in.putExtra(URIS, uris);

		// FLAG_UPDATE_CURRENT replaces the extras of an existing matching pending intent, so one
		// rotation alarm exists and the newest list, index and delay win.
		return PendingIntent.getBroadcast(context, 0, in, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private final static String	ACTION_START_CHANGE_WALLPAPER	= "com.mivavan.profile.configer.ACTION_START_CHANGE_WALLPAPER";

	private final static String	ACTION_STOP_CHANGE_WALLPAPER	= "com.mivavan.profile.configer.ACTION_STOP_CHANGE_WALLPAPER";

	private final static String	URIS							= "uris";
	private final static String	INDEX							= "index";
	private final static String	TIME							= "time";
}
