/*
 * Gathers the database schema names as constants: the database name and version, and for each
 * table its name, its column names and, for most tables, an ALL array of columns. Constants ending
 * in _F are the same columns prefixed with their table name, so a column can be named without
 * ambiguity when a query involves more than one table. CONFIG also holds the key strings for its
 * rows, which AppConfiguration reads and writes through DataHelper.
 */
package com.belrolia.settings.storage;

/**
 * The data model for database
 *
 * All names are public constants of nested interfaces
 *
 */

public class Data {
	/**
	 * Fields declared in an interface are implicitly public static final, so every name in these
	 * nested interfaces is a compile-time constant usable from any class.
	 */
	public interface DATABASE{
		String NAME = "profile_configer";

		int VERSION = 5;
	}

	public interface PROFILE{
		String TABLE = "profile";

		String ID = "_id";
		String NAME = "name";
		String IS_ACTIVATED = "is_activated";
		String ICON = "icon";
		String MODE = "default_mode";
		String DESCRIPTION = "description";
		String ID_F = "profile._id";
		String NAME_F = "profile.name";
		String IS_ACTIVATED_F = "profile.is_activated";
		String DESCRIPTION_F = "profile.description";
		String ICON_F = "profile.icon_id";
		String DEFAULT_MODE_F = "profile.default_mode";

		/**
		 * ICON_ID, not ICON, is the name listed in ALL, and it is the column ICON_F qualifies.
		 */
		String ICON_ID = "icon_id";
		String IS_SHOWN = "shown";

        /**
         * Any code that reads result columns by position against this array depends on this order.
         */
        String[] ALL = {ID, NAME, IS_ACTIVATED, ICON_ID, MODE, DESCRIPTION, IS_SHOWN};
	}

	/**
	 * For time schedule
	 *
	 */
	public interface PROFILE_TIME{
		String TABLE = "profile_time";
		String ID = "_id";
		String PROFILE_ID = "profile_id";
		String HOUR = "hour";
		String MIN = "min";

		String TIME_SCHEDULE_ID = "time_schedule_id";

        String[] ALL = new String[]{ID, PROFILE_ID, HOUR, MIN, TIME_SCHEDULE_ID};
	}

	public interface TIME_SCHEDULE{
		String TABLE = "time_schedule";
		String ID = "_id";
		String DAYS = "days";
		/**
		 * Qualified form of DAYS for queries where time_schedule is combined with another table.
		 */
		String DAYS_F = "time_schedule.days";
		String IGNORED = "ignored";

        String[] ALL = {ID, DAYS, IGNORED};
	}

	/**
	 * For battery level schedule
	 *
	 */

	public interface BATTERY{
		String TABLE = "BATTERY";
		String ID = "_id";
		String PROFILE_ID = "profile_id";
		String LEVEL = "level";

        String[] ALL = {ID, PROFILE_ID, LEVEL};
	}


	/**
	 * For wifi connection
	 *
	 */

	public interface WIFI_INFO{
		String TABLE = "wifi_info";
		String ID = "_id";
		String NETWORK_ID = "network_id";
		String SSID = "ssid";
		String CONNECT = "connect";
		String DISCONNECT = "disconnect";
		String IGNORED = "ignored";

        String[] ALL = {ID, NETWORK_ID, SSID, CONNECT, DISCONNECT, IGNORED};

	}

	public interface ATTRIBUTE{
		/**
		 * Each _F constant below repeats this table name as a literal rather than building it from
		 * TABLE, so changing TABLE alone would leave them naming the old table.
		 */
		String TABLE = "atributes";

		/**
		 * Unlike the other tables here, no _id column constant is declared; PROFILE_ID is the
		 * first name in ALL.
		 */
		String PROFILE_ID 		= "profile_id";
		String PROFILE_ID_F 	= "atributes.profile_id";

		String WIFI 			= "wifi_on";
		String WIFI_F 			= "atributes.wifi_on";
		String _3G 				= "_3g_on";
		String _3G_F 			= "atributes._3g_on";

		String RINGER_VOL 		= "ring_volume";
		String RINGER_VOL_IGNORE= "ringer_vol_ignore";
		String RING_VOLUME_F 	= "atributes.ring_volume";
		String RINGER_URI		= "ring_uri";
		String RINGER_URI_IGNORE = "ignore_ringer_uri";
		String RING_URI_F 		= "atributes.ring_uri";
		String RINGER_VIB 		= "ring_vib";
		String RING_VIBRATE_F 	= "atributes.ring_vib";

		String NOTIFICATION_VOL 	= "notification_volume";
		String NOTIFICATION_VOL_IGNORE= "notification_vol_ignore";
		String NOTIFICATION_VOLUME_F= "atributes.notification_volume";
		String NOTIFICATION_URI 	= "notification_uri";
		String NOTIFICATION_URI_IGNORE = "notification_uri_ignore";
		String NOTIFICATION_URI_F	= "atributes.notification_uri";
		String NOTIFICATION_VIB 	= "notication_vibrate";
		String NOTIFICATION_VIBRATE_F= "atributes.notication_vibrate";

		String ALARM_VOL 		= "volume_alarm";
		String ALARM_VOL_IGNORE = "alarm_vol_ignore";
		String ALARM_VOLUME_F 	= "atributes.volume_alarm";
		String ALARM_URI 			= "alarm_uri";
		String ALARM_URI_IGNORE 	= "alarm_uri_ignore";
		String ALARM_URI_F 			= "atributes.alarm_uri";

		String MEDIA_VOL 		= "media_volume";
		String MEDIA_VOL_IGNORE = "ignore_volume_media";
		String MUSIC_VOLUME_F 	= "atributes.media_volume";
		/**
		 * The *_USING_F constants name the ignore columns, not the value columns:
		 * MUSIC_VOLUME_USING_F is the qualified MEDIA_VOL_IGNORE, and the same holds for voice
		 * call, DTMF and system volume below.
		 */
		String MUSIC_VOLUME_USING_F = "atributes.ignore_volume_media";

		String VOICE_CALL_VOL 	= "voice_call_volume";
		String VOICE_CALL_VOL_IGNORE= "volume_voice_call_ignore";
		String VOICE_CALL_VOLUME_F 	= "atributes.voice_call_volume";
		String VOICE_CALL_VOLUME_USING_F = "atributes.volume_voice_call_ignore";

		String DTMF_VOL 		= "dtmf_volume";
		String DTMF_VOL_IGNORE 	= "dtmf_volume_ignore";
		String DTMF_VOLUME_F 	= "atributes.dtmf_volume";
		String DTMF_VOLUME_USING_F 	= "atributes.dtmf_volume_ignore";

		String SYSTEM_VOL		= "system_volume";
		String SYSTEM_VOL_IGNORE= "system_volume_ignore";
		String SYSTEM_VOLUME_F 	= "atributes.system_volume";
		String SYSTEM_VOLUME_USING_F = "atributes.system_volume_ignore";


		String BRIGHTNESS 			= "brightness";
		String BRIGHTNESS_IGNORE 	= "brightness_ignore";
		String BRIGHTNESS_F 		= "atributes.brightness";

		String WALLPAPER_URIS = "wallpaper_uris";
		String WALLPAPER_URIS_F = "atributes.wallpaper_uris";
		String WALLPAPER_IGNORE = "wallpaper_uris_ignore";
		/**
		 * Qualified form of WALLPAPER_IGNORE, despite the DISPLAY_USING_F name.
		 */
		String DISPLAY_USING_F = "atributes.wallpaper_uris_ignore";

		String WALLPAPER_DELAY_TIME =  "change_wallpaper_delay_time";
		String CHANGE_WALLPAPER_DELAY_TIME_F = "atributes.change_wallpaper_delay_time";

		String AUTO_SYNC = "auto_sync";
		String AUTO_BRIGHTNESS = "auto_brightness";

		String SYSTEM_USING = "system_using";
		String SYSTEM_USING_F = "atributes.system_using";

		String AIRPLANE = "airplane_on";
		String AIRPLANE_MODE_F = "atributes.airplane_on";

		String BLUETOOTH	= "bluetooth_on";
		
		String TOUCH_SOUND	= "touch_sound";
		String TOUCH_SOUND_F	= "atributes.touch_sound";
		
		String DIAL_PAD_TOUCH_TONE	= "dial_pad_touch_tone";
		String DIAL_PAD_TOUCH_TONE_F	= "atributes.dial_pad_touch_tone";
		
		String VIBRATE_ON_TOUCH	= "vibrate_on_touch";
		String VIBRATE_ON_TOUCH_F	= "atributes.vibrate_on_touch";
		
		String SCREEN_LOCK_SOUND	= "screen_lock_sound";
		String SCREEN_LOCK_SOUND_F	= "atributes.screen_lock_sound";

        /**
         * ALL lists 34 columns; SYSTEM_USING, TOUCH_SOUND, DIAL_PAD_TOUCH_TONE, VIBRATE_ON_TOUCH
         * and SCREEN_LOCK_SOUND are declared above but are not in it.
         */
        String[] ALL = { PROFILE_ID, AIRPLANE, WIFI, _3G, RINGER_VOL, RINGER_VOL_IGNORE, RINGER_URI,
                RINGER_URI_IGNORE, RINGER_VIB, NOTIFICATION_VOL, NOTIFICATION_VOL_IGNORE, NOTIFICATION_URI,
                NOTIFICATION_URI_IGNORE, NOTIFICATION_VIB, ALARM_VOL, ALARM_VOL_IGNORE, ALARM_URI, ALARM_URI_IGNORE,
                BRIGHTNESS, BRIGHTNESS_IGNORE, WALLPAPER_URIS, WALLPAPER_DELAY_TIME, WALLPAPER_IGNORE, MEDIA_VOL,
                MEDIA_VOL_IGNORE, VOICE_CALL_VOL, VOICE_CALL_VOL_IGNORE, DTMF_VOL, DTMF_VOL_IGNORE, SYSTEM_VOL,
                SYSTEM_VOL_IGNORE, AUTO_BRIGHTNESS, AUTO_SYNC, BLUETOOTH};
	 }

	public interface _LOG{
		String TABLE = "LOG";
		String TIME = "TIME";
		String CONTENT = "CONTENT";

        /**
         * No id column is declared for this table; ALL names only the time and content columns.
         */
        String[] ALL = {_LOG.TIME, _LOG.CONTENT};
	}

	/**
	 * The KEY_ constants are the keys AppConfiguration passes to DataHelper.getAppConfig and
	 * setAppConfig, with values kept as strings, e.g. KEY_ACTIVE_DURATION read with fallback "6"
	 * and parsed to 6.
	 */
	public interface CONFIG{
		String TABLE = "CONFIG";
		String COL_KEY = "KEY";
		String COL_VALUE = "VALUE";

		String KEY_F = "CONFIG.KEY";
		String VALUE_F = "CONFIG.VALUE";

		String KEY_INIT_DATA = "INIT_DATA_KEY";
		String KEY_ACTIVE_DURATION = "KEY_ACTIVE_DURATION";
		String KEY_NOTIFICATION_PROFILE_ID = "KEY_NOTIFICATION_PROFILE_ID";
	}

}
