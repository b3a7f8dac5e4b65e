/*
 * Brings the stored data up to format "4" on a background task, choosing the work by the data
 * version in the launching intent. Version 0, which is also used when the extra is missing,
 * creates the default profiles and their configurations, one battery schedule, the notification
 * and feature settings, and imports the configured Wi-Fi networks. Version 1 resets the icons of
 * the built-in profiles, version 2 removes duplicate profiles, battery entries and profile times,
 * and version 3 only refreshes profile configurations. Each run takes a single branch, not the
 * branches below its version. It then stores "4" and finishes the activity.
 */
package com.belrolia.settings.activity;

import android.app.Activity;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;

import com.mivavan.common.utils.ComponentUtil;
import com.belrolia.settings.R;
import com.belrolia.settings.data.model.BatteryScheduleInfo;
import com.belrolia.settings.data.model.Mode;
import com.belrolia.settings.data.model.Profile;
import com.belrolia.settings.data.model.ProfileConfiguration;
import com.belrolia.settings.data.model.Profile_Time;
import com.belrolia.settings.data.model.TimeScheduleInfo;
import com.belrolia.settings.data.model.Wifi_Info;
import com.belrolia.settings.service.SchedulingService;
import com.belrolia.settings.storage.AppConfiguration;
import com.belrolia.settings.storage.Data;
import com.belrolia.settings.storage.DataHelper;
import com.belrolia.settings.util.Shared;
import com.belrolia.settings.util.Util;

import java.util.ArrayList;
import java.util.List;

public class SettingupActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_layout);

		// A missing extra gives 0, which means the full first-time setup.
		int version = getIntent().getIntExtra(Shared.DATA_VERSION, 0);
		new SettingUpTask(version).execute();
	}

	private class SettingUpTask extends AsyncTask<Void, Void, Void> {
		private int mVersion;

		public SettingUpTask(int version) {
			mVersion = version;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Gives the worker thread a Looper before any helper calls run; Looper.prepare throws
			// if that thread already has one.
			Looper.prepare();
			DataHelper helper = DataHelper.getInstance(getApplicationContext());

			if (mVersion == 0) {
				// insert auto saved profile
				Profile p = new Profile(getString(R.string.mode_auto_saved), Shared.IconId.auto_saved, Mode.Auto_saved, getString(R.string.mode_auto_saved_description));
				p.setUsingState(true);

				int id = helper.insertOrUpdateProfile(p);

				ProfileConfiguration config = new ProfileConfiguration(SettingupActivity.this, id);
				helper.insertOrUpdateProfileConfiguration(config);

				// Collects "/id/" tokens for the profiles offered in the notification. The
				// auto-saved profile is left out, so IDs 2 to 6 would give "/2//3//4//5//6/".
				String ids = "";

				// insert normal mode profile
				Profile p1 = new Profile(getString(R.string.mode_normal), Shared.IconId.happy, Mode.Normal, getString(R.string.mode_normal_description));

				id = helper.insertOrUpdateProfile(p1);

				ProfileConfiguration config1 = new ProfileConfiguration(SettingupActivity.this, id, Mode.Normal);
				helper.insertOrUpdateProfileConfiguration(config1);

				ids += "/" + id + "/";

				// insert plane mode profile
				Profile p2 = new Profile(getString(R.string.mode_plane), Shared.IconId.airplane, Mode.Plane, getString(R.string.mode_plane_description));

				id = helper.insertOrUpdateProfile(p2);

				ProfileConfiguration config2 = new ProfileConfiguration(SettingupActivity.this, id, Mode.Plane);
				helper.insertOrUpdateProfileConfiguration(config2);

				ids += "/" + id + "/";

				// insert silent mode profile
				Profile p3 = new Profile(getString(R.string.silent), Shared.IconId.silent, Mode.Silent, getString(R.string.mode_silent_description));

				id = helper.insertOrUpdateProfile(p3);

				ProfileConfiguration config3 = new ProfileConfiguration(SettingupActivity.this, id, Mode.Silent);
				helper.insertOrUpdateProfileConfiguration(config3);

				ids += "/" + id + "/";

				// insert outdoor mode profile
				Profile p4 = new Profile(getString(R.string.mode_outdoor), Shared.IconId.outdoor, Mode.Outdoor, getString(R.string.mode_outdoor_description));

				id = helper.insertOrUpdateProfile(p4);

				ProfileConfiguration config4 = new ProfileConfiguration(SettingupActivity.this, id, Mode.Outdoor);
				helper.insertOrUpdateProfileConfiguration(config4);

				ids += "/" + id + "/";

				// insert battery saving mode profile
				Profile p5 = new Profile(getString(R.string.mode_battery_saving), Shared.IconId.battery, Mode.Battery_Saving,
					getString(R.string.mode_battery_saving_description));

				id = helper.insertOrUpdateProfile(p5);

				ProfileConfiguration config5 = new ProfileConfiguration(SettingupActivity.this, id, Mode.Battery_Saving);
				helper.insertOrUpdateProfileConfiguration(config5);

				// After this line, id still holds the battery-saving profile's ID, and the battery
				// schedule below points at it.
				ids += "/" + id + "/";

				// insert battery schedule info
				BatteryScheduleInfo info = new BatteryScheduleInfo();
				info.setLevel(2);
				info.setProfile(id);

				helper.insertOrUpdateBatterySchedule(info);

				AppConfiguration appConfig = AppConfiguration.getInstance(getApplicationContext());

				appConfig.setChosenProfileForNotification(ids);
				appConfig.setNotificationVisibility(true);
				appConfig.setSmartConfig(true);

				Util.showNotificationToolBar(getApplicationContext());

				appConfig.setWifiUsed(true);
				appConfig.setBatteryUsed(true);

				ArrayList<BatteryScheduleInfo> bL = new ArrayList<BatteryScheduleInfo>();
				bL.add(info);
				// The schedule service is started with just this one entry.
				SchedulingService.startBatterySchedule(getApplicationContext(), bL);

				appConfig.setTimeScheduleUsed(true);

				// Turns the quick-switch activity component on or off to match the stored
				// quick-switch setting.
				ComponentUtil.setComponentEnabled(getApplicationContext(), ProfilesSwitchingActivity.class, AppConfiguration
					.getInstance(SettingupActivity.this.getApplicationContext()).isQuickSwitchEnabled());

				// insert Wifi Info
				WifiManager manager = (WifiManager) getSystemService(WIFI_SERVICE);
				// A null or empty result skips the import.
				List<WifiConfiguration> l = manager.getConfiguredNetworks();
				if (l != null && !l.isEmpty()) {
					Wifi_Info i;
					for (WifiConfiguration wc : l) {
						// The SSID is stored without its first and last characters, which strips
						// the quotes around a name, so "Home" in quotes becomes Home.
						i = new Wifi_Info(0, wc.networkId, wc.SSID.substring(1, wc.SSID.length() - 1), 0, 0);
						helper.insertOrUpdateWifi_Info(i);
					}
				}
			} else if (mVersion == 1) {
				// Edit icon of profiles
				int id = helper.getProfileID(getString(R.string.mode_auto_saved));
				// An ID of 0 is treated as no such profile, so a missing built-in is skipped
				// rather than loaded.
				if (id != 0) {
					Profile p = helper.getProfile(id);
					p.setIconId(Shared.IconId.auto_saved);
					helper.insertOrUpdateProfile(p);
				}

				id = helper.getProfileID(getString(R.string.mode_battery_saving));
				if (id != 0) {
					Profile p = helper.getProfile(id);
					p.setIconId(Shared.IconId.battery);
					helper.insertOrUpdateProfile(p);
				}

				id = helper.getProfileID(getString(R.string.mode_normal));
				if (id != 0) {
					Profile p = helper.getProfile(id);
					p.setIconId(Shared.IconId.happy);
					helper.insertOrUpdateProfile(p);
				}

				id = helper.getProfileID(getString(R.string.mode_outdoor));
				if (id != 0) {
					Profile p = helper.getProfile(id);
					p.setIconId(Shared.IconId.outdoor);
					helper.insertOrUpdateProfile(p);
				}

				id = helper.getProfileID(getString(R.string.mode_plane));
				if (id != 0) {
					Profile p = helper.getProfile(id);
					p.setIconId(Shared.IconId.airplane);
					helper.insertOrUpdateProfile(p);
				}

				id = helper.getProfileID(getString(R.string.silent));
				if (id != 0) {
					Profile p = helper.getProfile(id);
					p.setIconId(Shared.IconId.silent);
					helper.insertOrUpdateProfile(p);
				}

				// Edit profile configuration
				helper.updateProfileConfiguration();
			} else if (mVersion == 2) {
				// Delete duplicate profiles
				ArrayList<Profile> list = helper.getProfiles(getString(R.string.mode_auto_saved));
				// Each built-in name is looked up separately, and all profiles sharing that name
				// are merged into one.
				deleteDuplicatedData(helper, list);

				list = helper.getProfiles(getString(R.string.mode_battery_saving));
				deleteDuplicatedData(helper, list);

				list = helper.getProfiles(getString(R.string.mode_normal));
				deleteDuplicatedData(helper, list);

				list = helper.getProfiles(getString(R.string.mode_outdoor));
				deleteDuplicatedData(helper, list);

				list = helper.getProfiles(getString(R.string.mode_plane));
				deleteDuplicatedData(helper, list);

				list = helper.getProfiles(getString(R.string.silent));
				deleteDuplicatedData(helper, list);

				// Delete duplicate battery schedule info
				ArrayList<BatteryScheduleInfo> bs = helper.getBatteryScheduleInfos();
				if (bs != null && !bs.isEmpty()) {
					BatteryScheduleInfo info_1, info_2;
					String ids = "";
					// Compares every pair of entries, and entries with the same level and profile
					// after the first are deleted. ids records deleted indexes so that they are
					// not used as keepers: with entries 0, 1 and 2 all equal, i=0 deletes 1 and 2,
					// and i=1 is skipped.
					for (int i = 0; i < bs.size() - 1; i++) {
						if (!ids.contains("/" + i + "/")) {
							info_1 = bs.get(i);
							for (int j = i + 1; j < bs.size(); j++) {
								info_2 = bs.get(j);
								if (info_1.getLevel() == info_2.getLevel() && info_1.getProfileId() == info_2.getProfileId()) {
									ids += "/" + j + "/";
									helper.deleteBatteryScheduleInfo(info_2.getId());
								}
							}
						}
					}
				}

				// Delete duplicate profile time
				ArrayList<TimeScheduleInfo> ts = helper.getTimeScheduleInfos();
				if (ts != null && !ts.isEmpty()) {
					Profile_Time pt1, pt2;
					for (TimeScheduleInfo info : ts) {
						ArrayList<Profile_Time> pts = info.getProfile_TimeList();
						// Only a schedule with two or more times is scanned. Times match on
						// profile, hour and minute within the same schedule, using the same index
						// bookkeeping as above.
						if (!pts.isEmpty() && pts.size() > 1) {
							String ids = "";
							for (int i = 0; i < pts.size() - 1; i++) {
								if (!ids.contains("/" + i + "/")) {
									pt1 = pts.get(i);
									for (int j = i + 1; j < pts.size(); j++) {
										pt2 = pts.get(j);
										if (pt1.getProfileId() == pt2.getProfileId() && pt1.getHour() == pt2.getHour() && pt1.getMin() == pt2.getMin()) {
											ids += "/" + j + "/";
											helper.deleteProfile_Time(pt2.getId());
										}
									}
								}
							}
						}
					}
				}

				// Edit profile configuration
				helper.updateProfileConfiguration();

				// The notification is rebuilt only if it is set to be visible.
				if (AppConfiguration.getInstance(getApplicationContext()).getNotificationVisibility())
					Util.showNotificationToolBar(getApplicationContext());

			} else if (mVersion == 3) {
				// Edit profile configuration
				helper.updateProfileConfiguration();
			}

			// Written after every branch, including a version number that matched none.
			helper.setAppConfig(Data.CONFIG.KEY_INIT_DATA, "4");
			// Finishes from the worker thread as soon as the work is done; onPostExecute adds
			// nothing.
			finish();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

	}

	/**
	 * Keeps one profile from a list of same-named profiles and passes every other one to
	 * deleteDuplicatedProfile together with the keeper. The notification ID string is read once,
	 * has each removed ID rewritten to the keeper's ID, and is saved back at the end.
	 */
	private void deleteDuplicatedData(DataHelper helper, ArrayList<Profile> list) {
		// Lists with fewer than two profiles have nothing to merge, and the stored ID string is
		// left unchanged.
		if (list == null || list.isEmpty() || list.size() < 2)
			return;
		AppConfiguration appconfig = AppConfiguration.getInstance(getApplicationContext());
		String ids = appconfig.getChosenProfileForNotification();

		Profile p1 = list.get(0);
		for (int i = 0; i < list.size(); i++) {
			// The first profile with an ID below 7 is kept; for example, IDs 9, 4 and 12 keep 4.
			// If no ID is below 7, the first entry is kept.
			if (list.get(i).getID() < 7) {
				p1 = list.get(i);
				break;
			}
		}

		Profile p2;
		for (int i = 0; i < list.size(); i++) {
			p2 = list.get(i);
			// Every other profile of the list is merged into the kept one.
			if (p2 == p1)
				continue;
			// Only a profile listed in the notification string is rewritten there; the merge below
			// runs for every other profile either way.
			if (ids.contains("/" + p2.getID() + "/")) {
				ids = ids.replace("/" + p2.getID() + "/", "/" + p1.getID() + "/");
			}
			helper.deleteDuplicatedProfile(p1, p2);
		}
		// Replacements can leave repeated copies of the kept ID. For example, "/3//8//9/" with
		// 8 and 9 merged into 3 becomes "/3//3//3/", and "/3//8/" becomes "/3//3/". All copies
		// are removed and one "/3/" is appended.
		if (ids.indexOf("/" + p1.getID() + "/") != ids.lastIndexOf("/" + p1.getID() + "/")) {
			ids = ids.replace("/" + p1.getID() + "/", "");
			ids += "/" + p1.getID() + "/";
		}
		// Saved even when no token changed.
		appconfig.setChosenProfileForNotification(ids);
	}
}
