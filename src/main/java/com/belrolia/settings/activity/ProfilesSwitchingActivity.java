/*
 * Shows a screen-wide, content-high list of profiles with a duration seek bar, and switches the
 * tapped profile on or off. onCreate builds the views, attaches the seek bar listener and then
 * applies the saved bar position, so a change there fills mDuration and the labels. onResume
 * reloads the list from DataHelper each time. A tap either opens ChangePhoneAttributesActivity at
 * once or hands the profile ID and mDuration to SchedulingService, and the activity then closes;
 * back shows a toast naming the active profile read during the last list fill.
 */
package com.belrolia.settings.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavan.common.actionbar.ActionBar;
import com.belrolia.settings.R;
import com.belrolia.settings.adapter.ProfileAdapterForQuickSwitching;
import com.belrolia.settings.data.model.Profile;
import com.belrolia.settings.service.SchedulingService;
import com.belrolia.settings.storage.AppConfiguration;
import com.belrolia.settings.storage.DataHelper;
import com.belrolia.settings.util.Shared;
import com.belrolia.settings.util.ToastUtil;

import java.util.ArrayList;

public class ProfilesSwitchingActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private AppConfiguration mAppConfig;
	private ProfileAdapterForQuickSwitching mAdapter;
	private ListView lvProfiles;
	private DataHelper mHelper;
	/**
	 * Null until fillListView finds an active profile; onBackPressed formats it into its toast as
	 * it stands.
	 */
	private String mActiveProfileName;
	/**
	 * Minutes picked on the seek bar (15, 30, 60, 90 or 120), or Integer.MAX_VALUE for no limit;
	 * it stays -1 until the seek bar listener first runs.
	 */
	private int mDuration = -1;
	private TextView tvDuration;
	private SeekBar sbDuration;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		// Set after setContentView so the window spans the screen width but is only as tall as its
		// content.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		mHelper = DataHelper.getInstance(getApplicationContext());
		mAppConfig = AppConfiguration.getInstance(getApplicationContext());

		setupView();
	}

	@Override
	protected void onResume() {
		// Rebuilding the adapter on every resume makes the list match the stored profiles each
		// time the activity comes back to the foreground.
		fillListView();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// A position of -1 has no row, so nothing happens.
		if (pos != -1) {
			Profile p = mAdapter.getItem(pos);
			if (p != null) {
				// A profile in use that is not the auto-saved one is switched off: the attributes
				// screen gets activate_profile false, a manual-deactivation line is logged, and
				// this screen closes.
				if (p.getUsingState() && !p.isAutoSaved()) {
					Intent intent = new Intent(this, ChangePhoneAttributesActivity.class);
					intent.putExtra("profile_id", p.getID());
					intent.putExtra("_need_save", !p.isAutoSaved());
					intent.putExtra("activate_profile", false);
					startActivity(intent);

					String content = String.format(getString(R.string.notification_content_deactivate_manual), p.getName());
					DataHelper.getInstance(this).writeLog(System.currentTimeMillis(), content);
					finish();
				} else {
					// The profile is applied right away when the bar is on the unlimited step or
					// the profile's ID is 1. Any other case goes to SchedulingService with the
					// minutes; for example, profile 3 with the bar on step 4 passes 90.
					if (mDuration == Integer.MAX_VALUE || p.getID() == 1) {
						Intent intent = new Intent(this, ChangePhoneAttributesActivity.class);
						intent.putExtra("profile_id", p.getID());
						intent.putExtra("_need_save", !p.isAutoSaved());
						startActivity(intent);

						String content = String.format(getString(R.string.notification_content_activate_manual), p.getName());
						DataHelper.getInstance(this).writeLog(System.currentTimeMillis(), content);
					} else
						SchedulingService.activateProfile(this, p.getID(), mDuration);
					// Runs on both branches, so the screen closes once the switch is handed off.
					finish();
				}
			}
		}
	}

	private void fillListView() {
		// Guards a resume before setupView has found the list.
		if (lvProfiles == null)
			return;
		ArrayList<Profile> data = mHelper.getShownProfiles();
		mAdapter = new ProfileAdapterForQuickSwitching(this, data);
		lvProfiles.setAdapter(mAdapter);
		// The active profile name is cached here so the back-button toast needs no lookup.
		Profile p = DataHelper.getInstance(getApplicationContext()).getActiveProfile();
		if (p != null)
			mActiveProfileName = p.getName();
	}

	@Override
	public void onBackPressed() {
		ToastUtil.showToast(getApplicationContext(),
			String.format(getString(R.string.notification_content_activate), mActiveProfileName), Gravity.NO_GRAVITY, Toast.LENGTH_SHORT);
		super.onBackPressed();
	}

	private void setupView() {
		setupActionBar();

		lvProfiles = (ListView) findViewById(R.id.lvProfiles);
		lvProfiles.setEmptyView(findViewById(R.id.tvEmpty));
		lvProfiles.setOnItemClickListener(this);

		tvDuration = (TextView) findViewById(R.id.tvDuration);

		sbDuration = (SeekBar) findViewById(R.id.sbDuration);
		// The switch below handles steps 1 to 6; step 0 is clamped up to 1.
		sbDuration.setMax(Shared.MAX_DURATION);
		sbDuration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = seekBar.getProgress();
				mAppConfig.setActiveDuration(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Step 0 becomes step 1, so the shortest choice is 15 minutes. setProgress calls
				// this listener again with 1.
				if (progress < 1) {
					progress = 1;
					seekBar.setProgress(progress);
				}
				// Map the seek bar position to a duration in minutes; the last step means no limit
				switch (progress) {
					case 1:
						// The title is reset only when leaving the unlimited step, because step 6
						// replaces it with the disable text.
						if (mDuration == Integer.MAX_VALUE)
							((TextView) findViewById(R.id.tvDurationTitle)).setText(R.string.duration_description);
						mDuration = 15;
						tvDuration.setText(String.format(getString(R.string.mins), mDuration));
						break;
					case 2:
						if (mDuration == Integer.MAX_VALUE)
							((TextView) findViewById(R.id.tvDurationTitle)).setText(R.string.duration_description);
						mDuration = 30;
						tvDuration.setText(String.format(getString(R.string.mins), mDuration));
						break;
					case 3:
						if (mDuration == Integer.MAX_VALUE)
							((TextView) findViewById(R.id.tvDurationTitle)).setText(R.string.duration_description);
						tvDuration.setText(getString(R.string.hour_one));
						mDuration = 60;
						break;
					case 4:
						if (mDuration == Integer.MAX_VALUE)
							((TextView) findViewById(R.id.tvDurationTitle)).setText(R.string.duration_description);
						mDuration = 90;
						tvDuration.setText(getString(R.string.hour_one_half));
						break;
					case 5:
						if (mDuration == Integer.MAX_VALUE)
							((TextView) findViewById(R.id.tvDurationTitle)).setText(R.string.duration_description);
						tvDuration.setText(getString(R.string.hour_two));
						mDuration = 120;
						break;
					case 6:
						// Integer.MAX_VALUE is the no-limit marker that onItemClick tests for.
						mDuration = Integer.MAX_VALUE;
						((TextView) findViewById(R.id.tvDurationTitle)).setText(R.string.disable);
						tvDuration.setText(getString(R.string.infinite));
						break;
				}

			}
		});
		// Runs after the listener is attached, so a saved step other than the current one fills
		// mDuration and the labels.
		sbDuration.setProgress(mAppConfig.getActiveDuration());
	}

	private void setupActionBar() {
		ActionBar actBar = (ActionBar) findViewById(R.id.actBarMain);

		actBar.setSeparatorDrawable(getResources().getDrawable(R.drawable.action_bar_divider));

		actBar.setTitle(R.string.app_name);
		actBar.setTitleColor(getResources().getColor(R.color.actB_text));

		float textSize = getResources().getDimension(R.dimen.actB);
		actBar.setTitleSize(textSize);

		actBar.setImageButtonBackground(R.drawable.profiler_selector);
	}
}
