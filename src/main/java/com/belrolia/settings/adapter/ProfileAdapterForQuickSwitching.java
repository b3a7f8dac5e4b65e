/*
 * Shows profiles as compact rows with an icon, name and toggle, and a toggle tap launches
 * ChangePhoneAttributesActivity to activate or deactivate that profile, then closes the hosting
 * screen. getView stores each row's Profile in the toggle tag and registers the adapter itself as
 * the toggle's listener, so onClick reads the tapped profile back from the tag. No in-use flags
 * are changed here; the launched activity receives the choice through the activate_profile extra.
 */
package com.belrolia.settings.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrolia.settings.R;
import com.belrolia.settings.activity.ChangePhoneAttributesActivity;
import com.belrolia.settings.data.model.Profile;
import com.belrolia.settings.util.Shared;

import java.util.ArrayList;

public class ProfileAdapterForQuickSwitching extends ArrayAdapter<Profile> implements OnClickListener {

	public ProfileAdapterForQuickSwitching(Context context, ArrayList<Profile> objects) {
		super(context, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		// Views are looked up only when a row is inflated; recycled rows reuse the holder kept in
		// the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.profile_item_for_main, null);
			holder = new ItemHolder();
			holder.mIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
			holder.mName = (TextView) convertView.findViewById(R.id.tvName);
			// onClick reads the profile from the toggle tag, so it is registered on that view.
			holder.mToggle = (ImageView) convertView.findViewById(R.id.ivToggle);
			holder.mToggle.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		final Profile profile = getItem(position);
		final String iconId = profile.getIconId();
		// Null or empty icon ids fall back to the home icon.
		if (!TextUtils.isEmpty(iconId)) {
			holder.mIcon.setImageResource(Shared.IconId.getDrawableResId(iconId));
		} else {
			holder.mIcon.setImageResource(R.drawable.icon_profile_home);
		}
		holder.mName.setText(profile.getName());
		holder.mToggle.setSelected(profile.getUsingState());
		// Rebound on every call so that a recycled toggle refers to this position's profile.
		holder.mToggle.setTag(profile);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		Profile profile = (Profile) v.getTag();
		if (profile != null) {
			// Only a profile in use that is not auto-saved is deactivated, so _need_save is true
			// on this path; an auto-saved profile is sent with activate_profile true.
			if (profile.getUsingState() && !profile.isAutoSaved()) {
				Intent intent = new Intent(getContext(), ChangePhoneAttributesActivity.class);
				intent.putExtra("profile_id", profile.getID());
				intent.putExtra("_need_save", profile.isAutoSaved() ? false : true);
				intent.putExtra("activate_profile", false);
				// getContext() must be an Activity, because the next line casts it to finish the
				// screen; any other Context throws ClassCastException.
				getContext().startActivity(intent);
				((Activity) getContext()).finish();
			} else {
				Intent intent = new Intent(getContext(), ChangePhoneAttributesActivity.class);
				intent.putExtra("profile_id", profile.getID());
				intent.putExtra("_need_save", profile.isAutoSaved() ? false : true);
				intent.putExtra("activate_profile", true);
				getContext().startActivity(intent);
				((Activity) getContext()).finish();
			}
		}
	}

	private class ItemHolder {

		public ImageView mIcon;
		public TextView mName;
		public ImageView mToggle;
	}
}
