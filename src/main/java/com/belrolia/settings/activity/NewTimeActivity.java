/*
 * Edits one time schedule, which is a list of time-to-profile entries shown in a TimeScheduleView
 * plus a set of weekdays, then saves it and restarts its scheduling. onCreate takes a
 * TimeScheduleInfo from the "time_schedule_info" extra; when there is none, it builds an empty one
 * and marks the screen as new. Time and profile picks go out to TimePickingActivity and
 * ProfileChoosingActivity, and onActivityResult writes their answers into the view. Day taps
 * change mInfo's day string at once. The entries stay in the view until saveData copies them into
 * mInfo, writes through DataHelper and calls SchedulingService.
 */
package com.belrolia.settings.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavan.common.actionbar.ActionBar;
import com.belrolia.settings.R;
import com.belrolia.settings.data.model.Hour_Min;
import com.belrolia.settings.data.model.Profile_Time;
import com.belrolia.settings.data.model.TimeScheduleInfo;
import com.belrolia.settings.service.SchedulingService;
import com.belrolia.settings.storage.AppConfiguration;
import com.belrolia.settings.storage.DataHelper;
import com.belrolia.settings.util.Shared;
import com.belrolia.settings.util.ToastUtil;
import com.belrolia.settings.view.TimeScheduleView;

import java.util.ArrayList;

public class NewTimeActivity extends Activity implements View.OnClickListener {

	private TimeScheduleView mTimeSchedule;
	private Button mEditButton, mOKButton;
	private TextView mMon, mTue, mWed, mThu, mFri, mSat, mSun;
	private TimeScheduleInfo mInfo;
	/**
	 * True only when no info came with the intent; it picks the title and which test onBackPressed
	 * uses.
	 */
	private boolean mNew = false;

	/**
	 * Uses plain startActivity, so the caller gets no result; a null info opens an empty new
	 * schedule.
	 */
	public static void start(Context context, TimeScheduleInfo info) {
		Intent in = new Intent(context, NewTimeActivity.class);
		in.putExtra("time_schedule_info", info);
		context.startActivity(in);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.new_time_layout);
		// The key must match the one written in start.
		mInfo = getIntent().getParcelableExtra("time_schedule_info");
		if (mInfo == null) {
			mNew = true;
			mInfo = new TimeScheduleInfo();
		}

		setupView();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks change nothing; only RESULT_OK answers reach the view.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Shared.TIME_ACTIVITY_REQUEST_CODE:
				Hour_Min hm = data.getParcelableExtra("time");
				if (hm != null) {
					mTimeSchedule.setTime(hm);
				}
				break;
			case Shared.SET_TIME_PROFILE:
				// Falls back to 0 when the extra is missing, which is also the id
				// ProfileChoosingActivity returns for its "none" row.
				mTimeSchedule.setProfileId(data.getIntExtra("profile_id", 0));
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// A new schedule prompts when it has any entry, and a stored one prompts only when the
		// view reports a change; the day string is not part of either test.
		if ((mNew && !mTimeSchedule.getData().isEmpty())
				|| (!mNew && mTimeSchedule.hasChange())) {
			// showDialog builds the dialog through onCreateDialog the first time and reuses the
			// same dialog on later calls.
			showDialog(Shared.CONFIRM_DIALOG);
		} else {
			finish();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (Shared.CONFIRM_DIALOG == id) {
			AlertDialog.Builder builder = new AlertDialog.Builder(NewTimeActivity.this);
			builder.setMessage(R.string.confirm_save_data)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// saveData finishes the screen only when it saves or deletes; if no
							// entry has a profile it shows a toast and the screen stays open.
							saveData();
							dialog.dismiss();
						}
					}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// "No" drops all edits and leaves without saving.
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
		if (v.equals(mOKButton)) {
			saveData();
		} else if (v.equals(mEditButton)) {
			// The edit button's selected state follows the view's edit state, so each tap flips
			// both together.
			if (mTimeSchedule.isInEditState()) {
				mTimeSchedule.backToNormalState();
				mEditButton.setSelected(false);
			} else {
				mTimeSchedule.changeToEditState();
				mEditButton.setSelected(true);
			}
		} else if (v.equals(mMon)) {
			// Days are kept as digit characters, with Sunday "1" through Saturday "7"; a tap
			// removes the digit if present, else appends it. Example: "26" with Monday tapped
			// becomes "6", and a second tap makes "62", so the order is not kept sorted.
			String days = mInfo.getDays();
			if (days.contains("2")) {
				days = days.replace("2", "");
				mInfo.setDays(days);
				normalizeText(mMon);
			} else {
				days += "2";
				mInfo.setDays(days);
				highlightText(mMon);
			}
		} else if (v.equals(mTue)) {
			String days = mInfo.getDays();
			if (days.contains("3")) {
				days = days.replace("3", "");
				mInfo.setDays(days);
				normalizeText(mTue);
			} else {
				days += "3";
				mInfo.setDays(days);
				highlightText(mTue);
			}
		} else if (v.equals(mWed)) {
			String days = mInfo.getDays();
			if (days.contains("4")) {
				days = days.replace("4", "");
				mInfo.setDays(days);
				normalizeText(mWed);
			} else {
				days += "4";
				mInfo.setDays(days);
				highlightText(mWed);
			}
		} else if (v.equals(mThu)) {
			String days = mInfo.getDays();
			if (days.contains("5")) {
				days = days.replace("5", "");
				mInfo.setDays(days);
				normalizeText(mThu);
			} else {
				days += "5";
				mInfo.setDays(days);
				highlightText(mThu);
			}
		} else if (v.equals(mFri)) {
			String days = mInfo.getDays();
			if (days.contains("6")) {
				days = days.replace("6", "");
				mInfo.setDays(days);
				normalizeText(mFri);
			} else {
				days += "6";
				mInfo.setDays(days);
				highlightText(mFri);
			}
		} else if (v.equals(mSat)) {
			String days = mInfo.getDays();
			if (days.contains("7")) {
				days = days.replace("7", "");
				mInfo.setDays(days);
				normalizeText(mSat);
			} else {
				days += "7";
				mInfo.setDays(days);
				highlightText(mSat);
			}
		} else if (v.equals(mSun)) {
			String days = mInfo.getDays();
			if (days.contains("1")) {
				days = days.replace("1", "");
				mInfo.setDays(days);
				normalizeText(mSun);
			} else {
				days += "1";
				mInfo.setDays(days);
				highlightText(mSun);
			}
		}

	}

	private void saveData() {
		// Any running schedule for this info is stopped before anything is written.
		SchedulingService.stopTimeScheduleForTimeSet(
		        getApplicationContext(), mInfo);
		ArrayList<Profile_Time> list = mTimeSchedule.getData();
		boolean hasProfile = false;
		DataHelper helper = DataHelper.getInstance(getApplicationContext());
		// There are three outcomes: entries with at least one profile are saved, entries with no
		// profile give a toast and write nothing, and an empty list deletes a stored schedule.
		if (!list.isEmpty()) {
			for (Profile_Time pt : list) {
			    // Example: entries with profile ids 0 and 4 count as having a profile, while ids 0
			    // and 0 do not.
			    if (pt.getProfileId() > 0) {
			        hasProfile = true;
			        break;
			    }
            }
			if (hasProfile) {
			    mInfo.setProfile_Times(list);
	            // Entries the view removed are deleted by id before the info itself is written.
	            for (Profile_Time pt : mTimeSchedule.getDeletedData()) {
	                helper.deleteProfile_Time(pt.getId());
	            }
	            mInfo.setIgnored(false);
	            // When mInfo already has an id, that id is used instead of the returned one.
	            // Example: a new info with id 0 that the helper stores as 9 starts scheduling for
	            // 9, and a stored info with id 5 keeps 5.
	            int id = helper.insertorUpdateTimeScheduleInfo(mInfo);
	            // Records that the schedule feature has been used once any schedule is saved.
	            if (!AppConfiguration.getInstance(getApplicationContext()).isTimeScheduleUsed()) {
	                AppConfiguration.getInstance(getApplicationContext()).setTimeScheduleUsed(true);
	            }
	            if (mInfo.getId() > 0) {
	                id = mInfo.getId();
	            }
	            SchedulingService.startTimeScheduleForTimeSet(getApplicationContext(), id);
	            setResult(RESULT_OK);
	            finish();
			} else {
			    ToastUtil.showToast(getApplicationContext(), R.string.no_profile_set,
	                    Gravity.NO_GRAVITY, Toast.LENGTH_LONG);
			}
		} else {
			// Only a stored schedule (id above 0) is stopped and deleted; a new empty one just
			// closes with RESULT_CANCELED.
			if (mInfo.getId() > 0) {
			    SchedulingService.stopTimeScheduleForTimeSet(
	                    getApplicationContext(), mInfo);
				helper.deleteTimeScheduleInfo(mInfo);
			}
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	private void setupView() {
		ActionBar actB = (ActionBar) findViewById(R.id.actBar);
		actB.setSeparatorDrawable(getResources().getDrawable(
				R.drawable.action_bar_divider));
		actB.setImageButtonBackground(R.drawable.profiler_selector);
		actB.setTitleSize(getResources().getDimension(R.dimen.actB));
		actB.setTitleColor(getResources().getColor(R.color.actB_text));
		if (mNew) {
			actB.setTitle(R.string.new_str);
		} else {
			actB.setTitle(R.string.edit_time);
		}
		mTimeSchedule = (TimeScheduleView) findViewById(R.id.timeScheduleView);
		// The view gets the info's entries before its click listeners are attached.
		mTimeSchedule.setData(mInfo.getProfile_TimeList());
		mTimeSchedule.setOnOptionClickListener(mOnOptionClickListener);
		mTimeSchedule.setOnTimeClickListener(mOnTimeClickListener);
		mOKButton = (Button) findViewById(R.id.btOK);
		mOKButton.setOnClickListener(this);
		mEditButton = (Button) findViewById(R.id.btEdit);
		mEditButton.setOnClickListener(this);
		mMon = (TextView) findViewById(R.id.tvM);
		mTue = (TextView) findViewById(R.id.tvTu);
		mWed = (TextView) findViewById(R.id.tvW);
		mThu = (TextView) findViewById(R.id.tvTh);
		mFri = (TextView) findViewById(R.id.tvF);
		mSat = (TextView) findViewById(R.id.tvSa);
		mSun = (TextView) findViewById(R.id.tvSu);
		mMon.setOnClickListener(this);
		mTue.setOnClickListener(this);
		mWed.setOnClickListener(this);
		mThu.setOnClickListener(this);
		mFri.setOnClickListener(this);
		mSat.setOnClickListener(this);
		mSun.setOnClickListener(this);
		String days = mInfo.getDays();
		// An empty or null day string leaves every day label in normal style.
		if (!TextUtils.isEmpty(days)) {
			if (days.contains("2")) {
				highlightText(mMon);
			}
			if (days.contains("3")) {
				highlightText(mTue);
			}
			if (days.contains("4")) {
				highlightText(mWed);
			}
			if (days.contains("5")) {
				highlightText(mThu);
			}
			if (days.contains("6")) {
				highlightText(mFri);
			}
			if (days.contains("7")) {
				highlightText(mSat);
			}
			if (days.contains("1")) {
				highlightText(mSun);
			}
		}
	}

	/**
	 * Day labels show selection only through text style: bold for chosen, normal otherwise.
	 */
	private void normalizeText(TextView tv) {
		tv.setTextAppearance(getApplicationContext(), R.style.text_normal_big);
	}

	private void highlightText(TextView tv) {
		tv.setTextAppearance(getApplicationContext(), R.style.text_bold_big);
	}

	/**
	 * Sends the tapped time to the picker; its answer comes back under TIME_ACTIVITY_REQUEST_CODE
	 * and goes into the view.
	 */
	private TimeScheduleView.OnTimeClickListener mOnTimeClickListener = new TimeScheduleView.OnTimeClickListener() {

		@Override
		public void OnClick(Hour_Min hm) {
			Intent intent = new Intent(getApplicationContext(),
					TimePickingActivity.class);
			intent.putExtra("time", hm);
			startActivityForResult(intent, Shared.TIME_ACTIVITY_REQUEST_CODE);
		}
	};

	/**
	 * The id is passed as ProfileChoosingActivity's "profile_id", so that profile starts out
	 * selected; the choice returns under SET_TIME_PROFILE.
	 */
	private TimeScheduleView.OnOptionClickListener mOnOptionClickListener = new TimeScheduleView.OnOptionClickListener() {

		@Override
		public void OnClick(int id) {
			ProfileChoosingActivity.start(NewTimeActivity.this, Shared.SET_TIME_PROFILE, id);
		}
	};
}
