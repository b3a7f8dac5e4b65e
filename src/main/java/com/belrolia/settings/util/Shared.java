/*
 * Holds app-wide constants: integer codes for activity requests, dialogs and context menu items,
 * shared string keys, weekday indices, seekbar and brightness limits, and the profile icon ids.
 * The nested icon class maps an icon id string to a drawable resource. It keeps one table for
 * in-app icons and a second, larger one for notification icons, which also covers event ids. There
 * is no instance state; every member is static.
 */
package com.belrolia.settings.util;

import com.belrolia.settings.R;

public final class Shared
{
	/**
	 * Booleans stored as ints: 1 means true and 0 means false.
	 */
	public final static int	TRUE					= 1;
	public final static int	FALSE					= 0;

	/**
	 * Request codes for activities started for a result. Each value in this group is distinct, so
	 * a result handler can tell which activity answered.
	 */
	public final static int	NEW_PROFILE_REQUEST_CODE	= 11;
	public final static int	PROFILE_DETAIL_REQUEST_CODE	= 21;
	public final static int	BATTERY_ACTIVITY_REQUEST_CODE	= 79;
	public final static int	IMAGE_PICKING_REQUEST_CODE	= 14;
	public final static int	WIFI_ACTIVITY_REQUEST_CODE	= 71;
	public final static int	TIME_ACTIVITY_REQUEST_CODE	= 77;
	public final static int	NEW_TIME_REQUEST_CODE		= 48;

	public final static int	MAX_PROFILE_IN_NOTIFICATION	= 5;

	/**
	 * Dialog ids, each distinct from the others.
	 */
	public final static int	WIFI_POSTPONE_DIALOG		= 37;
	public final static int	BATTERY_PRIORITY_DIALOG	= 92;
	public final static int	CONFIRM_DIALOG			= 777;

	/**
	 * Context menu item ids for profile rows here and for time rows below. The five values all
	 * differ, so they cannot collide within one handler.
	 */
	public final static int	CONTEXT_MENU_DELETE_PROFILE	= 111;
	public final static int	CONTEXT_MENU_EDIT_PROFILE	= 222;
	public final static int	CONTEXT_MENU_CHANGE_PROFILE	= 333;

	public final static int	CONTEXT_MENU_EDIT_TIME		= 11;
	public final static int	CONTEXT_MENU_DELETE_TIME	= 22;
	
	/**
	 * 1000 * 60 * 10 = 600000, which is ten minutes if the unit is milliseconds.
	 */
	public final static int TIME_SAVE_STATISTICS		= 1000 * 60 * 10;
	
	/**
	 * Shared string keys. Changing a value changes the key under which stored or passed data is
	 * read, so old data written under the former string would no longer be found.
	 */
	public final static String	DATA_VERSION				= "data_version";
	public final static String	NEED_SAVE					= "_need_save";
	public final static String	WIFI_INFO					= "WIFI_INFO";
	public final static String	SET_ID						= "id";
	public final static String	PROFILE_ID					= "profile_id";
	public final static String	PROFILE_TIME_ID				= "profile_time_id";
	public final static String	PROFILE						= "profile";
	public final static String	TIME						= "time";
	public final static String	TIME_SCHEDULE_INFO			= "time_schedule_info";
	public final static String	LOAD_CURRENT_SETTINGS		= "load_current_settings";
	public final static String	ACTIVATE_PROFILE			= "activate_profile";
	public final static String	TYPE						= "TYPE";
	public final static String	ATTRIBUTES					= "attributes";
	public final static String	BATTERY_SCHEDULE_INFO		= "time_schedule_info";
	public final static String	LAST						= "last";

	/**
	 * Weekday indices run 0 to 6, starting at Monday. This differs from java.util.Calendar, where
	 * SUNDAY is 1 and MONDAY is 2, so convert before comparing with Calendar fields.
	 */
	public final static int	mon							= 0;
	public final static int	tue							= 1;
	public final static int	wed							= 2;
	public final static int	thu							= 3;
	public final static int	fri							= 4;
	public final static int	sat							= 5;
	public final static int	sun							= 6;

	/**
	 * Equals Integer.MAX_VALUE, 2147483647; adding any positive int to it overflows to a negative
	 * value.
	 */
	public final static int	INFINITE				= Integer.MAX_VALUE;

	public final static int	MIN_SEEKBAR_VALUE			= 2;
	public final static int	MIN_BATTERY_SEEKBAR			= 2;

	public final static int	MAX_SEEKBAR					= 100;

	public final static int	MIN_DELETE					= 4320;
	public final static int	MIN_ANALYS					= 1008;
	
	public final static int SET_BATTERY_PROFILE 		= 48;
	public final static int SET_CONNECT_PROFILE 		= 32;
	public final static int SET_DISCONNECT_PROFILE 		= 37;
	public final static int SET_TIME_PROFILE 			= 49;
	
	public final static int DURATION					= 60;
	public final static int DISTANCE					= 50;
	public final static int MAX_DURATION				= 6;
	public final static int MIN_POINT					= 1;

	public final static int MAX_CHARACTER				= 60;
	
	/**
	 * The 60L makes the whole product long arithmetic. The result is 31,536,000 seconds for a
	 * 365-day year, with no leap day.
	 */
	public final static long A_YEAR_SECONDS				= 60L * 60 * 24 * 365;
	
	/**
	 * Icon ids are plain strings. The lookups below compare them with equals, so matching is exact
	 * and case-sensitive.
	 */
	public static class IconId
	{
		public final static String	home					= "home";
		public final static String	church				= "church";
		public final static String	pagoda				= "pagoda";
		public final static String	auto_saved			= "auto_saved";
		public final static String	cinema				= "cinema";
		public final static String	theatre				= "theatre";
		public final static String	dating				= "dating";
		public final static String	favorite				= "favorite";
		public final static String	garden				= "garden";
		public final static String	meeting				= "meeting";
		public final static String	music				= "music";
		public final static String	office				= "office";
		public final static String	airplane				= "airplane";
		public final static String	running				= "running";
		public final static String	battery				= "battery";
		public final static String	silent				= "silent";
		public final static String	sleeping			= "sleeping";
		public final static String	sport				= "sport";
		public final static String	outdoor				= " outdoor";
		public final static String	happy				= "happy";
		public final static String	sad					= "sad";
		public final static String	wifi_event			= "wifi_event";
		public final static String	time_event			= "time_event";
		public final static String	battery_event		= "battery_event";

		/**
		 * Returns the in-app drawable for an icon id. Calling equals on the constant means a null
		 * id does not throw. Null, an unknown id and the three event ids all keep the home icon
		 * set before the chain.
		 */
		public static int getDrawableResId(String id)
		{
			int image = R.drawable.icon_profile_home;
			if (happy.equals(id))
			{
				image = R.drawable.icon_profile_happy;
			}
			else if (sad.equals(id))
			{
				image = R.drawable.icon_profile_sad;
			}
			else if (church.equals(id))
			{
				image = R.drawable.icon_profile_church;
			}
			else if (pagoda.equals(id))
			{
				image = R.drawable.icon_profile_pagoda;
			}
			else if (auto_saved.equals(id))
			{
				image = R.drawable.icon_profile_auto_saved;
			}
			else if (home.equals(id))
			{
				image = R.drawable.icon_profile_home;
			}
			else if (cinema.equals(id))
			{
				image = R.drawable.icon_profile_cinema;
			}
			else if (theatre.equals(id))
			{
				image = R.drawable.icon_profile_theatre;
			}
			else if (dating.equals(id))
			{
				image = R.drawable.icon_profile_dating;
			}
			else if (favorite.equals(id))
			{
				image = R.drawable.icon_profile_favourite;
			}
			else if (garden.equals(id))
			{
				image = R.drawable.icon_profile_gardern;
			}
			else if (meeting.equals(id))
			{
				image = R.drawable.icon_profile_meeting;
			}
			else if (music.equals(id))
			{
				image = R.drawable.icon_profile_music;
			}
			else if (office.equals(id))
			{
				image = R.drawable.icon_profile_office;
			}
			else if (airplane.equals(id))
			{
				image = R.drawable.icon_profile_plane;
			}
			else if (running.equals(id))
			{
				image = R.drawable.icon_profile_running;
			}
			else if (battery.equals(id))
			{
				image = R.drawable.icon_profile_save_battery;
			}
			else if (silent.equals(id))
			{
				image = R.drawable.icon_profile_silent;
			}
			else if (sleeping.equals(id))
			{
				image = R.drawable.icon_profile_sleep;
			}
			else if (sport.equals(id))
			{
				image = R.drawable.icon_profile_sport;
			}
			else if (outdoor.equals(id))
			{
				image = R.drawable.icon_profile_outdoor;
			}

			return image;
		}
		
		/**
		 * Uses the same chain as getDrawableResId but with notification drawables. It also maps
		 * the wifi, time and battery event ids to event icons. Anything else, null included, gets
		 * the notification home icon.
		 */
		public static int getDrawableResIdForNotification(String id)
		{
			int image = R.drawable.nt_ic_profile_home;
			
			if (happy.equals(id))
			{
				image = R.drawable.nt_ic_profile_happy;
			}
			else if (sad.equals(id))
			{
				image = R.drawable.nt_ic_profile_sad;
			}
			else if (church.equals(id))
			{
				image = R.drawable.nt_ic_profile_church;
			}
			else if (pagoda.equals(id))
			{
				image = R.drawable.nt_ic_profile_pagoda;
			}
			else if (auto_saved.equals(id))
			{
				image = R.drawable.nt_ic_auto_saved;
			}
			else if (home.equals(id))
			{
				image = R.drawable.nt_ic_profile_home;
			}
			else if (cinema.equals(id))
			{
				image = R.drawable.nt_ic_profile_cinema;
			}
			else if (theatre.equals(id))
			{
				image = R.drawable.nt_ic_profile_theatre;
			}
			else if (dating.equals(id))
			{
				image = R.drawable.nt_ic_profile_dating;
			}
			else if (favorite.equals(id))
			{
				image = R.drawable.nt_ic_profile_favourite;
			}
			else if (garden.equals(id))
			{
				image = R.drawable.nt_ic_profile_gardern;
			}
			else if (meeting.equals(id))
			{
				image = R.drawable.nt_ic_profile_meeting;
			}
			else if (music.equals(id))
			{
				image = R.drawable.nt_ic_profile_music;
			}
			else if (office.equals(id))
			{
				image = R.drawable.nt_ic_profile_office;
			}
			else if (airplane.equals(id))
			{
				image = R.drawable.nt_ic_profile_plane;
			}
			else if (running.equals(id))
			{
				image = R.drawable.nt_ic_profile_running;
			}
			else if (battery.equals(id))
			{
				image = R.drawable.nt_ic_profile_save_battery;
			}
			else if (silent.equals(id))
			{
				image = R.drawable.nt_ic_profile_silent;
			}
			else if (sleeping.equals(id))
			{
				image = R.drawable.nt_ic_profile_sleep;
			}
			else if (sport.equals(id))
			{
				image = R.drawable.nt_ic_profile_sport;
			}
			else if (outdoor.equals(id))
			{
				image = R.drawable.nt_ic_profile_outdoor;
			}
			else if (wifi_event.equals(id))
			{
				image = R.drawable.icon_event_wifi;
			}
			else if (time_event.equals(id))
			{
				image = R.drawable.icon_event_time;
			}
			else if (battery_event.equals(id))
			{
				image = R.drawable.icon_event_battery;
			}
			
			return image;
		}
	}

	/**
	 * Brightness range from 10 up to 255, the largest 8-bit value.
	 */
	public final static int	MAX_BRIGHTNESS	= 255;
	public final static int	MIN_BRIGHTNESS	= 10;

	public final static int	Radius			= 6371000;

}
