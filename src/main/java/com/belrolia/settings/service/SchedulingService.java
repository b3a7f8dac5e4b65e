/*
 * Runs a started Android service that switches phone profiles on battery-level thresholds, on
 * connecting to or leaving watched Wi-Fi networks, at scheduled times of day, and for a fixed
 * number of minutes. The static helpers wrap each request in an Intent with an action and extras,
 * and onStartCommand dispatches on that action to the private handlers. Battery rules sit in a
 * static map keyed by percent and are fed by an ACTION_BATTERY_CHANGED receiver. The
 * activated-by-battery and activated-by-Wi-Fi flags, the first-activation flag and the saved
 * network are shared through AppConfiguration, so a battery activation at or below the battery
 * priority level blocks Wi-Fi and time activations. Timed work uses AlarmManager PendingIntents
 * aimed back at this service, and the service stops itself once neither battery rules nor Wi-Fi
 * watching remain.
 */
package com.belrolia.settings.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;

import com.belrolia.settings.R;
import com.belrolia.settings.activity.ChangePhoneAttributesActivity;
import com.belrolia.settings.data.model.BatteryScheduleInfo;
import com.belrolia.settings.data.model.Profile;
import com.belrolia.settings.data.model.Profile_Time;
import com.belrolia.settings.data.model.TimeScheduleInfo;
import com.belrolia.settings.data.model.Wifi_Info;
import com.belrolia.settings.storage.AppConfiguration;
import com.belrolia.settings.storage.DataHelper;
import com.belrolia.settings.util.L;
import com.belrolia.settings.util.Util;
import com.belrolia.settings.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class SchedulingService extends Service{

	/**
	 * These action strings are also baked into PendingIntents handed to AlarmManager. An alarm
	 * armed under an older string would arrive with an action no branch of onStartCommand matches,
	 * and it would then do nothing.
	 */
	private static final String ACTION_START_SCHEDULE_BATTERY_BASE = "com.mivavan.profile.configer.SCHEDULE_BATTERY_BASE_START_ACTION";
	private static final String ACTION_STOP_SCHEDULE_BATTERY_BASE = "com.mivavan.profile.configer.SCHEDULE_BATTERY_BASE_STOP_ACTION";
	
	private static final String ACTION_START_TIME_SCHEDULE = "com.mivavan.profile.configer.ACTION_START_TIME_SCHEDULE";
	private static final String ACTION_STOP_TIME_SCHEDULE = "com.mivavan.profile.configer.ACTION_STOP_TIME_SCHEDULE";
	private static final String ACTION_START_TIME_SCHEDULE_FOR_A_SET = "com.mivavan.profile.configer.ACTION_START_TIME_SCHEDULE_FOR_A_SET";
	private static final String ACTION_STOP_TIME_SCHEDULE_FOR_A_SET = "com.mivavan.profile.configer.ACTION_STOP_TIME_SCHEDULE_FOR_A_SET";
	private static final String ACTION_STOP_TIME_SCHEDULE_FOR_A_SET_WITH_INFO = "com.mivavan.profile.configer.ACTION_STOP_TIME_SCHEDULE_FOR_A_SET_WITH_INFO";
	private static final String ACTION_ACTIVATE_PROFILE = "com.mivavan.profile.configer.ACTION_ACTIVATE_PROFILE";
	private static final String ACTION_ACTIVATE_PROFILE_DURATION = "com.mivavan.profile.configer.ACTION_ACTIVATE_PROFILE_DURATION";
	private static final String ACTION_DEACTIVATE_PROFILE_DURATION = "com.mivavan.profile.configer.ACTION_DEACTIVATE_PROFILE_DURATION";
	private static final String ACTION_START_WIFI_CONCSIOUS = "com.mivavan.profile.configer.ACTION_START_WIFI_CONCSIOUS";
	private static final String ACTION_STOP_WIFI_CONCSIOUS = "com.mivavan.profile.configer.ACTION_STOP_WIFI_CONCSIOUS";
	private static final String ACTION_CHECK_WIFI_CONNECTION = "com.mivavan.profile.configer.ACTION_CHECK_WIFI_CONNECTION";
	private static final String ACTION_ADD_WIFI_CONNECTION = "com.mivavan.profile.configer.ACTION_CHECK_ADD_CONNECTION";
	private static final String ACTION_CHANGE_BATTERY_INFO = "com.mivavan.profile.configer.ACTION_CHANGE-BATTERY_INFO";
	private static final String ACTION_FLAG_WIFI_DISCONNECTED = "com.mivavan.profile.configer.ACTION_FLAG_WIFI_DISCONNECTED";
	private static final String ACTION_CONFIRM_WIFI_DISCONNECTION = "com.mivavan.profile.configer.ACTION_CONFIRM_WIFI_DISCONNECTION";
	
	/**
	 * The screen actions only take or release the wake lock. They never touch the schedules.
	 */
	private static final String ACTION_MARK_SCREEN_ON = "com.mivavan.profile.configer.ACTION_MARK_SCREEN_ON";
	private static final String ACTION_MARK_SCREEN_OFF = "com.mivavan.profile.configer.ACTION_MARK_SCREEN_OFF";
	
	/**
	 * The map is keyed by battery percent, so a second rule for the same level replaces the first.
	 * It is static, so it survives between service instances in the same process, and
	 * isServiceInUse reads it to decide whether to stop.
	 */
	private static HashMap<Integer, BatteryScheduleInfo> batteryScheduleList = new HashMap<Integer, BatteryScheduleInfo>();
	/**
	 * Set by the start and add Wi-Fi actions and cleared only by stopWifiConnectionWatching. On
	 * its own it keeps the service alive.
	 */
	private static boolean wifiScheduleOn = false;
	/**
	 * This is the last percentage acted on. onBatteryChanged ignores broadcasts that report the
	 * same percent, so each level is handled once per change.
	 */
	private static int lastLevel = 0;

	/**
	 * Stays null until the first registration. Being non-null is what stops a second registration.
	 */
	private BroadcastReceiver mBatteryReceiver = null;
	
	/**
	 * Created lazily in non-counted mode, so one release frees it however many times it was
	 * acquired. It is nulled after each release so the next use builds a fresh one.
	 */
	private PowerManager.WakeLock mWakeLock = null;
	
	/**
	 * The extra key "time_schedule_info" carries the battery list here as well, and onStartCommand
	 * reads the battery list under that same key.
	 */
	public static void startBatterySchedule(Context context, ArrayList<BatteryScheduleInfo> list){
		Intent intent = new Intent(context, SchedulingService.class);
		intent.setAction(ACTION_START_SCHEDULE_BATTERY_BASE);
		intent.putExtra("time_schedule_info", list);
		context.startService(intent);
		L.e("service s started");
	}
	
	/**
	 * Unlike startBatterySchedule, the service clears the whole map before loading this list, so
	 * rules missing from it are dropped.
	 */
	public static void changeBattryScheduleInfo(Context context, ArrayList<BatteryScheduleInfo> list){
		Intent intent = new Intent(context, SchedulingService.class);
		intent.setAction(ACTION_CHANGE_BATTERY_INFO);
		intent.putExtra("time_schedule_info", list);
		context.startService(intent);
	}
	
	public static void stopBatterySchedule(Context context){
		Intent intent = new Intent(context, SchedulingService.class);
		intent.setAction(ACTION_STOP_SCHEDULE_BATTERY_BASE);
		context.startService(intent);
	}
	
	public static void startTimeSchedule(Context context){
		Intent intent = new Intent(context, SchedulingService.class);
		intent.setAction(ACTION_START_TIME_SCHEDULE);
		context.startService(intent);
	}
	
	public static void stopTimeSchedule(Context context){
		Intent intent = new Intent(context, SchedulingService.class);
		intent.setAction(ACTION_STOP_TIME_SCHEDULE);
		context.startService(intent);
	}
	
	/**
	 * The dispatcher ignores an id of 0.
	 */
	public static void startTimeScheduleForTimeSet(Context context, int id){
		Intent intent = new Intent(context, SchedulingService.class);
		intent.setAction(ACTION_START_TIME_SCHEDULE_FOR_A_SET);
		intent.putExtra("id", id);
		context.startService(intent);
	}
	
	/**
	 * Cancels the set's alarms from the object passed in, with no storage lookup. The id overload
	 * below fetches the set first.
	 */
	public static void stopTimeScheduleForTimeSet(Context context, TimeScheduleInfo info){
		Intent intent = new Intent(context, SchedulingService.class);
		intent.setAction(ACTION_STOP_TIME_SCHEDULE_FOR_A_SET_WITH_INFO);
		intent.putExtra("time_schedule_info", info);
		context.startService(intent);
	}
	
	public static void stopTimeScheduleForTimeSet(Context context, int id){
		Intent intent = new Intent(context, SchedulingService.class);
		intent.setAction(ACTION_STOP_TIME_SCHEDULE_FOR_A_SET);
		intent.putExtra("id", id);
		context.startService(intent);
	}
	
	/**
	 * The time value is in minutes. If an extra is absent, the dispatcher falls back to profile 1
	 * and 30 minutes.
	 */
	public static void activateProfile(Context context, int id, int time){
		Intent intent = new Intent(context, SchedulingService.class);
		intent.setAction(ACTION_ACTIVATE_PROFILE_DURATION);
		intent.putExtra("profile_id", id);
		intent.putExtra("time", time);
		context.startService(intent);
	}
	
	public static void startWifiConscious(Context context){
		Intent intent = new Intent(context, SchedulingService.class);
		intent.setAction(ACTION_START_WIFI_CONCSIOUS);
		context.startService(intent);
	}
	
	public static void stopWifiConscious(Context context){
		Intent intent = new Intent(context, SchedulingService.class);
		intent.setAction(ACTION_STOP_WIFI_CONCSIOUS);
		context.startService(intent);
	}
	
	/**
	 * The connection is passed as a Parcelable extra. checkWifiConnection ignores a null
	 * connection or one without an SSID.
	 */
	public static void checkThisWifiConnection(Context context, WifiInfo info){
		Intent intent = new Intent(context, SchedulingService.class);
		intent.setAction(ACTION_CHECK_WIFI_CONNECTION);
		intent.putExtra("WIFI_INFO", info);
		context.startService(intent);
		L.e("checkThisWifiConnection got called");
	}
	
	public static void addMoreWifiIntoWatchList(Context context, Wifi_Info info){
		Intent intent = new Intent(context, SchedulingService.class);
		intent.setAction(ACTION_ADD_WIFI_CONNECTION);
		intent.putExtra("WIFI_INFO", info);
		context.startService(intent);
		L.e("addMoreWifiIntoWatchList got called");
	}
	
	/**
	 * This only starts the disconnect process. Whether a disconnect profile is actually applied is
	 * settled later, in checkWifiDisconnection.
	 */
	public static void flagWifiDisconnected(Context context){
		Intent intent = new Intent(context, SchedulingService.class);
		intent.setAction(ACTION_FLAG_WIFI_DISCONNECTED);
		context.startService(intent);
	}
	
	public static void markScreenOff(Context context){
		Intent intent = new Intent(context, SchedulingService.class);
		intent.setAction(ACTION_MARK_SCREEN_OFF);
		context.startService(intent);
	}
	
	public static void markScreenOn(Context context){
		Intent intent = new Intent(context, SchedulingService.class);
		intent.setAction(ACTION_MARK_SCREEN_ON);
		context.startService(intent);
	}
	
	/**
	 * The service is start-only, so binding returns null.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// By default the system will not recreate the service after it is killed. Only the
		// branches that keep watching switch the result to START_STICKY.
		int result = START_NOT_STICKY;
		// A null intent means the system is restarting a sticky service. In that case the static
		// state is rebuilt from storage rather than from extras.
		if(intent == null){
			// restored service, query data and re schedule
			DataHelper helper = DataHelper.getInstance(getApplicationContext());
			AppConfiguration appconfig = AppConfiguration.getInstance(getApplicationContext());
			boolean batteryOn = false;
			if(appconfig.isBatteryUsed()){
				ArrayList<BatteryScheduleInfo> list = helper.getBatteryScheduleInfos();
				if(!list.isEmpty()){
					batteryOn = true;
					// A fresh map replaces any earlier one, so stored rules are not merged with
					// rules held in memory.
					batteryScheduleList = new HashMap<Integer, BatteryScheduleInfo>();
					for(int i=0;i<list.size();i++){
						batteryScheduleList.put(list.get(i).getLevel(), list.get(i));
					}
					registerBatteryChangeBroadcastReceiver();
					L.e("battery broadcast receiver got registered at restart service");
				}
			}
			
			// The Wi-Fi flag is turned on only when the feature is enabled and at least one
			// network is in use. Otherwise it keeps its current value.
			ArrayList<Wifi_Info> wlist = helper.getWifi_InfosInUse();
			if(wlist != null && !wlist.isEmpty() && appconfig.isWifiUsed()){
				wifiScheduleOn = true;
			}
			
			// With the screen off, the service takes the wake lock and stays sticky even when
			// nothing is being watched. Only the screen-on path can stop it here.
			PowerManager pm = ((PowerManager)getSystemService(Context.POWER_SERVICE));
			boolean isScreenOn = pm.isScreenOn();
			if(!isScreenOn){
				if(mWakeLock == null){
					mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ROOT_UNINSTALLER_SMART_SETTINGS_WL");
					mWakeLock.setReferenceCounted(false);
				}
				mWakeLock.acquire();
				result = START_STICKY;
			}else{
				if(!batteryOn && !wifiScheduleOn){
					// nothing to do, stop service and reset
					appconfig.setFirstActiveTime(true);
					stopSelf();
					result = START_NOT_STICKY;
				}else{
					result = START_STICKY;
				}
			}
		}else{
			String action = intent.getAction();
			L.e("SchedulingService: %s", action != null ? action : "null action");
			// The list is merged into the current map without clearing it. An entry at a level
			// already present overwrites that rule.
			if(action.equals(ACTION_START_SCHEDULE_BATTERY_BASE)){
				ArrayList<BatteryScheduleInfo> list = intent.getParcelableArrayListExtra("time_schedule_info");
				if(list == null || list.isEmpty()){
					AppConfiguration.getInstance(getApplicationContext()).setFirstActiveTime(true);
					stopSelf();
				}else{
					L.e("list size - %d", list.size());
					for(BatteryScheduleInfo info : list){
						batteryScheduleList.put(info.getLevel(), info);
					}
					
					// Reading the current level first seeds lastLevel. Registration then replays
					// the current battery broadcast at once, and because that broadcast carries
					// the same percent, onBatteryChanged skips it instead of applying a profile a
					// second time.
					initBatteryWatching();
					
					registerBatteryChangeBroadcastReceiver();
					
					result = START_STICKY;
				}
			}else if(action.equals(ACTION_STOP_SCHEDULE_BATTERY_BASE)){
				// Clearing the rules also clears the activated-by-battery flag, so Wi-Fi and time
				// activations are no longer blocked. The service keeps running if Wi-Fi watching
				// is still on.
				batteryScheduleList.clear();
				AppConfiguration.getInstance(getApplicationContext()).setAProfileActivatedBaseOnBattery(false);
				
				if(!isServiceInUse()){
					AppConfiguration.getInstance(getApplicationContext()).setFirstActiveTime(true);
					stopSelf();
				}
			}else if(action.equals(ACTION_START_TIME_SCHEDULE)){
				startTimeSchedule();
			}else if(action.equals(ACTION_STOP_TIME_SCHEDULE)){
				stopTimeSchedule();
			}else if(action.equals(ACTION_ACTIVATE_PROFILE)){
				// Time alarms arrive here. The wake lock keeps the CPU awake while the profile
				// change starts with the screen off, and it is released in activateProfile(int,
				// boolean) when the service is no longer needed.
				PowerManager pm = ((PowerManager)getSystemService(Context.POWER_SERVICE));
				boolean isScreenOn = pm.isScreenOn();
				if(!isScreenOn){
					if(mWakeLock == null){
						mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ROOT_UNINSTALLER_SMART_SETTINGS_WL");
						mWakeLock.setReferenceCounted(false);
					}
					
					mWakeLock.acquire();
				}
				// The id here is a time point's id, not a profile id. The last flag marks the
				// final point of its set.
				int ptId = intent.getIntExtra("id", 0);
				boolean last = intent.getBooleanExtra("last", false);
				activateProfile(ptId, last);
			}else if(action.equals(ACTION_ACTIVATE_PROFILE_DURATION)){
				int id = intent.getIntExtra("profile_id", 1);
				int time = intent.getIntExtra("time", 30);
				activateProfileForDurationUtility(id,  time);
			}else if(action.equals(ACTION_DEACTIVATE_PROFILE_DURATION)){
				int id = intent.getIntExtra("profile_id", 0);
				deactivateProfileForDurationUtility(id);
			}else if(ACTION_START_WIFI_CONCSIOUS.equals(action)){
				// The flag is set before initWifiConcious runs, so isServiceInUse already counts
				// Wi-Fi watching.
				wifiScheduleOn = true;
				initWifiConcious();
				result = START_STICKY;
			}else if(ACTION_STOP_WIFI_CONCSIOUS.equals(action)){
				stopWifiConnectionWatching();
				result = START_NOT_STICKY;
			}else if(ACTION_CHECK_WIFI_CONNECTION.equals(action)){
				WifiInfo info = intent.getParcelableExtra("WIFI_INFO");
				checkWifiConnection(info);
				result = START_STICKY;
			}else if(ACTION_ADD_WIFI_CONNECTION.equals(action)){
				// The flag is set before the new network is checked, so the service stays alive
				// even when that network is not the current connection.
				if(!wifiScheduleOn) wifiScheduleOn = true;
				Wifi_Info info = intent.getParcelableExtra("WIFI_INFO");
				initWifiConcious(info);
				result = START_STICKY;
			}else if(ACTION_START_TIME_SCHEDULE_FOR_A_SET.equals(action)){
				int id = intent.getIntExtra("id", 0);
				if(id != 0){
					startTimeScheduleForASet(id);
				}
			}else if(ACTION_STOP_TIME_SCHEDULE_FOR_A_SET.equals(action)){
				int id = intent.getIntExtra("id", 0);
				if(id != 0){
					stopTimeScheduleForASet(id);
				}
			}else if(ACTION_STOP_TIME_SCHEDULE_FOR_A_SET_WITH_INFO.equals(action)){
				TimeScheduleInfo info = intent.getParcelableExtra("time_schedule_info");
				if(info != null){
					stopTimeScheduleForASet(info);
				}
			}else if(ACTION_CHANGE_BATTERY_INFO.equals(action)){
				ArrayList<BatteryScheduleInfo> list = intent.getParcelableArrayListExtra("time_schedule_info");
				// The map is cleared before the new list is loaded. Entries whose profile id is 0
				// or below are skipped, so such levels have no rule at all.
				batteryScheduleList.clear();
				if(list != null){
					L.e("list size - %d", list.size());
					for(BatteryScheduleInfo i : list){
						if(i.getProfileId() > 0){
							batteryScheduleList.put(i.getLevel(), i);
						}
					}
					
					// The receiver is registered only if it is missing. initBatteryWatching then
					// applies the rule that fits the current level right away, without waiting for
					// the next broadcast.
					if(!batteryScheduleList.isEmpty()){
						if(mBatteryReceiver == null){
							L.e("change battery schedule info - register receiver");
							registerBatteryChangeBroadcastReceiver();
						}

						initBatteryWatching();
						L.e("call init battery");
					}
				}

				// With an empty or null list and Wi-Fi watching off, the service stops and resets
				// the first-activation flag.
				if(!isServiceInUse()){
					AppConfiguration.getInstance(getApplicationContext()).setFirstActiveTime(true);
					stopSelf();
				}
			}else if(ACTION_FLAG_WIFI_DISCONNECTED.equals(action)){
				setFlagWifiDisconnected();
			}else if(ACTION_CONFIRM_WIFI_DISCONNECTION.equals(action)){
				// This action is sent by the alarm set in setFlagWifiDisconnected once the
				// configured delay has passed.
				checkWifiDisconnection();
			}else if(ACTION_MARK_SCREEN_OFF.equals(action)){
				onScreenOff();
				// The service stays sticky so that it is recreated while the screen is off.
				result = START_STICKY;
			}else if(ACTION_MARK_SCREEN_ON.equals(action)){
				onScreenOn();
			}
		}
		
		return result;
	}
	
	@Override
	public void onDestroy(){
		// The receiver is unregistered only if it was registered, so a service that never watched
		// the battery does not throw here.
		if (mBatteryReceiver != null) {
			unregisterReceiver(mBatteryReceiver);
		}
		
		if(mWakeLock != null){
			mWakeLock.release();
			mWakeLock = null;
		}

		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		L.e("service got destroyed %d:%d", hour, min);
		
		super.onDestroy();
	}
	
	/**
	 * Keeps the CPU running while the screen is off so watching continues. The lock is not
	 * counted: however often it is taken, one release lets it go.
	 */
	private void onScreenOff(){
		if(mWakeLock == null){
			mWakeLock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ROOT_UNINSTALLER_SMART_SETTINGS_WL");
			mWakeLock.setReferenceCounted(false);
		}
		mWakeLock.acquire();
	}
	
	/**
	 * Dropping the reference means the next screen-off event builds a new lock.
	 */
	private void onScreenOn(){
		if(mWakeLock != null){
			mWakeLock.release();
			mWakeLock = null;
		}
	}
	
	/**
	 * Registering for ACTION_BATTERY_CHANGED delivers the current battery broadcast immediately,
	 * so onBatteryChanged runs once right after registration.
	 */
	private void registerBatteryChangeBroadcastReceiver(){
		if (mBatteryReceiver == null) {
			mBatteryReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					onBatteryChanged(intent);
				}
			};
			registerReceiver(mBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		}
	}
	
	/**
	 * On charging, this acts only when the level has just risen one step past a rule. It then
	 * picks the nearest rule above the new level. On discharging, it acts only when the level
	 * exactly equals a rule.
	 */
	private void onBatteryChanged(Intent intent) {
		int bLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int max = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// The level is scaled to a percent. For example, a level of 150 on a scale of 200 gives
		// 0.75 × 100 = 75. A missing level extra gives 0.
		int level = (int) (((float) bLevel / max) * 100);
		boolean isPluged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
		L.e("battery level %d", level);
		// The static lastLevel is updated before any rule is checked, so a rule that fails below
		// is not retried at the same percent.
		if(level != lastLevel){
			lastLevel = level;
			
			AppConfiguration ac = AppConfiguration.getInstance(getApplicationContext());
			int id = 0;
			if(isPluged){
				// At 100 percent while plugged in, only a rule at exactly 100 can match.
				if(level == 100){
					if(batteryScheduleList.containsKey(level)){
						id = batteryScheduleList.get(level).getProfileId();
					}
				}else{
					// Example: rules at 40, 60 and 80, charging from 40 to 41. Key 40 equals level
					// − 1, so the scan skips it and finds 60 (distance 19) and 80 (distance 39),
					// and chooses the profile of 60. If no rule lies above, the id stays 0 and the
					// fallback in processBatteryOnProfile runs.
					if(batteryScheduleList.containsKey(level - 1)){
						int dis = Integer.MAX_VALUE;
						
						Integer[] ar = new Integer[batteryScheduleList.size()];
						Integer[] ar1 = batteryScheduleList.keySet().toArray(ar);
						for(int j=0;j<ar1.length;j++){
							if(ar1[j] == level - 1){
								continue;
							}
							
							BatteryScheduleInfo info = batteryScheduleList.get(ar1[j]);
							// Rules that have no profile are never chosen as the nearest
							// threshold.
							if(info.getProfileId() > 0 ){
								int d = info.getLevel()- level;
								L.e("battery dis - %d",  dis);
								if (d <= dis && d > 0 ) {
									id = batteryScheduleList.get(ar1[j]).getProfileId();
									dis = d;
								}
							}
						}
						// The early return keeps the shared activation code below from running a
						// second time for the charging case.
						processBatteryOnProfile(id);
						return;
					}
				}
			}else{
				// While discharging, only an exact level match counts. A rule at that level with
				// no profile clears the activated-by-battery flag and stops there.
				if(batteryScheduleList.containsKey(level)){
					BatteryScheduleInfo info = batteryScheduleList.get(level);
					if(info.getProfileId() < 1){
						ac.setAProfileActivatedBaseOnBattery(false);
						return;
					}

					id = info.getProfileId();
				}
			}

			// A level that matches no rule changes nothing.
			if(id == 0){
				return;
			}
			DataHelper helper = DataHelper.getInstance(getApplicationContext());
			Profile p = helper.getProfile(id);
			// A rule pointing to a deleted profile is purged from storage and from the map, so it
			// cannot fire again.
			if(p == null){
				deleteBatteryRulesOf(helper, id);
				ac.setAProfileActivatedBaseOnBattery(false);
			}else{
				// The first-activation flag is read before it is cleared. Only the first
				// activation since the flag was last reset passes true.
				ChangePhoneAttributesActivity.startNewTask(getApplicationContext(), id, ac.isFirstActiveTime(), true);
				ac.setFirstActiveTime(false);
				String content = String.format(getString(R.string.notification_content_activate_by_battery), p.getName());
				Util.showNotification(getApplicationContext(), p.getIconId(), content);
				helper.writeLog(System.currentTimeMillis(), content);
				
				// Marking the profile as battery-activated, and clearing the Wi-Fi flag, is what
				// lets checkWifiConnection and activateProfile refuse to override it while the
				// level is at or below the battery priority.
				ac.setAProfileActivatedBaseOnBattery(true);
				ac.setAProfileActivatedByWifi(false);
			}
		}
	}
	
	private void initBatteryWatching(){
		// Passing a null receiver only reads the current battery broadcast, without registering
		// anything. If no level is reported, level stays −1.
		Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int rawlevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 1);
		int level = -1;
		if (rawlevel >= 0 && scale > 0) {
			level = (int) ((rawlevel * 1.0f) / scale * 100);
		}
		boolean isPluged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
		
		// Seeding lastLevel makes the next broadcast at this same percent a no-op in
		// onBatteryChanged.
		lastLevel = level;
		
		Integer[] ar = new Integer[batteryScheduleList.size()];
		Integer[] ar1 = batteryScheduleList.keySet().toArray(ar);
		int id = 0;
		
		if(level == 100){
			if(batteryScheduleList.containsKey(level)){
				id = batteryScheduleList.get(level).getProfileId();
			}
		}else if(isPluged){
			int dis = Integer.MAX_VALUE;
			// Charging: takes the nearest threshold strictly above the current level.
			for(int i=0;i < ar1.length;i++){
				if(batteryScheduleList.get(ar1[i]).getProfileId() > 0){
					int d = ar1[i] - level;
					if ( d > 0 && d < dis) {
						id = batteryScheduleList.get(ar1[i]).getProfileId();
						dis = d;
					}
				}
			}
		}else{
			// Discharging picks the nearest rule at or above the level. Example: rules at 30, 50
			// and 60 with the level at 42 give distances −12, 8 and 18, so the rule at 50 wins. At
			// a level of exactly 50, the distance is 0 and the rule at 50 still wins, whereas
			// charging would pick 60.
			int dis = Integer.MAX_VALUE;
			for(int i=0;i<ar1.length;i++){
				if(batteryScheduleList.get(ar1[i]).getProfileId() > 0){
					int d = ar1[i] - level;
					if (d >= 0 && d < dis) {
						id = batteryScheduleList.get(ar1[i]).getProfileId();
						dis = d;
					}
				}
			}
			
		}
		
		// An id of 0 means no rule fits, which sends processBatteryOnProfile down its fallback
		// path.
		processBatteryOnProfile(id);
	}
	
	/**
	 * Drops the battery rules of a profile that no longer exists: its stored rows and its entries
	 * in the level-keyed map.
	 */
	private void deleteBatteryRulesOf(DataHelper helper, int profileId){
		for(BatteryScheduleInfo info : helper.getBatteryScheduleInfos()){
			if(info.getProfileId() == profileId){
				helper.deleteBatteryScheduleInfo(info.getId());
			}
		}
		// The loop walks over a copy of the keys, so removing entries while iterating does not
		// throw ConcurrentModificationException.
		for(Integer level : batteryScheduleList.keySet().toArray(new Integer[0])){
			if(batteryScheduleList.get(level).getProfileId() == profileId){
				batteryScheduleList.remove(level);
			}
		}
	}
	
	/**
	 * With id 0 there is no battery profile. It first tries to hand control to the Wi-Fi profile
	 * of the current connection. If none is applied, it deactivates the active profile. With a
	 * real id, it applies that profile as a battery activation.
	 */
	private void processBatteryOnProfile(int id){
		AppConfiguration ac= AppConfiguration.getInstance(getApplicationContext());
		DataHelper helper = DataHelper.getInstance(getApplicationContext());
		if(id == 0){
			// The active id is read before any change, so both the Wi-Fi comparison and the
			// deactivation below use the profile that was active on entry.
			int activeId = ac.getActiveProfileId();
			L.e("battery id == 0");
			ac.setAProfileActivatedBaseOnBattery(false);
			ArrayList<Wifi_Info> list = helper.getWifi_InfosInUse();
			if(ac.isWifiUsed() && !list.isEmpty()){
				// check wifi connection
				WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				if(wm.isWifiEnabled()){
					ArrayList<Wifi_Info> ws = helper.getWifi_InfosInUse();
					WifiInfo wi = wm.getConnectionInfo();
					if(wi != null && !ws.isEmpty()){
						for(Wifi_Info info : ws){
							// An in-use entry matches only when both the SSID and the network id
							// are the same as the current connection's.
							if(info.getSSID().equals(Utils.getSSID(wi)) && info.getNetworkId() == wi.getNetworkId()){
								int pid = info.getConnectProfileId();
								Profile p = helper.getProfile(pid);
								// A missing profile ends the scan, and control falls through to
								// the deactivation step.
								if(p == null){
									break;
								}
								// The Wi-Fi profile is applied only if it is not already active
								// and no Wi-Fi activation is flagged. Otherwise the loop goes on.
								if(activeId != pid && !ac.isAProfileActivatedByWifi()){
									ac.setAProfileActivatedByWifi(true);
									ChangePhoneAttributesActivity.startNewTask(getApplicationContext(), pid, ac.isFirstActiveTime(), true);
									ac.setFirstActiveTime(false);
									String content = String.format(getString(R.string.notification_content_activate_by_wifi), p.getName());
									Util.showNotification(getApplicationContext(), p.getIconId(), content);
									helper.writeLog(System.currentTimeMillis(), content);
									return;
								}
							}
						}
					}
				}
			}
			
			// Profile id 1 is never deactivated here. Any other active profile is switched off
			// with both flags false, and the notification is cancelled.
			if(activeId != 1){
				L.e("deactivate profile - %d", activeId);
				ChangePhoneAttributesActivity.startNewTask(getApplicationContext(), activeId, false, false);
				Util.cancelNotification(getApplicationContext());
				ac.setFirstActiveTime(true);
			}
		}else{
			
			Profile p = helper.getProfile(id);
			if(p == null){
				ac.setAProfileActivatedBaseOnBattery(false);
				
				deleteBatteryRulesOf(helper, id);
			}else{
				ChangePhoneAttributesActivity.startNewTask(getApplicationContext(), id, ac.isFirstActiveTime(), true);
				ac.setFirstActiveTime(false);
				// The notification name comes from a second lookup by id, not from p.
				String content = String.format(getString(R.string.notification_content_activate_by_battery), DataHelper.getInstance(getApplicationContext()).getProfileName(id));
				Util.showNotification(getApplicationContext(), p.getIconId(), content);
				helper.writeLog(System.currentTimeMillis(), content);
				
				ac.setAProfileActivatedBaseOnBattery(true);
				ac.setAProfileActivatedByWifi(false);
			}
		}
	}
	
	/**
	 * Handles a new Wi-Fi connection. Clearing the waiting flag makes any pending disconnect
	 * confirmation a no-op. The network is saved so that a later disconnect can be matched against
	 * it.
	 */
	private void checkWifiConnection(WifiInfo info){
		if(info == null || info.getSSID() == null){
			return;
		}
		AppConfiguration appconfig = AppConfiguration.getInstance(getApplicationContext());
		appconfig.setWaitingToConfirmWifiConnection(false);
		appconfig.setNetworkInfo(info);
		Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int rawlevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 1);
		int level = -1;
		if (rawlevel >= 0 && scale > 0) {
			level = (int) ((rawlevel * 1.0f) / scale * 100);
		}
		
		
		ArrayList<Wifi_Info> list = DataHelper.getInstance(getApplicationContext()).getWifi_InfosInUse();
		if(list == null || list.isEmpty()){
			return;
		}
		
		for(Wifi_Info wi : list){
			if(wi.getConnectProfileId() > 0 && Utils.getSSID(info).equals(wi.getSSID()) && info.getNetworkId() == wi.getNetworkId()){
				DataHelper helper = DataHelper.getInstance(getApplicationContext());
				Profile p = helper.getProfile(wi.getConnectProfileId());
				if(p != null){
					// Battery takes priority. For example, with a priority of 20, a
					// battery-activated profile at 15 percent blocks the Wi-Fi profile and only a
					// log line is written. At 25 percent, the Wi-Fi profile is applied and the
					// battery flag is cleared.
					if(appconfig.isAProfileActivatedBaseOnBattery() && level <= appconfig.getBatteryPriority()){
						appconfig.setAProfileActivatedByWifi(false);
						String content = String.format(getString(R.string.cannot_activate_wifi_due_to_battery), p.getName());
						helper.writeLog(System.currentTimeMillis(), content);
						return;
					}
					appconfig.setAProfileActivatedByWifi(true);
					appconfig.setAProfileActivatedBaseOnBattery(false);
					ChangePhoneAttributesActivity.startNewTask(getApplicationContext(), wi.getConnectProfileId(), appconfig.isFirstActiveTime(), true);
					appconfig.setFirstActiveTime(false);
					L.e("profile get activated based on wifi connection");
					String content = String.format(getString(R.string.notification_content_activate_by_wifi), p.getName());
					Util.showNotification(getApplicationContext(), p.getIconId(), content);
					helper.writeLog(System.currentTimeMillis(), content);
				}
				// The method returns after the first matching entry, even when that entry's
				// profile no longer exists.
				return;
			}
		}
		
		// No watched network matched, so the connection no longer counts as a Wi-Fi activation.
		appconfig.setAProfileActivatedByWifi(false);
	}
	private void setFlagWifiDisconnected(){
		AppConfiguration appconfig = AppConfiguration.getInstance(getApplicationContext());
		// The waiting flag acts as a latch. Repeated disconnect reports before confirmation
		// schedule only one check, and checkWifiConnection or a completed confirmation clears it.
		if(!appconfig.isWaitingToConfirmWifiConnection()){
			appconfig.setWaitingToConfirmWifiConnection(true);
			
			if(AppConfiguration.getInstance(getApplicationContext()).getWifiDelayTime() > 0){
				AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
				Intent intent = new Intent(getApplicationContext(), SchedulingService.class);
				intent.setAction(ACTION_CONFIRM_WIFI_DISCONNECTION);
				PendingIntent pi = PendingIntent.getService(getApplicationContext(), 0, intent, 0);
				// The delay is in minutes, so 5 becomes 5 × 60 × 1000 = 300,000 ms. The
				// PendingIntent always uses request code 0 and the same action, so a new alarm
				// replaces any earlier one.
				am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AppConfiguration.getInstance(getApplicationContext()).getWifiDelayTime() * 60 * 1000, pi);
			}else{
				checkWifiDisconnection();
			}
		}
	}
	
	/**
	 * Runs after the delay, or at once when the delay is 0. It applies the disconnect profile of
	 * the saved network only if no reconnect cleared the waiting flag in the meantime.
	 */
	private void checkWifiDisconnection(){
		AppConfiguration appconfig = AppConfiguration.getInstance(getApplicationContext());

		Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int rawlevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 1);
		int level = -1;
		if (rawlevel >= 0 && scale > 0) {
			level = (int) ((rawlevel * 1.0f) / scale * 100);
		}

		// A battery activation at or below the priority level wins. The wait is dropped so later
		// disconnects can be flagged again.
		if(appconfig.isAProfileActivatedBaseOnBattery() && level <= appconfig.getBatteryPriority()){
			appconfig.setWaitingToConfirmWifiConnection(false);
			return;
		}

		if(appconfig.isWaitingToConfirmWifiConnection() && !TextUtils.isEmpty(appconfig.getNetworkSSID())){
			DataHelper helper = DataHelper.getInstance(getApplicationContext());
			ArrayList<Wifi_Info> list = helper.getWifi_InfosInUse();
			if(list == null || list.isEmpty()){
				return;
			}
			// The Wi-Fi flag is cleared before the scan, so it is cleared even when no disconnect
			// profile applies.
			appconfig.setAProfileActivatedByWifi(false);
			String ssid = appconfig.getNetworkSSID();
			int id = appconfig.getNetworkId();
			for(Wifi_Info info : list){
				if(info.getDisconnectProfileId() > 0 && info.getSSID().equals(ssid) && id == info.getNetworkId()){
					int activeId = helper.getActiveProfile().getID();
					Profile p = helper.getProfile(info.getDisconnectProfileId());
					if(p == null){
						return;
					}
					// On success, both the waiting flag and the saved network are cleared, so a
					// repeated confirmation finds nothing to do. If the disconnect profile is
					// already active, the waiting flag stays set.
					if(info.getDisconnectProfileId() != activeId){
						ChangePhoneAttributesActivity.startNewTask(getApplicationContext(), info.getDisconnectProfileId(), appconfig.isFirstActiveTime(), true);
						appconfig.setFirstActiveTime(false);
						L.e("profile get activated based on wifi DISconnection");
						String content = String.format(getString(R.string.notification_content_activate_by_dis_wifi), p.getName());
						Util.showNotification(getApplicationContext(), p.getIconId(), content);
						helper.writeLog(System.currentTimeMillis(), content);
						appconfig.setWaitingToConfirmWifiConnection(false);
						appconfig.resetNetworkInfo();
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Checks the current connection against every in-use network when Wi-Fi watching starts, and
	 * applies the first matching connect profile.
	 */
	private void initWifiConcious(){
		//First init
		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
	
		AppConfiguration appconfig = AppConfiguration.getInstance(getApplicationContext());
		// Clearing the flag first ensures that an earlier Wi-Fi activation does not count as
		// current if nothing matches now.
		appconfig.setAProfileActivatedByWifi(false);
		
		Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int rawlevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 1);
		int level = -1;
		if (rawlevel >= 0 && scale > 0) {
			level = (int) ((rawlevel * 1.0f) / scale * 100);
		}
		
		if(wm.isWifiEnabled()){
			WifiInfo info = wm.getConnectionInfo();
			if(info == null){
				return;
			}
			
			String ssid = info.getSSID();
			if(ssid != null){
				// The connection is saved before any match is found, so a later disconnect from an
				// unwatched network can still be compared.
				appconfig.setNetworkInfo(info);
				DataHelper helper = DataHelper.getInstance(getApplicationContext());
				ArrayList<Wifi_Info> list = helper.getWifi_InfosInUse();
				if(list == null || list.isEmpty()){
					return;
				}
				for(Wifi_Info wi : list){
					int id = wi.getConnectProfileId();
					if(id >= 1){
						int networkId = wi.getNetworkId();
						ssid = wi.getSSID();
						if(ssid.equals(Utils.getSSID(info)) && networkId == info.getNetworkId()){
							
							Profile p = helper.getProfile(id);
							if(p == null){
								// An entry whose profile is gone is deleted, and the scan stops
								// without trying the remaining entries.
								helper.deleteWifi_Info(wi.getId());
								return;
							}
							if(appconfig.isAProfileActivatedBaseOnBattery() && level <= appconfig.getBatteryPriority()){
								appconfig.setWaitingToConfirmWifiConnection(false);
								String content = String.format(getString(R.string.cannot_activate_wifi_due_to_battery), p.getName());
								helper.writeLog(System.currentTimeMillis(), content);
								return;
							}
							
							appconfig.setAProfileActivatedByWifi(true);
							ChangePhoneAttributesActivity.startNewTask(getApplicationContext(), id, appconfig.isFirstActiveTime(), true);
							appconfig.setFirstActiveTime(false);
							String content = String.format(getString(R.string.notification_content_activate_by_wifi), p.getName());
							Util.showNotification(getApplicationContext(), p.getIconId(), content);
							helper.writeLog(System.currentTimeMillis(), content);
							
							return;
						}
						
					}
				}				
			}
		}
	}
	
	/**
	 * Checks only the single network just added. The current connection is compared with that
	 * network, and its connect profile is applied on a match. The other in-use networks are not
	 * re-scanned.
	 */
	private void initWifiConcious(Wifi_Info in){
		//First init
		if(in == null){
			return;
		}
		AppConfiguration appconfig = AppConfiguration.getInstance(getApplicationContext());
		
		Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int rawlevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 1);
		int level = -1;
		if (rawlevel >= 0 && scale > 0) {
			level = (int) ((rawlevel * 1.0f) / scale * 100);
		}
		
		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if(wm.isWifiEnabled()){
			WifiInfo info = wm.getConnectionInfo();
			if(info != null){
				String ssid = Utils.getSSID(info);
				int id = info.getNetworkId();
				if(ssid != null){
					// compare connection network and input network
					if (ssid.equals(in.getSSID()) && id == in.getNetworkId()) {
						int pid = in.getConnectProfileId();
						DataHelper helper = DataHelper.getInstance(getApplicationContext());
						Profile p = helper.getProfile(pid);
						if (p != null) {
							if (appconfig.isAProfileActivatedBaseOnBattery() && level <= appconfig.getBatteryPriority()) {
								appconfig.setWaitingToConfirmWifiConnection(false);
								String content = String.format(getString(R.string.cannot_activate_wifi_due_to_battery), p.getName());
								helper.writeLog(System.currentTimeMillis(), content);
							} else {
								appconfig.setAProfileActivatedByWifi(true);
								appconfig.setAProfileActivatedBaseOnBattery(false);
								ChangePhoneAttributesActivity.startNewTask(getApplicationContext(), pid, appconfig.isFirstActiveTime(), true);
								appconfig.setFirstActiveTime(false);
								String content = String.format(getString(R.string.notification_content_activate_by_wifi), p.getName());
								Util.showNotification(getApplicationContext(), p.getIconId(), content);
								helper.writeLog(System.currentTimeMillis(), content);
							}
						}
						
					}
					
					// The current connection is saved whether or not it matched the added network.
					AppConfiguration.getInstance(getApplicationContext()).setNetworkInfo(info);
				}
			}
		}
	}
	
	private void stopWifiConnectionWatching(){
		// Only the flag is reset. The saved network and the waiting flag are left as they are.
		wifiScheduleOn = false;
		
		if(!isServiceInUse()){
			AppConfiguration.getInstance(getApplicationContext()).setFirstActiveTime(true);
			stopSelf();
		}
	}
	
	/**
	 * Every set in use is armed. The service may still stop afterwards, because the alarms start
	 * it again when they fire.
	 */
	private void startTimeSchedule(){
		ArrayList<TimeScheduleInfo> list = DataHelper.getInstance(getApplicationContext()).getUsedTimeScheduleInfos();
		if(list != null && !list.isEmpty()){
			for(TimeScheduleInfo info : list){
				startTimeScheduleForASet(info);
			}
		}
		if(!isServiceInUse()){
			AppConfiguration.getInstance(getApplicationContext()).setFirstActiveTime(true);
			stopSelf();
		}
	}
	
	private void stopTimeSchedule(){
		ArrayList<TimeScheduleInfo> list = DataHelper.getInstance(getApplicationContext()).getUsedTimeScheduleInfos();
		if(list != null && !list.isEmpty()){
			for(TimeScheduleInfo info : list){
				stopTimeScheduleForASet(info);
			}
		}
		
		if(!isServiceInUse()){
			AppConfiguration.getInstance(getApplicationContext()).setFirstActiveTime(true);
			stopSelf();
		}
	}
	
	/**
	 * A lookup that returns null reaches the overload below, which ignores null.
	 */
	private void startTimeScheduleForASet(int id){
		TimeScheduleInfo info = DataHelper.getInstance(getApplicationContext()).getTimeScheduleInfo(id);
		startTimeScheduleForASet(info);
		if(!isServiceInUse()){
			AppConfiguration.getInstance(getApplicationContext()).setFirstActiveTime(true);
			stopSelf();
		}
	}
	
	private void stopTimeScheduleForASet(int id){
		TimeScheduleInfo info = DataHelper.getInstance(getApplicationContext()).getTimeScheduleInfo(id);
		stopTimeScheduleForASet(info);
		if(!isServiceInUse()){
			AppConfiguration.getInstance(getApplicationContext()).setFirstActiveTime(true);
			stopSelf();
		}
	}
	
	private void startTimeScheduleForASet(TimeScheduleInfo info){
		if(info != null){
			// Cancelling first means that re-arming a set replaces its earlier alarms instead of
			// adding duplicates. That stop call can itself stop the service when nothing else is
			// watched.
			stopTimeScheduleForASet(info);
			//	day format: 1 2 3 4 5 6 7. In order: sunday, monday..saturday
			for(int i=0;i<info.getProfile_TimeList().size();i++){
				Profile_Time pt = info.getProfile_TimeList().get(i);
				if(pt.getProfileId() > 0){
					Calendar cal = Calendar.getInstance();
					int hour = cal.get(Calendar.HOUR_OF_DAY);
					int min = cal.get(Calendar.MINUTE);
					int sec = cal.get(Calendar.SECOND);
					
					int startMin = pt.getMin();
					int startHour = pt.getHour();
					
					// If the entry's time is the current minute, it is applied at once instead of
					// getting an alarm, and the entries after it are armed as usual.
					if(hour == startHour && min == startMin){
						// Only the final entry of the list is passed last = true. With three
						// entries, for example, only index 2 is.
						activateProfile(info, pt, i == info.getProfile_TimeList().size() - 1);
						continue;
					}
					
					long time = Utils.getDurationInMilliseconds(hour, min, startHour, startMin, sec);
					L.e("%d milliseconds left to activate profile", time);
					// The time left, as given by the duration helper, is added to the current
					// wall-clock time to get the alarm's trigger time.
					long activateTime = cal.getTimeInMillis() + time;
					PendingIntent pi = getActivateSchedulePendingIntent(getApplicationContext(), pt.getId(), i == info.getProfile_TimeList().size() - 1);
					AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
					am.set(AlarmManager.RTC_WAKEUP, activateTime, pi);
				}
			}
			
		
		}
	}
	
	private void stopTimeScheduleForASet(TimeScheduleInfo info){
		if(info != null){
			// Cancelling matches on the request code (the point id) and an equal intent. Extras
			// are not compared, so the value of last does not affect the match.
			for(int i=0;i<info.getProfile_TimeList().size();i++){
				Profile_Time pt = info.getProfile_TimeList().get(i);
				AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
				PendingIntent pi = getActivateSchedulePendingIntent(getApplicationContext(), pt.getId(), i == info.getProfile_TimeList().size() - 1);
				am.cancel(pi);
			}
			
			if(!isServiceInUse()){
				AppConfiguration.getInstance(getApplicationContext()).setFirstActiveTime(true);
				stopSelf();
			}
		}
	}
	
	/**
	 * A time point whose set no longer exists is deleted. The wake lock is released here only when
	 * the service is also stopping.
	 */
	private void activateProfile(int ptId, boolean last){
		DataHelper helper = DataHelper.getInstance(getApplicationContext());
		Profile_Time pt = helper.getProfile_Time(ptId);
		if(pt != null){
			TimeScheduleInfo info = helper.getTimeScheduleInfo(pt.getTimeScheduleId());
			if(info == null){
				helper.deleteProfile_Time(ptId);
			}else{
				activateProfile(info, pt, last);
				if(!isServiceInUse()){
					if(mWakeLock != null){
						mWakeLock.release();
						mWakeLock = null;
					}
					
					AppConfiguration.getInstance(getApplicationContext()).setFirstActiveTime(true);
					stopSelf();
				}
			}
		}
	}
	
	/**
	 * Re-arms repeating points for their next run, retires a one-shot set after its last point
	 * fires, and applies the profile when today is one of the set's days, unless a battery profile
	 * at or below the priority level holds control.
	 */
	private void activateProfile(TimeScheduleInfo info, Profile_Time pt, boolean last){
			DataHelper helper = DataHelper.getInstance(getApplicationContext());
			Profile p = helper.getProfile(pt.getProfileId());
			if(p != null){
				Calendar cal = Calendar.getInstance();
				int hour = cal.get(Calendar.HOUR_OF_DAY);
				int min = cal.get(Calendar.MINUTE);
				int sec = cal.get(Calendar.SECOND);
				int startHour = pt.getHour();
				int startMin = pt.getMin();
				
				AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
				
				if(info.isRepeat()){
					long time = Utils.getDurationInMilliseconds(hour, min, startHour, startMin, sec);
					// If the duration helper returns zero or less for the entry's own minute, one
					// day is added. A duration of 0, for example, becomes 86,400,000 ms.
					if(time <= 0){
						time = AlarmManager.INTERVAL_DAY + time;
					}
					PendingIntent pi = getActivateSchedulePendingIntent(getApplicationContext(), pt.getId(), last);
					am.set(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + time, pi);
				}else if(last){
					// After the last point of a non-repeating set fires, the set is flagged as
					// ignored and stored.
					info.setIgnored(true);
					DataHelper.getInstance(getApplicationContext()).insertorUpdateTimeScheduleInfo(info);
				}
				
				// Calendar.DAY_OF_WEEK gives Sunday as 1 through Saturday as 7, matching the
				// stored day format. Monday, for example, is looked up as "2" in the days string.
				// Non-repeating sets skip the day check.
				if(!info.isRepeat() || info.getDays().contains(cal.get(Calendar.DAY_OF_WEEK) + "")){
					AppConfiguration appconfig = AppConfiguration.getInstance(getApplicationContext());
			
					Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
					int rawlevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
					int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 1);
					int level = -1;
					if (rawlevel >= 0 && scale > 0) {
						level = (int) ((rawlevel * 1.0f) / scale * 100);
					}
					
					if(appconfig.isAProfileActivatedBaseOnBattery() && level <= appconfig.getBatteryPriority()){
						String content = String.format(getString(R.string.cannot_activate_time_due_to_battery), p.getName());
						helper.writeLog(System.currentTimeMillis(), content);
						return;
					}
					
					// The argument order is id, activate, then needSave. Here needSave carries the
					// first-activation flag.
					startChangeAttributesIntent(pt.getProfileId(), true, appconfig.isFirstActiveTime());
					appconfig.setFirstActiveTime(false);
					String content = String.format(getString(R.string.notification_content_activate_by_time), p.getName());
					Util.showNotification(getApplicationContext(), p.getIconId(), content);
					helper.writeLog(System.currentTimeMillis(), content);
				}
			}
	}
	
	private PendingIntent getActivateSchedulePendingIntent(Context context, int id, boolean last){
		Intent intent = new Intent(context, SchedulingService.class);
		intent.setAction(ACTION_ACTIVATE_PROFILE);
		intent.putExtra("id", id);
		intent.putExtra("last", last);
		// The time point's id is the request code, so each point has a PendingIntent, and an
		// alarm, of its own.
		PendingIntent pi = PendingIntent.getService(context, id, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		return pi;
	}
	
	/**
	 * Applies the profile at once, always with needSave true, and arms a deactivation alarm for
	 * time minutes later.
	 */
	private void activateProfileForDurationUtility(int id, int time){
		Calendar cal = Calendar.getInstance();
		
		AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);

		startChangeAttributesIntent(id, true, true);
		// The time is in minutes. The default of 30 gives 30 × 60 × 1000 = 1,800,000 ms.
		long deactivateTime = cal.getTimeInMillis() + time * 60 * 1000;
		Intent intent = new Intent(getApplicationContext(), SchedulingService.class);
		intent.setAction(ACTION_DEACTIVATE_PROFILE_DURATION);
		intent.putExtra("profile_id", id);
		// Request code 0 and a fixed action mean there is only one deactivation PendingIntent. A
		// second timed activation replaces the first one's alarm.
		PendingIntent pending = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		am.set(AlarmManager.RTC_WAKEUP, deactivateTime, pending);
		
		if(!isServiceInUse()){
			AppConfiguration.getInstance(getApplicationContext()).setFirstActiveTime(true);
			stopSelf();
		}
	}
	
	private void deactivateProfileForDurationUtility(int id){
		int activeId = AppConfiguration.getInstance(getApplicationContext()).getActiveProfileId();
		// The profile is turned off only if it is still the active one, so a profile switched in
		// the meantime is left alone.
		if(id == activeId){
			startChangeAttributesIntent(id,  false, false);
		}
		
		if(!isServiceInUse()){
			AppConfiguration.getInstance(getApplicationContext()).setFirstActiveTime(true);
			stopSelf();
		}
	}
	
	private void startChangeAttributesIntent(int id, boolean activate, boolean needSave){
		Intent intent = new Intent(getApplicationContext(), ChangePhoneAttributesActivity.class);
		intent.putExtra("profile_id", id);
		intent.putExtra("_need_save", needSave);
		intent.putExtra("activate_profile", activate);
		// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	private boolean isServiceInUse(){
		// Time schedules are not counted here, because their alarms start the service again
		// whenever they fire.
		return (batteryScheduleList != null && !batteryScheduleList.isEmpty()) || wifiScheduleOn;
	}

}
