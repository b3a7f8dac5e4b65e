/*
 * Stores the app's profiles and their triggers in one SQLite database, reached through a single
 * shared instance. The nested open helper creates or upgrades the tables when the constructor
 * opens the writable database. Every public method then runs queries or writes directly on that
 * handle. Each profile owns one attributes row, and time, battery and wifi rows point at profiles
 * by id, so deletes and merges rewrite those references before removing a profile.
 * Insert-or-update methods first look for an existing row and then choose insert or update. Read
 * methods copy cursor columns into model objects and close the cursor in a finally block.
 */
package com.belrolia.settings.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.belrolia.settings.data.model.AState;
import com.belrolia.settings.data.model.BatteryScheduleInfo;
import com.belrolia.settings.data.model.Profile;
import com.belrolia.settings.data.model.ProfileConfiguration;
import com.belrolia.settings.data.model.Profile_Time;
import com.belrolia.settings.data.model.TimeScheduleInfo;
import com.belrolia.settings.data.model.Wifi_Info;
import com.belrolia.settings.data.model._Log;
import com.belrolia.settings.util.Util;

import java.util.ArrayList;

public class DataHelper {
	private static DataHelper mInstance = null;
	/**
	 * Creation is guarded by the class lock, so concurrent first calls build only one instance.
	 * The Context from the first call is kept for the life of the instance, and contexts passed on
	 * later calls are ignored.
	 */
	public static DataHelper getInstance(Context context){
		synchronized (DataHelper.class){
			if(mInstance == null) mInstance = new DataHelper(context);
			return mInstance;
		}
	}
	/**
	 * Opening the writable database here runs DbOpenHelper.onCreate or onUpgrade when needed, so
	 * the schema exists before any method below touches mDb; this disk work happens on the calling
	 * thread.
	 */
	protected DataHelper(Context context){
		this.mContext = context;
		DbOpenHelper dbOpenHelper = new DbOpenHelper(context);
		this.mDb = dbOpenHelper.getWritableDatabase();
	}
	/**
	 * Used only to reach AppCache when resolving stored sound paths in getProfileConfiguration.
	 */
	private Context mContext;
	private SQLiteDatabase mDb;
	/**
	 * Each column type fragment begins with a space so it can be appended straight to a column
	 * name, e.g. "level"+INTEGER gives "level integer".
	 */
	private static final String INTEGER = " integer";
	private static final String TEXT = " text";
	private static final String NOT_NULL = " not null";
	private static final String INTEGER_PRI_INC = " integer primary key autoincrement";
	/**
	 * The database name and version come from Data.DATABASE; raising that version sends existing
	 * databases through onUpgrade instead of onCreate.
	 */
	private class DbOpenHelper extends SQLiteOpenHelper{
		/**
		 * Kept so onUpgrade can pass it to Util.setAdVersion.
		 */
		private Context context;
		public DbOpenHelper(Context context) {
			super(context, Data.DATABASE.NAME, null, Data.DATABASE.VERSION);
			this.context = context;
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
			String sql;
			// Autoincrement ids start at 1, which lets other tables use 0 as the cleared profile
			// reference that deleteProfile writes.
			sql= "CREATE TABLE IF NOT EXISTS profile("+
				"_id"+INTEGER_PRI_INC+","+
				"icon_id"+TEXT+","+
				"name"+TEXT+","+
				"is_activated"+INTEGER+","+
				"default_mode"+INTEGER+","+
				"description"+TEXT+","+
				"shown"+INTEGER+
			")";
			db.execSQL(sql);
			
			// This table has no primary key or unique constraint, so one row per profile is kept
			// only by the existence check in insertOrUpdateProfileConfiguration.
			sql="CREATE TABLE IF NOT EXISTS atributes("+
				"profile_id" + INTEGER + NOT_NULL+","+
				"wifi_on" + INTEGER +","+//wifi
				"airplane_on" + INTEGER +","+//airplane
				"_3g_on" + INTEGER +","+//3g
				"bluetooth_on" + INTEGER +","+//bluetooth
				"notification_uri" + TEXT +","+
				"notification_uri_ignore" + INTEGER +","+
				"notification_volume" + INTEGER +","+
				"notification_vol_ignore" + INTEGER +","+
				"notication_vibrate" + INTEGER +","+//notification
				"ring_uri" + TEXT +","+
				"ignore_ringer_uri" + INTEGER +","+
				"ring_volume" + INTEGER +","+
				"ringer_vol_ignore" + INTEGER +","+
				"ring_vib" + INTEGER +","+//ringer
				"alarm_uri" + TEXT +","+
				"alarm_uri_ignore" + INTEGER +","+
				"volume_alarm" + INTEGER +","+
				"alarm_vol_ignore" + INTEGER +","+//alarm
				"dial_pad_touch_tone" + INTEGER +","+
				"screen_lock_sound" + INTEGER +","+
				"touch_sound" + INTEGER +","+
				"vibrate_on_touch" + INTEGER +","+
				"system_using" + INTEGER +","+
				"media_volume" + INTEGER +","+
				"ignore_volume_media" + INTEGER +","+
				"voice_call_volume" + INTEGER +","+
				"volume_voice_call_ignore" + INTEGER +","+
				"dtmf_volume" + INTEGER +","+
				"dtmf_volume_ignore" + INTEGER +","+
				"system_volume" + INTEGER +","+
				"system_volume_ignore" + INTEGER +","+
				"auto_sync" + INTEGER +","+
				"auto_brightness" + INTEGER +","+
				"brightness" + INTEGER +","+
				"brightness_ignore" + INTEGER +","+
				"wallpaper_uris" + TEXT +","+
				"change_wallpaper_delay_time" + INTEGER +","+
				"wallpaper_uris_ignore" + INTEGER +
				")";
			db.execSQL(sql);
			
			sql="CREATE TABLE IF NOT EXISTS time_schedule("+
				"_id"+INTEGER_PRI_INC+","+
				"days" + TEXT +","+
				"ignored" + INTEGER+
				")";
			db.execSQL(sql);
			
			// Links a schedule and a profile through plain integer ids with no foreign keys, so
			// deletes elsewhere must clean up these references in code.
			sql="CREATE TABLE IF NOT EXISTS profile_time("+
				"_id"+INTEGER_PRI_INC+","+
				"profile_id" + INTEGER +","+
				"hour" + INTEGER +","+
				"min" +INTEGER +","+
				"time_schedule_id"+INTEGER+
				")";
			db.execSQL(sql);
			
			sql="CREATE TABLE IF NOT EXISTS BATTERY("+
				"_id"+INTEGER_PRI_INC+","+
				"profile_id" + INTEGER +","+
				"level"+INTEGER+
				")";
			db.execSQL(sql);
			
			// KEY carries no unique constraint; setAppConfig avoids duplicate keys by checking for
			// the key before inserting.
			sql="CREATE TABLE IF NOT EXISTS CONFIG("+
				"KEY"+TEXT+","+
				"VALUE"+TEXT+
				")";
			db.execSQL(sql);
			// connect and disconnect hold profile ids, and lookups identify a row by ssid plus
			// network_id rather than by _id.
			sql="CREATE TABLE IF NOT EXISTS wifi_info("+
				"_id"+INTEGER_PRI_INC+","+
				"network_id"+INTEGER+","+
				"ssid"+TEXT+","+
				"connect"+INTEGER+","+
				"disconnect"+INTEGER+","+
				"ignored"+INTEGER+
				")";
			db.execSQL(sql);
			// Same definition as the version-3 upgrade step, so fresh and upgraded databases end
			// up with the same LOG table.
			sql="CREATE TABLE IF NOT EXISTS LOG("+
				"TIME"+INTEGER+","+
				"CONTENT"+TEXT+
				")";
			db.execSQL(sql);
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			String sql;
			// each step falls through to the following upgrades
			switch(oldVersion){
			// A version-1 database runs all three steps in turn: it adds icon_id, adds
			// bluetooth_on, then creates LOG. A version-3 database only creates LOG.
			case 1:
				sql = "ALTER TABLE profile ADD "+"icon_id"+TEXT;
				db.execSQL(sql);
			case 2:
				sql = "ALTER TABLE atributes ADD "+"bluetooth_on"+INTEGER;
				db.execSQL(sql);
			case 3:
				sql="CREATE TABLE IF NOT EXISTS LOG("+
						"TIME"+INTEGER+","+
						"CONTENT"+TEXT+
						")";
					db.execSQL(sql);
			// Version 4 and any other value need no schema change.
			case 4:
			default:
				break;
			}
			// Runs for every upgrade from version 4 or lower, and any throwable from the call is
			// swallowed so the upgrade itself still completes.
			if(oldVersion <= 4){
				try {
					Util.setAdVersion(this.context);
				} catch (Throwable e) {
				}
			}
		}
		
	}
	/**
	 * Existence is decided by the profile's id. The return value differs by branch: a new profile
	 * yields its row id, or -1 if the insert fails, while an existing one yields the count of
	 * updated rows (e.g. 1), not its id.
	 */
	public int insertOrUpdateProfile(Profile p){
		ContentValues value = getProfileContentValue(p);
		if(!isProfileExisting(p)){
			long id = mDb.insert("profile", null, value);
			return (int) id;
		}else{
			return mDb.update("profile", value, "_id"+"=?", 
					getArgs(""+p.getID()));
		}
	}
	/**
	 * Reads by cursor position, so the order of Data.PROFILE.ALL must match these indices. The id
	 * comes from the argument, column 6 is not read here unlike in the list methods, and null is
	 * returned when no row has the id.
	 */
	public Profile getProfile(int id){
		Profile profile = null;
		Cursor c = mDb.query("profile", Data.PROFILE.ALL,
				"_id"+"="+id, null, null, null, null);
		if(c != null){
			try{
				if(c.moveToFirst()){
					profile = new Profile();
					profile.setID(id);
					profile.setName(c.getString(1));
					profile.setUsingState(c.getInt(2));
					profile.setIconId(c.getString(3));
					profile.setMode(c.getInt(4));
					profile.setDescription(c.getString(5));
				}
			}finally{
				c.close();
			}
		}
		return profile;
	}
	/**
	 * Only rows whose shown flag is exactly 1 are included, mapped the same way as in
	 * getAllProfiles. The result is an empty list, never null, when nothing matches.
	 */
	public ArrayList<Profile> getShownProfiles(){
		ArrayList<Profile> list= new ArrayList<Profile> ();
		Cursor c = mDb.query("profile", Data.PROFILE.ALL,
		"shown"+"=1", null, null, null, null);
		if(c != null){
			try{
				if(c.moveToFirst()){
					do{
						Profile profile = new Profile();
						profile.setID(c.getInt(0));
						profile.setName(c.getString(1));
						profile.setUsingState(c.getInt(2));
						profile.setIconId(c.getString(3));
						profile.setMode(c.getInt(4));
						profile.setDescription(c.getString(5));
						profile.setShown(c.getInt(6)==1);
						list.add(profile);
					}while(c.moveToNext());
				}
			}finally{
				c.close();
			}
		}
		return list;
	}
	/**
	 * args is bound as a LIKE pattern without added wildcards, so the caller supplies % or _
	 * itself; "Home" matches only names equal to Home, case-insensitively for ASCII. Only id, name
	 * and active state are filled in.
	 */
	public ArrayList<Profile> getProfiles(String args){
		ArrayList<Profile> list= new ArrayList<Profile> ();
		Cursor c =mDb.query("profile", Data.PROFILE.ALL,
				"name" + " LIKE ?",
				getArgs(args), null, null, null);
		if(c != null){
			try{
				if(c.moveToFirst()){
					do{
						Profile prof = new Profile();
						prof.setID(c.getInt(0));
						prof.setName(c.getString(1));
						prof.setUsingState(c.getInt(2));
						list.add(prof);
					}while(c.moveToNext());
				}
			}finally{
				c.close();
			}
		}
		return list;
	}
	/**
	 * If several rows carry is_activated=1, the first row the cursor returns is used. Returns null
	 * when no profile is active.
	 */
	public Profile getActiveProfile(){
		Cursor c = mDb.query("profile", Data.PROFILE.ALL,
				"is_activated"+"=1",null, null, null, null);
		Profile profile = null;
		if(c != null){
			try{
				if(c.moveToFirst()){
					profile = new Profile();
					profile.setID(c.getInt(0));
					profile.setName(c.getString(1));
					profile.setUsingState(c.getInt(2));
					profile.setIconId(c.getString(3));
					profile.setMode(c.getInt(4));
					profile.setDescription(c.getString(5));
					profile.setShown(c.getInt(6)==1);
				}
			}finally{
				c.close();
			}
		}
		return profile;
	}
	public ArrayList<Profile> getAllProfiles(){
		ArrayList<Profile> list= new ArrayList<Profile> ();
		Cursor c = mDb.query("profile", Data.PROFILE.ALL,
		null, null, null, null, null);
		if(c != null){
			try{
				if(c.moveToFirst()){
					do{
						Profile profile = new Profile();
						profile.setID(c.getInt(0));
						profile.setName(c.getString(1));
						profile.setUsingState(c.getInt(2));
						profile.setIconId(c.getString(3));
						profile.setMode(c.getInt(4));
						profile.setDescription(c.getString(5));
						profile.setShown(c.getInt(6)==1);
						list.add(profile);
					}while(c.moveToNext());
				}
			}finally{
				c.close();
			}
		}
		return list;
	}
	/**
	 * Returns 0 when no profile has exactly this name, since generated ids start at 1. A separate
	 * existence query runs first, and if two profiles share the name the first row found wins.
	 */
	public int getProfileID(String props){
		int id = 0;
		if(isProfileNameExisting(props)){
			Cursor c = mDb.query("profile", getArgs("_id"),
					"name"+"=?",getArgs(props), null, null, null);
			if(c != null){
				try{
					if(c.moveToFirst()){
						id = c.getInt(0);
					}
				}finally{
					c.close();
				}
			}
		}
		return id;
	}
	/**
	 * Returns an empty string, not null, when the id is unknown.
	 */
	public String getProfileName(int id){
		String name = "";
		Cursor c = mDb.query("profile", getArgs("name"), "_id"+"="+id,
				null,null, null, null);
		if(c != null){
			try{
				if(c.moveToFirst()){
					name = c.getString(0);
				}
			}finally{
				c.close();
			}
		}
		return name;
	}
	/**
	 * A null profile deletes nothing and returns 0.
	 */
	public int deleteProfile(Profile profile){
		if(profile!=null){
			return deleteProfile(profile.getID());
		}
		return 0;
	}
	/**
	 * Ids of 0 or below are skipped, which matches the 0 written below for cleared references.
	 */
	public int deleteProfile(int id){
		int count = 0;
		if(id>0){
			// Dependent rows are handled before the profile row. Attributes and battery triggers
			// are removed outright, while time and wifi entries are kept and only their profile
			// reference is reset to 0.
			mDb.delete("atributes", "profile_id"+"="+id, null);
			
			mDb.delete("BATTERY", "profile_id"+"="+id, null);
			
			ContentValues value = new ContentValues();
			value.put("profile_id", 0);
			mDb.update("profile_time", value, "profile_id"+"="+id, null);
			
			ContentValues v2 = new ContentValues();
			v2.put("connect", 0);
			mDb.update("wifi_info", v2, "connect"+"="+id, null);
			
			ContentValues v3 = new ContentValues();
			v3.put("disconnect", 0);
			mDb.update("wifi_info", v3, "disconnect"+"="+id, null);
			
			// Returns the number of profile rows removed; this is 0 when the id was absent, even
			// though the steps above still ran.
			count = mDb.delete("profile", "_id"+"="+id, null);
		}
		return count;
	}
	/**
	 * Moves every time, wifi and battery reference, and the on state, from profileToDelete to
	 * destProfile before removing profileToDelete and its attributes row. destProfile's own
	 * attributes are left unchanged.
	 */
	public void deleteDuplicatedProfile(Profile destProfile, Profile profileToDelete){
		// Each reference update is keyed on the old id, so rows that already point at destProfile
		// are untouched.
		ContentValues values = new ContentValues();
		values.put("profile_id", destProfile.getID());
		mDb.update("profile_time", values, "profile_id"+"="+profileToDelete.getID(), null);
		
		ContentValues v2 = new ContentValues();
		v2.put("connect", destProfile.getID());
		mDb.update("wifi_info", v2, "connect"+"="+profileToDelete.getID(), null);
		
		ContentValues v3 = new ContentValues();
		v3.put("disconnect", destProfile.getID());
		mDb.update("wifi_info", v3, "disconnect"+"="+profileToDelete.getID(), null);
		
		ContentValues v4 = new ContentValues();
		v4.put("profile_id", destProfile.getID());
		mDb.update("BATTERY", v4, "profile_id"+"="+profileToDelete.getID(), null);
		
		// The active flag is moved before the row is deleted. activateProfile checks that
		// destProfile exists, so an unknown destination leaves no profile active once
		// profileToDelete is gone.
		Profile active = getActiveProfile();
		if(active != null && active.getID() == profileToDelete.getID()){
			activateProfile(destProfile.getID());
		}
		
		mDb.delete("atributes", "profile_id"+"="+profileToDelete.getID(), null);
		mDb.delete("profile", "_id"+"="+profileToDelete.getID(), null);
	}
	/**
	 * Rewrites every attributes row. First bluetooth is set to Off_UnIgnored for all profiles,
	 * then rows whose airplane state is On_UnIgnored also get 3G set to Off_UnIgnored.
	 */
	public void updateProfileConfiguration(){
		ContentValues values = new ContentValues();
		values.put("bluetooth_on", AState.Off_UnIgnored.getIntValue());
		mDb.update("atributes", values, null, null);
		ContentValues v2 = new ContentValues();
		v2.put("_3g_on", AState.Off_UnIgnored.getIntValue());
		v2.put("bluetooth_on", AState.Off_UnIgnored.getIntValue());
		mDb.update("atributes", v2, 
				"airplane_on"+"="+AState.On_UnIgnored.getIntValue(), null);
	}
	/**
	 * Does nothing for an unknown id. Clearing every active flag before setting the new one leaves
	 * pId as the only row this method has flagged.
	 */
	public void activateProfile(int pId){
		if(isProfileExisting(pId)){
			ContentValues v = new ContentValues();
			v.put("is_activated", 0);
			mDb.update("profile", v, "is_activated"+"=1", null);
			
			ContentValues values = new ContentValues();
			values.put("is_activated", 1);
			mDb.update("profile", values, "_id"+"="+pId, null);
		}
	}
	/**
	 * Clears only this profile's flag and activates no other profile, so afterwards no profile may
	 * be active.
	 */
	public void deactivateProfile(int pId){
		if(isProfileExisting(pId)){
			ContentValues values = new ContentValues();
			values.put("is_activated", 0);
			mDb.update("profile", values, "_id"+"="+pId, null);
		}
	}
	/**
	 * Cursor indices follow Data.ATTRIBUTE.ALL, not the column order of the CREATE statement, so
	 * the two must change together. Returns null when the profile has no attributes row.
	 */
	public ProfileConfiguration getProfileConfiguration(int pId){
		ProfileConfiguration config = null;
		Cursor c = mDb.query("atributes", 
				Data.ATTRIBUTE.ALL, "profile_id"+"="+pId, 
				null, null, null, null);
		if(c != null){
			try{
				if(c.moveToFirst()){
					AppCache cache = AppCache.getInstance(mContext);
					config = new ProfileConfiguration();
					config.setProfileID(c.getInt(0));
					config.setAirPlane(AState.getState(c.getInt(1)));
					config.setWifi(AState.getState(c.getInt(2)));
					config.set3G(AState.getState(c.getInt(3)));
					config.setRingerVolume(c.getInt(4));
					config.setRingerVolIgnored(c.getInt(5)==1);
					// A non-empty stored path is turned into a Uri through AppCache; an empty or
					// null value goes to the plain string setter unchanged.
					String uri_ringtone = c.getString(6);
					if(!TextUtils.isEmpty(uri_ringtone)){
						config.setRingerWithUri(cache.getRingtoneUri(uri_ringtone));
					}else{
						config.setRingerUri(uri_ringtone);
					}
					config.setRingerUriIgnored(c.getInt(7)==1);
					
					config.setRingerVibrate(AState.getState(c.getInt(8)));
					config.setNotificationVolume(c.getInt(9));
					config.setNotificationVolIgnored(c.getInt(10)==1);
					String uri_notification = c.getString(11);
					if(!TextUtils.isEmpty(uri_notification)){
						config.setNotificationWithUri(cache.getRingtoneUri(uri_notification));
					}else{
						config.setNotificationUri(uri_notification);
					}
					config.setNotificationUriIgnored(c.getInt(12)==1);
					config.setNotificationVibrate(AState.getState(c.getInt(13)));
					config.setAlarmVol(c.getInt(14), c.getInt(15)==1);
					String uri_alarm = c.getString(16);
					if(!TextUtils.isEmpty(uri_alarm)){
						// Alarm uses setAlarmUri in both branches, once with the cached Uri and
						// once with the raw string.
						config.setAlarmUri(cache.getRingtoneUri(uri_alarm));
					}else{
						config.setAlarmUri(uri_alarm);
					}
					config.setAlarmUriIgnored(c.getInt(17)==1);
					
					config.setBrightness(c.getInt(18), c.getInt(19)==1);
					// Wallpaper paths are stored as one comma-terminated string and split back by
					// getUrisList. An empty column gives a null list.
					config.setWallpaper(getUrisList(c.getString(20)), 
							c.getInt(21),
							c.getInt(22)==1);
					
					config.setMediaVolume(c.getInt(23), c.getInt(24)==1);
					
					config.setVoiceCallVolume(c.getInt(25), c.getInt(26)==1);
					
					config.setDTMFVolume(c.getInt(27), c.getInt(28)==1);
					
					config.setSystemVolume(c.getInt(29), c.getInt(30)==1);
					
					config.setAutoBrightness(AState.getState(c.getInt(31)));
					config.setAutoSync(AState.getState(c.getInt(32)));
					config.setBluetooth(AState.getState(c.getInt(33)));
				}
			}finally{
				c.close();
			}
		}
		return config;
	}
	/**
	 * Each schedule row triggers a second query for its profile_time rows while the outer cursor
	 * is still open, so n schedules cost n+1 queries.
	 */
	public ArrayList<TimeScheduleInfo> getTimeScheduleInfos(){
		ArrayList<TimeScheduleInfo> list = new ArrayList<TimeScheduleInfo>();
		Cursor c = mDb.query("time_schedule", 
				Data.TIME_SCHEDULE.ALL, null, null, null, null, null);
		if(c != null){
			try{
				if(c.moveToFirst()){
					do{
						int id = c.getInt(0);
						String days = c.getString(1);
						boolean ignored = (c.getInt(2)==1);
						TimeScheduleInfo timeInfo = new TimeScheduleInfo(id, days, ignored);
						timeInfo.setProfile_Times(getProfile_TimeOfTimeSchedule(id));
						list.add(timeInfo);
					}while(c.moveToNext());
				}
			}finally{
				c.close();
			}
		}
		return list;
	}
	/**
	 * Only schedules with ignored=0 are returned, each with its times loaded as in
	 * getTimeScheduleInfos.
	 */
	public ArrayList<TimeScheduleInfo> getUsedTimeScheduleInfos(){
		ArrayList<TimeScheduleInfo> list = new ArrayList<TimeScheduleInfo>();
		Cursor c = mDb.query("time_schedule", 
				Data.TIME_SCHEDULE.ALL, "ignored"+"=0", null, null, null, null);
		if(c != null){
			try{
				if(c.moveToFirst()){
					do{
						int id = c.getInt(0);
						String days = c.getString(1);
						boolean ignored = (c.getInt(2)==1);
						TimeScheduleInfo timeInfo = new TimeScheduleInfo(id, days, ignored);
						timeInfo.setProfile_Times(getProfile_TimeOfTimeSchedule(id));
						list.add(timeInfo);
					}while(c.moveToNext());
				}
			}finally{
				c.close();
			}
		}
		return list;
	}
	/**
	 * Returns null when no schedule has this id; otherwise its times are loaded as well.
	 */
	public TimeScheduleInfo getTimeScheduleInfo(int id){
		TimeScheduleInfo timeInfo = null;
		Cursor c = mDb.query("time_schedule", 
				Data.TIME_SCHEDULE.ALL, "_id"+"="+id, null, null, null, null);
		if(c != null){
			try{
				if(c.moveToFirst()){
					String days = c.getString(1);
					boolean ignored = (c.getInt(2)==1);
					timeInfo = new TimeScheduleInfo(id, days, ignored);
					timeInfo.setProfile_Times(getProfile_TimeOfTimeSchedule(id));
				}
			}finally{
				c.close();
			}
		}
		return timeInfo;
	}
	/**
	 * An unknown id gives null here, and the overload below then returns 0 without deleting
	 * anything.
	 */
	public int deleteTimeScheduleInfo(int id){
		TimeScheduleInfo timeInfo = getTimeScheduleInfo(id);
		return deleteTimeScheduleInfo(timeInfo);
	}
	/**
	 * Removes only the profile_time rows listed in the object, one delete each, then the schedule
	 * row. Returns the count of schedule rows removed.
	 */
	public int deleteTimeScheduleInfo(TimeScheduleInfo timeInfo){
		if(timeInfo!=null){
			ArrayList<Profile_Time> list = timeInfo.getProfile_TimeList();
			for(Profile_Time pt : list){
				int id = pt.getId();
				deleteProfile_Time(id);
			}
			int count = mDb.delete("time_schedule", 
					"_id"+"="+timeInfo.getId(), null);
			return count;
		}
		return 0;
	}
	/**
	 * The query has no ORDER BY, so times come back in cursor order, not sorted by hour and
	 * minute.
	 */
	public ArrayList<Profile_Time> getProfile_TimeOfTimeSchedule(int time_schedule_id){
		ArrayList<Profile_Time> list = new ArrayList<Profile_Time>();
		Cursor c = mDb.query("profile_time", 
				Data.PROFILE_TIME.ALL, 
				"time_schedule_id"+"="+time_schedule_id, null, null, null, null);
		if(c != null){
			try{
				if(c.moveToFirst()){
					do{
						int id = c.getInt(0);
						int profile_id = c.getInt(1);
						int hour = c.getInt(2);
						int min = c.getInt(3);
						list.add(new Profile_Time(id, profile_id, hour, min, time_schedule_id));
					}while(c.moveToNext());
				}
			}finally{
				c.close();
			}
		}
		return list;
	}
	/**
	 * Returning from inside try still runs the finally block, so the cursor is closed on both
	 * paths. Null means no row has this id.
	 */
	public Profile_Time getProfile_Time(int id){
		Cursor c = mDb.query("profile_time", 
				Data.PROFILE_TIME.ALL, 
				"_id"+"="+id, null, null, null, null);
		if(c != null){
			try{
				if(c.moveToFirst()){
					int profile_id = c.getInt(1);
					int hour = c.getInt(2);
					int min = c.getInt(3);
					return new Profile_Time(id, profile_id, hour, min, c.getInt(4));
				}
			}finally{
				c.close();
			}
		}
		return null;
	}
	public int deleteProfile_Time(int id){
		int count = mDb.delete("profile_time", "_id"+"="+id, null);
		return count;
	}
	
	/**
	 * Chooses by the info's id. An existing row returns the number of rows updated; a new one
	 * returns its insert row id, or -1 if the insert fails.
	 */
	public long insertOrUpdateBatterySchedule(BatteryScheduleInfo info){
		if(isBatteryScheduleInfoExist(info)){
			return mDb.update("BATTERY", 
					getBatteryContentValues(info), "_id"+"="+info.getId(), null);
		}
		return mDb.insert("BATTERY", null, getBatteryContentValues(info));
	}
	public ArrayList<BatteryScheduleInfo> getBatteryScheduleInfos(){
		ArrayList<BatteryScheduleInfo> list = new ArrayList<BatteryScheduleInfo>();
		final Cursor c = mDb.query("BATTERY", Data.BATTERY.ALL, null, null, null, null, null);
		if(c!=null){
			try{
				if(c.moveToFirst()){
					do{
						BatteryScheduleInfo info = new BatteryScheduleInfo();
						info.setId(c.getInt(0));
						info.setProfile(c.getInt(1));
						info.setLevel(c.getInt(2));
						list.add(info);
					}while(c.moveToNext());
				}
			}finally{
				c.close();
			}
		}
		return list;
	}
	/**
	 * For a new schedule, id is replaced by the generated row id before the times are written, so
	 * every Profile_Time in the list is stored under the schedule's real id whatever id it
	 * carried. The long row id is narrowed to int.
	 */
	public int insertorUpdateTimeScheduleInfo(TimeScheduleInfo info){
		int id;
		id = info.getId();
		if(isTimeScheduleInfoExist(info)){
			mDb.update("time_schedule", getTimeContentValue(info),"_id"+"="+id, null);
		}else{
			id = (int)mDb.insert("time_schedule",null, getTimeContentValue(info));
		}
		ArrayList<Profile_Time> times = info.getProfile_TimeList();
		// Times are upserted one by one, and rows that are no longer in the list are not deleted
		// here.
		for(Profile_Time pt : times){
			insertOrUpdateProfile_Time(pt, id);
		}
		return id;
	}
	public int deleteBatteryScheduleInfo(int id){
		return mDb.delete("BATTERY", "_id"+"="+id, null);
	}
	/**
	 * Existence is checked by pt's own id, and the schedule id always comes from the argument.
	 */
	public long insertOrUpdateProfile_Time(Profile_Time pt, int time_schedule_id){
		if(isProfile_TimeExist(pt))
			return mDb.update("profile_time", 
					getProfileTimeContentValues(pt, time_schedule_id), 
					"_id"+"="+pt.getId(), null);
		return mDb.insert("profile_time", null, 
				getProfileTimeContentValues(pt, time_schedule_id));
	}
	/**
	 * Only the presence of a first row matters. Returning from inside try still closes the cursor
	 * in finally.
	 */
	public boolean isProfile_TimeExist(Profile_Time pt){
		Cursor c = mDb.query("profile_time", 
				getArgs("_id"), 
				"_id"+"="+pt.getId(), 
				null, null, null, null);
		if(c != null){
			try{
				if(c.moveToFirst()){
					return true;
				}
			}finally{
				c.close();
			}
		}
		return false;
	}
	public boolean isTimeScheduleInfoExist(TimeScheduleInfo info){
		Cursor c = mDb.query("time_schedule", getArgs("_id"), 
				"_id"+"="+info.getId(), null, null, null, null);
		if(c != null){
			try{
				if(c.moveToFirst()){
					return true;
				}
			}finally{
				c.close();
			}
		}
		return false;
	}
	public boolean isBatteryScheduleInfoExist(BatteryScheduleInfo info){
		Cursor c = mDb.query("BATTERY", 
				getArgs("_id"), "_id"+"="+info.getId(), null, null, null, null);
		if(c != null){
			try{
				if(c.moveToFirst()){
					return true;
				}
			}finally{
				c.close();
			}
		}
		return false;
		
	}
	/**
	 * Exact bound comparison; unlike getProfiles, no pattern matching is done.
	 */
	public boolean isProfileNameExisting(String name){
		boolean existing = false;
		Cursor c = mDb.query("profile", getArgs("name"),
				"name"+"= ?", getArgs(name), 
				null, null, null);
		if(c != null){
			try{
				if(c.moveToFirst()){
					existing = true;
				}
			}finally{
				c.close();
			}
		}
		return existing;
	}
	/**
	 * atributes has no key of its own, so this profile_id check is what keeps one row per profile.
	 * Returns the insert row id for a new row and the updated row count otherwise.
	 */
	public int insertOrUpdateProfileConfiguration(ProfileConfiguration pa){
		ContentValues value = getProfileConfiguraionContentValue(pa);
		if(!isProfileConfigExisting(pa)){
			return (int)mDb.insert("atributes", null, value);
		}else{
			return mDb.update("atributes", value, 
					"profile_id"+"="+pa.getProfileID(), null);
		}
	}
	/**
	 * def is returned only when no row has the key; a stored null VALUE comes back as null.
	 */
	public String getAppConfig(String key, String def){
		String result= def;
		Cursor c = mDb.query("CONFIG", getArgs("VALUE"), 
				"KEY"+"=?", getArgs(key), null, null, null);
		if(c != null){
			try{
				if(c.moveToFirst()){
					result = c.getString(0);
				}
			}finally{
				c.close();
			}
		}
		return result;
	}
	/**
	 * An update touches every row with the key and returns that count, while an insert returns the
	 * new row id.
	 */
	public int setAppConfig(String key, String value){
		ContentValues values = new ContentValues();
		values.put("VALUE", value);
		values.put("KEY", key);
		if(isAppConfigExisting(key)){
			return mDb.update("CONFIG", values, "KEY"+"=?", getArgs(key));
		}else{
			return (int)mDb.insert("CONFIG", null, values);
		}
	}
	
	/**
	 * Matches the SSID exactly. Several rows can share one SSID when their network ids differ.
	 */
	public ArrayList<Wifi_Info> getWifi_Info(String ssid){
		ArrayList<Wifi_Info> list = new ArrayList<Wifi_Info>();
		Cursor c = mDb.query("wifi_info", Data.WIFI_INFO.ALL, "ssid"+"=?", new String[]{ssid}, null, null, null);
		if(c!=null){
			try{
				if(c.moveToFirst()){
					do{
						int id = c.getInt(0);
						int networkId = c.getInt(1);
						String wifiSSID = c.getString(2);
						int connect = c.getInt(3);
						int disconnect = c.getInt(4);
						Wifi_Info info = new Wifi_Info(id, networkId, wifiSSID, connect, disconnect);
						info.setIgnored(c.getInt(5)==1);
						list.add(info);
					}while(c.moveToNext());
				}
			}finally{
				c.close();
			}
		}
		return list;
	}
	/**
	 * Only rows with ignored=0 are returned, mapped the same way as in getWifi_Infos.
	 */
	public ArrayList<Wifi_Info> getWifi_InfosInUse(){
		ArrayList<Wifi_Info> list = new ArrayList<Wifi_Info>();
		Cursor c = mDb.query("wifi_info", Data.WIFI_INFO.ALL, "ignored"+"=0", null,null, null, null);
		if(c!=null){
			try{
				if(c.moveToFirst()){
					do{
						int id = c.getInt(0);
						int networkId = c.getInt(1);
						String ssid = c.getString(2);
						int connect = c.getInt(3);
						int disconnect = c.getInt(4);
						Wifi_Info info = new Wifi_Info(id, networkId, ssid, connect, disconnect);
						info.setIgnored(c.getInt(5)==1);
						list.add(info);
					}while(c.moveToNext());
				}
			}finally{
				c.close();
			}
		}
		return list;
	}
	public ArrayList<Wifi_Info> getWifi_Infos(){
		ArrayList<Wifi_Info> list = new ArrayList<Wifi_Info>();
		Cursor c = mDb.query("wifi_info", Data.WIFI_INFO.ALL, null,null, null, null, null);
		if(c!=null){
			try{
				if(c.moveToFirst()){
					do{
						int id = c.getInt(0);
						int networkId = c.getInt(1);
						String ssid = c.getString(2);
						int connect = c.getInt(3);
						int disconnect = c.getInt(4);
						Wifi_Info info = new Wifi_Info(id, networkId, ssid, connect, disconnect);
						info.setIgnored(c.getInt(5)==1);
						list.add(info);
					}while(c.moveToNext());
				}
			}finally{
				c.close();
			}
		}
		return list;
	}
	/**
	 * The pair of ssid and network_id identifies the row, not info's _id, so an entry whose
	 * network id changes is inserted as a new row. Returns the insert row id or the update count.
	 */
	public long insertOrUpdateWifi_Info(Wifi_Info info){
		ContentValues values = new ContentValues();
		values.put("network_id", info.getNetworkId());
		values.put("ssid", info.getSSID());
		values.put("connect", info.getConnectProfileId());
		values.put("disconnect", info.getDisconnectProfileId());
		values.put("ignored", info.isIgnored() ? 1 : 0);
		if(!isWifi_InfoExist(info.getSSID(), info.getNetworkId())){
			return mDb.insert("wifi_info", null, values);
		}else{
			return mDb.update("wifi_info", values, 
					"ssid"+"=? AND "+"network_id"+"=?",
					new String[]{info.getSSID(), ""+info.getNetworkId()});
		}
	}	
	/**
	 * A null or empty list does nothing. Each entry is written on its own, with no transaction
	 * around the loop.
	 */
	public void insertOrUpdateWifi_Infos(ArrayList<Wifi_Info> infoList){
		if(infoList==null||infoList.isEmpty())
			return;
		for(Wifi_Info info: infoList){
			insertOrUpdateWifi_Info(info);
		}
	}
	public int deleteWifi_Info(int id){
		return mDb.delete("wifi_info", "_id"+"="+id, null);
	}
	/**
	 * The network id is bound as text; SQLite applies the integer column's affinity in the
	 * comparison, so "5" matches a stored 5.
	 */
	public boolean isWifi_InfoExist(String ssid, int Id){
		Cursor c = mDb.query(
				"wifi_info", new String[]{"_id"}, 
				"ssid"+"=? AND "+"network_id"+"=?", new String[]{ssid,""+Id}, null, null, null);
		if(c!=null){
			try{
				if(c.moveToFirst()){
					return true;
				}
			}finally{
				c.close();
			}
		}
		return false;
	}
	
	private boolean isAppConfigExisting(String key){
		Cursor c = mDb.query("CONFIG", getArgs("KEY"), "KEY"+"=?", 
				getArgs(key), null, null, null);
		if(c != null){
			try{
				if(c.moveToFirst()){
					return true;
				}
			}finally{
				c.close();
			}
		}
		return false;
		
	}
	/**
	 * Both profile existence checks bind the id as an argument; the name column they fetch is not
	 * used.
	 */
	private boolean isProfileExisting(Profile p){
		boolean existing = false;
		Cursor c = mDb.query("profile", getArgs("_id", "name"), 
				"_id"+"=?", getArgs(""+p.getID()),
				null, null, null);
		if(c != null){
			try{
				if(c.moveToFirst()){
					existing = true;
				}
			}finally{
				c.close();
			}
		}
		return existing;
		
	}
	private boolean isProfileExisting(int id){
		boolean existing = false;
		Cursor c = mDb.query("profile", getArgs("_id", "name"), 
				"_id"+"=?", getArgs(""+id),
				null, null, null);
		if(c != null){
			try{
				if(c.moveToFirst()){
					existing = true;
				}
			}finally{
				c.close();
			}
		}
		return existing;
		
	}
	/**
	 * profile_id is concatenated into the clause rather than bound, which works because it is an
	 * int.
	 */
	private boolean isProfileConfigExisting(ProfileConfiguration pa){
		boolean existing = false;
		Cursor c = mDb.query("atributes", getArgs("profile_id"), 
				"profile_id"+"="+pa.getProfileID(),
				null, null, null, null);
		if(c != null){
			try{
				if(c.moveToFirst()){
					existing = true;
				}
			}finally{
				c.close();
			}
		}
		return existing;
	}
	/**
	 * Booleans are stored as 1 or 0. _id is left out, so an insert gets a generated id and an
	 * update keeps the existing one.
	 */
	private static ContentValues getProfileContentValue(Profile p){
		ContentValues value = new ContentValues();
		value.put("name", p.getName());
		value.put("icon_id", p.getIconId());
		value.put("is_activated", p.getUsingState() ? 1 : 0);
		value.put("description", p.getDescription());
		value.put("default_mode", p.getModeInt());
		value.put("shown", p.isShown()?1:0);
		return value;
	}
	/**
	 * Each on/off setting and its ignore flag are folded into one AState integer per column, e.g.
	 * wifi on and not ignored is stored as AState.getState(true, false).getIntValue(). Volumes and
	 * their ignore flags use separate columns.
	 */
	private static ContentValues getProfileConfiguraionContentValue(ProfileConfiguration pa){
		ContentValues value = new ContentValues();
		value.put("profile_id", pa.getProfileID());
		value.put("wifi_on", 
				AState.getState(pa.isWifiOn(), pa.isWifiIgnored()).getIntValue());
		value.put("airplane_on",AState.getState(pa.isAirPlaneOn(), pa.isAirPlaneIgnored()).getIntValue());
		value.put("_3g_on", 
				AState.getState(pa.is3GOn(), pa.is3GIgnored()).getIntValue());
		value.put("bluetooth_on", 
				AState.getState(pa.isBluetoothOn(), pa.isBluetoothIgnored()).getIntValue());
		value.put("auto_sync", 
				AState.getState(pa.isAutoSyncOn(), pa.isAutoSyncIgnored()).getIntValue());
		value.put("auto_brightness", 
				AState.getState(pa.isAutoBrightnessOn(), pa.isAutoBrightnessIgnored()).getIntValue());
		value.put("brightness", pa.getBrightness());
		value.put("brightness_ignore", pa.isBrightnessIgnored()?1:0);
		value.put("wallpaper_uris", getUrisString(pa.getWallpaperUris()));
		value.put("change_wallpaper_delay_time", pa.getWallpaperDelayTime());
		value.put("wallpaper_uris_ignore", pa.isWallpaperIgnored()?1:0);
		
		value.put("ring_uri", 
				pa.getRingerPath());
		value.put("ignore_ringer_uri", 
				pa.isRingerUriIgnored() ? 1 : 0);
		value.put("ring_volume", pa.getRingerVolume());
		value.put("ringer_vol_ignore", pa.isRingerVolIgnored() ? 1 : 0);
		value.put("ring_vib", 
				AState.getState(pa.isRingerVibOn(), pa.isRingerVibIgnored()).getIntValue());
		value.put("alarm_uri", pa.getAlarmPath()
				);
		value.put("alarm_uri_ignore", 
				pa.isAlarmUriIgnored() ? 1 : 0);
		value.put("volume_alarm", pa.getAlarmVolume());
		value.put("alarm_vol_ignore", pa.isAlarmVolIgnored() ? 1 : 0);
		value.put("notification_uri",
				pa.getNotificationPath());
		value.put("notification_uri_ignore", 
				pa.isNotificationUriIgnored() ? 1 : 0);
		value.put("notification_volume", 
				pa.getNotificationVolume());
		value.put("notification_vol_ignore", 
				pa.isNotificationVolIgnored() ? 1 : 0);
		value.put("notication_vibrate",
				AState.getState(pa.isNotificationVibOn(), pa.isNotificationVibIgnored()).getIntValue());
		
		value.put("media_volume", pa.getMediaVolume());
		value.put("ignore_volume_media", pa.isMediaVolIgnored() ? 1 : 0);
		value.put("voice_call_volume", pa.getVoiceCallVolume());
		value.put("volume_voice_call_ignore", pa.isVoiceCallIgnored() ? 1 : 0);
		value.put("dtmf_volume", pa.getDTMFVolume());
		value.put("dtmf_volume_ignore", pa.isDTMFIgnored() ? 1 : 0);
		value.put("system_volume", pa.getSystemVolume());
		value.put("system_volume_ignore", pa.isSystemVolIgnored() ? 1 : 0);
		return value;
	}
	private static ContentValues getTimeContentValue(TimeScheduleInfo info){
		ContentValues values = new ContentValues();
		values.put("days", info.getDays());
		values.put("ignored", info.isIgnored()?1:0);
		return values;
	}
	private static ContentValues getProfileTimeContentValues(Profile_Time info, int time_schedule_id){
		ContentValues values = new ContentValues();
		values.put("profile_id", info.getProfileId());
		values.put("hour", info.getHour());
		values.put("min", info.getMin());
		values.put("time_schedule_id", time_schedule_id);
		return values;
	}
	private static ContentValues getBatteryContentValues(BatteryScheduleInfo info){
		ContentValues values = new ContentValues();
		values.put("profile_id", info.getProfileId());
		values.put("level", info.getLevel());
		return values;
	}
	/**
	 * Appends one row. Only deleteLog removes rows from LOG.
	 */
	public long writeLog(long time, String content){
		return mDb.insert("LOG", null, getLogContentValues(time, content));
	}
	private static ContentValues getLogContentValues(long time, String content){
		ContentValues values = new ContentValues();
		values.put("TIME", time);
		values.put("CONTENT", content);
		return values;
	}
	/**
	 * Entries are returned newest first, ordered by TIME descending.
	 */
	public ArrayList<_Log> getLog(){
		ArrayList<_Log> result = new ArrayList<_Log>();
		Cursor c = mDb.query("LOG",  Data._LOG.ALL, null, null, null, null, 
				"TIME"+" DESC");
		if(c != null){
			try{
				if(c.moveToFirst()){
					do{
						_Log lg = new _Log();
						lg._time = c.getLong(0);
						lg._content = c.getString(1);
						result.add(lg);
					}while(c.moveToNext());
				}
			}finally{
				c.close();
			}
		}
		return result;
	}
	/**
	 * Deletes every log row and returns how many were removed.
	 */
	public int deleteLog(){
		return mDb.delete("LOG", null, null);
	}
	/**
	 * Every entry is followed by a comma, so ["a","b"] becomes "a,b,", and a null or empty list
	 * becomes "".
	 */
	private static String getUrisString(ArrayList<String> uris){
		String result = "";
		if(uris!=null && !uris.isEmpty()){
			for(String uri : uris){
				result = result + uri +",";
			}
		}
		return result;
	}
	/**
	 * Reverses getUrisString. Empty or null input gives null rather than an empty list.
	 */
	private static ArrayList<String> getUrisList(String uris){
		if(TextUtils.isEmpty(uris))
			return null;
		ArrayList<String> result = new ArrayList<String>();
		if(uris.contains(",")){
			// split the comma-terminated list one entry at a time
			for(String subUri = "", othersUri = uris;;){
				int pos;
				// For "a,b,": pos 1 yields "a" and leaves "b,". pos 1 again yields "b", and
				// because pos+1 equals the length the remainder becomes "", so the loop stops with
				// [a, b].
				pos = othersUri.indexOf(",");
				subUri = othersUri.substring(0, pos);
				result.add(subUri);
				if((pos+1)< othersUri.length()){
					othersUri = othersUri.substring((pos+1), othersUri.length());
				}else{
					othersUri = "";
				}
				if(TextUtils.isEmpty(othersUri)){
					break;
				}else{
					continue;
				}
			}
		}else if(URLUtil.isFileUrl(uris)){
			// A single value without a comma is kept only if it is a file URL; otherwise the
			// returned list is empty.
			result.add(uris);
		}
		return result;
	}
	
	/**
	 * Copies the varargs into a new array, which the methods above use both as a column projection
	 * and as selection arguments. Calling with no arguments gives null.
	 */
	private static String[] getArgs(String ... props){
		if(props==null || props.length == 0)
			return null;
		String[] arr = new String[props.length];
		for(int i = 0; i < props.length; i++){
			arr[i] = props[i];
		}
		return arr;
	}
}
