/*
 * Lists profiles as rows with an icon, name, description and toggle, and turns a toggle tap into a
 * launch of ChangePhoneAttributesActivity that activates or deactivates the tapped profile.
 * getView binds each row and stores the row's Profile in the toggle's tag, and the click handlers
 * read the profile back from that tag. The handler attached in getView also clears the battery and
 * Wi-Fi activation flags in AppConfiguration and writes a log entry. onClick instead changes the
 * in-use flags of the listed profiles itself and then refreshes the list.
 */
package com.belrolia.settings.adapter;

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
import com.belrolia.settings.storage.AppConfiguration;
import com.belrolia.settings.storage.DataHelper;
import com.belrolia.settings.util.Shared;

import java.util.ArrayList;

public class ProfileAdapter extends ArrayAdapter<Profile> implements OnClickListener {

	public ProfileAdapter(Context context, ArrayList<Profile> objects) {
		super(context, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		// Rows are recycled: a new row is inflated and its views are looked up once, then the
		// holder is kept in the row's tag for later reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.profile_item, null);
			holder = new ItemHolder();
			holder.mIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
			holder.mName = (TextView) convertView.findViewById(R.id.tvName);
			holder.mDescription = (TextView) convertView.findViewById(R.id.tvDescription);
			holder.mToggle = (ImageView) convertView.findViewById(R.id.ivToggle);
			// The listener is created once per inflated row, so it cannot capture this position's
			// profile; it reads the profile from the toggle tag, which is rebound on every call.
			holder.mToggle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Profile profile = (Profile) v.getTag();
					if (profile != null) {
						final AppConfiguration ac = AppConfiguration.getInstance(getContext());
						// A manual tap clears both automatic-activation flags before either branch
						// runs.
						ac.setAProfileActivatedBaseOnBattery(false);
						ac.setAProfileActivatedByWifi(false);
						// A profile in use that is not auto-saved is deactivated; every other
						// case, including an auto-saved profile in use, is sent for activation. On
						// this path isAutoSaved is false, so _need_save is always true.
						if (profile.getUsingState() && !profile.isAutoSaved()) {
							Intent intent = new Intent(getContext(), ChangePhoneAttributesActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("profile_id", profile.getID());
							intent.putExtra("_need_save", profile.isAutoSaved() ? false : true);
							intent.putExtra("activate_profile", false);
							getContext().startActivity(intent);
							String message = String.format(
									getContext().getString(R.string.notification_content_deactivate_manual),
									profile.getName());
							DataHelper.getInstance(getContext()).writeLog(System.currentTimeMillis(), message);
						} else {
							// Unlike the deactivate branch, no activate_profile extra is put here.
							Intent intent = new Intent(getContext(), ChangePhoneAttributesActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("profile_id", profile.getID());
							intent.putExtra("_need_save", profile.isAutoSaved() ? false : true);
							getContext().startActivity(intent);
							String message = String.format(
									getContext().getString(R.string.notification_content_activate_manual),
									profile.getName());
							DataHelper.getInstance(getContext()).writeLog(System.currentTimeMillis(), message);
						}
					}
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		Profile profile = getItem(position);
		final String iconId = profile.getIconId();
		// TextUtils.isEmpty covers both null and empty ids, and both fall back to the home icon.
		if (!TextUtils.isEmpty(iconId)) {
			holder.mIcon.setImageResource(Shared.IconId.getDrawableResId(iconId));
		} else {
			holder.mIcon.setImageResource(R.drawable.icon_profile_home);
		}
		holder.mName.setText(profile.getName());
		holder.mDescription.setText(profile.getDescription());
		holder.mToggle.setSelected(profile.getUsingState());
		// Rebinding the tag on every call keeps a recycled toggle pointing at this position's
		// profile.
		holder.mToggle.setTag(profile);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		Profile profile = (Profile) v.getTag();
		if (profile != null) {
			// Same split as the row listener, but here the in-use flags of the adapter's own items
			// are updated.
			if (profile.getUsingState() && !profile.isAutoSaved()) {
				profile.setUsingState(false);
				final int count = getCount();
				for (int i = 0; i < count; i++) {
					final Profile p = getItem(i);
					// Deactivating hands the in-use state to every auto-saved profile; for
					// example, with items A (in use) and B (auto-saved), tapping A leaves A off
					// and B on.
					if (p.isAutoSaved()) {
						p.setUsingState(true);
					}
				}
				Intent intent = new Intent(getContext(), ChangePhoneAttributesActivity.class);
				intent.putExtra("profile_id", profile.getID());
				intent.putExtra("_need_save", profile.isAutoSaved() ? false : true);
				intent.putExtra("activate_profile", false);
				getContext().startActivity(intent);
			} else {
				Intent intent = new Intent(getContext(), ChangePhoneAttributesActivity.class);
				intent.putExtra("profile_id", profile.getID());
				intent.putExtra("_need_save", profile.isAutoSaved() ? false : true);
				intent.putExtra("activate_profile", true);
				getContext().startActivity(intent);
				final int count = getCount();
				for (int i = 0; i < count; i++) {
					final Profile p = getItem(i);
					// Clears every profile not equal to the tapped one, and the next step marks
					// the tapped one, so it ends up as the only in-use profile among the items not
					// equal to it.
					if (!p.equals(profile) && p.getUsingState()) {
						p.setUsingState(false);
					}
				}
				profile.setUsingState(true);
			}
			// Redraws the rows so the toggles show the new in-use flags through setSelected in
			// getView.
			notifyDataSetChanged();
		}
	}

	/**
	 * Caches a row's child views so that recycled rows skip findViewById.
	 */
	private class ItemHolder {

		public ImageView mIcon;
		public TextView mName;
		public TextView mDescription;
		public ImageView mToggle;
	}
}
