/*
 * Shows a fixed three-row list of automatic profile triggers: battery level, Wi-Fi and time. Each
 * row has a summary of the rule that currently applies and an on/off switch. onResume rebuilds the
 * summaries through getDisplayString and then installs a fresh EventAdapter, so returning from a
 * settings screen refreshes the list. A row's switch flips a flag in AppConfiguration and starts
 * or stops the matching SchedulingService task, while tapping the row opens that trigger's
 * settings activity for a result. mHelper must be set before getDisplayString or any switch runs,
 * and the order in onResume ensures this.
 */
package com.belrolia.settings.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrolia.settings.R;
import com.belrolia.settings.data.model.BatteryScheduleInfo;
import com.belrolia.settings.data.model.Profile_Time;
import com.belrolia.settings.data.model.TimeScheduleInfo;
import com.belrolia.settings.data.model.Wifi_Info;
import com.belrolia.settings.service.SchedulingService;
import com.belrolia.settings.storage.AppConfiguration;
import com.belrolia.settings.storage.DataHelper;
import com.belrolia.settings.util.Shared;
import com.belrolia.settings.util.ToastUtil;
import com.belrolia.settings.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class EventsManagingActivity extends Activity {
	private DataHelper mHelper;
	private AppConfiguration mAppConfig;
	/**
	 * Row summaries shown by getView; getDisplayString fills all three and falls back to the
	 * undefined string when no rule matches.
	 */
	private String mWifiString = "";
	private String mBatteryString = "";
	private String mTimeString = "";
	private EventAdapter mAdapter;
	private ListView mEventsList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.events_layout);
		mAppConfig = AppConfiguration.getInstance(getApplicationContext());
		mEventsList = (ListView) this.findViewById(R.id.lvEvents);

	}
	@Override
	protected void onResume() {
		// The helper is fetched before getDisplayString, which reads schedules and profile names
		// from it.
		mHelper = DataHelper.getInstance(getApplicationContext());
		getDisplayString();
		// A new adapter on each resume makes the list call getView again with the freshly built
		// summaries.
		mAdapter = new EventAdapter();
		mEventsList.setAdapter(mAdapter);
		mEventsList.setOnItemClickListener(mAdapter);
		super.onResume();
	}
	/**
	 * Opens cls for a result; the request code from Shared tells the three settings screens apart.
	 */
	private void startingActivity(Class cls,int requestCode){
		Intent intent=new Intent(getApplicationContext(),cls);
		startActivityForResult(intent, requestCode);
	}
	/**
	 * View holder cached in each row's tag, so a recycled row skips the findViewById lookups.
	 */
	private class ItemHolder{
		public ImageView icon;
		public TextView title;
		public TextView content;
		public ImageView onoff;
	}
	/**
	 * Backs the list with three fixed rows whose positions are the BATTERY, WIFI and TIME
	 * constants, and also handles row taps; there is no data object per row, so getItem returns
	 * null.
	 */
	private class EventAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
		private static final int BATTERY = 0;
		private static final int WIFI = 1;
		private static final int TIME = 2;
		@Override
		public int getCount() {
			return 3;
		}
		@Override
		public Object getItem(int arg0) {
			return null;
		}
		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder item;
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.event_item, null);
				item=new ItemHolder();
				item.icon=(ImageView) convertView.findViewById(R.id.ivIcon);
				item.title=(TextView) convertView.findViewById(R.id.tvEventTitle);
				item.content=(TextView) convertView.findViewById(R.id.tvEventDes);
				item.onoff=(ImageView) convertView.findViewById(R.id.ivOnOff);
				convertView.setTag(item);
			}else {
				item=(ItemHolder) convertView.getTag();
			}
			switch (position) {
			case BATTERY:
				item.icon.setImageResource(R.drawable.icon_event_battery);
				item.title.setText(R.string.battery_level);
				item.content.setText(mBatteryString);
				// Turning on sets the flag first, so the flag stays on even when no battery
				// schedule exists and only a toast is shown. notifyDataSetChanged then redraws the
				// row so the switch's selected state matches the flag. The summary text is not
				// rebuilt here, only in onResume.
				item.onoff.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mAppConfig.isBatteryUsed()) {
							mAppConfig.setBatteryUsed(false);
							SchedulingService.stopBatterySchedule(getApplicationContext());
						}else {
							mAppConfig.setBatteryUsed(true);
							ArrayList<BatteryScheduleInfo> bs = mHelper.getBatteryScheduleInfos();
							if (bs != null && !bs.isEmpty()) {
								SchedulingService.startBatterySchedule(getApplicationContext(), bs);
							}else {
								ToastUtil.showToast(getApplicationContext(), R.string.battery_time_empty, Gravity.NO_GRAVITY, Toast.LENGTH_LONG);
							}
						}
						notifyDataSetChanged();
					}
				});
				// Set on every bind because the view may be recycled from another row.
				item.onoff.setSelected(mAppConfig.isBatteryUsed());
				break;
			case WIFI:
				item.icon.setImageResource(R.drawable.icon_event_wifi);
				item.title.setText(R.string.wifi);
				item.content.setText(mWifiString);
				item.onoff.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mAppConfig.isWifiUsed()) {
							mAppConfig.setWifiUsed(false);
							// Starting and stopping take only the context; the stored entries are
							// read here solely to decide whether to start.
							SchedulingService.stopWifiConscious(getApplicationContext());
						}else {
							mAppConfig.setWifiUsed(true);
							ArrayList<Wifi_Info> ws = mHelper.getWifi_Infos();
							if (ws!=null&&!ws.isEmpty()) {
								// allIgnored stays true only if every entry is ignored, so the service
								// starts only when at least one entry is not ignored.
								boolean allIgnored=true;
								for (Wifi_Info info : ws) {
									allIgnored&=info.isIgnored();
								}
								if (!allIgnored) {
									SchedulingService.startWifiConscious(getApplicationContext());
								}else {
									ToastUtil.showToast(getApplicationContext(), R.string.unappliable, Gravity.NO_GRAVITY, Toast.LENGTH_LONG);
								}
							}else {
								ToastUtil.showToast(getApplicationContext(), R.string.wifi_empty, Gravity.NO_GRAVITY, Toast.LENGTH_LONG);
							}
						}
						notifyDataSetChanged();
					}
				});
				item.onoff.setSelected(mAppConfig.isWifiUsed());
				break;
			case TIME:
				item.icon.setImageResource(R.drawable.icon_event_time);
				item.title.setText(R.string.time);
				item.content.setText(mTimeString);
				item.onoff.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mAppConfig.isTimeScheduleUsed()) {
							mAppConfig.setTimeScheduleUsed(false);
							SchedulingService.stopTimeSchedule(getApplicationContext());
						}else {
							mAppConfig.setTimeScheduleUsed(true);
							ArrayList<TimeScheduleInfo> ts = mHelper.getTimeScheduleInfos();
							if (ts != null && !ts.isEmpty()) {
								// The service starts only when some entry is not ignored, as in
								// the Wi-Fi row; an empty list shows the battery_time_empty
								// message, the same one the battery row uses.
								boolean allIgnored=true;
								for (TimeScheduleInfo info : ts) {
									allIgnored&=info.isIgnored();
								}
								if (!allIgnored) {
									SchedulingService.startTimeSchedule(getApplicationContext());
								}else {
									ToastUtil.showToast(getApplicationContext(), R.string.unappliable, Gravity.NO_GRAVITY, Toast.LENGTH_LONG);
								}
							}else {
								ToastUtil.showToast(getApplicationContext(), R.string.battery_time_empty, Gravity.NO_GRAVITY, Toast.LENGTH_LONG);
							}
						}
						notifyDataSetChanged();
					}
				});
				item.onoff.setSelected(mAppConfig.isTimeScheduleUsed());
				break;

			default:
				break;
			}
			return convertView;
		}
		/**
		 * Opens the settings screen for the tapped row; onResume rebuilds the summaries when this
		 * activity comes back to the front.
		 */
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long arg3) {
			switch (position) {
			case BATTERY:
				startingActivity(BatterySettingActivity.class, Shared.BATTERY_ACTIVITY_REQUEST_CODE);
				break;
			case WIFI:
				startingActivity(WifiSettingActivity.class, Shared.WIFI_ACTIVITY_REQUEST_CODE);
				break;
			case TIME:
				startingActivity(TimeSettingActivity.class, Shared.TIME_ACTIVITY_REQUEST_CODE);
				break;
			default:
				break;
			}
		}

	}
	/**
	 * 获取显示的string
	 */
	private void getDisplayString() {
		// Clearing first means a rule that no longer matches falls back to the undefined string
		// instead of keeping text from an earlier resume.
		mBatteryString="";
		mWifiString="";
		mTimeString="";
		// Battery
		Intent batteryIntent = this.registerReceiver(null,new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int rawlevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 1);
		int level=-1;
		if (rawlevel >= 0 && scale > 0) {
		  // Converts to a percentage, e.g. raw 45 on scale 50 gives 90; if the level extra is
		  // missing, level stays -1.
		  level = (int)(rawlevel * 1.0f / scale * 100);
		}
		ArrayList<BatteryScheduleInfo> bList = mHelper.getBatteryScheduleInfos();
		// First picks the nearest entry at or above the current level that has a profile. Example:
		// at 50 with 80, 60 and 20, it picks 60. If none qualifies, it takes the highest level
		// at or below the current one, and that pass does not check the profile id.
		if (!bList.isEmpty()) {
			BatteryScheduleInfo min=null;
			int i;
			// First pass: the earliest entry in list order that is at or above the level and has a
			// profile; i keeps its position for the second pass.
			for (i = 0;i<bList.size();i++) {
				BatteryScheduleInfo info = bList.get(i);
				if (info.getLevel()-level>=0&&info.getProfileId() > 0) {
					min=info;
					break;
				}
			}
			if (min != null) {
				int dis = min.getLevel()-level;
				// Second pass scans on from that position; only a strictly smaller non-negative
				// gap with a profile replaces the choice, so ties keep the earlier entry.
				for (;i<bList.size();i++) {
					BatteryScheduleInfo info = bList.get(i);
					if (info.getProfileId() > 0) {
						int d = info.getLevel()-level;
						if (d>=0&&d<dis) {
							min=info;
							dis=d;
						}
					}
				}
			}else {
				// The gap starts at 100, so only an entry less than 100 below the level can be
				// picked.
				int dis=100;
				for (i = 0;i<bList.size();i++) {
					int d = level-bList.get(i).getLevel();
					if (d>=0&&d<dis) {
						dis=d;
						min=bList.get(i);
					}
				}
			}
			if (min != null) {
				// The profile name and trigger level fill the format string, and a percent sign is
				// appended after formatting.
				mBatteryString=String.format(getString(R.string.display_str_battery), mHelper.getProfileName(min.getProfileId()),min.getLevel())+"%";
			}
		}
		if (TextUtils.isEmpty(mBatteryString)) {
			mBatteryString=getString(R.string.undefined);
		}
		// Time
		ArrayList<TimeScheduleInfo> tList = mHelper.getTimeScheduleInfos();
		if (!tList.isEmpty()) {
			Profile_Time pt=null;
			Calendar cal = Calendar.getInstance();
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday and is matched as text against
			// the entry's day string.
			int day = cal.get(Calendar.DAY_OF_WEEK);
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int minute = cal.get(Calendar.MINUTE);
			for (int i = 0;i < tList.size();i++) {
				TimeScheduleInfo info = tList.get(i);
				// An entry applies today if its days contain today's number or if it does not
				// repeat.
				if (info.getDays().contains(day+"")||!info.isRepeat()) {
					int min=0;
					int j = 0;
					// pt takes each item as it is checked, so if none has a profile it ends on the
					// last item, which has none, and the check below skips the entry.
					for (;j < info.getProfile_TimeList().size();j++) {
						pt = info.getProfile_TimeList().get(j);
						if (pt.getProfileId() > 0) {
							min =Utils.getTimeDistance(pt.getHour(), pt.getMin(), hour, minute);
							break;
						}
					}
					// Skips the item just chosen; when none was found j passes the end and the
					// next loop does not run.
					j++;
					for (;j < info.getProfile_TimeList().size();j++) {
						Profile_Time p = info.getProfile_TimeList().get(j);
						if (p.getProfileId() > 0) {
							int dis = Utils.getTimeDistance(p.getHour(), p.getMin(), hour, minute);
							// A later time replaces the choice only if getTimeDistance gives a
							// non-negative distance strictly smaller than the current one.
							if (dis >= 0 && dis < min) {
								pt=p;
								min = dis;
							}
						}
					}
					// An entry none of whose times has a profile is passed over.
					if (pt != null && pt.getProfileId() > 0) {
						String pn = mHelper.getProfileName(pt.getProfileId());
						if (!TextUtils.isEmpty(pn)) {
							// Hours and minutes below 10 get a leading zero, e.g. 7 and 5 become
							// 07 and 05.
							mTimeString=String.format(getString(R.string.display_str_time), pn,
									(pt.getHour()>9?pt.getHour()+"":"0"+pt.getHour()),
									(pt.getMin()>9?pt.getMin()+"":"0"+pt.getMin()));
						}
						// The first qualifying entry ends the search even when its profile name is
						// empty, which leaves the undefined text.
						break;
					}
				}
			}
		}
		if (TextUtils.isEmpty(mTimeString)) {
			mTimeString=getString(R.string.undefined);
		}
		// Wi-Fi
		ArrayList<Wifi_Info> wList = mHelper.getWifi_Infos();
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wInfo = wifiManager.getConnectionInfo();
		// Without connection info no entry is matched and the summary stays undefined.
		if (wInfo!=null) {
			for (int i = 0; i < wList.size(); i++) {
				Wifi_Info info = wList.get(i);
				// An entry must match the connected network id and contain the SSID from
				// Utils.getSSID; there is no break, so the last match sets the summary.
				if (info.getNetworkId() == wInfo.getNetworkId()&&info.getSSID().contains(Utils.getSSID(wInfo))) {
					// A missing connect or disconnect profile name is shown as the none string.
					String conName = mHelper.getProfileName(info.getConnectProfileId());
					if (TextUtils.isEmpty(conName)) {
						conName=getString(R.string.none);
					}
					String disName = mHelper.getProfileName(info.getDisconnectProfileId());
					if (TextUtils.isEmpty(disName)) {
						disName=getString(R.string.none);
					}
					mWifiString=String.format(getString(R.string.display_str_wifi), info.getSSID(),conName,disName);
				}
			}
		}
		if (TextUtils.isEmpty(mWifiString)) {
			mWifiString=getString(R.string.undefined);
		}
	}

	

}
