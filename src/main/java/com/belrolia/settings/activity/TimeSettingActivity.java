/*
 * Lists the stored time schedules, lets the user open, edit or delete one, mark a row ignored with
 * its checkbox, and switch time scheduling on or off from the action bar. On each resume fillData
 * reloads mData from DataHelper and attaches a new TimeScheduleAdapter, whose rows read and change
 * mData by position. Checkbox changes and deletions are written to DataHelper at once and start or
 * stop that set in SchedulingService. The on/off flag lives in AppConfiguration and is shared by
 * the apply action, the checkbox listener and the delete path.
 */
package com.belrolia.settings.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavan.common.actionbar.ActionBar;
import com.mivavan.common.actionbar.ActionBar.Action;
import com.belrolia.settings.R;
import com.belrolia.settings.data.model.Profile_Time;
import com.belrolia.settings.data.model.TimeScheduleInfo;
import com.belrolia.settings.service.SchedulingService;
import com.belrolia.settings.storage.AppConfiguration;
import com.belrolia.settings.storage.DataHelper;
import com.belrolia.settings.util.Shared;
import com.belrolia.settings.util.ToastUtil;
import com.belrolia.settings.util.Util;
import com.belrolia.settings.util.Utils;

import java.util.ArrayList;

//timing in this app
public class TimeSettingActivity extends Activity implements OnItemClickListener, OnItemLongClickListener {

	private ListView mListView;
	private Button mNewButton;
	private DataHelper mHelper;
	private AppConfiguration mAppConfig;
	/**
	 * Replaced by a new list on every resume; the adapter, the context menu and isAvailable all
	 * index into whatever list this field holds at the time.
	 */
	private ArrayList<TimeScheduleInfo> mData = new ArrayList<TimeScheduleInfo>();
	private TimeScheduleAdapter mAdapter;
	/**
	 * Kept from the action bar so the apply icon can be swapped when scheduling is toggled or a
	 * new set comes back OK.
	 */
	private ImageButton mApplyImgButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_layout);
		Util.setupAd(this);
		mHelper = DataHelper.getInstance(getApplicationContext());
		mAppConfig = AppConfiguration.getInstance(getApplicationContext());
		setupView();
		registerForContextMenu(mListView);
	}

	/**
	 * Any OK result, whatever the request code, only lights the apply icon; the scheduling flag in
	 * AppConfiguration is not changed here.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if(resultCode ==Activity.RESULT_OK){
			mApplyImgButton.setImageResource(R.drawable.icon_active_in_detail);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void onResume() {
		// Reloading before super.onResume means sets saved while another activity was on top
		// appear as soon as the list shows.
		fillData();
		super.onResume();
	}

	public void onBackPressed() {
		for(int i =0 ; i <mData.size();i++){
			// Every row is written back here; a checkbox toggle is also saved as it is made.
			mHelper.insertorUpdateTimeScheduleInfo(mData.get(i));
		}
		super.onBackPressed();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions match mData indices because getCount returns mData.size() and getView reads
		// the same index.
		TimeScheduleInfo info = mData.get(position);
		NewTimeActivity.start(this, info);
	}


	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The position comes from the row that was long-pressed, which works because the list was
		// registered for a context menu in onCreate.
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		int pos = info.position;
        TimeScheduleInfo tInfo = mData.get(pos);
        int id = item.getItemId();
        switch (id) {
		case Shared.CONTEXT_MENU_EDIT_TIME:
			NewTimeActivity.start(this, tInfo);
			break;
		case Shared.CONTEXT_MENU_DELETE_TIME:
			// The row leaves the list first, then its set is stopped only when scheduling is on
			// and the row is not ignored, then it is deleted from storage and the list redraws.
			mData.remove(pos);
			if (mAppConfig.isTimeScheduleUsed()
					&& !tInfo.isIgnored()) {
				SchedulingService.stopTimeScheduleForTimeSet(
						getApplicationContext(), tInfo);
			}
			mHelper.deleteTimeScheduleInfo(tInfo);
			mAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		// Returns true for every item id, including ones this menu never adds.
		return true;
		}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		// The order arguments put edit above delete.
		menu.add(0, Shared.CONTEXT_MENU_EDIT_TIME, 0, R.string.edit_time);
		menu.add(0, Shared.CONTEXT_MENU_DELETE_TIME, 1, R.string.delete_time);
		
	}

	private void fillData() {
		// A new adapter is attached because mData now points to a different list than the one the
		// old rows were built from.
		mData = mHelper.getTimeScheduleInfos();
		mAdapter = new TimeScheduleAdapter();
		mListView.setAdapter(mAdapter);
	}

	private void setupView() {
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setEmptyView(findViewById(R.id.tvNoData));
		mListView.setOnItemClickListener(this);
		findViewById(R.id.llNew).setVisibility(View.VISIBLE);
		mNewButton = (Button) findViewById(R.id.btNew);
		mNewButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TimeSettingActivity.this, NewTimeActivity.class);
				// The result is handled in onActivityResult.
				startActivityForResult(intent, Shared.NEW_TIME_REQUEST_CODE);
			}
		});
		ActionBar actB = (ActionBar) findViewById(R.id.actBar);
		actB.setVisibility(View.VISIBLE);
		actB.setTitle(R.string.time);
		actB.setImageButtonBackground(R.drawable.profiler_selector);
		actB.setTitleColor(getResources().getColor(R.color.actB_text));
		actB.setTitleSize(getResources().getDimension(R.dimen.actB));
		actB.setSeparatorDrawable(getResources().getDrawable(R.drawable.action_bar_divider));
		actB.setHomeIcon(R.drawable.icon_event_time_in_detail);
		// Turning on sets the flag and the active icon even if no set can run; the service starts
		// only when isAvailable finds a row that is not ignored, otherwise a toast is shown.
		Action applyAction = new Action() {

			@Override
			public void performAction(View view) {
				if(mAppConfig.isTimeScheduleUsed()){
					mAppConfig.setTimeScheduleUsed(false);
					SchedulingService.stopTimeSchedule(getApplicationContext());
					mApplyImgButton.setImageResource(R.drawable.icon_deactive_in_detail);
				}else{
					mAppConfig.setTimeScheduleUsed(true);						
					mApplyImgButton.setImageResource(R.drawable.icon_active_in_detail);
					if(isAvailable()){
						SchedulingService.startTimeSchedule(getApplicationContext());
					}else{
						ToastUtil.showToast(getApplicationContext(), R.string.unappliable, Gravity.NO_GRAVITY, Toast.LENGTH_LONG);
					}
				}
				
			}

			@Override
			public int getDrawable() {
				// The icon at creation follows the stored flag, so it is correct when the screen
				// reopens.
				return mAppConfig.isTimeScheduleUsed() ? R.drawable.icon_active_in_detail : R.drawable.icon_deactive_in_detail;
			}
			
		};
		mApplyImgButton = (ImageButton) actB.addAction(applyAction);
		
	}

	/**
	 * Builds one line per Profile_Time with a profile id above zero, sorted, joined by newlines;
	 * if none qualify the row shows no_data and the set is marked ignored and saved.
	 */
	private String getTimesString(TimeScheduleInfo tinfo) {
		ArrayList<Profile_Time> list = new ArrayList<Profile_Time>();
		if(tinfo!=null){
			list  = tinfo.getProfile_TimeList();
		}
		String result = "";
		if (list != null && !list.isEmpty()) {
			list = Utils.sortProfile_TimeList(list);
			int index = 0;
			// The first loop finds the first usable entry without a leading newline; index is
			// advanced before break because the loop's own increment is skipped on break, so the
			// second loop starts after it.
			for (index = 0; index < list.size(); index++) {
				Profile_Time info = list.get(index);
				if (info.getProfileId() > 0) {
					result += String
							.format(getApplicationContext().getString(
									R.string.times_content),
									info.getHour() < 10 ? "0" + info.getHour()
											: info.getHour(), info.getMin() < 10 ? "0" + info.getMin() : info.getMin(), 
											DataHelper.getInstance(getApplicationContext()).getProfileName(info.getProfileId()));	
					index ++;
					break;
				}
			}
			for (; index < list.size(); index++) {
				final Profile_Time info = list.get(index);
				if (info.getProfileId() > 0) {
					result += "\n"
							+ String
									.format(
											getApplicationContext()
													.getString(
															R.string.times_content),
											info.getHour() < 10 ? "0" + info
													.getHour() : info.getHour(),
											info.getMin() < 10 ? "0" + info
													.getMin() : info.getMin(),
													DataHelper.getInstance(getApplicationContext()).getProfileName(info.getProfileId()));
				}
			}
		}
		if (TextUtils.isEmpty(result)) {
			result = getString(R.string.no_data);
			// Drawing a row with no usable times changes its stored state, which also makes
			// isAvailable treat it as inactive.
			tinfo.setIgnored(true);
			mHelper.insertorUpdateTimeScheduleInfo(tinfo);
		}
		return result;

	}
	
	private void highlightText(TextView tv, int resId){
		tv.setTextAppearance(getApplicationContext(), resId);
	}

	
	/**
	 * Built anew for each row, since getView never reuses convertView; it only groups the view
	 * lookups.
	 */
	private class ItemHolder {
		public TextView times;
		public TextView mon;
		public TextView tue;
		public TextView wed;
		public TextView thu;
		public TextView fri;
		public TextView sat;
		public TextView sun;
		public CheckBox mark;
	}

	private class TimeScheduleAdapter extends BaseAdapter {

		@Override
		public View getView(final int pos, View convertView, ViewGroup arg2) {
			// convertView is ignored, so every call inflates a fresh row and attaches a fresh
			// listener bound to this position.
			ItemHolder holder = new ItemHolder();
			View view = LayoutInflater
					.from(getApplicationContext()).inflate(R.layout.time_schedule_item,
							null);
			holder.times = (TextView) view
					.findViewById(R.id.tvTimes);
			holder.mon = (TextView) view.findViewById(R.id.tvM);
			holder.tue = (TextView) view.findViewById(R.id.tvTu);
			holder.wed = (TextView) view.findViewById(R.id.tvW);
			holder.thu = (TextView) view.findViewById(R.id.tvTh);
			holder.fri = (TextView) view.findViewById(R.id.tvF);
			holder.sat = (TextView) view.findViewById(R.id.tvSa);
			holder.sun = (TextView) view.findViewById(R.id.tvSu);
			holder.mark = (CheckBox) view.findViewById(R.id.cbCheck);
			holder.mark
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Binding the row sets the stored state, which changes nothing.
							if (mData.get(pos).isIgnored() == isChecked)
								return;
							mData.get(pos).setIgnored(isChecked);
							// Saved at once, so reloading the list on resume keeps the toggle.
							mHelper.insertorUpdateTimeScheduleInfo(mData.get(pos));
							// With scheduling on, unchecking starts this set and checking stops
							// it; with scheduling off, unchecking turns scheduling on and starts
							// the set, while checking only saves.
							if (mAppConfig.isTimeScheduleUsed()) {
								// restart scheduling service if it was already
								// activated by user
								if (!isChecked) {
									SchedulingService
											.startTimeScheduleForTimeSet(
													getApplicationContext(),
													mData.get(pos).getId());
								} else {
									SchedulingService
											.stopTimeScheduleForTimeSet(
													getApplicationContext(),
													mData.get(pos).getId());
								}
							} else {
								if (!isChecked) {
									mAppConfig.setTimeScheduleUsed(true);
									SchedulingService
											.startTimeScheduleForTimeSet(
													getApplicationContext(),
													mData.get(pos).getId());
								}
							}
							// Redraws all rows so each one rebinds to the changed state.
							notifyDataSetChanged();
						}

					});
			TimeScheduleInfo info = mData.get(pos);
			holder.times.setText(getTimesString(info));
			highlightText(holder.times, R.style.text_time);
			// Digit 1 maps to Sunday through 7 to Saturday; for example days "246" bolds Monday,
			// Wednesday and Friday and leaves the rest normal.
			if (info.getDays().contains("1")) {
				highlightText(holder.sun, R.style.text_bold);
			} else {
				highlightText(holder.sun, R.style.text_normal);
			}
			if (info.getDays().contains("2")) {
				highlightText(holder.mon, R.style.text_bold);
			} else {
				highlightText(holder.mon, R.style.text_normal);
			}
			if (info.getDays().contains("3")) {
				highlightText(holder.tue, R.style.text_bold);
			} else {
				highlightText(holder.tue, R.style.text_normal);
			}
			if (info.getDays().contains("4")) {
				highlightText(holder.wed, R.style.text_bold);
			} else {
				highlightText(holder.wed, R.style.text_normal);
			}
			if (info.getDays().contains("5")) {
				highlightText(holder.thu, R.style.text_bold);
			} else {
				highlightText(holder.thu, R.style.text_normal);
			}
			if (info.getDays().contains("6")) {
				highlightText(holder.fri, R.style.text_bold);
			} else {
				highlightText(holder.fri, R.style.text_normal);
			}
			if (info.getDays().contains("7")) {
				highlightText(holder.sat, R.style.text_bold);
			} else {
				highlightText(holder.sat, R.style.text_normal);
			}
			holder.mark.setChecked(info.isIgnored());
			holder.mark.setTag(info);
			return view;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Callers read mData by position directly, so no item or id is supplied here.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

	}
	
	 /**
	  * Returns true only when at least one set is not ignored: two sets with one unchecked give
	  * true, and an empty list leaves result true and returns false.
	  */
	 private boolean isAvailable() {
			boolean result = true;
			for (TimeScheduleInfo info : mData) {
				result &= info.isIgnored();
			}
			return !result;
		}

}
