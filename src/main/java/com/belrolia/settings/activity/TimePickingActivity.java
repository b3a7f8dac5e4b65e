package com.belrolia.settings.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;

import com.belrolia.settings.R;
import com.belrolia.settings.data.model.Hour_Min;

import java.util.Calendar;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * The Class TimePickingActivity.
 */
public class TimePickingActivity extends Activity implements OnClickListener {
	
	/** The m ok button. */
	private Button mOKButton;
	
	/** The m cancel button. */
	private Button mCancelButton;
	
	/** The m hour wv. */
	private WheelView mHourWV;
	
	/** The m min wv. */
	private WheelView mMinWV;
	
	/** The m info. */
	private Hour_Min mInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		setTitle(R.string.set_time);
		setContentView(R.layout.time_pick_layout);
		//get data from bundle
		mInfo = getIntent().getParcelableExtra("time");
		// No "time" extra means a fresh pick, so the wheels start at the current hour and minute.
		if (mInfo == null) {
			Calendar cal = Calendar.getInstance();
			mInfo = new Hour_Min(cal.get(Calendar.HOUR_OF_DAY),
					cal.get(Calendar.MINUTE));
		}
		//setup the picker view
		setupView();
	}

	@Override
	public void onClick(View v) {
		// get the button on-click event
		if (v.equals(mOKButton)) {
			// Both adapters start at 0, so the wheel index is the value itself: index 7 is hour 7.
			int hour = mHourWV.getCurrentItem();
			int min = mMinWV.getCurrentItem();
			mInfo = new Hour_Min(hour, min);
			//send its data and show up to last activity
			Intent intent = new Intent();
			// Same "time" key that onCreate reads, so the caller can pass this result back in
			// later.
			intent.putExtra("time", mInfo);
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else if (v.equals(mCancelButton)) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * Setup view.
	 */
	private void setupView() {
		mOKButton = (Button) findViewById(R.id.btOK);
		mOKButton.setOnClickListener(this);
		mCancelButton = (Button) findViewById(R.id.btCancel);
		mCancelButton.setOnClickListener(this);
		mHourWV = (WheelView) findViewById(R.id.wvHour);
		// Hours 0..23 shown as "%02d" (7 shows "07"); cyclic so scrolling past 23 wraps to 00.
		mHourWV.setViewAdapter(new NumericWheelAdapter(this, 0, 23, "%02d"));
		mHourWV.setCyclic(true);
		mHourWV.setCurrentItem(mInfo.hour);
		mMinWV = (WheelView) findViewById(R.id.wvMin);
		mMinWV.setViewAdapter(new NumericWheelAdapter(this, 0, 59, "%02d"));
		mMinWV.setCyclic(true);
		mMinWV.setCurrentItem(mInfo.min);
	}

}
