/*
 * Keeps a process-wide snapshot of Android audio, display, radio and ringtone state, so callers
 * can read it through plain getters instead of querying system services each time. The constructor
 * reads values that do not change: the maximum volume of each stream, whether wallpaper can be
 * changed, whether auto-brightness is supported, and the MediaStore lists of ringtone,
 * notification, alarm and music files, each keyed by file path. It then calls refresh. refresh
 * re-reads the values that can change: current volumes, brightness, airplane mode, the selected
 * tones, Wi-Fi, vibrate, mobile data, Bluetooth and auto-sync. Getters return values as of the
 * last refresh, so callers must call refresh to see changes made elsewhere.
 */
package com.belrolia.settings.storage;

import android.app.WallpaperManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;

import com.belrolia.settings.data.model.RingtoneUri;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class AppCache
{
	/**
	 * The single shared instance, created on the first call to getInstance and kept for the life
	 * of the process.
	 */
	private static AppCache mInstance = null;

	/**
	 * Locks on the class so that two threads making the first call at once still build only one
	 * instance. The context passed by later calls is ignored, and the cache keeps the first
	 * caller's context.
	 */
	public static AppCache getInstance(Context context)
	{
		synchronized (AppCache.class)
		{
			if (mInstance == null)
			{
				mInstance = new AppCache(context);
			}
			return mInstance;
		}
	}

	// System volume or profile
	private int mMaxVolumeRing;
	private int mMaxVolumeNotification;
	private int mMaxVolumeMusic;
	private int mMaxVolumeAlarm;
	private int mMaxVolumeSystem;
	private int mMaxVolumeVoiceCall;
	private int mMaxVolumeDTMF;

	// State of system
	private int mCurrentVolumeRing;
	private int mCurrentVolumeAlarm;
	private int mCurrentVolumeSystem;
	private int mCurrentVolumeDTMF;
	private int mCurrentVolumeMusic;
	private int mCurrentVolumeVoiceCall;
	private int mCurrentVolumeNotification;
	private int mCurrentBrightness;

	// System wide toggles
	private boolean mWifiState;
	/**
	 * Filled from the reflective mobile-data check, so it reads false whenever that lookup fails.
	 */
	private boolean m3GState;
	private boolean mAutoSyncState;
	private boolean mAutoBrightnessState;
	private boolean mPlaneModeState;
	/**
	 * Set once in the constructor. When false, refresh never reads the brightness mode, so
	 * mAutoBrightnessState stays false.
	 */
	private boolean mAutoBrightnessTogglable;

	// Phone specific vibrate
	private boolean mNotificationVibrate;
	private boolean mRingVibrate;

	// Bluetooth
	private boolean mBluetoothState = false;
	/**
	 * Starts true and becomes false only when isBluetoothEnabled, run from refresh, finds no
	 * Bluetooth feature. Nothing sets it back to true.
	 */
	private boolean mBluetoothAvailable = true;

	// Wallpaper
	private boolean mWallpaperChangable = true;

	// URI instances of ringtones
	private RingtoneUri mRingtoneURI = new RingtoneUri();
	private RingtoneUri mNotificationURI = new RingtoneUri();
	private RingtoneUri mAlarmURI = new RingtoneUri();

	/**
	 * Each map goes from a file path (the MediaStore _data column) to its entry. If two rows share
	 * a path, the row read last replaces the earlier one.
	 */
	private HashMap<String, RingtoneUri> mRingerURIs = new HashMap<String, RingtoneUri>();
	private HashMap<String, RingtoneUri> mNotificationURIs = new HashMap<String, RingtoneUri>();
	private HashMap<String, RingtoneUri> mAlarmURIs = new HashMap<String, RingtoneUri>();
	/**
	 * Holds only rows flagged as music on external storage; getMusicURIs returns these.
	 */
	private HashMap<String, RingtoneUri> mExRingtoneURIs = new HashMap<String, RingtoneUri>();

	private AudioManager mAudioManager;

	private Context mContext;

	/**
	 * Runs seven MediaStore queries and several system-service reads on the calling thread, so the
	 * first getInstance call can be slow.
	 */
	protected AppCache(Context context)
	{
		this.mContext = context;
		// The same AudioManager is kept for the current-volume and vibrate reads in refresh.
		this.mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

		// Get max volumes
		mMaxVolumeRing = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
		mMaxVolumeNotification = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
		mMaxVolumeMusic = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mMaxVolumeAlarm = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
		mMaxVolumeSystem = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
		mMaxVolumeDTMF = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_DTMF);
		mMaxVolumeVoiceCall = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);

		WallpaperManager wm = WallpaperManager.getInstance(mContext);
		// A null manager marks wallpaper as not changeable; otherwise the flag keeps its default
		// of true.
		if (wm == null)
		{
			mWallpaperChangable = false;
		}

		// Load available ringtones
		Cursor c = mContext.getContentResolver().query(
				MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
				new String[]
				{
						"_id", "_data", "title"
				}, "is_ringtone= 1", null, null);
		try
		{
			// query may return null, and moveToFirst returns false on an empty cursor, so either
			// case leaves the map empty without error.
			if (c != null && c.moveToFirst())
			{
				do
				{
					RingtoneUri r = new RingtoneUri();

					r.setId(c.getInt(0));
					r.setPath(c.getString(1));
					r.setTitle(c.getString(2));

					mRingerURIs.put(r.getPath(), r);
				}
				while (c.moveToNext());
			}
		}
		finally
		{
			// Closing in finally releases the cursor even if reading a row throws.
			if (c != null)
			{
				c.close();
			}
		}

		c = mContext.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[]
				{
						"_id", "_data", "title"
				}, "is_ringtone= 1", null, null);
		try
		{
			if (c != null && c.moveToFirst())
			{
				do
				{
					RingtoneUri r = new RingtoneUri();

					r.setId(c.getInt(0));
					r.setPath(c.getString(1));
					r.setTitle(c.getString(2));

					// External ringtones go into the same map after the internal ones, so an
					// external row wins when both share a path.
					mRingerURIs.put(r.getPath(), r);
				}
				while (c.moveToNext());
			}
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
		}

		c = mContext.getContentResolver().query(
				MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
				new String[]
				{
						"_id", "_data", "title"
				}, "is_notification= 1", null, null);
		try
		{
			if (c != null && c.moveToFirst())
			{
				do
				{
					RingtoneUri r = new RingtoneUri();

					r.setId(c.getInt(0));
					r.setPath(c.getString(1));
					r.setTitle(c.getString(2));

					mNotificationURIs.put(r.getPath(), r);
				}
				while (c.moveToNext());
			}
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
		}

		c = mContext.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[]
				{
						"_id", "_data", "title"
				}, "is_notification= 1", null, null);
		try
		{
			if (c != null && c.moveToFirst())
			{
				do
				{
					RingtoneUri r = new RingtoneUri();

					r.setId(c.getInt(0));
					r.setPath(c.getString(1));
					r.setTitle(c.getString(2));

					mNotificationURIs.put(r.getPath(), r);
				}
				while (c.moveToNext());
			}
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
		}

		c = mContext.getContentResolver().query(
				MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
				new String[]
				{
						"_id", "_data", "title"
				}, "is_alarm= 1", null, null);
		try
		{
			if (c != null && c.moveToFirst())
			{
				do
				{
					RingtoneUri r = new RingtoneUri();

					r.setId(c.getInt(0));
					r.setPath(c.getString(1));
					r.setTitle(c.getString(2));

					mAlarmURIs.put(r.getPath(), r);
				}
				while (c.moveToNext());
			}
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
		}

		c = mContext.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[]
				{
						"_id", "_data", "title"
				}, "is_alarm= 1", null, null);
		try
		{
			if (c != null && c.moveToFirst())
			{
				do
				{
					RingtoneUri r = new RingtoneUri();

					r.setId(c.getInt(0));
					r.setPath(c.getString(1));
					r.setTitle(c.getString(2));

					mAlarmURIs.put(r.getPath(), r);
				}
				while (c.moveToNext());
			}
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
		}

		// Music is read from external storage only; there is no internal query for it.
		c = mContext.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[]
				{
						"_id", "_data", "title"
				}, "is_music= 1", null, null);
		try
		{
			if (c != null && c.moveToFirst())
			{
				do
				{
					RingtoneUri r = new RingtoneUri();

					r.setId(c.getInt(0));
					r.setPath(c.getString(1));
					r.setTitle(c.getString(2));

					mExRingtoneURIs.put(r.getPath(), r);
				}
				while (c.moveToNext());
			}
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
		}

		// Must run before refresh, because refresh reads this flag to decide whether to query the
		// brightness mode.
		mAutoBrightnessTogglable = isAutoBrightnessAvailable(mContext);
		if (!mAutoBrightnessTogglable)
		{
			mAutoBrightnessState = false;
		}

		// Called last, so the object is complete before getInstance returns it.
		this.refresh();
	}

	/**
	 * Re-reads every changeable value in place. Max volumes and the four file maps are not
	 * reloaded, so media added after construction does not appear.
	 */
	public void refresh()
	{
		// Renew volumes
		mCurrentVolumeAlarm = mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM);
		mCurrentVolumeDTMF = mAudioManager.getStreamVolume(AudioManager.STREAM_DTMF);
		mCurrentVolumeMusic = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		mCurrentVolumeNotification = mAudioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		mCurrentVolumeRing = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
		mCurrentVolumeSystem = mAudioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
		mCurrentVolumeVoiceCall = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);

		String uri;

		// SCREEN_BRIGHTNESS and SCREEN_BRIGHTNESS_MODE are read without defaults and can throw
		// SettingNotFoundException. That skips airplane mode and all three tone lookups, which
		// keep their previous values, while the Wi-Fi and later reads after the catch still run.
		try
		{
			// Brightness
			mCurrentBrightness = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
			if (mAutoBrightnessTogglable)
			{
				mAutoBrightnessState = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
			}

			// Plane mode
			mPlaneModeState = (Settings.System.getInt(mContext.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0);

			// Notification ringtone, look up its details when possible
			uri = Settings.System.getString(mContext.getContentResolver(), Settings.System.NOTIFICATION_SOUND);
			// Only the notification tone checks for empty as well as null. An empty string here
			// resets the entry, while an empty ringtone or alarm string is still parsed.
			if (!TextUtils.isEmpty(uri))
			{
				// The existing object is updated in place, so a caller already holding it from
				// getNotificationURI sees the new URI. Title, path and id change only when the
				// lookup below finds a row.
				mNotificationURI.setUri(Uri.parse(uri));

				String id = "";
				if (uri.contains("internal/audio/media/"))
				{
					int index = uri.lastIndexOf("/");
					id = uri.substring(index + 1);
				}

				if (!TextUtils.isEmpty(id))
				{
					// The id is bound as a selection argument, and the row must also be flagged as
					// a notification, so an id pointing at a non-notification file finds nothing.
					Cursor c = mContext.getContentResolver().query(
							MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
							new String[]
							{
									MediaStore.Audio.Media.TITLE,
									MediaStore.Audio.Media.DATA,
									MediaStore.Audio.Media._ID
							}, MediaStore.Audio.Media.IS_NOTIFICATION + "=1 AND " + MediaStore.Audio.Media._ID + "=?",
							new String[]
							{
								id
							}, null);
					try
					{
						if (c != null && c.moveToFirst())
						{
							mNotificationURI.setTitle(c.getString(0));
							mNotificationURI.setPath(c.getString(1));
							mNotificationURI.setId(c.getInt(2));
						}
					}
					finally
					{
						if (c != null)
						{
							c.close();
						}
					}
				}
			}
			else
			{
				// Replaces the entry with a fresh empty object; callers holding the old instance
				// keep its stale values.
				mNotificationURI = new RingtoneUri();
			}

			// Ringtone, look up its details when possible
			uri = Settings.System.getString(mContext.getContentResolver(), Settings.System.RINGTONE);
			// Only null counts as unset here, so an empty string is still parsed and checked for
			// an internal id.
			if (uri != null)
			{
				mRingtoneURI.setUri(Uri.parse(uri));

				String id = "";
				if (uri.contains("internal/audio/media/"))
				{
					int index = uri.lastIndexOf("/");
					id = uri.substring(index + 1);
				}

				if (!TextUtils.isEmpty(id))
				{
					Cursor c = mContext.getContentResolver().query(
							MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
							new String[]
							{
									MediaStore.Audio.Media.TITLE,
									MediaStore.Audio.Media.DATA,
									MediaStore.Audio.Media._ID
							}, MediaStore.Audio.Media.IS_RINGTONE + "=1 AND " + MediaStore.Audio.Media._ID + "=?",
							new String[]
							{
								id
							}, null);
					try
					{
						if (c != null && c.moveToFirst())
						{
							mRingtoneURI.setTitle(c.getString(0));
							mRingtoneURI.setPath(c.getString(1));
							mRingtoneURI.setId(c.getInt(2));
						}
					}
					finally
					{
						if (c != null)
						{
							c.close();
						}
					}
				}
			}
			else
			{
				// As with the notification tone, a new object replaces the old one instead of
				// clearing it in place.
				mRingtoneURI = new RingtoneUri();
			}

			// Alarm tone, look up its details when possible
			uri = Settings.System.getString(mContext.getContentResolver(), Settings.System.ALARM_ALERT);
			if (uri != null)
			{
				mAlarmURI.setUri(Uri.parse(uri));

				String id = "";
				if (uri.contains("internal/audio/media/"))
				{
					int index = uri.lastIndexOf("/");
					id = uri.substring(index + 1);
				}
				// Same id extraction as for the ringtone, but the lookup requires the alarm flag.
				if (!TextUtils.isEmpty(id))
				{
					Cursor c = mContext.getContentResolver().query(
							MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
							new String[]
							{
									MediaStore.Audio.Media.TITLE,
									MediaStore.Audio.Media.DATA,
									MediaStore.Audio.Media._ID
							}, MediaStore.Audio.Media.IS_ALARM + "=1 AND " + MediaStore.Audio.Media._ID + "=?",
							new String[]
							{
								id
							}, null);
					try
					{
						if (c != null && c.moveToFirst())
						{
							mAlarmURI.setTitle(c.getString(0));
							mAlarmURI.setPath(c.getString(1));
							mAlarmURI.setId(c.getInt(2));
						}

					}
					finally
					{
						if (c != null)
						{
							c.close();
						}
					}
				}
			}
			else
			{
				mAlarmURI = new RingtoneUri();
			}
		}
		catch (Settings.SettingNotFoundException e)
		{
			e.printStackTrace();
		}

		// Wifi
		WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		// Reads the Wi-Fi radio state at refresh time only; later toggles are not seen until the
		// next refresh.
		mWifiState = wm.isWifiEnabled();

		// Vibrate
		mNotificationVibrate = mAudioManager.shouldVibrate(AudioManager.VIBRATE_TYPE_NOTIFICATION);
		mRingVibrate = mAudioManager.shouldVibrate(AudioManager.VIBRATE_TYPE_RINGER);

		m3GState = isMobileDataEnabled(mContext);
		// Besides returning the state, this call can clear mBluetoothAvailable, so
		// isBluetoothAvailable is only meaningful after a refresh.
		mBluetoothState = isBluetoothEnabled();
		// Reads the global auto-sync switch, not the setting of any single account.
		mAutoSyncState = ContentResolver.getMasterSyncAutomatically();
	}

	public int getMaxVolumeRing()
	{
		return mMaxVolumeRing;
	}

	public int getMaxVolumeNotification()
	{
		return mMaxVolumeNotification;
	}

	public int getMaxVolumeMusic()
	{
		return mMaxVolumeMusic;
	}

	public int getMaxVolumeAlarm()
	{
		return mMaxVolumeAlarm;
	}

	public int getMaxVolumeSystem()
	{
		return mMaxVolumeSystem;
	}

	public int getMaxVolumeVoiceCall()
	{
		return mMaxVolumeVoiceCall;
	}

	public int getMaxVolumeDTMF()
	{
		return mMaxVolumeDTMF;
	}

	public int getCurrentVolumeRing()
	{
		return mCurrentVolumeRing;
	}

	public int getCurrentVolumeAlarm()
	{
		return mCurrentVolumeAlarm;
	}

	public int getCurrentVolumeSystem()
	{
		return mCurrentVolumeSystem;
	}

	public int getCurrentVolumeDTMF()
	{
		return mCurrentVolumeDTMF;
	}

	public int getCurrentVolumeMusic()
	{
		return mCurrentVolumeMusic;
	}

	public int getCurrentVolumeVoiceCall()
	{
		return mCurrentVolumeVoiceCall;
	}

	public int getCurrentVolumeNotification()
	{
		return mCurrentVolumeNotification;
	}

	public int getCurrentBrightness()
	{
		return mCurrentBrightness;
	}

	public boolean getNotificationVibrate()
	{
		return mNotificationVibrate;
	}

	public boolean getRingtoneVibrate()
	{
		return mRingVibrate;
	}

	public RingtoneUri getRingtoneURI()
	{
		return mRingtoneURI;
	}

	public RingtoneUri getAlarmURI()
	{
		return mAlarmURI;
	}

	public RingtoneUri getNotificationURI()
	{
		return mNotificationURI;
	}

	public boolean getWifiState()
	{
		return mWifiState;
	}

	/**
	 * Builds a new list from the map's values on each call, in HashMap order rather than sorted.
	 * An empty map gives an empty list, and the elements are the cached objects themselves, not
	 * copies.
	 */
	public ArrayList<RingtoneUri> getRingerURIs()
	{
		ArrayList<RingtoneUri> result = new ArrayList<RingtoneUri>();
		String[] keyBuffer = new String[mRingerURIs.size()];
		String[] keys = mRingerURIs.keySet().toArray(keyBuffer);

		if (keys.length > 0)
		{
			for (int i = 0; i < keys.length; i++)
			{
				result.add(mRingerURIs.get(keys[i]));
			}
		}

		return result;
	}

	public ArrayList<RingtoneUri> getNotificationURIs()
	{
		ArrayList<RingtoneUri> result = new ArrayList<RingtoneUri>();
		String[] keyBuffer = new String[mNotificationURIs.size()];
		String[] keys = mNotificationURIs.keySet().toArray(keyBuffer);

		if (keys.length > 0)
		{
			for (int i = 0; i < keys.length; i++)
			{
				result.add(mNotificationURIs.get(keys[i]));
			}
		}

		return result;
	}

	public ArrayList<RingtoneUri> getAlarmURIs()
	{
		ArrayList<RingtoneUri> result = new ArrayList<RingtoneUri>();
		String[] keyBuffer = new String[mAlarmURIs.size()];
		String[] keys = mAlarmURIs.keySet().toArray(keyBuffer);

		if (keys.length > 0)
		{
			for (int i = 0; i < keys.length; i++)
			{
				result.add(mAlarmURIs.get(keys[i]));
			}
		}

		return result;
	}

	public ArrayList<RingtoneUri> getMusicURIs()
	{
		ArrayList<RingtoneUri> result = new ArrayList<RingtoneUri>();
		String[] keyBuffer = new String[mExRingtoneURIs.size()];
		String[] keys = mExRingtoneURIs.keySet().toArray(keyBuffer);

		if (keys.length > 0)
		{
			for (int i = 0; i < keys.length; i++)
			{
				result.add(mExRingtoneURIs.get(keys[i]));
			}
		}

		return result;
	}

	/**
	 * Searches ringtone, notification, alarm and then music entries, returning the first match for
	 * the path, or null when none has it.
	 */
	public RingtoneUri getRingtoneUri(String path)
	{
		RingtoneUri result = mRingerURIs.get(path);
		if (result == null)
		{
			result = mNotificationURIs.get(path);
		}
		if (result == null)
		{
			result = mAlarmURIs.get(path);
		}
		if (result == null)
		{
			result = mExRingtoneURIs.get(path);
		}

		return result;
	}

	public boolean getAirPlaneState()
	{
		return this.mPlaneModeState;
	}

	public boolean get3GState()
	{
		return this.m3GState;
	}

	public boolean getBluetoothState()
	{
		return this.mBluetoothState;
	}

	public boolean isWallpaperChangable()
	{
		return mWallpaperChangable;
	}

	public boolean isAutoBrightnessOn()
	{
		return mAutoBrightnessState;
	}

	public boolean isAutoSyncOn()
	{
		return mAutoSyncState;
	}

	public boolean isAutoBrightTogglable()
	{
		return mAutoBrightnessTogglable;
	}

	public boolean isBluetoothAvailable()
	{
		return mBluetoothAvailable;
	}

	/**
	 * Calls getMobileDataEnabled through reflection on the runtime class of ConnectivityManager.
	 * getDeclaredMethod finds only methods declared on that exact class, and any exception,
	 * including a missing method, leaves the result false.
	 */
	private boolean isMobileDataEnabled(Context context)
	{
		boolean mobileDataEnabled = false;

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		try
		{
			Class<?> cmClass = Class.forName(cm.getClass().getName());
			Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
			method.setAccessible(true);
			mobileDataEnabled = (Boolean) method.invoke(cm);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return mobileDataEnabled;
	}

	/**
	 * Looks for the nested class of com.android.internal.R whose name ends in "bool", reads the
	 * int resource id config_automatic_brightness_available from it, and resolves that id through
	 * the app's resources. If no such nested class exists, rClass stays R itself and getField
	 * fails.
	 */
	private boolean isAutoBrightnessAvailable(Context context)
	{
		try
		{
			Class<?> rClass = Class.forName("com.android.internal.R");
			Class<?>[] nestedClasses = rClass.getDeclaredClasses();
			for (int i = 0; i < nestedClasses.length; i++)
			{
				if (nestedClasses[i].getName().endsWith("bool"))
				{
					rClass = nestedClasses[i];
					break;
				}
			}

			Field autoAvaliField = rClass.getField("config_automatic_brightness_available");
			autoAvaliField.setAccessible(true);

			boolean brightnessAutomatic = context.getResources().getBoolean(autoAvaliField.getInt(null));

			return brightnessAutomatic;
		}
		catch (Throwable t)
		{
			// Assume available when the internal resource can't be read
		}

		return true;
	}

	/**
	 * Without the Bluetooth system feature, it marks Bluetooth unavailable and reports false.
	 * Otherwise it asks the default adapter whether it is enabled.
	 */
	private boolean isBluetoothEnabled()
	{
		boolean bluetoothState = false;
		if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH))
		{
			mBluetoothAvailable = false;
		}
		else
		{
			BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
			bluetoothState = ba.isEnabled();
		}
		return bluetoothState;
	}
}
