/*
 * Creates a new user profile, or edits the one passed in the profile extra: its name, description,
 * icon and quick-switch flag. onCreate picks the mode, setupView fills the form from mProfile and
 * adjusts it for editing, and the Next button calls saveProfile, which validates and writes
 * through DataHelper. On success the saved profile and the load-current-settings choice go back to
 * the caller; Cancel returns RESULT_CANCELED.
 */
package com.belrolia.settings.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.mivavan.common.actionbar.ActionBar;
import com.belrolia.settings.R;
import com.belrolia.settings.data.model.Mode;
import com.belrolia.settings.data.model.Profile;
import com.belrolia.settings.dialog.IconQuickAction;
import com.belrolia.settings.storage.DataHelper;
import com.belrolia.settings.util.Shared;
import com.belrolia.settings.util.ToastUtil;

public class NewProfileActivity extends Activity implements View.OnClickListener{
	private Button mCancelButton;
	private Button mNextButton;
	/**
	 * Icon key currently chosen; starts at the home icon and changes when an existing profile has
	 * a key or the quick action picks another.
	 */
	String mIconId=Shared.IconId.home;
	private DataHelper mHelper;
	private Profile mProfile;
	private ImageView mIcon;
	private EditText mName;
	private EditText mDescription;
	private CheckBox mShownChkB;
	/**
	 * True when no profile extra was given; saveProfile then builds and inserts a new profile
	 * instead of updating.
	 */
	private boolean mNew=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_profile_layout);
		mHelper = DataHelper.getInstance(getApplicationContext());
		mProfile = getIntent().getParcelableExtra("profile");
		if (mProfile == null) {
			mProfile=new Profile();
			mNew=true;
		}
		setupView();
	}
	@Override
	public void onClick(View v) {
		if (v.equals(mCancelButton)) {
			setResult(RESULT_CANCELED);
			finish();
		}else if (v.equals(mNextButton)) {
			// The activity stays open when saving fails, leaving the toast shown by saveProfile
			// for the user to act on.
			if (saveProfile()) {
				Intent intent=new Intent();
				intent.putExtra("profile", mProfile);
				CheckBox checkBox = (CheckBox)findViewById(R.id.cbLoadCurSettings);
				// The caller gets the checkbox state with the saved profile, which for a new
				// profile carries the id returned on insert.
				intent.putExtra("load_current_settings", checkBox.isChecked());
				setResult(RESULT_OK, intent);
				finish();
			}
		}else if (v.equals(mIcon)) {
			// Only the local choice changes here; the profile gets the new icon key when
			// saveProfile runs.
			IconQuickAction.showIconQuickAction(getApplicationContext(), v, new IconQuickAction.OnIconSelectedListener() {
				@Override
				public void OnSelected(int resourceId, String iconId) {
					mIcon.setImageResource(resourceId);
					mIconId=iconId;
				}
			});
		}
	}
	/**
	 * 初始化界面
	 */
	private void setupView() {
		ActionBar actB = (ActionBar) findViewById(R.id.actionBar);
		actB.setTitleColor(getResources().getColor(R.color.actB_text));
		actB.setTitleSize(getResources().getDimension(R.dimen.actB));
		// name
		mName=(EditText) findViewById(R.id.edtProfileName);
		mDescription = (EditText) findViewById(R.id.etDescription);
		mDescription.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Longer text is cut to MAX_CHARACTER and the cursor is moved to the end; setText
				// fires this watcher again, but the text then fits, so it stops there.
				int length = s.length();
				if (length > Shared.MAX_CHARACTER) {
					String sub = s.toString().substring(0, Shared.MAX_CHARACTER);
					mDescription.setText(sub);
					mDescription.setSelection(sub.length());
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mName.setText(mProfile.getName());
		mDescription.setText(mProfile.getDescription());
		// buttons
		mCancelButton = (Button)findViewById(R.id.btCancel);
		mNextButton = (Button)findViewById(R.id.btNext);
		mCancelButton.setOnClickListener(this);
		mNextButton.setOnClickListener(this);
		// icon
		mIcon = (ImageView) findViewById(R.id.ivProfileIcon);
		mIcon.setOnClickListener(this);
		// A profile without an icon key shows the home drawable and keeps the default mIconId.
		if (!TextUtils.isEmpty(mProfile.getIconId())) {
			mIconId=mProfile.getIconId();
			mIcon.setImageResource(Shared.IconId.getDrawableResId(mProfile.getIconId()));
		}else {
			mIcon.setImageResource(R.drawable.icon_profile_home);
		}
		// show in quick switch
		mShownChkB = (CheckBox)findViewById(R.id.cbShowInQuickSwitch);
		mShownChkB.setChecked(mProfile.isShown());
		// Editing hides the load-current-settings option and relabels Next as OK.
		if (mNew) {
			actB.setTitle(R.string.new_profile_title);
		}else {
			actB.setTitle(R.string.edit_profile);
			findViewById(R.id.llLoadCurSettings).setVisibility(View.GONE);
			mNextButton.setText(R.string.ok);
		}

	}
	/**
	 * 保存Profile
	 * @return true or false
	 */
	private boolean saveProfile() {
		// Returns true only when the form may close: a new profile was inserted, or an existing
		// one was updated or needed no change. Name uniqueness is checked only for a new profile
		// or a changed name, so a profile keeping its own name never clashes with itself.
		boolean result=false;
		String name=mName.getText().toString();
		String description=mDescription.getText().toString();
		if (!TextUtils.isEmpty(name)) {
			if (mNew) {
				if (mHelper.isProfileNameExisting(name)) {
					ToastUtil.showToast(getApplicationContext(), R.string.profile_name_already_exists, Gravity.NO_GRAVITY, Toast.LENGTH_LONG);
				}else {
					// A fresh Profile is built from the form, replacing the empty one made in
					// onCreate; the id returned on insert is stored for the caller.
					mProfile=new Profile(name, mIconId, Mode.User_Definded,description);
					mProfile.setShown(mShownChkB.isChecked());
					int id = mHelper.insertOrUpdateProfile(mProfile);//获取新创建的Prorfile的ID并保存在profile中
					mProfile.setID(id);
					result=true;
				}
			}else {
				if (!name.equals(mProfile.getName())) {
					if (mHelper.isProfileNameExisting(name)) {
						ToastUtil.showToast(getApplicationContext(), R.string.profile_name_already_exists, Gravity.NO_GRAVITY, Toast.LENGTH_LONG);
					}else {
						mProfile.setName(name);
						mProfile.setIconId(mIconId);
						mProfile.setDescription(mDescription.getText().toString());
						mProfile.setShown(mShownChkB.isChecked());
						mHelper.insertOrUpdateProfile(mProfile);
						result=true;
					}
				}else {
					// With the name unchanged, any icon or description change rewrites all
					// editable fields; otherwise only a changed quick-switch flag is written, and
					// an unchanged form still counts as saved.
					if (!mIconId.equals(mProfile.getIconId())||!description.equals(mProfile.getDescription())) {
						mProfile.setIconId(mIconId);
						mProfile.setDescription(mDescription.getText().toString());
						mProfile.setShown(mShownChkB.isChecked());
						mHelper.insertOrUpdateProfile(mProfile);
						result=true;
					}else {
						if (mProfile.isShown()!=mShownChkB.isChecked()) {
							mProfile.setShown(mShownChkB.isChecked());
							mHelper.insertOrUpdateProfile(mProfile);
						}
						result=true;
					}
				}
			}
		}else {
			ToastUtil.showToast(getApplicationContext(), R.string.profile_name_invalid, Gravity.NO_GRAVITY, Toast.LENGTH_LONG);
		}
		return result;
	}
	

}
