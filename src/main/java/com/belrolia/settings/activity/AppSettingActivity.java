/*
 * Shows a fixed list of app settings, reads and writes them through AppConfiguration, and reacts
 * to taps on each row. onCreate loads the stored profiles and the chosen notification profiles
 * first, then builds the list whose adapter both draws the rows and handles row taps. Choosing
 * notification profiles goes through ProfileSelectionDialog, whose result comes back to the
 * positive-click listener and is saved there. The wifi delay time and battery priority are typed
 * into number-only dialogs created by onCreateDialog. A battery priority change also restarts one
 * of two SchedulingService modes.
 */
package com.belrolia.settings.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavan.common.utils.ComponentUtil;
import com.mivavan.common.utils.Intents;
import com.belrolia.settings.R;
import com.belrolia.settings.data.model.Profile;
import com.belrolia.settings.dialog.ProfileSelectionDialog;
import com.belrolia.settings.dialog.ProfileSelectionDialog.OnNegativeClickListener;
import com.belrolia.settings.dialog.ProfileSelectionDialog.OnPositiveClickListener;
import com.belrolia.settings.service.SchedulingService;
import com.belrolia.settings.storage.AppConfiguration;
import com.belrolia.settings.storage.DataHelper;
import com.belrolia.settings.util.Util;

import java.util.ArrayList;

public class AppSettingActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Dialog ids passed to showDialog by the row taps and matched again in onCreateDialog.
	 */
	private static final int DIALOG_WIFI_DELAY_TIME = 37;
	private static final int DIALOG_BATTERY_PRIORITY = 92;

	private ListView mSettingListView;
	private AppConfiguration mAppConfig;
	private SettingAdapter mAdapter;
	private DataHelper mHelper;
	/**
	 * Profiles in the order the selection dialog lists them; a list position stored in mTempIndex
	 * is an index into this list.
	 */
	private ArrayList<Profile> mProfiles;

	/**
	 * Parallel arrays indexed like mProfiles that hold each profile's name and checked state for
	 * the selection dialog; they stay null when there are no profiles.
	 */
	private String[] mDialogLabels = null;
	private boolean[] mDialogValues = null;
	/**
	 * mChosenIds holds profile IDs, each wrapped in slashes, and is what gets persisted.
	 * mTempIndex holds the matching list positions in the same "/n/" form and is what the
	 * selection dialog is given back.
	 */
	private String mChosenIds = "";
	private String mTempIndex = "";

	/**
	 * Receives the dialog's chosen positions, converts them to profile IDs, saves them, and turns
	 * the notification bar on or off depending on whether anything was chosen.
	 */
	private OnPositiveClickListener listener = new OnPositiveClickListener() {

		@Override
		public void OnClick(String values) {

			if (!TextUtils.isEmpty(values)) {
				int index = 0;
				String index_string = "";
				String ids = "";
				// Walks the string one character at a time and collects digits until a '/' closes
				// them. For "/0//2/" the first '/' is skipped with nothing collected, "0" closes
				// at the next '/', the empty gap between "//" is skipped, and "2" closes at the
				// last '/'. Digits after the final '/' are not converted.
				do {
					String tmp = values.substring(index, index + 1);
					if (tmp.equals("/")) {
						if (!TextUtils.isEmpty(index_string)) {
							// The collected digits are a position in mProfiles, and that profile's
							// ID is what gets stored, so a value of "/0//2/" becomes "/idA//idB/".
							ids += "/"
									+ mProfiles.get(Integer
											.parseInt(index_string)).getID()
									+ "/";
							index_string = "";
						}
					} else {
						index_string += tmp;
					}
					index++;
				} while (index < values.length());
				mChosenIds = ids;
				mTempIndex = values;
			} else {
				mChosenIds = "";
				mTempIndex = "";
			}
			// The ID string is saved even when empty, so clearing every choice also clears the
			// stored list before visibility is switched off.
			mAppConfig.setChosenProfileForNotification(mChosenIds);
			if (TextUtils.isEmpty(values)) {
				mAppConfig.setNotificationVisibility(false);
				mAdapter.notifyDataSetChanged();
				Util.cancelNotificationToolBar(getApplicationContext());
			} else {
				mAppConfig.setNotificationVisibility(true);
				mAdapter.notifyDataSetChanged();
				Util.showNotificationToolBar(getApplicationContext());
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setupData has to run before setupView, because the adapter reads mAppConfig and the
		// dialog arrays as soon as the list asks for rows.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_layout);
		setupData();
		setupView();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;
		// Called by the framework through showDialog with one of the two ids above. Any other id
		// falls through to the default Activity behaviour.
		switch (id) {
		case DIALOG_WIFI_DELAY_TIME: {
			final AppConfiguration appconfig = AppConfiguration
					.getInstance(getApplicationContext());
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.enter_time);

			final EditText edt = new EditText(this);
			// The field starts with the stored delay and the cursor at its end, so the user types
			// after the current value.
			edt.setText(appconfig.getWifiDelayTime() + "");
			edt.setSelection(edt.getText().toString().length());
			edt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
			edt.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
				        int before, int count) {
					String string = s.toString();
					if (!TextUtils.isEmpty(string)) {
						int length = string.length();
						try {
							// Keeps the number at 60 or below by dropping the last character
							// whenever the value goes over. setText re-enters this watcher, so
							// pasting "999" becomes "99" and then "9". Typing "5" after "6" gives
							// 65, which is cut back to "6".
							int value = Integer.parseInt(string);
							if (value > 60) {
								string = string.substring(0, (length - 1));
								edt.setText(string);
								edt.setSelection(length - 1);
							}
						} catch (NumberFormatException e) {
							edt.setText("");
						}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
				        int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			alert.setView(edt);
			alert.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Empty text leaves the stored delay unchanged; the dialog closes
							// either way.
							String time = edt.getText().toString();
							if (!TextUtils.isEmpty(time)) {
								try {
									int delay = Integer.parseInt(time);
									appconfig.setWifiDelayTime(delay);
								} catch (NumberFormatException e) {
								}

							}
							dialog.dismiss();
						}
					}).setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog = alert.create();
			break;
		}

		case DIALOG_BATTERY_PRIORITY: {
			final AppConfiguration appconfig = AppConfiguration
					.getInstance(getApplicationContext());
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.enter_battery_level);

			final EditText edt = new EditText(this);
			edt.setText(appconfig.getBatteryPriority() + "");
			edt.setSelection(edt.getText().toString().length());
			edt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
			edt.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
				        int before, int count) {
					String string = s.toString();
					if (!TextUtils.isEmpty(string)) {
						int length = string.length();
						try {
							int value = Integer.parseInt(string);
							// Same trimming as the delay field, but capped at 100.
							if (value > 100) {
								string = string.substring(0, (length - 1));
								edt.setText(string);
								edt.setSelection(length - 1);
							}
						} catch (NumberFormatException e) {
							edt.setText("");
						}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
				        int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			alert.setView(edt);
			alert.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String level = edt.getText().toString();
							if (!TextUtils.isEmpty(level)) {
								try {
									int batteryLevel = Integer.parseInt(level);
									int old = appconfig.getBatteryPriority();
									appconfig.setBatteryPriority(batteryLevel);
									// Lowering the priority starts the wifi-conscious mode, and
									// raising it restarts the battery schedule with the stored
									// battery schedule entries. Entering the same value starts
									// neither.
									if (old > batteryLevel) {
										SchedulingService
												.startWifiConscious(getApplicationContext());
									} else if (old < batteryLevel) {
										SchedulingService
												.startBatterySchedule(
														getApplicationContext(),
														mHelper.getBatteryScheduleInfos());
									}
									// Redraws the list so the battery row's description shows the
									// new percentage.
									mAdapter.notifyDataSetChanged();
								} catch (NumberFormatException e) {
								}
							}
							dialog.dismiss();
						}
					}).setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog = alert.create();
			break;
		}

		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	private void setupView() {

		mSettingListView = (ListView) findViewById(R.id.listview);
		mAdapter = new SettingAdapter();
		mSettingListView.setAdapter(mAdapter);
		mSettingListView.setOnItemClickListener(mAdapter);
		// The empty view is shown only when the adapter reports no rows.
		mSettingListView.setEmptyView(findViewById(R.id.tvNoData));
	}

	private void setupData() {

		mHelper = DataHelper.getInstance(getApplicationContext());
		mAppConfig = AppConfiguration.getInstance(getApplicationContext());

		mProfiles = mHelper.getAllProfiles();
		// With no profiles the dialog arrays stay null and both ID strings stay empty.
		if (mProfiles == null || mProfiles.isEmpty())
			return;

		int length = mProfiles.size();
		mDialogLabels = new String[length];
		mDialogValues = new boolean[length];

		mChosenIds = mAppConfig.getChosenProfileForNotification();
		for (int i = 0; i < length; i++) {
			Profile p = mProfiles.get(i);
			mDialogLabels[i] = p.getName();
			// Matching with slashes on both sides keeps ID 1 from matching inside "/12/", because
			// "/1/" is not contained in it.
			if (mChosenIds.contains("/" + p.getID() + "/")) {
				mDialogValues[i] = true;
				// Rebuilds the position form of the saved choice, so saved IDs at positions 0 and
				// 3 give "/0//3/", the same form the listener receives.
				mTempIndex += "/" + i + "/";
			} else {
				mDialogValues[i] = false;
			}

		}
	}

	/**
	 * Rows sit at fixed positions given by the POS_ constants. getView and onItemClick switch on
	 * the same constants, and getCount returns 14, so positions 0 to 13 are shown; adding or
	 * moving a row means changing all three together.
	 */
	private class SettingAdapter extends BaseAdapter implements
			OnItemClickListener {

		private static final int POS_BUY_PRO = 0;
		private static final int POS_CHECK_SHOW_NOTIFICATION = 1;
		private static final int POS_EDIT_NOTIFICATION_LIST = 2;
		private static final int POS_HIDE_NOTIFICATION_ICON = 3;
		private static final int POS_REVERSE_NOTIFICATION_POS = 4;
		private static final int POS_POSTPONE_TIME = 5;
		private static final int POS_BATTERY_PRIORITY = 6;
		private static final int POS_ENABLE_QUICK_SWITCH = 7;
		private static final int POS_DEV = 12;
		private static final int POS_OTHER_APPS = 11;
		private static final int POS_RATE = 10;
		private static final int POS_HELP = 9;
		private static final int POS_LOG = 8;
		private static final int POS_FB = 13;
		
		private static final int POS_BASE = 0;

		@Override
		public int getCount() {
			return 14;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Each case below replaces v with a freshly inflated row, so convertView is never
			// reused. Every position from 0 to 13 has a case, so v is always assigned.
			View v = convertView;
			switch (position) {
			case POS_BUY_PRO: {
				v = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.text_item, null);

				TextView title = (TextView) v.findViewById(R.id.tvTitle);
				TextView description = (TextView) v.findViewById(R.id.tvDes);

				// The free build offers a purchase with a description, and any other build shows
				// only an update title.
				if (Util.isFree(AppSettingActivity.this)) {
					title.setText(R.string.buy_button);
					description.setVisibility(View.VISIBLE);
					description.setText(R.string.buy_button_desc);
				} else {
					title.setText(R.string.update);
					description.setVisibility(View.GONE);
				}

				break;
			}
			case POS_CHECK_SHOW_NOTIFICATION:
				v = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.checkbox_include_item, null);
				TextView title = (TextView) v.findViewById(R.id.tvTitle);
				title.setText(R.string.settings_notification_turn_on);
				TextView description = (TextView) v.findViewById(R.id.tvDes);
				description.setVisibility(View.VISIBLE);
				description.setText(R.string.settings_notification_turn_on_des);
				final CheckBox cb = (CheckBox) v.findViewById(R.id.cbCheck);
				cb.setChecked(mAppConfig.getNotificationVisibility());

				// A click listener is used here, so the box state read below is the one the user
				// just produced. Checking the box opens profile selection, and cancelling that
				// dialog unticks the box again.
				cb.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						boolean isChecked = cb.isChecked();
						if (isChecked) {
							// The notification setting itself changes only in the positive
							// listener, once profiles are picked.
							ProfileSelectionDialog.show(
									AppSettingActivity.this, mDialogLabels,
									mDialogValues, mTempIndex, listener,
									new OnNegativeClickListener() {

										@Override
										public void OnClick() {
											cb.setChecked(false);
										}
									});
						} else {
							// Unticking hides the notification bar at once and redraws the rows
							// that depend on visibility.
							Util.cancelNotificationToolBar(getApplicationContext());
							mAppConfig.setNotificationVisibility(isChecked);
							notifyDataSetChanged();
						}
					}
				});
				break;
			case POS_EDIT_NOTIFICATION_LIST:
				v = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.text_item, null);
				title = (TextView) v.findViewById(R.id.tvTitle);
				title.setText(R.string.settings_notification_change_list);
				description = (TextView) v.findViewById(R.id.tvDes);
				description.setVisibility(View.VISIBLE);
				description
						.setText(R.string.setting_change_notification_list_des);
				// While notifications are off, this row is greyed out and its tap is ignored in
				// onItemClick.
				if (!mAppConfig.getNotificationVisibility()) {
					title.setEnabled(false);
					title.setTextColor(getResources().getColor(R.color.detail));
					description.setTextColor(getResources().getColor(
							R.color.detail));
				}
				break;

			case POS_HIDE_NOTIFICATION_ICON:
				v = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.checkbox_include_item, null);
				title = (TextView) v.findViewById(R.id.tvTitle);
				title.setText(R.string.hide_notification_icon);
				description = (TextView) v.findViewById(R.id.tvDes);
				description.setVisibility(View.VISIBLE);
				description.setText(R.string.hide_notification_icon_des);

				final CheckBox c = (CheckBox) v.findViewById(R.id.cbCheck);
				c.setChecked(mAppConfig.isHideNotificationIcon());
				c.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						boolean isChecked = c.isChecked();
						mAppConfig.setHideNotificationIcon(isChecked);
						// Redraws the notification bar so the new icon setting takes effect
						// straight away.
						Util.showNotificationToolBar(getApplicationContext());
					}
				});

				// The checkbox is disabled and the text greyed while notifications are off,
				// matching the guard in onItemClick.
				if (!mAppConfig.getNotificationVisibility()) {
					title.setTextColor(getResources().getColor(R.color.detail));
					description.setTextColor(getResources().getColor(
							R.color.detail));
					c.setEnabled(false);
				}

				break;
			case POS_REVERSE_NOTIFICATION_POS:
				v = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.checkbox_include_item, null);
				title = (TextView) v.findViewById(R.id.tvTitle);
				title.setText(R.string.reverse_notification_pos);
				description = (TextView) v.findViewById(R.id.tvDes);
				description.setVisibility(View.VISIBLE);
				description.setText(R.string.reverse_notification_pos_des);

				final CheckBox chb = (CheckBox) v.findViewById(R.id.cbCheck);
				chb.setChecked(mAppConfig.isReverseNotifPosition());
				chb.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						boolean isChecked = chb.isChecked();
						mAppConfig.setReverseNotifPosition(isChecked);
						Util.showNotificationToolBar(getApplicationContext());
					}
				});
				if (!mAppConfig.getNotificationVisibility()) {
					title.setTextColor(getResources().getColor(R.color.detail));
					description.setTextColor(getResources().getColor(
							R.color.detail));
					chb.setEnabled(false);
				}
				break;
			case POS_POSTPONE_TIME:
				v = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.text_item, null);
				title = (TextView) v.findViewById(R.id.tvTitle);
				title.setText(R.string.wifi_dis_delay_time);
				description = (TextView) v.findViewById(R.id.tvDes);
				description.setText(R.string.wifi_dis_delay_time_des);
				description.setVisibility(View.VISIBLE);
				break;
			case POS_BATTERY_PRIORITY:
				v = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.text_item, null);
				title = (TextView) v.findViewById(R.id.tvTitle);
				title.setText(R.string.battery_priority_setting);
				description = (TextView) v.findViewById(R.id.tvDes);
				// The format string is filled with the stored priority followed by a percent sign,
				// for example "20%".
				description.setText(String.format(
						getString(R.string.battery_priority_setting_des),
						mAppConfig.getBatteryPriority() + "%"));
				description.setVisibility(View.VISIBLE);
				break;
			case POS_ENABLE_QUICK_SWITCH:
				v = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.checkbox_include_item, null);
				title = (TextView) v.findViewById(R.id.tvTitle);
				title.setText(R.string.enable_quick_switch);
				description = (TextView) v.findViewById(R.id.tvDes);
				description.setVisibility(View.VISIBLE);
				description.setText(R.string.enable_quick_switch_des);
				final CheckBox cbx = (CheckBox) v.findViewById(R.id.cbCheck);
				cbx.setChecked(mAppConfig.isQuickSwitchEnabled());
				// The listener is attached after setChecked, so setting the initial state on the
				// freshly inflated box does not write the setting again. Each change also enables
				// or disables ProfilesSwitchingActivity as a component.
				cbx.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						mAppConfig.setQuickSwitchEnabled(isChecked);
						ComponentUtil.setComponentEnabled(
								getApplicationContext(),
								ProfilesSwitchingActivity.class, isChecked);
					}
				});
				break;
			case POS_LOG:
				v = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.text_item, null);
				title = (TextView) v.findViewById(R.id.tvTitle);
				title.setText(R.string.view_log);
				break;
			case POS_HELP:
				v = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.text_item, null);
				title = (TextView) v.findViewById(R.id.tvTitle);
				title.setText(R.string.help);
				description = (TextView) v.findViewById(R.id.tvDes);
				description.setVisibility(View.VISIBLE);
				description.setText(R.string.help_des);
				break;
			case POS_RATE:
				v = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.text_item, null);
				title = (TextView) v.findViewById(R.id.tvTitle);
				title.setText(R.string.rate_it);
				description = (TextView) v.findViewById(R.id.tvDes);
				description.setVisibility(View.VISIBLE);
				description.setText(R.string.rate_it_des);
				break;
			case POS_OTHER_APPS:
				v = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.text_item, null);
				title = (TextView) v.findViewById(R.id.tvTitle);
				title.setText(R.string.other_apps);
				break;
			case POS_DEV:
				v = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.text_item, null);
				title = (TextView) v.findViewById(R.id.tvTitle);
				title.setText(R.string.developer);
				description = (TextView) v.findViewById(R.id.tvDes);
				description.setVisibility(View.VISIBLE);
				description.setText(R.string.developer_des);
				break;
			case POS_FB:
				v = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.text_item, null);
				title = (TextView) v.findViewById(R.id.tvTitle);
				title.setText(R.string.facebook);
				description = (TextView) v.findViewById(R.id.tvDes);
				description.setVisibility(View.VISIBLE);
				description.setText(R.string.facebook_des);
				break;
			}
			return v;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			switch (position) {
			case POS_BUY_PRO: {
				Intents.startMarketAppActivity(AppSettingActivity.this, getString(R.string.pro_pkg));
				break;
			}
			case POS_CHECK_SHOW_NOTIFICATION:
				// Tapping the row while notifications are on turns them off directly. While they
				// are off it opens profile selection instead of switching them on.
				boolean isChecked = mAppConfig.getNotificationVisibility();
				if (isChecked) {
					mAppConfig.setNotificationVisibility(!isChecked);
					notifyDataSetChanged();
					Util.cancelNotificationToolBar(getApplicationContext());
				} else {
					// No negative listener is passed here because the checkbox was not changed by
					// a row tap, so there is nothing to revert.
					ProfileSelectionDialog.show(AppSettingActivity.this,
							mDialogLabels, mDialogValues, mTempIndex, listener);
				}
				break;
			case POS_EDIT_NOTIFICATION_LIST:
				// The profile list can only be edited while notifications are on.
				if (mAppConfig.getNotificationVisibility()) {
					ProfileSelectionDialog.show(AppSettingActivity.this,
							mDialogLabels, mDialogValues, mTempIndex, listener);
				}
				break;
			case POS_HIDE_NOTIFICATION_ICON:
				if (mAppConfig.getNotificationVisibility()) {
					// Flips the stored flag, refreshes the notification bar, and redraws so the
					// checkbox shows the new state.
					boolean show = !mAppConfig.isHideNotificationIcon();
					mAppConfig.setHideNotificationIcon(show);
					Util.showNotificationToolBar(getApplicationContext());
					notifyDataSetChanged();
				}
				break;
			case POS_REVERSE_NOTIFICATION_POS:
				if (mAppConfig.getNotificationVisibility()) {
					boolean show = !mAppConfig.isReverseNotifPosition();
					mAppConfig.setReverseNotifPosition(show);
					Util.showNotificationToolBar(getApplicationContext());
					notifyDataSetChanged();
				}
				break;
			case POS_POSTPONE_TIME:
				// Opens the dialog built in onCreateDialog for this id.
				showDialog(DIALOG_WIFI_DELAY_TIME);
				break;
			case POS_BATTERY_PRIORITY:
				showDialog(DIALOG_BATTERY_PRIORITY);
				break;
			case POS_ENABLE_QUICK_SWITCH:
				// Toggles the stored flag and the component together. notifyDataSetChanged redraws
				// the checkbox, and the rebuilt box gets its state before its listener is
				// attached.
				boolean check = mAppConfig.isQuickSwitchEnabled();
				mAppConfig.setQuickSwitchEnabled(!check);
				ComponentUtil.setComponentEnabled(getApplicationContext(),
						ProfilesSwitchingActivity.class, !check);
				notifyDataSetChanged();
				break;
			case POS_LOG:
				Intent in = new Intent(AppSettingActivity.this,
						ShowLogActivity.class);
				startActivity(in);
				break;
			case POS_HELP:
				Intent intent = new Intent(AppSettingActivity.this,
						HelpActivity.class);
				startActivity(intent);
				break;
			case POS_RATE:
				// The market link is built from a string pattern filled with this app's package
				// name.
				Intents.openUrl(AppSettingActivity.this, getString(R.string.common_market_app_pattern, getPackageName()));
				break;
			case POS_OTHER_APPS:
				// The store link is built from a pattern filled with the package name, a source
				// string and an id string, all read from resources.
				Intents.openUrl(AppSettingActivity.this, getString(R.string.mivavan_store_url, getPackageName(), getString(R.string.mivavan_store_source), getString(R.string.twitter_id)));
				break;
			case POS_DEV:
				Intents.openUrl(AppSettingActivity.this,
						getString(R.string.website));
				break;
			case POS_FB:
				Intents.openUrl(AppSettingActivity.this,
				        getString(R.string.facebook_url));
				break;
			}

		}
	}
}
