/*
 * Edits one profile's stored device configuration: volumes, ringtones, vibration, network radios,
 * brightness, auto-sync and a rotating wallpaper list. onCreate reads the profile from the launch
 * intent and loads its saved configuration, or builds a new one. setupView then binds every
 * widget, fills it from that configuration and registers this activity as the click, seek-bar and
 * check listener. Most settings pair a value widget with an "ignore" checkbox, and checking the
 * ignore box disables that value widget. Edits stay in widgets and a few fields until saveData
 * writes them back and persists them, on Back or on the action-bar apply action.
 */
package com.belrolia.settings.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.mivavan.common.actionbar.ActionBar;
import com.mivavan.common.actionbar.ActionBar.Action;
import com.belrolia.settings.R;
import com.belrolia.settings.adapter.ImageAdapter;
import com.belrolia.settings.data.model.Mode;
import com.belrolia.settings.data.model.Profile;
import com.belrolia.settings.data.model.ProfileConfiguration;
import com.belrolia.settings.data.model.RingtoneUri;
import com.belrolia.settings.dialog.DelayTimeDialog;
import com.belrolia.settings.dialog.DelayTimeDialog.OnTimeSelectedListener;
import com.belrolia.settings.dialog.RingtoneUriDialog;
import com.belrolia.settings.dialog.RingtoneUriDialog.OnNegativeClickListener;
import com.belrolia.settings.dialog.RingtoneUriDialog.OnPositiveClickListener;
import com.belrolia.settings.dialog.RingtoneUriDialog.OnRingtoneSelectedListener;
import com.belrolia.settings.receiver.ChangeWallpaperManager;
import com.belrolia.settings.storage.AppCache;
import com.belrolia.settings.storage.DataHelper;
import com.belrolia.settings.util.Shared;
import com.belrolia.settings.util.ToastUtil;
import com.belrolia.settings.util.Util;

import java.util.ArrayList;

public class ProfileDetailActivity extends Activity implements OnClickListener,
		OnSeekBarChangeListener, OnCheckedChangeListener {
	/**
	 * Packs the profile under "profile" and the flag under "load_current_settings". onCreate reads
	 * the flag only when no saved configuration exists for the profile, and then passes it
	 * inverted to the ProfileConfiguration constructor.
	 */
	public static void start(Context context, Profile p, boolean loadCurSetting){
		Intent intent = new Intent(context, ProfileDetailActivity.class);
		intent.putExtra("profile", p);
		intent.putExtra("load_current_settings", loadCurSetting);
		context.startActivity(intent);
	}
						
			
	/**
	 * Process-wide DataHelper instance, used to load and store this profile's configuration and to
	 * write activation log entries.
	 */
	private DataHelper mHelper;

	// Cached device values (volumes, ringtones, capabilities)
	private AppCache mAppCache;

	/**
	 * The configuration being edited. Widgets are filled from it in setupView and written back
	 * into it by saveData, and it is non-null for the whole life of the activity once onCreate
	 * gets past the profile check.
	 */
	private ProfileConfiguration mConfiguration;
	
	/**
	 * Ringtone choices kept outside the widgets, because the TextViews only show titles. A null
	 * value means silent. Only a dialog's positive button changes them, and saveData hands them to
	 * the configuration.
	 */
	private RingtoneUri mAlarmRingtone, mNotificationRingtone, mRingerRingtone;

	// Contain wallpaper selected
	private ArrayList<String> mWallpaperUris = new ArrayList<String>();

	//Current step, 0 for first tab, 1 for second tab
	private int mStep = 0;

	// Flipper
	private ViewSwitcher mFlipper;

	// Volume
	private SeekBar mAlarmVol, mBrightnessSeekBar, mDTMFSeekBar,
			mMusicSeekBar, mNotificationVol, mRingerVol, mSystemSeekBar,
			mVoiceCallSeekBar;

	// Ringtone URI Text View
	private TextView mAlarmURI, mNotificationURI, mRingerURI;

	// Checkbox ignore
	private CheckBox mAirPlanIgn, mWifiIgn, m3GIgn, mBluetoothIgn;
	private CheckBox mRingerVolIgn, mRingerUriIgn, mRingerVibIgn;
	private CheckBox mNotificationVolIgn, mNotificationUriIgn, mNotificationVibIgn;

	private CheckBox mAlarmUriIgn, mAlarmVolIgn, mWallpaperIgn, mBrightnessIgn;
	private CheckBox mAutoSyncIgn, mMediaIgn, mVoiceCallIgn, mDTMFIgn, mSystemIgn;
	
	// Checkboxes
	private CheckBox mAutoBrightness;
	/**
	 * On/off value boxes. saveData passes each one together with its ignore box, so the
	 * configuration stores both the wanted state and whether to apply it.
	 */
	private CheckBox m3G, mAirPlan, mWifi, mBluetooth, mAutoSync;
	private CheckBox mRingerVib, mNotificationVib;
	
	// Delay time between wallpaper changes
	private TextView mDelayTimeTextView;
	/**
	 * mDelayTime is the minutes value taken from DelayTimeDialog and saved with the wallpapers.
	 * mOldDelayTime keeps the value loaded in onCreate, so onBackPressed can stop the rotation
	 * that was keyed to the old settings.
	 */
	private int mDelayTime = 0, mOldDelayTime = 0;

	// Gallery stores wallpaper
	private Gallery mWallpapers;

	// Browser wallpapers
	private Button mWallpaperBrowser;

	/**
	 * Replaced in onActivityResult when the name and icon editor returns, so later title, log and
	 * apply code uses the edited profile.
	 */
	private Profile mProfile;

	// Two button to change layout
	private Button mConfigurationButton, mConfigurationAdvButton;

	//Image adapter to Gallery
	private ImageAdapter mAdapter;
	
	/**
	 * Image button that the action bar creates for the apply action. Its image is swapped after
	 * each apply to show whether the profile is in use.
	 */
	private ImageButton mProfileToggle;
	
	/**
	 * This window's attributes, reused every time brightness changes to set screenBrightness as a
	 * fraction of MAX_BRIGHTNESS.
	 */
	private WindowManager.LayoutParams lP;
	private Window window;
	/**
	 * The ringtone currently previewing, if any. Each preview replaces it, and every dialog
	 * callback stops it before acting, so this activity plays at most one preview at a time.
	 */
	private Ringtone ringtone;
	
	/**
	 * Copied from the profile in onCreate. When true, setupView disables nearly every setting
	 * control.
	 */
	private boolean mIsAutoSaved = false;

	/**
	 * System brightness captured when the editor opens. On Back, when the profile is not in use,
	 * it is written back to the system setting and the window, undoing the live preview from the
	 * brightness bar.
	 */
	private int mCurrentBrightness;
	
	/**
	 * 3G and Bluetooth states restored by onAirPlaneOff. They start from the saved configuration
	 * and are overwritten by onAirPlaneOn each time airplane mode is switched on in the editor.
	 */
	private boolean mPre3GIgnored, mPre3GValue, mPreBluetoothIgnored, mPreBluetoothValue;
	
	/**
	 * Wallpaper list as loaded in onCreate. If it holds more than one entry, onBackPressed passes
	 * it with mOldDelayTime to ChangeWallpaperManager.stop.
	 */
	private ArrayList<String> mOldWallpapers = new ArrayList<String>();
	
	/**
	 * Cancel handler shared by all three ringtone dialogs; it stops any preview so the sound does
	 * not keep playing after the dialog closes.
	 */
	OnNegativeClickListener onRingtoneDialogNegativeClickListener = new OnNegativeClickListener() {
		
		@Override
		public void OnClick() {
			if (ringtone != null && ringtone.isPlaying()) 
				ringtone.stop();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_detail_layout);
		Util.setupAd(this);

		mProfile = getIntent()
				.getParcelableExtra("profile");
		
		// Without a profile there is nothing to edit. The method finishes and returns before any
		// other field is set, because everything below dereferences mProfile.
		if (mProfile == null) {
			finish();
			return;
		}

		// Captured before setupView, because the brightness handlers and onBackPressed write
		// through lP and window.
		window = getWindow();
		lP = window.getAttributes();

		mHelper = DataHelper.getInstance(getApplicationContext());
		mAppCache = AppCache.getInstance(this);

		// Load config
		mConfiguration = mHelper.getProfileConfiguration(mProfile.getID());

		// No stored configuration yet, so one is built and given the profile ID. That way
		// insertOrUpdateProfileConfiguration in saveData stores it under this profile.
		if (mConfiguration == null) {
			boolean loadCurrentSetting = getIntent().getBooleanExtra("load_current_settings", false);
			mConfiguration = new ProfileConfiguration(this, !loadCurrentSetting);
			mConfiguration.setProfileID(mProfile.getID());
		}
		
		// Copied into fields so the ringtone dialogs can change them without touching the
		// configuration until saveData runs.
		mAlarmRingtone = mConfiguration.getAlarmRingtoneUri();
		mNotificationRingtone = mConfiguration.getNotificationRingtoneUri();
		mRingerRingtone = mConfiguration.getRingerRingtoneUri();
		mDelayTime = mConfiguration.getDelayTime();
		
		// Store old delay time
		mOldDelayTime = mDelayTime;
		
		// Store 3G & Bluetooth values to restore when airplane mode is turned off
		mPre3GValue = mConfiguration.is3GOn();
		mPre3GIgnored = mConfiguration.is3GIgnored();
		mPreBluetoothValue = mConfiguration.isBluetoothOn();
		mPreBluetoothIgnored = mConfiguration.isBluetoothIgnored();
		
		//Prepare for AutoSaving
		mIsAutoSaved = mProfile.isAutoSaved();

		// Only a non-null, non-empty stored list replaces the empty defaults, so mWallpaperUris is
		// never null.
		if (mConfiguration.getWallpaperUris() != null && !mConfiguration.getWallpaperUris().isEmpty()){
			mWallpaperUris = mConfiguration.getWallpaperUris();
			mOldWallpapers = mConfiguration.getWallpaperUris();
		}
		
		// The delay row is revealed only when there are at least two wallpapers to rotate between;
		// a single wallpaper needs no interval.
		if(mWallpaperUris.size() > 1){
			View v = findViewById(R.id.llDelayTime);
			if(v.getVisibility() == View.INVISIBLE)
				v.setVisibility(View.VISIBLE);
		}
		
		// Read before setupView so that onBackPressed restores the brightness from before any
		// preview drag.
		mCurrentBrightness = mAppCache.getCurrentBrightness();
		setupView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Both request codes act only on RESULT_OK; a cancelled picker or editor changes nothing.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {

			case Shared.IMAGE_PICKING_REQUEST_CODE:

				Uri selectedImage = data.getData();

				// The picked content URI is resolved to a file path through the MediaStore DATA
				// column. A null or empty result is reported with the invalid_local_image toast.
				String path = getRealPathFromURI(selectedImage);

				if (!TextUtils.isEmpty(path)) {

					// Duplicate paths are refused with a toast, so each path appears once in the
					// gallery and in the rotation list. notifyDataSetChanged redraws the gallery
					// built over mWallpaperUris.
					if (!mWallpaperUris.contains(path)) {
						mWallpaperUris.add(path);
						mAdapter.notifyDataSetChanged();

						// Adding the second wallpaper reveals the delay row. For example, when the
						// size goes from 1 to 2 and the row is invisible, the row is shown and
						// mDelayTime is reset to the configuration's stored delay.
						if(mWallpaperUris.size() > 1){
							View v = findViewById(R.id.llDelayTime);
							if(v.getVisibility() == View.INVISIBLE){
								v.setVisibility(View.VISIBLE);
								mDelayTime = mConfiguration.getDelayTime();
							}								
						}
					} else
						ToastUtil.showToast(getApplicationContext(), R.string.already_chosen, Gravity.NO_GRAVITY, Toast.LENGTH_LONG);
					

				} else
					ToastUtil.showToast(getApplicationContext(), R.string.invalid_local_image,
							Gravity.NO_GRAVITY, Toast.LENGTH_LONG);

				break;
			
			//Received edited profile name and icon id
			case Shared.NEW_PROFILE_REQUEST_CODE:
				// The profile editor returns the edited profile, and the action-bar title and home
				// icon are refreshed from it. A null extra keeps the current profile.
				Profile p = data.getParcelableExtra("profile");
				
				if(p != null){
					mProfile = p;
					ActionBar actB = (ActionBar) findViewById(R.id.actionBar);
					actB.setTitle(mProfile.getName());
					actB.setHomeIcon(Shared.IconId.getDrawableResId(p.getIconId()));
				}
				break;	
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed finishes the activity, so the caller
		// receives RESULT_OK.
		setResult(RESULT_OK);
		saveData();
		// If the list loaded at open had two or more wallpapers, the rotation is stopped using
		// exactly that old list and old delay.
		if(mOldWallpapers.size() > 1)
			 ChangeWallpaperManager.stop(getApplicationContext(), mOldWallpapers, mOldDelayTime);
		
		// When the profile is in use, the saved configuration is applied to the device at once.
		// Otherwise only the brightness preview is undone. The float cast keeps the fraction: for
		// example, half of the maximum gives 0.5 rather than the integer 0.
		if (mProfile.getUsingState())
			Util.changeAttributes(this, mConfiguration);
		else {
			Settings.System.putInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS, mCurrentBrightness);
			lP.screenBrightness = (float) mCurrentBrightness / Shared.MAX_BRIGHTNESS;
			window.setAttributes(lP);
			startActivity(new Intent(this, RefreshScreen.class).putExtra("a", lP.screenBrightness).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {

		// Alarm picker. It offers alarm sounds, falls back to notification and then ringer sounds
		// when the cache has none, and appends music files. Selecting a row only previews it; the
		// positive button stores the choice.
		if (v.equals(mAlarmURI)) {
			OnRingtoneSelectedListener listener = new OnRingtoneSelectedListener() {
				@Override
				public void OnSelected(RingtoneUri ringtone) {
					if (ProfileDetailActivity.this.ringtone != null && ProfileDetailActivity.this.ringtone.isPlaying()) 
						ProfileDetailActivity.this.ringtone.stop();
					if(ringtone != null)
						playRingtone(ringtone.getUri());
				}
			};
			OnPositiveClickListener listener2 = new OnPositiveClickListener() {
				@Override
				public void OnClick(RingtoneUri ringtone) {
					if (ProfileDetailActivity.this.ringtone != null && ProfileDetailActivity.this.ringtone.isPlaying()) 
						ProfileDetailActivity.this.ringtone.stop();
					// A null result means silent: the label shows silent and the llAlarm1 row is
					// hidden. Otherwise the title is shown and the row is revealed.
					mAlarmRingtone = ringtone;
					if(mAlarmRingtone == null){
						mAlarmURI.setText(R.string.silent);
						findViewById(R.id.llAlarm1).setVisibility(View.GONE);
					}
					else{
						mAlarmURI.setText(mAlarmRingtone.getTitle());
						findViewById(R.id.llAlarm1).setVisibility(View.VISIBLE);
					}					
				}
			};
			ArrayList<RingtoneUri> list = mAppCache.getAlarmURIs();
			if(list.isEmpty()) list = mAppCache.getNotificationURIs();
			if(list.isEmpty()) list = mAppCache.getRingerURIs();
			list.addAll(mAppCache.getMusicURIs());
			
			// The dialog receives the current alarm path, or an empty string when there is no
			// alarm ringtone or it has no path.
			String title = "";
			if(mAlarmRingtone != null && !TextUtils.isEmpty(mAlarmRingtone.getPath()))
				title = mAlarmRingtone.getPath();
			RingtoneUriDialog.show(this, list, listener, listener2, onRingtoneDialogNegativeClickListener, title);
			
		}
		else if (v.equals(mNotificationURI)) {
			// Notification picker with the same flow as the alarm picker. Its source order is
			// notification, then ringer, then alarm sounds, with music appended.
			OnRingtoneSelectedListener listener = new OnRingtoneSelectedListener() {
				@Override
				public void OnSelected(RingtoneUri ringtone) {
					if (ProfileDetailActivity.this.ringtone != null && ProfileDetailActivity.this.ringtone.isPlaying()) 
						ProfileDetailActivity.this.ringtone.stop();
					if(ringtone != null)
						playRingtone(ringtone.getUri());
				}
			};
			OnPositiveClickListener listener2 = new OnPositiveClickListener() {
				@Override
				public void OnClick(RingtoneUri ringtone) {
					if (ProfileDetailActivity.this.ringtone != null && ProfileDetailActivity.this.ringtone.isPlaying()) 
						ProfileDetailActivity.this.ringtone.stop();
					mNotificationRingtone = ringtone;	
					if(mNotificationRingtone == null){
						mNotificationURI.setText(R.string.silent);
						findViewById(R.id.llNotification1).setVisibility(View.GONE);
					}
					else{
						mNotificationURI.setText(mNotificationRingtone.getTitle());
						findViewById(R.id.llNotification1).setVisibility(View.VISIBLE);
					}
				}
			};
			ArrayList<RingtoneUri> list = mAppCache.getNotificationURIs();
			if(list.isEmpty()) list = mAppCache.getRingerURIs();
			if(list.isEmpty()) list = mAppCache.getAlarmURIs();
			list.addAll(mAppCache.getMusicURIs());
			
			String title = "";
			if(mNotificationRingtone != null && !TextUtils.isEmpty(mNotificationRingtone.getPath()))
				title = mNotificationRingtone.getPath();
			RingtoneUriDialog.show(this, list, listener, listener2, onRingtoneDialogNegativeClickListener, title);
			
		}
		else if (v.equals(mRingerURI)) {
			// Ringer picker. Its source order is ringer, then notification, then alarm sounds,
			// with music appended.
			OnRingtoneSelectedListener listener = new OnRingtoneSelectedListener() {
				@Override
				public void OnSelected(RingtoneUri ringtone) {
					// As in the alarm and notification pickers, selecting here only previews; the
					// ringer field changes only on the positive button.
					if (ProfileDetailActivity.this.ringtone != null && ProfileDetailActivity.this.ringtone.isPlaying()) 
						ProfileDetailActivity.this.ringtone.stop();
					if(ringtone != null)
						playRingtone(ringtone.getUri());
				}
			};
			OnPositiveClickListener listener2 = new OnPositiveClickListener() {
				@Override
				public void OnClick(RingtoneUri ringtone) {
					if (ProfileDetailActivity.this.ringtone != null && ProfileDetailActivity.this.ringtone.isPlaying()) 
						ProfileDetailActivity.this.ringtone.stop();
					mRingerRingtone = ringtone;	
					if(mRingerRingtone == null){
						mRingerURI.setText(R.string.silent);
						findViewById(R.id.llRinger1).setVisibility(View.GONE);
					}
					else{
						mRingerURI.setText(mRingerRingtone.getTitle());
						findViewById(R.id.llRinger1).setVisibility(View.VISIBLE);
					}
				}
			};
			ArrayList<RingtoneUri> list = mAppCache.getRingerURIs();
			if(list.isEmpty()) list = mAppCache.getNotificationURIs();
			if(list.isEmpty()) list = mAppCache.getAlarmURIs();
			list.addAll(mAppCache.getMusicURIs());
			
			String title = "";
			if(mRingerRingtone != null && !TextUtils.isEmpty(mRingerRingtone.getPath()))
				title = mRingerRingtone.getPath();
			RingtoneUriDialog.show(this, list, listener, listener2, onRingtoneDialogNegativeClickListener, title);
			
		}
		else if (v.equals(mDelayTimeTextView)) {
			// The delay dialog opens at the current delay. Its label is shown as given, and its
			// minutes become mDelayTime, saved later with the wallpapers.
			OnTimeSelectedListener listener = new OnTimeSelectedListener() {
				@Override
				public void OnSelected(String label, int minutes) {
					mDelayTimeTextView.setText(label);
					mDelayTime = minutes;
				}
			};
			DelayTimeDialog.show(this, listener, mDelayTime);
		}
		else if (v.equals(mConfigurationButton)) {
			// Tab buttons: step 0 shows the first ViewSwitcher child and step 1 the second, and
			// setActiveButton highlights the matching button.
			mStep = 0;
			mFlipper.setDisplayedChild(mStep);
			setActiveButton(mStep);
		}
		else if (v.equals(mConfigurationAdvButton)) {
			mStep = 1;
			mFlipper.setDisplayedChild(mStep);
			setActiveButton(mStep);
		}
		else if (v.equals(mWallpaperBrowser) || v.equals(mWallpapers)) {
			// Browse and the gallery both open an image picker. The result comes back to
			// onActivityResult under IMAGE_PICKING_REQUEST_CODE.
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
			photoPickerIntent.setType("image/*");
			startActivityForResult(photoPickerIntent, Shared.IMAGE_PICKING_REQUEST_CODE);
		}
	}

	private void playRingtone(Uri uri){
		// RingtoneManager.getRingtone returns null when the URI cannot be loaded. In that case
		// nothing plays and the field is left null, which every stop check tolerates.
		ringtone = RingtoneManager.getRingtone(getApplicationContext(), uri);
		if (ringtone != null) ringtone.play();
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Dispatches on the widget id. Most branches let an ignore box disable its value widget.
		// These branches also fire while setupView loads values, because the listeners are
		// attached before setChecked is called.
		int id = buttonView.getId();

		if (id == R.id.cb3G) {
			setEnableView(R.id.cb3GOnOff, !isChecked);
		} else if (id == R.id.cbAirPlane) {
			// Airplane ignore box. Unchecking it while airplane is on clears and locks 3G and
			// Bluetooth again; checking it restores their snapshot.
			setEnableView(R.id.cbAirPlaneOnOff, !isChecked);
			if(!isChecked)
				{
				if(mAirPlan.isChecked()) onAirPlaneOn();
				}
			else{
				onAirPlaneOff();
			}
		}
		else if(id == R.id.cbAirPlaneOnOff){
			// Airplane on/off box. Switching it on clears and locks 3G and Bluetooth only when
			// airplane is not ignored; switching it off restores the snapshot.
			if(isChecked)
				{
				if(!mAirPlanIgn.isChecked()) onAirPlaneOn();
				}
			else{
				onAirPlaneOff();
			}
		}
		else if (id == R.id.cbBluetoothIgnore) {
			setEnableView(R.id.cbBluetoothOnOff, !isChecked);
		} else if (id == R.id.cbWifi) {
			setEnableView(R.id.cbWifiOnOff, !isChecked);
		} else if (id == R.id.cbRingerVol) {
			setEnableView(R.id.sbRinger, !isChecked);
		} else if (id == R.id.cbRingerUri) {
			setEnableView(R.id.tvRingerUri, !isChecked);
			
			// Ringer ringtone ignore box. Checking it shows the llRinger1 row; unchecking hides
			// the row only when no ringer ringtone URI is set.
			if((mRingerRingtone == null || mRingerRingtone.getUri() == null) && !isChecked)
				findViewById(R.id.llRinger1).setVisibility(View.GONE);
			else if(isChecked)
				findViewById(R.id.llRinger1).setVisibility(View.VISIBLE);
		} else if (id == R.id.cbRingerVib) {
			setEnableView(R.id.cbRingerVibOnOff, !isChecked);
		} else if (id == R.id.cbNotificationVol) {
			setEnableView(R.id.sbNotification, !isChecked);
		} else if (id == R.id.cbNotificationUri) {
			setEnableView(R.id.tvNotificationURI, !isChecked);
			
			if((mNotificationRingtone == null || mNotificationRingtone.getUri() == null) && !isChecked)
				findViewById(R.id.llNotification1).setVisibility(View.GONE);
			else if(isChecked)
				findViewById(R.id.llNotification1).setVisibility(View.VISIBLE);
		} else if (id == R.id.cbNotificationVib) {
			setEnableView(R.id.cbNotificationVibOnOff, !isChecked);
		} else if (id == R.id.cbAlarmVol) {
			setEnableView(R.id.sbAlarm, !isChecked);
		} else if (id == R.id.cbAlarmUri) {
			setEnableView(R.id.tvAlarmURI, !isChecked);
			
			if((mAlarmRingtone == null || mAlarmRingtone.getUri() == null) && !isChecked)
				findViewById(R.id.llAlarm1).setVisibility(View.GONE);
			else if(isChecked)
				findViewById(R.id.llAlarm1).setVisibility(View.VISIBLE);
		}
		else if(id == R.id.cbBrightness){
			// The brightness ignore box governs both the level bar and the auto-brightness box.
			setEnableView(R.id.sbBrightness, !isChecked);
			setEnableView(R.id.cbAutoBrightnessOnOff, !isChecked);
		}
		else if(id == R.id.cbWallpaper){
			// The wallpaper ignore box locks both the gallery and the browse button.
			setEnableView(R.id.glrWallpaper, !isChecked);
			setEnableView(R.id.btBrowse, !isChecked);
		}
		else if(id == R.id.cbMedia){
			setEnableView(R.id.sbMedia, !isChecked);
		}
		else if(id == R.id.cbVoiceCall){
			setEnableView(R.id.sbVoiceCall, !isChecked);
		}
		else if(id == R.id.cbDTMF){
			setEnableView(R.id.sbDTMF, !isChecked);
		}
		else if(id == R.id.cbSystem){
			setEnableView(R.id.sbSystem, !isChecked);
		}
		else if(id == R.id.cbAutoSync){
			//Enable or disable the on/off box
			setEnableView(R.id.cbAutoSyncOnOff, !isChecked);
		}
		else if(id == R.id.cbAutoBrightnessOnOff){
			// Auto-brightness on hides the llDisplay1 row; off shows it again.
			if(isChecked)
				findViewById(R.id.llDisplay1).setVisibility(View.GONE);
			else
				findViewById(R.id.llDisplay1).setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Looks the view up by id on every call, so the id must exist in the current layout.
	 */
	private void setEnableView(int id, boolean value){
		findViewById(id).setEnabled(value);
	}
	
	/**
	 * Exactly one tab button is selected for step 0 or 1.
	 */
	private void setActiveButton(int step){
		mConfigurationButton.setSelected(step == 0);
		mConfigurationAdvButton.setSelected(step == 1);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags on the brightness bar act here. The setProgress calls in setupView
		// report fromUser as false, so loading never changes device brightness.
		if (seekBar.equals(mBrightnessSeekBar) && fromUser) {

			// Raised to MIN_BRIGHTNESS so the preview never writes a level below that floor into
			// the system setting.
			if (progress < Shared.MIN_BRIGHTNESS) progress = Shared.MIN_BRIGHTNESS;			
			
			Settings.System.putInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS, progress);

			// Apply brightness to this window
			lP.screenBrightness = (float) progress / Shared.MAX_BRIGHTNESS;
			window.setAttributes(lP);
			startActivity(new Intent(this, RefreshScreen.class).putExtra("a", lP.screenBrightness).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * When a volume drag ends, Util.playSound receives that bar's 0–100 progress value.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (seekBar.equals(mNotificationVol)) {

			Util.playSound(this, seekBar.getProgress());
		}
		else
			 if (seekBar.equals(mVoiceCallSeekBar)) {
				 Util.playSound(this, seekBar.getProgress());
			}
			else if (seekBar.equals(mAlarmVol)) {
				 Util.playSound(this, seekBar.getProgress());
			}
			else if (seekBar.equals(mBrightnessSeekBar)) {
				// Brightness is applied in onProgressChanged
			}
			else if (seekBar.equals(mDTMFSeekBar)) {
				Util.playSound(this, seekBar.getProgress());
			}
			else if (seekBar.equals(mMusicSeekBar)) {
				Util.playSound(this, seekBar.getProgress());
		}
		else if (seekBar.equals(mRingerVol)) {
			Util.playSound(this, seekBar.getProgress());
		}
		else if (seekBar.equals(mSystemSeekBar)) {
			Util.playSound(this, seekBar.getProgress());
		}
		else if (seekBar.equals(mBrightnessSeekBar)) {
			int progress = seekBar.getProgress();

			if (progress < Shared.MIN_BRIGHTNESS) progress = Shared.MIN_BRIGHTNESS;

			lP.screenBrightness = (float) progress / Shared.MAX_BRIGHTNESS;
			window.setAttributes(lP);
			startActivity(new Intent(this, RefreshScreen.class).putExtra("a", lP.screenBrightness)
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
	
	/**
	 * The title and home icon come from the profile. Tapping the home icon or the bar opens
	 * NewProfileActivity, whose result onActivityResult handles.
	 */
	private void setupActionBar(){
		ActionBar actBar = (ActionBar) findViewById(R.id.actionBar);
		actBar.setSeparatorDrawable(getResources().getDrawable(R.drawable.action_bar_divider));
		actBar.setImageButtonBackground(R.drawable.profiler_selector);
		
		actBar.setTitle(mProfile.getName());
		actBar.setTitleColor(getResources().getColor(R.color.actB_text));
		actBar.setTitleSize(getResources().getDimension(R.dimen.actB));
		
		actBar.setHomeIcon(Shared.IconId.getDrawableResId(mProfile.getIconId()));
		
		OnClickListener editListener = new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProfileDetailActivity.this, NewProfileActivity.class);
				intent.putExtra("profile", mProfile);
				startActivityForResult(intent, Shared.NEW_PROFILE_REQUEST_CODE);
			}
		};
		actBar.setHomeAction(editListener);
		actBar.setOnClickListener(editListener);
		
		// The apply action always saves first. An in-use profile that is not auto-saved is
		// deactivated and logged, while an in-use auto-saved one stays active. An idle profile is
		// activated and logged only if the configuration is available; otherwise a toast reports
		// it as unappliable.
		Action applyAction = new Action() {
			
			@Override
			public void performAction(View view) {
				saveData();

				if (mProfile.getUsingState()) {
					if(!mProfile.isAutoSaved()){
						mProfile.setUsingState(false);

						Util.deactivateProfile(ProfileDetailActivity.this, mProfile.getID());

						String content = String.format(ProfileDetailActivity.this
								.getString(R.string.notification_content_deactivate_manual),
								mProfile.getName());

						mHelper.writeLog(System.currentTimeMillis(), content);
					}

				} else if (mConfiguration.isAvailable()) {
					mProfile.setUsingState(true);

					Util.activateProfile(ProfileDetailActivity.this, mProfile.getID(), !mProfile.isAutoSaved());

					String content = String.format(ProfileDetailActivity.this
							.getString(R.string.notification_content_activate_manual),
							mProfile.getName());

					mHelper.writeLog(System.currentTimeMillis(), content);
				} else {
					ToastUtil.showToast(getApplicationContext(), R.string.unappliable,
							Gravity.NO_GRAVITY, Toast.LENGTH_LONG);
				}
				mProfileToggle.setImageResource(mProfile.getUsingState() ? R.drawable.icon_active_in_detail
						: R.drawable.icon_deactive_in_detail);
			}
			
			@Override
			public int getDrawable() {
				// Picks the button's initial image from the using state at the time the action is
				// added.
				return mProfile.getUsingState() ? R.drawable.icon_active_in_detail
						: R.drawable.icon_deactive_in_detail;
			}
		};
		
		mProfileToggle = (ImageButton) actBar.addAction(applyAction);
	}

	private void setupView() {
		// Button
		mConfigurationButton = (Button) findViewById(R.id.btConfiguration);
		// Widgets are looked up and listeners attached before any values are loaded. This means
		// the setChecked calls further down run onCheckedChanged and bring enabled states in line
		// with the ignore boxes.
		mConfigurationAdvButton = (Button) findViewById(R.id.btAdvConfiguration);

		mConfigurationButton.setOnClickListener(this);
		mConfigurationAdvButton.setOnClickListener(this);
		
		setActiveButton(mStep);

		// Flipper
		mFlipper = (ViewSwitcher) findViewById(R.id.viewFlipper);

		// Alarm
		mAlarmVol = (SeekBar) findViewById(R.id.sbAlarm);

		// Display
		mBrightnessSeekBar = (SeekBar) findViewById(R.id.sbBrightness);

		mDTMFSeekBar = (SeekBar) findViewById(R.id.sbDTMF);
		mMusicSeekBar = (SeekBar) findViewById(R.id.sbMedia);

		// Notification
		mNotificationVol = (SeekBar) findViewById(R.id.sbNotification);

		mRingerVol = (SeekBar) findViewById(R.id.sbRinger);
		mSystemSeekBar = (SeekBar) findViewById(R.id.sbSystem);
		mVoiceCallSeekBar = (SeekBar) findViewById(R.id.sbVoiceCall);
		
		// Others
		mAlarmURI = (TextView) findViewById(R.id.tvAlarmURI);
		mNotificationURI = (TextView) findViewById(R.id.tvNotificationURI);
		mRingerURI = (TextView) findViewById(R.id.tvRingerUri);
		mDelayTimeTextView = (TextView) findViewById(R.id.tvDelayTime);
		mDelayTimeTextView.setText(getDisplayTime(mDelayTime));

		mAlarmURI.setOnClickListener(this);
		mNotificationURI.setOnClickListener(this);
		mRingerURI.setOnClickListener(this);
		mDelayTimeTextView.setOnClickListener(this);

		mWallpaperBrowser = (Button) findViewById(R.id.btBrowse);
		mWallpaperBrowser.setOnClickListener(this);

		mWallpapers = (Gallery) findViewById(R.id.glrWallpaper);
		mAdapter = new ImageAdapter(this, mWallpaperUris);
		mWallpapers.setAdapter(mAdapter);
		// Long-pressing a thumbnail removes that path from the wallpaper list and refreshes the
		// gallery; the event is always consumed.
		mWallpapers.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position != Gallery.INVALID_POSITION) {
					mWallpaperUris.remove(position);
					mAdapter.notifyDataSetChanged();
				}
				return true;
			}
		});

		// Volume bars use a 0–100 percent scale, whatever each stream's maximum is. The brightness
		// bar uses the raw 0–MAX_BRIGHTNESS scale.
		mAlarmVol.setMax(100);
		mBrightnessSeekBar.setMax(Shared.MAX_BRIGHTNESS);
		mDTMFSeekBar.setMax(100);
		mMusicSeekBar.setMax(100);
		mNotificationVol.setMax(100);
		mRingerVol.setMax(100);
		mSystemSeekBar.setMax(100);
		mVoiceCallSeekBar.setMax(100);

		mAlarmVol.setOnSeekBarChangeListener(this);
		mBrightnessSeekBar.setOnSeekBarChangeListener(this);
		mDTMFSeekBar.setOnSeekBarChangeListener(this);
		mMusicSeekBar.setOnSeekBarChangeListener(this);
		mNotificationVol.setOnSeekBarChangeListener(this);
		mRingerVol.setOnSeekBarChangeListener(this);
		mSystemSeekBar.setOnSeekBarChangeListener(this);
		mVoiceCallSeekBar.setOnSeekBarChangeListener(this);

		mAirPlan = (CheckBox) findViewById(R.id.cbAirPlaneOnOff);
		mAirPlan.setOnCheckedChangeListener(this);
		mAirPlanIgn = (CheckBox) findViewById(R.id.cbAirPlane);
		mAirPlanIgn.setOnCheckedChangeListener(this);

		mWifi = (CheckBox) findViewById(R.id.cbWifiOnOff);
		mWifiIgn = (CheckBox) findViewById(R.id.cbWifi);
		mWifiIgn.setOnCheckedChangeListener(this);

		m3G = (CheckBox) findViewById(R.id.cb3GOnOff);
		m3GIgn = (CheckBox) findViewById(R.id.cb3G);
		m3GIgn.setOnCheckedChangeListener(this);

		mBluetooth = (CheckBox) findViewById(R.id.cbBluetoothOnOff);
		mBluetoothIgn = (CheckBox) findViewById(R.id.cbBluetoothIgnore);
		mBluetoothIgn.setOnCheckedChangeListener(this);

		mRingerVolIgn = (CheckBox) findViewById(R.id.cbRingerVol);		
		mRingerVolIgn.setOnCheckedChangeListener(this);
		
		mRingerUriIgn = (CheckBox) findViewById(R.id.cbRingerUri);
		mRingerUriIgn.setOnCheckedChangeListener(this);

		mRingerVib = (CheckBox) findViewById(R.id.cbRingerVibOnOff);
		mRingerVibIgn = (CheckBox) findViewById(R.id.cbRingerVib);
		mRingerVibIgn.setOnCheckedChangeListener(this);

		mNotificationVolIgn = (CheckBox) findViewById(R.id.cbNotificationVol);
		mNotificationVolIgn.setOnCheckedChangeListener(this);
		
		mNotificationUriIgn = (CheckBox) findViewById(R.id.cbNotificationUri);
		mNotificationUriIgn.setOnCheckedChangeListener(this);
		
		mNotificationVib = (CheckBox) findViewById(R.id.cbNotificationVibOnOff);
		mNotificationVibIgn = (CheckBox) findViewById(R.id.cbNotificationVib);
		mNotificationVibIgn.setOnCheckedChangeListener(this);

		mAlarmVolIgn = (CheckBox) findViewById(R.id.cbAlarmVol);
		mAlarmVolIgn.setOnCheckedChangeListener(this);

		mAlarmUriIgn = (CheckBox) findViewById(R.id.cbAlarmUri);
		mAlarmUriIgn.setOnCheckedChangeListener(this);

		mAutoSync = (CheckBox) findViewById(R.id.cbAutoSyncOnOff);
		mAutoSyncIgn = (CheckBox) findViewById(R.id.cbAutoSync);
		mAutoSyncIgn.setOnCheckedChangeListener(this);

		mAutoBrightness = (CheckBox) findViewById(R.id.cbAutoBrightnessOnOff);
		mAutoBrightness.setOnCheckedChangeListener(this);
		
		mBrightnessIgn = (CheckBox) findViewById(R.id.cbBrightness);
		mBrightnessIgn.setOnCheckedChangeListener(this);
		
		mWallpaperIgn = (CheckBox) findViewById(R.id.cbWallpaper);
		mWallpaperIgn.setOnCheckedChangeListener(this);
		
		mMediaIgn = (CheckBox) findViewById(R.id.cbMedia);
		mMediaIgn.setOnCheckedChangeListener(this);
		
		mVoiceCallIgn = (CheckBox) findViewById(R.id.cbVoiceCall);
		mVoiceCallIgn.setOnCheckedChangeListener(this);
		
		mDTMFIgn = (CheckBox) findViewById(R.id.cbDTMF);
		mDTMFIgn.setOnCheckedChangeListener(this);
		
		mSystemIgn = (CheckBox) findViewById(R.id.cbSystem);
		mSystemIgn.setOnCheckedChangeListener(this);
		
		// Relies on mConfiguration and the ringtone fields, which onCreate sets before calling
		// setupView.
		setSpecialViewVisibility();

		// Load setting
		if (mConfiguration != null) {
			// Stored volumes are stream indices and are shown as percentages. For example, alarm 4
			// with a maximum of 7 gives 4/7 × 100 = 57.14, which is truncated to 57. The float
			// cast prevents integer division to 0.
			int progress = (int) ((float) mConfiguration.getAlarmVolume()
					/ mAppCache.getMaxVolumeAlarm() * 100f);
			mAlarmVol.setProgress(progress);
			
			progress = (int) ((float) mConfiguration.getDTMFVolume()
					/ mAppCache.getMaxVolumeDTMF() * 100f);
			mDTMFSeekBar.setProgress(progress);
			
			progress = (int) ((float) mConfiguration.getMediaVolume()
					/ mAppCache.getMaxVolumeMusic() * 100f);
			mMusicSeekBar.setProgress(progress);
			
			progress = (int) ((float) mConfiguration.getNotificationVolume()
					/ mAppCache.getMaxVolumeNotification() * 100f);
			mNotificationVol.setProgress(progress);
			
			progress = (int) ((float) mConfiguration.getRingerVolume()
					/ mAppCache.getMaxVolumeRing() * 100f);
			mRingerVol.setProgress(progress);
			
			progress = (int) ((float) mConfiguration.getSystemVolume()
					/ mAppCache.getMaxVolumeSystem() * 100f);
			mSystemSeekBar.setProgress(progress);
			
			progress = (int) ((float) mConfiguration.getVoiceCallVolume()
					/ mAppCache.getMaxVolumeVoiceCall() * 100f);
			mVoiceCallSeekBar.setProgress(progress);
			
			mBrightnessSeekBar.setProgress(mConfiguration.getBrightness());

			// An empty stored title shows the silent label.
			String str = mConfiguration.getAlarmTitle();
			if (!TextUtils.isEmpty(str))
				mAlarmURI.setText(str);
			else
				mAlarmURI.setText(R.string.silent);

			str = mConfiguration.getNotificationTitle();
			if (!TextUtils.isEmpty(str))
				mNotificationURI.setText(str);
			else
				mNotificationURI.setText(R.string.silent);

			str = mConfiguration.getRingerTitle();
			if (!TextUtils.isEmpty(str))
				mRingerURI.setText(str);
			else
				mRingerURI.setText(R.string.silent);

			// Each on/off box is set before its ignore box. The ignore box's change then fires
			// onCheckedChanged and sets the final enabled state of the value box.
			mAirPlan.setChecked(mConfiguration.isAirPlaneOn());
			mAirPlanIgn.setChecked(mConfiguration.isAirPlaneIgnored());
			
			mWifi.setChecked(mConfiguration.isWifiOn());
			mWifiIgn.setChecked(mConfiguration.isWifiIgnored());
			
			m3G.setChecked(mConfiguration.is3GOn());
			m3GIgn.setChecked(mConfiguration.is3GIgnored());
			
			mBluetooth.setChecked(mConfiguration.isBluetoothOn());
			mBluetoothIgn.setChecked(mConfiguration.isBluetoothIgnored());
			
			mRingerVib.setChecked(mConfiguration.isRingerVibOn());
			mRingerVolIgn.setChecked(mConfiguration.isRingerVolIgnored());
			mRingerUriIgn.setChecked(mConfiguration.isRingerUriIgnored());
			mRingerVibIgn.setChecked(mConfiguration.isRingerVibIgnored());
			
			mNotificationVib.setChecked(mConfiguration.isNotificationVibOn());
			mNotificationVolIgn.setChecked(mConfiguration.isNotificationVolIgnored());
			mNotificationUriIgn.setChecked(mConfiguration.isNotificationUriIgnored());
			mNotificationVibIgn.setChecked(mConfiguration.isNotificationVibIgnored());
			
			mAlarmVolIgn.setChecked(mConfiguration.isAlarmVolIgnored());
			mAlarmUriIgn.setChecked(mConfiguration.isAlarmUriIgnored());
			
			mBrightnessIgn.setChecked(mConfiguration.isBrightnessIgnored());
			mWallpaperIgn.setChecked(mConfiguration.isWallpaperIgnored());
			
			mMediaIgn.setChecked(mConfiguration.isMediaVolIgnored());
			mVoiceCallIgn.setChecked(mConfiguration.isVoiceCallIgnored());
			mDTMFIgn.setChecked(mConfiguration.isDTMFIgnored());
			mSystemIgn.setChecked(mConfiguration.isSystemVolIgnored());
			
			mAutoBrightness.setChecked(mConfiguration.isAutoBrightnessOn());
			mAutoSync.setChecked(mConfiguration.isAutoSyncOn());
			mAutoSyncIgn.setChecked(mConfiguration.isAutoSyncIgnored());			
		}

		// Auto-saved then disable some view
		if(mIsAutoSaved){
			mAlarmVol.setEnabled(false);
			mAlarmVolIgn.setEnabled(false);
			mAlarmURI.setEnabled(false);
			mAlarmUriIgn.setEnabled(false);
			mNotificationVol.setEnabled(false);
			mNotificationVolIgn.setEnabled(false);
			mNotificationVib.setEnabled(false);
			mNotificationVibIgn.setEnabled(false);
			
			mNotificationURI.setEnabled(false);
			mNotificationUriIgn.setEnabled(false);
						
			mRingerVol.setEnabled(false);
			mRingerVolIgn.setEnabled(false);
			mRingerURI.setEnabled(false);
			mRingerUriIgn.setEnabled(false);
			mRingerVib.setEnabled(false);
			mRingerVibIgn.setEnabled(false);
			
			mAutoSync.setEnabled(false);
			mAutoSyncIgn.setEnabled(false);
			
			mDTMFSeekBar.setEnabled(false);
			mMusicSeekBar.setEnabled(false);
			mSystemSeekBar.setEnabled(false);
			mVoiceCallSeekBar.setEnabled(false);
			
			mMediaIgn.setEnabled(false);
			mVoiceCallIgn.setEnabled(false);
			mDTMFIgn.setEnabled(false);
			mSystemIgn.setEnabled(false);
			
			mAirPlan.setEnabled(false);
			mWifi.setEnabled(false);
			m3G.setEnabled(false);
			mBluetooth.setEnabled(false);
			
			mAirPlanIgn.setEnabled(false);
			mWifiIgn.setEnabled(false);
			m3GIgn.setEnabled(false);
			mBluetoothIgn.setEnabled(false);
			
			mAutoBrightness.setEnabled(false);
			mBrightnessSeekBar.setEnabled(false);
			mBrightnessIgn.setEnabled(false);
			
			mWallpaperBrowser.setEnabled(false);
			mWallpaperIgn.setEnabled(false);
		}
		else{
			//Plane mode then disable some view
			if(mProfile.getMode() == Mode.Plane){
				mAirPlan.setEnabled(false);
				mAirPlanIgn.setEnabled(false);
				
				m3G.setEnabled(false);
				m3GIgn.setEnabled(false);
				
				mBluetooth.setEnabled(false);
				mBluetoothIgn.setEnabled(false);
			}
			//Silent mode then disable some views
			else if(mProfile.getMode() == Mode.Silent){
				mNotificationVol.setEnabled(false);
				mNotificationVolIgn.setEnabled(false);
				
				mRingerVol.setEnabled(false);
				mRingerVolIgn.setEnabled(false);
				
				mRingerURI.setEnabled(false);
				mRingerUriIgn.setEnabled(false);
				
				mNotificationURI.setEnabled(false);
				mNotificationUriIgn.setEnabled(false);
			}
		}

		setupActionBar();
	}
	
	private void saveData() {
		// Reads every widget back into the configuration, always as a value plus its ignore flag,
		// and then persists it once. It runs on Back and on the apply action.
		mConfiguration.setAirPlane(mAirPlan.isChecked(), mAirPlanIgn.isChecked());
		mConfiguration.setWifi(mWifi.isChecked(), mWifiIgn.isChecked());
		mConfiguration.set3G(m3G.isChecked(), m3GIgn.isChecked());
		mConfiguration.setBluetooth(mBluetooth.isChecked(), mBluetoothIgn.isChecked());

		// Converts the percentage back to a stream index with rounding. For example, 57% of a
		// maximum of 7 gives 3.99, which rounds to 4, so a loaded value of 4 comes back as 4.
		int volume = Math.round((float) mRingerVol.getProgress() / (float) 100
				* mAppCache.getMaxVolumeRing());
		mConfiguration.setRingerVolume(volume, mRingerVolIgn.isChecked());
		mConfiguration.setRingerUri(mRingerRingtone, mRingerUriIgn.isChecked());
		mConfiguration.setRingerVibrate(mRingerVib.isChecked(), mRingerVibIgn.isChecked());

		volume = Math.round((float) mMusicSeekBar.getProgress() / (float) 100
				* mAppCache.getMaxVolumeMusic());
		mConfiguration.setMediaVolume(volume, mMediaIgn.isChecked());

		volume = Math.round((float) mVoiceCallSeekBar.getProgress()
				/ (float) 100 * mAppCache.getMaxVolumeVoiceCall());
		mConfiguration.setVoiceCallVolume(volume, mVoiceCallIgn.isChecked());

		volume = Math.round((float) mNotificationVol.getProgress()
				/ (float) 100 * mAppCache.getMaxVolumeNotification());
		mConfiguration.setNotificationVolume(volume, mNotificationVolIgn.isChecked());
		mConfiguration.setNotificationUri(mNotificationRingtone, mNotificationUriIgn.isChecked());
		mConfiguration.setNotificationVibrate(mNotificationVib.isChecked(), mNotificationVibIgn.isChecked());

		volume = Math.round((float) mAlarmVol.getProgress() / (float) 100
				* mAppCache.getMaxVolumeAlarm());
		mConfiguration.setAlarmVol(volume, mAlarmVolIgn.isChecked());
		mConfiguration.setAlarmWithUri(mAlarmRingtone, mAlarmUriIgn.isChecked());

		volume = Math.round((float) mDTMFSeekBar.getProgress() / (float) 100
				* mAppCache.getMaxVolumeDTMF());
		mConfiguration.setDTMFVolume(volume, mDTMFIgn.isChecked());

		volume = Math.round((float) mSystemSeekBar.getProgress() / (float) 100
				* mAppCache.getMaxVolumeSystem());
		mConfiguration.setSystemVolume(volume, mSystemIgn.isChecked());

		// Clamped to MIN_BRIGHTNESS, the same floor the live preview uses.
		int brightness = mBrightnessSeekBar.getProgress();
		if (brightness < Shared.MIN_BRIGHTNESS) brightness = Shared.MIN_BRIGHTNESS;

		mConfiguration.setBrightness(brightness, mBrightnessIgn.isChecked());

		// Auto-brightness is saved with the brightness ignore flag, because one ignore box covers
		// both.
		mConfiguration.setAutoBrightness(mAutoBrightness.isChecked(), mBrightnessIgn.isChecked());

		mConfiguration.setWallpaper(mWallpaperUris, mDelayTime, mWallpaperIgn.isChecked());
		
		mConfiguration.setAutoSync(mAutoSync.isChecked(), mAutoSyncIgn.isChecked());
		
		// A single insert-or-update call; the configuration carries the profile ID, either loaded
		// with it or set in onCreate.
		mHelper.insertOrUpdateProfileConfiguration(mConfiguration);
	}

	private String getRealPathFromURI(Uri contentUri) {

		String[] proj = { MediaStore.Images.Media.DATA };

		// managedQuery ties the cursor to this activity's lifecycle. The result is null when there
		// is no cursor or it has no rows, and getColumnIndexOrThrow throws if the DATA column is
		// absent.
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);

		if (cursor == null) return null;

		int column_index = cursor.getColumnIndexOrThrow(Images.Media.DATA);

		if (!cursor.moveToFirst()) return null;

		return cursor.getString(column_index);
	}

	private void setSpecialViewVisibility() {
		int sdk = Build.VERSION.SDK_INT;
		
		// The condition reduces to: the SDK is FROYO or newer, or the hide_3G resource is false.
		if (sdk >= Build.VERSION_CODES.FROYO || (sdk < Build.VERSION_CODES.FROYO && !getResources().getBoolean(R.bool.hide_3G))){
			findViewById(R.id.llNetwork3G).setVisibility(View.VISIBLE);
		}
		
		// The auto-brightness row needs FROYO or newer and a cache report that auto-brightness can
		// be toggled.
		if(sdk >= Build.VERSION_CODES.FROYO && mAppCache.isAutoBrightTogglable()){
			findViewById(R.id.llAutoBrightness).setVisibility(View.VISIBLE);
		}
		
		if(mAppCache.isWallpaperChangable()){
			findViewById(R.id.llDisplay2).setVisibility(View.VISIBLE);
			findViewById(R.id.llDisplay3).setVisibility(View.VISIBLE);
		}
		
		if(mAppCache.isBluetoothAvailable()){
			findViewById(R.id.llNetworkBluetooth).setVisibility(View.VISIBLE);
		}
			
		// Each ringtone row is hidden when there is no ringtone path and the ringtone is not
		// ignored.
		if(mRingerRingtone == null || TextUtils.isEmpty(mRingerRingtone.getPath())){
			if(!mConfiguration.isRingerUriIgnored())
				findViewById(R.id.llRinger1).setVisibility(View.GONE);
		}
		
		if(mNotificationRingtone == null || TextUtils.isEmpty(mNotificationRingtone.getPath())){
			if(!mConfiguration.isNotificationUriIgnored())
				findViewById(R.id.llNotification1).setVisibility(View.GONE);
		}
		
		if(mAlarmRingtone == null || TextUtils.isEmpty(mAlarmRingtone.getPath())){
			if(!mConfiguration.isAlarmUriIgnored())
				findViewById(R.id.llAlarm1).setVisibility(View.GONE);
		}
	}

	/**
	 * Whole hours when the value is 60 or more: 90 gives 1 hour (hour_one) and drops the extra 30
	 * minutes, and 150 gives the hours text with 2. Below 60, the mins text gets the value, so 45
	 * shows 45.
	 */
	private String getDisplayTime(int minutes) {
		String str;

		int hours = minutes / 60;

		if (hours > 0) {
			if (hours == 1)
				str = getString(R.string.hour_one);
			else
				str = String.format(getString(R.string.hours), hours);
		} else {
			str = String.format(getString(R.string.mins), minutes);
		}

		return str;
	}
	
	private void onAirPlaneOn(){
		// The snapshot is taken before the boxes are cleared. Clearing the ignore boxes fires
		// onCheckedChanged, which re-enables the on/off boxes, so the disabling steps must come
		// last.
		mPre3GIgnored = m3GIgn.isChecked();
		mPre3GValue = m3G.isChecked();
		
		mPreBluetoothIgnored = mBluetoothIgn.isChecked();
		mPreBluetoothValue = mBluetooth.isChecked();
		
		m3G.setChecked(false);
		m3GIgn.setChecked(false);
		mBluetooth.setChecked(false);
		mBluetoothIgn.setChecked(false);
		
		setEnableView(R.id.cb3GOnOff, false);
		setEnableView(R.id.cbBluetoothOnOff, false);
		setEnableView(R.id.cb3G, false);
		setEnableView(R.id.cbBluetoothIgnore, false);
	}
	
	private void onAirPlaneOff(){
		// The enabled states are recomputed from the restored ignore boxes, because setChecked
		// fires the listener only when a box's state actually changes.
		m3G.setChecked(mPre3GValue);
		m3GIgn.setChecked(mPre3GIgnored);
		mBluetooth.setChecked(mPreBluetoothValue);
		mBluetoothIgn.setChecked(mPreBluetoothIgnored);
		
		setEnableView(R.id.cb3G, true);
		setEnableView(R.id.cbBluetoothIgnore, true);
		setEnableView(R.id.cb3GOnOff, !m3GIgn.isChecked());
		setEnableView(R.id.cbBluetoothOnOff, !mBluetoothIgn.isChecked());
	}
}
