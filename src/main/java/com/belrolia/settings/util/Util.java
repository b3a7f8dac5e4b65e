/*
 * Switches the device between stored profiles and pushes each profile's settings into the system:
 * activating or deactivating a profile stops the old profile's wallpaper cycling, records the new
 * active profile in DataHelper and AppConfiguration, and hands its ProfileConfiguration to
 * changeAttributes. changeAttributes applies sound, airplane, radio and sync settings on a new
 * background thread, and applies brightness and wallpaper on the caller's thread, so the two run
 * at the same time. Most steps first wait until the phone has no call. The status-bar toolbar, a
 * notification with one button per chosen profile, is rebuilt after a switch when the profiles
 * involved appear on it. A few helpers also handle a plain notification, status-bar collapse and
 * the ad flag.
 */
package com.belrolia.settings.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.mivavan.common.pref.MCBooleanPreference;
import com.belrolia.settings.R;
import com.belrolia.settings.activity.AppManagingActivity;
import com.belrolia.settings.activity.ChangePhoneAttributesActivity;
import com.belrolia.settings.activity.RefreshScreen;
import com.belrolia.settings.data.model.Profile;
import com.belrolia.settings.data.model.ProfileConfiguration;
import com.belrolia.settings.receiver.ChangeWallpaperManager;
import com.belrolia.settings.service.NotificationService;
import com.belrolia.settings.storage.AppCache;
import com.belrolia.settings.storage.AppConfiguration;
import com.belrolia.settings.storage.Data;
import com.belrolia.settings.storage.DataHelper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;

import org.dalritro.ad.AdUtil;

public class Util {

	/**
	 * Preference key for the ad flag, which defaults to true until setAdVersion stores false.
	 */
	private static final String AD_VERSION = "_ad_version";

	/**
	 * Assumes an active profile exists, because its ID is read before anything else. With
	 * needSave, the live device state is first saved as profile 1's configuration.
	 */
	public static void activateProfile(Context context, int id, boolean needSave) {
		if (needSave) {
			saveCurrentConfiguration(context);
		}
		/*
		 * Deactive current profile then activate this one
		 */

		DataHelper helper = DataHelper.getInstance(context);

		// Read before helper.activateProfile(id) so the old profile's wallpaper cycling can still
		// be stopped and the toolbar check below can still see the old ID.
		int activeId = helper.getActiveProfile().getID();
		ProfileConfiguration pc = helper.getProfileConfiguration(activeId);
		if (pc != null && pc.getWallpaperUris() != null
				&& !pc.getWallpaperUris().isEmpty()) {
			ChangeWallpaperManager.stop(context, pc.getWallpaperUris(),
					pc.getWallpaperDelayTime());
		}

		// Marks the profile active and only then applies its settings; the toast and toolbar steps
		// run only when the profile record is found.
		helper.activateProfile(id);

		pc = helper.getProfileConfiguration(id);
		if (pc != null) {
			changeAttributes(context, pc);
		}

		Profile p = helper.getProfile(id);

		if (p != null) {
			// Stored in AppConfiguration as well as in DataHelper, which keeps its own active
			// flag.
			AppConfiguration.getInstance(context).setActiveProfileId(id);

			String content = String
					.format(context
							.getString(R.string.notification_content_activate),
							p.getName());
			ToastUtil.showToast(context, content, Gravity.NO_GRAVITY, Toast.LENGTH_LONG);

			// Re-set Notification
			AppConfiguration ac = AppConfiguration.getInstance(context);
			String ids = ac.getChosenProfileForNotification();
			// The slashes make the match exact, so "/1/" does not match inside "/11/". The toolbar
			// changes when the profile that was active before the switch, or the new one, is on it.
			if (ids.contains("/" + activeId + "/") || ids.contains("/" + id + "/")) {
				// The toolbar is rebuilt only when the user has it switched on, even if one of the
				// two profiles is on it.
				if (ac.getNotificationVisibility()) {
					showNotificationToolBar(context);
				}
			}
		}
	}

	/**
	 * Falls back to profile 1 after deactivating the given profile. Profile 1's settings are
	 * applied, and profile 1 is recorded as active.
	 */
	public static void deactivateProfile(Context context, int id) {
		DataHelper helper = DataHelper.getInstance(context);
		helper.deactivateProfile(id);

		ProfileConfiguration pc = helper.getProfileConfiguration(id);
		if (pc != null) {
			// Stops the deactivated profile's wallpaper cycle before profile 1's settings, which
			// may start a new one, are applied.
			ChangeWallpaperManager.stop(context, pc.getWallpaperUris(),
					pc.getWallpaperDelayTime());
		}

		// Active default profile (id = 1)
		helper.activateProfile(1);
		ProfileConfiguration p = helper.getProfileConfiguration(1);
		if (p != null) {
			changeAttributes(context, p);
		}

		// store the default profile ID
		AppConfiguration.getInstance(context).setActiveProfileId(1);

		// The name is looked up after deactivation, so the toast names the profile that was
		// switched off, not profile 1.
		Profile p1 = helper.getProfile(id);
		if (p1 != null) {
			String content = String.format(
					context.getString(R.string.notification_content_deactivate),
					p1.getName());
			ToastUtil.showToast(context, content, Gravity.NO_GRAVITY, Toast.LENGTH_LONG);

			// Re-set Notification.
			AppConfiguration ac = AppConfiguration.getInstance(context);
			String ids = ac.getChosenProfileForNotification();
			// Only the deactivated profile's ID is checked; profile 1 becoming active does not by
			// itself refresh the toolbar.
			if (ids.contains("/" + id + "/")) {
				if (ac.getNotificationVisibility()) {
					showNotificationToolBar(context);
				}
			}
		}
	}

	/**
	 * Maps a 0–100 slider value to a 0.0–1.0 click volume, e.g. 40 becomes 0.4.
	 */
	public static void playSound(Context context, int progress) {
		AudioManager am = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		float volume = progress / 100.0F;
		am.playSoundEffect(AudioManager.FX_KEY_CLICK, volume);
	}

	/**
	 * Snapshots the device's current sound, radio and brightness state into a new configuration
	 * for profile 1 and writes it with insert-or-update. refresh() runs first so AppCache reports
	 * current values rather than cached ones.
	 */
	private static void saveCurrentConfiguration(Context context) {
		AppCache app = AppCache.getInstance(context);
		app.refresh();

		DataHelper helper = DataHelper.getInstance(context);

		ProfileConfiguration configuration = new ProfileConfiguration();

		configuration.setBrightness(app.getCurrentBrightness(), false);
		configuration.setNotificationUri(app.getNotificationURI(), false);
		configuration
				.setNotificationVolume(app.getCurrentVolumeNotification(),
						false);
		configuration.setNotificationVibrate(app.getNotificationVibrate(), false);
		configuration.setRingerUri(app.getRingtoneURI(), false);
		configuration.setRingerVolume(app.getCurrentVolumeRing(), false);
		configuration.setRingerVibrate(app.getRingtoneVibrate(), false);
		configuration.setAlarmWithUri(app.getAlarmURI(), false);
		configuration.setAlarmVol(app.getCurrentVolumeAlarm(), false);
		configuration.setMediaVolume(app.getCurrentVolumeMusic(), false);
		configuration.setDTMFVolume(app.getCurrentVolumeDTMF(), false);
		configuration.setSystemVolume(app.getCurrentVolumeSystem(), false);
		configuration.setVoiceCallVolume(app.getCurrentVolumeVoiceCall(), false);
		configuration.setWifi(app.getWifiState(), false);
		configuration.setAirPlane(app.getAirPlaneState(), false);
		configuration.set3G(app.get3GState(), false);
		configuration.setProfileID(1);
		// Auto sync is written as off here instead of being read from the device.
		configuration.setAutoSync(false, false);
		configuration.setAutoBrightness(app.isAutoBrightnessOn(), false);

		helper.insertOrUpdateProfileConfiguration(configuration);
	}

	/**
	 * Returns at once on null. Sound, airplane, Wi-Fi, mobile data, Bluetooth and sync are set on
	 * a new thread, so they may finish after this method returns. Brightness and wallpaper run on
	 * the calling thread and may block there while a call is in progress. When brightness is not
	 * ignored and auto brightness is off, the context must be an Activity because its window is
	 * changed.
	 */
	public static void changeAttributes(final Context context,
			final ProfileConfiguration pc) {
		if (pc == null) {
			return;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Sound
				Looper.prepare();
				AudioManager audioManager = (AudioManager) context
						.getSystemService(Context.AUDIO_SERVICE);

				// Vibrate and silent modes skip every per-field ringer and notification setting
				// below; only normal mode applies them one by one.
				int ringerMode = getSoundProfile(pc);

				// In vibrate mode both streams go to 0 and both vibrate settings are forced on,
				// whatever the profile's own vibrate flags say.
				if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
					audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
					audioManager.setStreamVolume(
							AudioManager.STREAM_NOTIFICATION, 0, 0);
					audioManager.setVibrateSetting(
							AudioManager.VIBRATE_TYPE_NOTIFICATION,
							AudioManager.VIBRATE_SETTING_ON);
					audioManager.setVibrateSetting(
							AudioManager.VIBRATE_TYPE_RINGER,
							AudioManager.VIBRATE_SETTING_ON);
					audioManager.setRingerMode(ringerMode);
				} else if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
					audioManager.setRingerMode(ringerMode);
				} else if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
					audioManager.setRingerMode(ringerMode);
					if (!pc.isRingerUriIgnored()) {
						// Each write waits for an idle call state, so a call that starts during
						// the sequence pauses the remaining steps.
						waitIfExistPhoneCall(context);
						String s = pc.getRingerUri() == null ? null : pc
								.getRingerUri().toString();
						Settings.System.putString(context.getContentResolver(),
								Settings.System.RINGTONE, s);
						Settings.System.getString(
								context.getContentResolver(),
								Settings.System.RINGTONE);
					}
					if (!pc.isRingerVolIgnored()) {
						waitIfExistPhoneCall(context);
						int v = pc.getRingerVolume();
						audioManager.setStreamVolume(AudioManager.STREAM_RING,
								v, 0);
					}
					if (!pc.isRingerVibIgnored()) {
						waitIfExistPhoneCall(context);
						audioManager.setVibrateSetting(
								AudioManager.VIBRATE_TYPE_RINGER, pc
										.isRingerVibOn() ? AudioManager.VIBRATE_SETTING_ON : AudioManager.VIBRATE_SETTING_OFF);
					}
					if (!pc.isNotificationVolIgnored()) {
						waitIfExistPhoneCall(context);
						int v = pc.getNotificationVolume();
						audioManager.setStreamVolume(
								AudioManager.STREAM_NOTIFICATION, v, 0);
					}
					if (!pc.isNotificationUriIgnored()) {
						waitIfExistPhoneCall(context);
						String s = pc.getNotificationUri() == null ? null : pc
								.getNotificationUri().toString();
						Settings.System.putString(context.getContentResolver(),
								Settings.System.NOTIFICATION_SOUND, s);
						Settings.System.getString(context.getContentResolver(), Settings.System.NOTIFICATION_SOUND);
					}
					if (!pc.isNotificationVibIgnored()) {
						waitIfExistPhoneCall(context);
						audioManager.setVibrateSetting(
								AudioManager.VIBRATE_TYPE_NOTIFICATION, pc
										.isNotificationVibOn() ? AudioManager.VIBRATE_SETTING_ON : AudioManager.VIBRATE_SETTING_OFF);
					}
				}

				// Alarm and the remaining streams are applied in every ringer mode, including
				// silent and vibrate.
				if (!pc.isAlarmUriIgnored()) {
					waitIfExistPhoneCall(context);
					String s = pc.getAlarmUri() == null ? null : pc
							.getAlarmUri().toString();
					Settings.System.putString(context.getContentResolver(),
							Settings.System.ALARM_ALERT, s);
					Settings.System.getString(context.getContentResolver(), Settings.System.ALARM_ALERT);
				}
				if (!pc.isAlarmVolIgnored()) {
					waitIfExistPhoneCall(context);
					int v = pc.getAlarmVolume();
					audioManager.setStreamVolume(AudioManager.STREAM_ALARM, v, 0);
				}
				if (!pc.isMediaVolIgnored()) {
					waitIfExistPhoneCall(context);
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							pc.getMediaVolume(), 0);
				}
				if (!pc.isDTMFIgnored()) {
					waitIfExistPhoneCall(context);
					audioManager.setStreamVolume(AudioManager.STREAM_DTMF,
							pc.getDTMFVolume(), 0);
				}
				if (!pc.isSystemVolIgnored()) {
					waitIfExistPhoneCall(context);
					audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM,
							pc.getSystemVolume(), 0);
				}
				if (!pc.isVoiceCallIgnored()) {
					waitIfExistPhoneCall(context);
					audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
							pc.getVoiceCallVolume(), 0);
				}
				if (!pc.isAirPlaneIgnored()) {
					waitIfExistPhoneCall(context);
					// Writes the airplane setting and then broadcasts the change with a "state"
					// extra carrying the new value.
					Settings.System.putInt(context.getContentResolver(),
							Settings.System.AIRPLANE_MODE_ON,
							pc.isAirPlaneOn() ? 1 : 0);
					Intent intent = new Intent("android.intent.action.AIRPLANE_MODE");
			        intent.putExtra("state", pc.isAirPlaneOn());
			        context.sendBroadcast(intent);
				}

				// Waits 1.5 seconds after the airplane step before the Wi-Fi, mobile data and
				// Bluetooth toggles run; an interruption only cuts the wait short.
				try {
					Thread.sleep(1500L);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

				if (!pc.isWifiIgnored()) {
					waitIfExistPhoneCall(context);
					WifiManager wifi = (WifiManager) context
							.getSystemService(Context.WIFI_SERVICE);
					wifi.setWifiEnabled(pc.isWifiOn());
				}
				if (!pc.is3GIgnored()) {
					waitIfExistPhoneCall(context);
					// Any reflection failure is printed and skipped, so the Bluetooth and sync
					// steps still run.
					try {
						setMobileDataEnabled(context, pc.is3GOn());
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					} catch (NoSuchFieldException e) {	
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
				// Bluetooth is touched only when AppCache reports an adapter, since
				// getDefaultAdapter is then expected to return one.
				if (AppCache.getInstance(context).isBluetoothAvailable()) {
					if (!pc.isBluetoothIgnored()) {
						waitIfExistPhoneCall(context);
						BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
						if (pc.isBluetoothOn()) {
							ba.enable();
						} else {
							ba.disable();
						}
					}
				}
				if (!pc.isAutoSyncIgnored()) {
					ContentResolver.setMasterSyncAutomatically(pc.isAutoSyncOn());
				}
			}
		}).start();
		
		// Runs on the caller's thread, concurrently with the worker started above.
		if (!pc.isBrightnessIgnored()) {
			waitIfExistPhoneCall(context);
			if (!pc.isAutoBrightnessOn()) {
				Settings.System.putInt(context.getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS_MODE,
						Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
				
				  Settings.System.putInt(context.getContentResolver(),
				  Settings.System.SCREEN_BRIGHTNESS, pc.getBrightness());
				  
				  WindowManager.LayoutParams lp = ((Activity)
				  context).getWindow().getAttributes();
				  // The window brightness takes a 0.0–1.0 fraction, so the stored level is divided
				  // by Shared.MAX_BRIGHTNESS; e.g. if that constant were 255, a level of 51 would
				  // give 0.2.
				  lp.screenBrightness = pc.getBrightness() / (float) Shared.MAX_BRIGHTNESS;
				  ((Activity)context).getWindow().setAttributes(lp);
				  // Starts RefreshScreen as a new task and passes the level under the extra "a".
				  context.startActivity(new
				  Intent(context,RefreshScreen.class).putExtra("a"
				  ,pc.getBrightness()).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			} else {
				Settings.System.putInt(context.getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS_MODE,
						Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
			}
		}
		if (!pc.isWallpaperIgnored()) {
			waitIfExistPhoneCall(context);
			ChangeWallpaperManager.start(context, pc.getWallpaperUris(), pc.getWallpaperDelayTime());
		}
	}

	/**
	 * Sets mobile data through reflection. It reads the private field "mService" from the
	 * ConnectivityManager's runtime class, then finds setMobileDataEnabled(boolean) on that
	 * object's own class, makes it accessible and invokes it. Each lookup or invocation failure
	 * surfaces as one of the declared exceptions.
	 */
	private static void setMobileDataEnabled(Context context, boolean enabled)  throws ClassNotFoundException, SecurityException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		final ConnectivityManager conman = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final Class conmanClass = Class.forName(conman.getClass().getName());
		final Field iConnectivityManagerField = conmanClass
				.getDeclaredField("mService");
		iConnectivityManagerField.setAccessible(true);
		final Object iConnectivityManager = iConnectivityManagerField
				.get(conman);
		final Class iConnectivityManagerClass = Class
				.forName(iConnectivityManager.getClass().getName());
		final Method setMobileDataEnabledMethod = iConnectivityManagerClass
				.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
		setMobileDataEnabledMethod.setAccessible(true);

		setMobileDataEnabledMethod.invoke(iConnectivityManager, enabled);
	}

	/*
	 * Notification
	 */
	public static void showNotification(Context context, String iconId,
			String content) {
		// Uses the fixed ID R.string.app_name, so each call replaces the previous notification and
		// cancelNotification removes it. Tapping opens AppManagingActivity and clears the
		// notification.
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(
				Shared.IconId.getDrawableResIdForNotification(iconId),
				context.getString(R.string.app_name),
				System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		Intent intent = new Intent(context, AppManagingActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);

		notification.setLatestEventInfo(context,
				context.getString(R.string.app_name), content, pi);

		nm.notify(R.string.app_name, notification);
	}

	public static void cancelNotification(Context context) {
		// Cancels both the plain notification and the one posted under R.id.actBar.
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(R.string.app_name);
		nm.cancel(R.id.actBar);
	}

	/**
	 * Used on API level 11 and above.<br>
	 */
	public static void cancelNotificationToolBar1(Context context) {
		// R.drawable.icon_profiler is the ID that showNotificationToolBar11 posts under.
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(R.drawable.icon_profiler);
	}

	/**
	 * On Honeycomb and later the custom notification is built here; earlier versions hand the work
	 * to NotificationService.
	 */
	public static void showNotificationToolBar(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			showNotificationToolBar11(context);
		} else {
			NotificationService.start(context);
		}
	}

	public static void cancelNotificationToolBar(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			cancelNotificationToolBar1(context);
		} else {
			NotificationService.stop(context);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static void showNotificationToolBar11(Context context) {
		DataHelper helper = DataHelper.getInstance(context);
		String ids = helper.getAppConfig(Data.CONFIG.KEY_NOTIFICATION_PROFILE_ID, "");

		if (TextUtils.isEmpty(ids)) {
			return;
		}
		try {
			String idStr = "";

			ArrayList<Profile> pList = new ArrayList<Profile>();
			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			AppConfiguration appconfig = AppConfiguration.getInstance(context);
			int resIcon = R.drawable.icon_profiler;
			// With the hide option the status-bar icon is a transparent drawable; the notification
			// itself stays.
			if (appconfig.isHideNotificationIcon()) {
				resIcon = R.drawable.trans;
			}
			// The timestamp controls where the notification is placed among others (see
			// genNotificationTimeStamp).
			Notification notification = new Notification(resIcon, null, Util
					.genNotificationTimeStamp(appconfig
							.isReverseNotifPosition()));

			RemoteViews view = new RemoteViews(context.getPackageName(),
					R.layout.notification_layout);

			int i = 0;
			boolean moreThanMax = false;

			// ids has the form "/id1/id2/.../"
			do {
				// Scans one character at a time. Characters are collected into idStr, and each
				// slash turns the collected text into an ID. For example, "/3/7/" skips the first
				// slash, collects "3", adds profile 3 at the next slash, then does the same for 7.
				// IDs with no stored profile are dropped and do not count toward the limit.
				String c = ids.substring(i, i + 1);
				if (c.equals("/")) {
					if (!TextUtils.isEmpty(idStr)) {
						int id = Integer.parseInt(idStr);
						Profile p = helper.getProfile(id);
						if (p != null) {
							// The limit is checked only when another valid profile turns up after
							// the list is full. That extra profile sets moreThanMax and ends the
							// scan.
							if (pList.size() >= Shared.MAX_PROFILE_IN_NOTIFICATION) {
								moreThanMax = true;
								break;
							}
							pList.add(p);
						}
						idStr = "";
					}
				} else {
					idStr += c;
				}
				i++;
			} while (i < ids.length());

			Profile ap = helper.getActiveProfile();
			// Without an active profile, 0 is used, so no button is highlighted unless a profile
			// has ID 0.
			int activeId = 0;
			if (ap == null) {
				activeId = 0;
			} else {
				activeId = ap.getID();
			}

			// At most four profile buttons are added here; the block below adds either a "more"
			// button or the list's fifth entry.
			for (i = 0; i < pList.size() && i < 4; i++) {
				RemoteViews child;
				Profile p = pList.get(i);
				if (p.getID() == activeId) {
					child = new RemoteViews(context.getPackageName(),
							R.layout.notification_item_selected);
				} else {
					child = new RemoteViews(context.getPackageName(),
							R.layout.notification_item);
				}
				Intent intent = new Intent(context,
						ChangePhoneAttributesActivity.class);
				intent.putExtra("profile_id", p.getID());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				// The profile ID is the request code because PendingIntent matching ignores
				// extras. With a shared code, every button would reuse one intent and open the
				// same profile.
				PendingIntent pi = PendingIntent.getActivity(context,
						p.getID(), intent, 0);

				child.setImageViewResource(R.id.ivProfileIcon,
						Shared.IconId.getDrawableResId(p.getIconId()));
				child.setOnClickPendingIntent(R.id.ivProfileIcon, pi);

				view.addView(R.id.llContainer, child);
			}

			// When profiles were left out, a "more" button opening AppManagingActivity follows the
			// first four buttons.
			if (moreThanMax) {
				RemoteViews child = new RemoteViews(context.getPackageName(),
						R.layout.notification_item);

				Intent intent = new Intent(context, AppManagingActivity.class);
				PendingIntent p = PendingIntent.getActivity(context, 0, intent,
						0);

				child.setImageViewResource(R.id.ivProfileIcon,
						R.drawable.button_more);
				child.setOnClickPendingIntent(R.id.ivProfileIcon, p);

				view.addView(R.id.llContainer, child);
			} else if (pList.size() == Shared.MAX_PROFILE_IN_NOTIFICATION) {
				RemoteViews child;
				Profile p = pList.get(4);
				if (p.getID() == activeId) {
					child = new RemoteViews(context.getPackageName(),
							R.layout.notification_item_selected);
				} else {
					child = new RemoteViews(context.getPackageName(),
							R.layout.notification_item);
				}
				Intent intent = new Intent(context,
						ChangePhoneAttributesActivity.class);
				intent.putExtra("profile_id", p.getID());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				PendingIntent pi = PendingIntent.getActivity(context,
						p.getID(), intent, 0);

				child.setImageViewResource(R.id.ivProfileIcon,
						Shared.IconId.getDrawableResId(p.getIconId()));
				child.setOnClickPendingIntent(R.id.ivProfileIcon, pi);

				view.addView(R.id.llContainer, child);
			}
			// Tapping the notification body starts NotificationService, and FLAG_NO_CLEAR keeps
			// the toolbar from being cleared by the user.
			Intent i1 = new Intent(context, NotificationService.class);
			PendingIntent pi1 = PendingIntent.getService(context, 0, i1, 0);
			notification.contentIntent = pi1;
			notification.contentView = view;
			notification.flags |= Notification.FLAG_NO_CLEAR;

			int id = R.drawable.icon_profiler;
			// The old toolbar is cancelled before posting under the same ID.
			nm.cancel(id);
			nm.notify(id, notification);
		} catch (NumberFormatException e) {

		}
	}

	/**
	 * Reverse order uses Long.MAX_VALUE. Otherwise, versions before Honeycomb get Long.MIN_VALUE,
	 * and later ones get the current date with its year set through setYear(111), keeping month,
	 * day and time.
	 */
	public static long genNotificationTimeStamp(boolean reverse) {
		long time = 0;
		if (reverse) {
			time = Long.MAX_VALUE;
		} else {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				time = Long.MIN_VALUE;
			} else {
				Date date = new Date();
				date.setYear(111);
				time = date.getTime();
			}
		}
		return time;
	}

	/**
	 * Blocks the calling thread, polling every five seconds, until the call state is idle. It
	 * returns at once when there is no call. An interrupt is printed and polling continues.
	 */
	private static void waitIfExistPhoneCall(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		while (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
			try {
				Thread.sleep(1000 * 5);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Calls StatusBarManager.collapse through reflection on the "statusbar" service. Any Throwable
	 * is swallowed, so on failure nothing happens.
	 */
	public static void collapseStatusBar(Context context) {
		try {

			Object service = context.getSystemService("statusbar");
			Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
			Method collapse = statusbarManager.getMethod("collapse");
			collapse.invoke(service);
		} catch (Throwable e) {
		}
	}

	/**
	 * Chooses vibrate or silent only when none of the four ringer and notification sound or
	 * vibrate fields is ignored and both sound URIs are null. For example, null ringer and
	 * notification URIs with ringer vibrate on give VIBRATE, and with both vibrate flags off they
	 * give SILENT. Any other combination gives NORMAL.
	 */
	private static int getSoundProfile(ProfileConfiguration pc) {

		int result;

		if (!pc.isRingerUriIgnored() && !pc.isRingerVibIgnored()
				&& !pc.isNotificationUriIgnored()
				&& !pc.isNotificationVibIgnored() && pc.getRingerUri() == null
				&& pc.getNotificationUri() == null) {
			// ringer and notification sounds are both silent
			if (pc.isRingerVibOn() || pc.isNotificationVibOn()) {
				result = AudioManager.RINGER_MODE_VIBRATE;
			} else {
				result = AudioManager.RINGER_MODE_SILENT;
			}
		} else {
			result = AudioManager.RINGER_MODE_NORMAL;
		}

		return result;
	}
	
	/**
	 * Stores false under the ad key, after which isAdVersion returns false and setupAd does
	 * nothing.
	 */
	public static void setAdVersion(Context context) {
		new MCBooleanPreference(context, AD_VERSION).setValue(false);
	}
	
	public static boolean isAdVersion(Context context) {
		return new MCBooleanPreference(context, AD_VERSION)
				.getValue(true);
	}

	/**
	 * Reads the build-time resource flag R.bool.is_free.
	 */
	public static boolean isFree(Activity context) {
		return context.getResources().getBoolean(R.bool.is_free);
	}
	
	/**
	 * Ads are set up in R.id.ad_container only when the stored ad flag is still true and the build
	 * is free.
	 */
	public static void setupAd(Activity context) {
		if (Util.isAdVersion(context) && Util.isFree(context)) {
			AdUtil.setup(context, R.id.ad_container);
		}
	}
	
}
