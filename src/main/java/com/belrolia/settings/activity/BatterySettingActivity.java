/*
 * Edits the battery-level schedule shown in a BatteryScaleView and turns battery-based scheduling
 * on or off. onCreate loads the saved entries from DataHelper before setupView hands them to the
 * view, which then holds the edits. saveData writes the view's list back, updates
 * SchedulingService when battery use is on, removes deleted entries and closes. Choosing a profile
 * for a scale option goes out to ProfileChoosingActivity and comes back through onActivityResult.
 * Pressing back with unsaved changes asks whether to save.
 */
package com.belrolia.settings.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.mivavan.common.actionbar.ActionBar;
import com.belrolia.settings.R;
import com.belrolia.settings.data.model.BatteryScheduleInfo;
import com.belrolia.settings.service.SchedulingService;
import com.belrolia.settings.storage.AppConfiguration;
import com.belrolia.settings.storage.DataHelper;
import com.belrolia.settings.util.Shared;
import com.belrolia.settings.util.ToastUtil;
import com.belrolia.settings.util.Util;
import com.belrolia.settings.view.BatteryScaleView;

import java.util.ArrayList;

public class BatterySettingActivity extends Activity implements View.OnClickListener{
	private BatteryScaleView mBatteryScaleView;
	private DataHelper mHelper;
	private AppConfiguration mAppConfig;
	private ImageButton mApplyButton;
	private ArrayList<BatteryScheduleInfo> mData = new ArrayList<BatteryScheduleInfo>();
	private Button mOKButton;
	private Button mEditButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.battery_setting_layout);
		
		Util.setupAd(this);
		mHelper = DataHelper.getInstance(getApplicationContext());
		mAppConfig = AppConfiguration.getInstance(getApplicationContext());
		mData = mHelper.getBatteryScheduleInfos();
		setupView();
	}
	

	
	@Override
	public void onBackPressed() {
		// Unsaved changes in the scale view raise the confirmation dialog; otherwise the screen
		// closes at once.
		if (mBatteryScaleView.hasChange()) {
			showDialog(Shared.CONFIRM_DIALOG);
		}else {
			finish();
		}
	}



	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Yes saves, and saveData itself finishes; No discards edits and finishes.
		if (Shared.CONFIRM_DIALOG == id)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.confirm_save_data)
			       .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   saveData();
			        	   dialog.dismiss();
			           }
			       })
			       .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   finish();
			                dialog.dismiss();
			           }
			       });
			dialog = builder.create();
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}




	@Override
	public void onClick(View v) {
		// The edit button switches the scale view between edit and normal state and keeps its own
		// selected look in step, so it appears pressed while editing.
		if (v.equals(mEditButton)) {
			if (mBatteryScaleView.isInEditState()) {
				mBatteryScaleView.backToNormalState();
				mEditButton.setSelected(false);
			}else {
				mBatteryScaleView.changeToEditState();
				mEditButton.setSelected(true);
			}
		}else if (v.equals(mOKButton)) {
			saveData();
		}
		
	}

	/**
	 * Inserts or updates every entry from the view, passes the same list to SchedulingService only
	 * when battery use is on, deletes removed entries by id, and always finishes, so the dialog's
	 * Yes path also closes the screen.
	 */
	private void saveData(){
		ArrayList<BatteryScheduleInfo> data = mBatteryScaleView.getData();
		for (BatteryScheduleInfo batteryScheduleInfo : data) {
			mHelper.insertOrUpdateBatterySchedule(batteryScheduleInfo);
		}
		if (mAppConfig.isBatteryUsed()) {
			SchedulingService.changeBattryScheduleInfo(getApplicationContext(), data);
		}
		for (BatteryScheduleInfo needDeleteData : mBatteryScaleView.getDeletedData()) {
			mHelper.deleteBatteryScheduleInfo(needDeleteData.getId());
		}
		finish();
	}
	
	/**
	 * Opens profile choice for the tapped scale option with SET_BATTERY_PROFILE as the request
	 * code, so that onActivityResult can route the answer back to the view.
	 */
	private BatteryScaleView.OnOptionClickListener mBatteryListener = new BatteryScaleView.OnOptionClickListener() {
		
		@Override
		public void onClick(int optionId) {
			ProfileChoosingActivity.start(BatterySettingActivity.this, Shared.SET_BATTERY_PROFILE, optionId);
		}
	};
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case Shared.SET_BATTERY_PROFILE:
				// The chosen profile id comes back under "profile_id" and defaults to 0 if absent;
				// it is applied to the scale view through setProfileId.
				int profileId = data.getIntExtra("profile_id", 0);
				this.mBatteryScaleView.setProfileId(profileId);
				break;

			default:
				break;
			}
		}
	}



	private void setupView() {
		ActionBar actB = (ActionBar)findViewById(R.id.actBar);
		actB.setTitle(R.string.battery_setting_title);
		actB.setTitleColor(getResources().getColor(R.color.actB_text));
		actB.setImageButtonBackground(R.drawable.profiler_selector);
		actB.setTitleSize(getResources().getDimension(R.dimen.actB));
		actB.setSeparatorDrawable(getResources().getDrawable(R.drawable.action_bar_divider));
		actB.setHomeIcon(R.drawable.icon_event_battery_in_detail);
		ActionBar.Action applyAction = new ActionBar.Action() {
			
			// Toggles battery scheduling. Turning it off clears both config flags, stops the
			// schedule and swaps the icon. Turning it on uses the view's current list, including
			// edits not yet saved, and shows a toast instead when that list is empty.
			@Override
			public void performAction(View view) {
				if (mAppConfig.isBatteryUsed()) {
					mAppConfig.setBatteryUsed(false);
					mAppConfig.setAProfileActivatedBaseOnBattery(false);
					SchedulingService.stopBatterySchedule(getApplicationContext());
					mApplyButton.setImageResource(R.drawable.icon_deactive_in_detail);
				}else {
					ArrayList<BatteryScheduleInfo> list = mBatteryScaleView.getData();
					if (!list.isEmpty()) {
						mAppConfig.setBatteryUsed(true);
						SchedulingService.startBatterySchedule(getApplicationContext(), list);
						mApplyButton.setImageResource(R.drawable.icon_active_in_detail);
					}else {
						ToastUtil.showToast(getApplicationContext(), R.string.no_data, Gravity.NO_GRAVITY, Toast.LENGTH_LONG);
					}
				}
			}
			
			@Override
			public int getDrawable() {
				// The starting icon follows the stored battery-use flag at the moment the action
				// is added; later changes are shown by performAction setting the image directly.
				return mAppConfig.isBatteryUsed()?R.drawable.icon_active_in_detail: R.drawable.icon_deactive_in_detail;
			}
		};
		mApplyButton = (ImageButton) actB.addAction(applyAction);
		mBatteryScaleView = (BatteryScaleView) findViewById(R.id.batteryScaleView);
		mBatteryScaleView.setData(mData);
		mBatteryScaleView.setOnOptionClickListener(mBatteryListener);
		
		mOKButton = (Button) findViewById(R.id.btOK);
		mOKButton.setOnClickListener(this);
		
		mEditButton = (Button) findViewById(R.id.btEdit);
		mEditButton.setOnClickListener(this);
	}
}
