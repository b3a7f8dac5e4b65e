/*
 * Builds a launcher shortcut for a profile through a two-step wizard: step 0 lists the shown
 * profiles with single-choice checkboxes, and step 1 tints the shortcut's background and icon
 * glyph with four seek bars. changeIcon recolors both layers from the chosen profile's icon and
 * composites them into mShortcutIcon. returnShortcut then scales that bitmap and returns it with
 * an intent targeting ChangePhoneAttributesActivity. mEditBackGround chooses which of the two
 * UColor values the bars edit, and a color is stored only when a drag ends.
 */
package com.belrolia.settings.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mivavan.common.actionbar.ActionBar;
import com.belrolia.settings.R;
import com.belrolia.settings.data.model.Profile;
import com.belrolia.settings.storage.DataHelper;
import com.belrolia.settings.util.Shared.IconId;

import java.util.ArrayList;

public class CreateShortcutActivity extends Activity implements
		OnSeekBarChangeListener, OnClickListener {
	private ArrayList<Profile> mData;
	private ShortcutAdapter mAdapter;

	private ListView mList;
	private ViewFlipper mViewFlipper;

	private Button mButtonFinish;
	private Button mButtonCancel;

	private SeekBar mSbRed;
	private SeekBar mSbGreen;
	private SeekBar mSbBlue;
	private SeekBar mSbTrans;

	private ImageView mShortcutIconIv;
	private ImageView mIcon;
	private ImageView mBackground;

	/**
	 * Stays null only when no profiles are shown; Finish is then disabled in step 0, so step 1 and
	 * returnShortcut are never reached.
	 */
	private Profile mChosenProfile;

	/**
	 * 0 is the profile list and 1 is the color editor; the value is also the ViewFlipper child
	 * index.
	 */
	private int mStep = 0;

	private class ShortcutAdapter extends BaseAdapter implements
			android.widget.AdapterView.OnItemClickListener {
		@Override
		public int getCount() {
			return mData.size();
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
			View v = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.shortcut_item, null);

			final Profile p = mData.get(position);

			ImageView ivIcon = (ImageView) v.findViewById(R.id.ivIcon);
			TextView tvName = (TextView) v.findViewById(R.id.tvName);
			final CheckBox cb = (CheckBox) v.findViewById(R.id.cbCheck);
			cb.setTag(p);
			// The box is checked by name equality, so two profiles with the same name would both
			// show as checked.
			cb.setChecked(p.getName().equals(mChosenProfile.getName()));
			cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean isChecked = ((CheckBox) v).isChecked();
					// Unchecking re-checks the box, so the selection can never be empty; picking
					// another row calls notifyDataSetChanged so the old row's box is redrawn
					// unchecked.
					if (isChecked) {
						Profile pf = (Profile) v.getTag();
						mChosenProfile = pf;
						// Passes the color of the layer being edited, so changeIcon keeps the
						// other layer at its stored UColor.
						changeIcon(mEditBackGround ? mBackgroundColor.getColor()
								: mIconColor.getColor());
						notifyDataSetChanged();
					} else
						cb.setChecked(true);
				}
			});
			ivIcon.setImageResource(IconId.getDrawableResId(p.getIconId()));
			tvName.setText(p.getName());
			return v;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (position != ListView.INVALID_POSITION) {
				Profile p = mData.get(position);
				mChosenProfile = p;
				changeIcon(mEditBackGround ? mBackgroundColor.getColor()
						: mIconColor.getColor());

				notifyDataSetChanged();
			}
		}

	};

	/**
	 * Holds the four components, each 0–255 as taken from the seek bars, and packs them with
	 * Color.argb.
	 */
	private class UColor {

		public int alpha;
		public int red;
		public int green;
		public int blue;

		public UColor(int alpha, int red, int green, int blue) {
			this.alpha = alpha;
			this.red = red;
			this.green = green;
			this.blue = blue;
		}

		public int getColor() {
			return Color.argb(alpha, red, green, blue);
		}

	};

	/**
	 * The stored colors: the background starts opaque white (255,255,255,255) and the glyph starts
	 * opaque gray (255,90,90,90).
	 */
	private UColor mBackgroundColor;
	private UColor mIconColor;

	/**
	 * When true the seek bars edit the background; when false they edit the icon glyph.
	 */
	private boolean mEditBackGround = true;
	/**
	 * Kept at the decoded icon's native size; it is scaled only when the shortcut is returned.
	 */
	private Bitmap mShortcutIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_shortcut_layout);

		// get data of shown profiles
		mData = DataHelper.getInstance(getApplicationContext())
				.getShownProfiles();
		// An empty or null list leaves mChosenProfile null, and setupView then falls back to the
		// happy icon.
		if (mData != null && !mData.isEmpty()) {
			mChosenProfile = mData.get(0);
			mShortcutIcon = getShortcutIcon(
					getBackground(Color.WHITE),
					BitmapFactory.decodeResource(getResources(),
							IconId.getDrawableResId(mChosenProfile.getIconId())));

		}
		// These must be set before setupView, because its changeIcon call reads mIconColor.
		mBackgroundColor = new UColor(255, 255, 255, 255);
		mIconColor = new UColor(255, 90, 90, 90);
		setupView();
	}

	@Override
	public void onBackPressed() {
		// Mirrors the Cancel button: it leaves the activity from step 0 and returns to step 0 from
		// step 1.
		if (mStep == 0) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		} else {
			mStep = 0;
			setStepView();
		}
	}

	private void setupView() {
		ActionBar actB = (ActionBar) findViewById(R.id.actBar);
		actB.setTitle(R.string.create_shortcut);

		mList = (ListView) findViewById(R.id.lvProfiles);
		mList.setEmptyView(findViewById(R.id.tvEmpty));

		mAdapter = new ShortcutAdapter();
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(mAdapter);
		mViewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		mButtonCancel = (Button) findViewById(R.id.btCancel);
		mButtonCancel.setOnClickListener(this);
		mButtonFinish = (Button) findViewById(R.id.btFinish);
		mButtonFinish.setOnClickListener(this);

		mSbRed = (SeekBar) findViewById(R.id.sbRed);
		mSbRed.setOnSeekBarChangeListener(this);
		// Code-driven progress reports fromUser false, so no redraw happens here. All bars start
		// at 255 to match the white background, which is the layer edited first.
		mSbRed.setProgress(255);

		mSbGreen = (SeekBar) findViewById(R.id.sbGreen);
		mSbGreen.setOnSeekBarChangeListener(this);
		mSbGreen.setProgress(255);

		mSbBlue = (SeekBar) findViewById(R.id.sbBlue);
		mSbBlue.setOnSeekBarChangeListener(this);
		mSbBlue.setProgress(255);

		mSbTrans = (SeekBar) findViewById(R.id.sbTrans);
		mSbTrans.setOnSeekBarChangeListener(this);
		mSbTrans.setProgress(255);

		mShortcutIconIv = (ImageView) findViewById(R.id.ivIcon);

		mIcon = (ImageView) findViewById(R.id.ivIconContent);
		mIcon.setOnClickListener(this);
		mIcon.setSelected(!mEditBackGround);
		if (mChosenProfile != null)
			mIcon.setImageResource(IconId.getDrawableResId(mChosenProfile
					.getIconId()));
		else
			mIcon.setImageResource(R.drawable.icon_profile_happy);

		mBackground = (ImageView) findViewById(R.id.ivIconBackground);
		mBackground.setOnClickListener(this);
		mBackground.setSelected(mEditBackGround);
		// Redraws both layers and the composite, replacing the bitmap built in onCreate.
		changeIcon(getResources().getColor(R.color.white));
		if (mChosenProfile == null)
			mButtonFinish.setEnabled(false);

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags redraw, giving a live preview; the stored UColor changes in
		// onStopTrackingTouch.
		if (fromUser) {
			int r = mSbRed.getProgress();
			int g = mSbGreen.getProgress();
			int b = mSbBlue.getProgress();
			int a = mSbTrans.getProgress();
			int color = Color.argb(a, r, g, b);

			changeIcon(color);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int r = mSbRed.getProgress();
		int g = mSbGreen.getProgress();
		int b = mSbBlue.getProgress();
		int a = mSbTrans.getProgress();

		// Commits the released bar values to whichever layer is being edited, so later calls to
		// changeIcon for the other layer keep this color.
		if (mEditBackGround)
			mBackgroundColor = new UColor(a, r, g, b);
		else
			mIconColor = new UColor(a, r, g, b);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mButtonCancel)) {
			if (mStep == 0) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			} else {
				mStep = 0;
				setStepView();
			}
		} else if (v.equals(mButtonFinish)) {
			// The first press advances to the color step, and a press in step 1 returns the
			// shortcut.
			if (mStep == 0) {
				mStep = 1;
				setStepView();
			} else {
				returnShortcut(mChosenProfile);
			}
		} else if (v.equals(mBackground)) {
			mEditBackGround = true;
			mBackground.setSelected(mEditBackGround);
			mIcon.setSelected(!mEditBackGround);
			// Loads the layer's stored color into the bars so the next drag starts from it rather
			// than from the other layer's values.
			setProgress(mBackgroundColor);
		} else if (v.equals(mIcon)) {
			mEditBackGround = false;
			mIcon.setSelected(!mEditBackGround);
			mBackground.setSelected(mEditBackGround);
			setProgress(mIconColor);
		}

	}

	private void setStepView() {
		mViewFlipper.setDisplayedChild(mStep);
		if (mStep == 0) {
			mButtonCancel.setText(R.string.cancel);
			mButtonFinish.setText(R.string.next);
		} else {
			mButtonFinish.setText(R.string.finish);
			mButtonCancel.setText(R.string.back);
		}
	}

	/**
	 * The inner intent carries the profile id and two boolean flags. The outer intent uses the
	 * legacy launcher shortcut extras: the target intent, the label and a bitmap icon.
	 */
	private void returnShortcut(Profile p) {
		// prepare intent
		Intent i = new Intent(this, ChangePhoneAttributesActivity.class);

		i.putExtra("profile_id", p.getID());
		i.putExtra("_need_save", true);
		i.putExtra("activate_profile", true);
		// create intent
		final Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, i);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, p.getName());
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, getScaledShortcutIcon());
		setResult(Activity.RESULT_OK, intent);
		finish();

	}

	/**
	 * color goes to the layer being edited and the other layer uses its stored UColor. Each call
	 * decodes the icon resource twice, once in getBackground and once in getIcon.
	 */
	private void changeIcon(int color) {
		Bitmap bg, icon;
		if (mEditBackGround) {
			bg = getBackground(color);
			icon = getIcon(mIconColor.getColor());
		} else {
			bg = getBackground(mBackgroundColor.getColor());
			icon = getIcon(color);
		}
		mBackground.setImageBitmap(bg);
		mIcon.setImageBitmap(icon);
		mShortcutIcon = getShortcutIcon(bg, icon);
		mShortcutIconIv.setImageBitmap(mShortcutIcon);
	}

	/**
	 * The output takes the icon's size; the background matches it because both are built from the
	 * same decoded resource. The glyph is drawn over the background.
	 */
	private Bitmap getShortcutIcon(Bitmap bg, Bitmap icon) {
		Bitmap finalBitmap = Bitmap.createBitmap(icon.getWidth(),
				icon.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(finalBitmap);
		Paint paint = new Paint();
		paint.setDither(true);

		canvas.drawBitmap(bg, 0, 0, paint);
		canvas.drawBitmap(icon, 0, 0, paint);

		return finalBitmap;
	}

	private Bitmap getScaledShortcutIcon() {
		// Fallback composite: the bg_profile drawable is stretched to the icon's bounds, and the
		// untinted icon is drawn on top.
		if (mShortcutIcon == null) {
			Bitmap bm = BitmapFactory.decodeResource(getResources(),
					IconId.getDrawableResId(mChosenProfile.getIconId()));
			mShortcutIcon = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(),
					Config.ARGB_8888);
			Drawable d = getResources().getDrawable(
					R.drawable.bg_profile);
			d.setBounds(0, 0, bm.getWidth(), bm.getHeight());
			Canvas canvas = new Canvas(mShortcutIcon);
			d.draw(canvas);
			Paint p = new Paint();
			p.setDither(true);
			canvas.drawBitmap(bm, 0, 0, p);
		}
		// getDimension returns pixels, for example 48dp at density 2 gives 96.0 and a 96×96
		// bitmap. Scaling is unfiltered, and a non-square source is stretched to a square.
		float size = getResources().getDimension(R.dimen.shortcut_size);

		return Bitmap.createScaledBitmap(mShortcutIcon, (int) size, (int) size,
				false);
	}

	/**
	 * shortcut_bg is drawn at the icon's size, then redrawn through a SRC_IN filter. Each pixel
	 * takes the chosen RGB, and its alpha becomes the color's alpha times the shape's alpha. For
	 * example, color alpha 128 over an opaque pixel gives about 128, and transparent pixels stay
	 * transparent.
	 */
	private Bitmap getBackground(int color) {
		Bitmap bm;
		if (mChosenProfile != null)
			bm = BitmapFactory.decodeResource(getResources(),
					IconId.getDrawableResId(mChosenProfile.getIconId()));
		else
			bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_profile_happy);

		Bitmap bg = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(),
				Config.ARGB_8888);
		Drawable d = getResources().getDrawable(
				R.drawable.shortcut_bg);
		d.setBounds(0, 0, bm.getWidth(), bm.getHeight());
		Canvas canvas = new Canvas(bg);
		d.draw(canvas);
		Bitmap finalBm = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(),
				Config.ARGB_8888);
		canvas = new Canvas(finalBm);
		Paint p = new Paint();
		p.setDither(true);
		p.setColorFilter(new PorterDuffColorFilter(color, Mode.SRC_IN));
		canvas.drawBitmap(bg, 0, 0, p);

		return finalBm;
	}

	/**
	 * The same SRC_IN tint is applied to the glyph itself, so its shape is kept and its colors are
	 * replaced by the single chosen color.
	 */
	private Bitmap getIcon(int color) {
		Bitmap bm;
		if (mChosenProfile != null)
			bm = BitmapFactory.decodeResource(getResources(),
					IconId.getDrawableResId(mChosenProfile.getIconId()));
		else
			bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_profile_happy);

		Bitmap bmp = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(),
				Config.ARGB_8888);

		Canvas canvas = new Canvas(bmp);
		Paint p = new Paint();

		p.setFlags(Paint.ANTI_ALIAS_FLAG);
		p.setDither(true);
		p.setColorFilter(new PorterDuffColorFilter(color, Mode.SRC_IN));
		canvas.drawBitmap(bm, 0, 0, p);

		return bmp;
	}

	/**
	 * These calls report fromUser false, so moving the bars here does not redraw or change any
	 * stored color.
	 */
	private void setProgress(UColor uc) {
		mSbRed.setProgress(uc.red);
		mSbGreen.setProgress(uc.green);
		mSbBlue.setProgress(uc.blue);
		mSbTrans.setProgress(uc.alpha);
	}

}
