/*
 * Builds a quick-action popup anchored to a view, with one icon item per drawable in mIconThumbs.
 * Tapping an item passes that drawable id and the string at the same position in mIconId to the
 * listener, then dismisses the popup. The two arrays are parallel and read by the same index, so
 * an icon added to one must be added to the other at the same position.
 */
package com.belrolia.settings.dialog;

import android.content.Context;
import android.view.View;

import com.mivavan.common.quickactions.ActionItem;
import com.mivavan.common.quickactions.QuickAction;
import com.belrolia.settings.R;

public class IconQuickAction
{
	static public interface OnIconSelectedListener
	{
		void OnSelected(int resId, String iconId);
	}

	static public void showIconQuickAction(final Context context, final View src, final OnIconSelectedListener listener)
	{
		final QuickAction quickAction;

		quickAction = new QuickAction(src);

		for(int t = 0; t < mIconThumbs.length; t++)
		{
			// Copied into final locals so each anonymous click listener captures its own entry
			// rather than the loop counter.
			final int resId = mIconThumbs[t];
			final String iconId = mIconId[t];

			ActionItem item = new ActionItem();

			item.setIcon(context.getResources().getDrawable(resId));
			item.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// A null listener is allowed; the popup still closes on a tap.
					if(listener != null)
						listener.OnSelected(resId, iconId);
					quickAction.dismiss();
				}
			});

			quickAction.addActionItem(item);
		}

		quickAction.show();
	}

	private final static int[]		mIconThumbs	= new int[] {
			R.drawable.icon_profile_home, R.drawable.icon_profile_meeting, R.drawable.icon_profile_music,
			R.drawable.icon_profile_office, R.drawable.icon_profile_plane, R.drawable.icon_profile_silent,
			R.drawable.icon_profile_sleep, R.drawable.icon_profile_outdoor, R.drawable.icon_profile_church,
			R.drawable.icon_profile_pagoda, R.drawable.icon_profile_cinema, R.drawable.icon_profile_dating,
			R.drawable.icon_profile_favourite, R.drawable.icon_profile_gardern, R.drawable.icon_profile_happy,
			R.drawable.icon_profile_sad, R.drawable.icon_profile_sport, R.drawable.icon_profile_theatre,
			R.drawable.icon_profile_running, R.drawable.icon_profile_save_battery										};

	private final static String[]	mIconId		= new String[] {
			"home", "meeting", "music", "office", "airplane", "silent", "sleeping", " outdoor", "church", "pagoda",
			"cinema", "dating", "favorite", "garden", "happy", "sad", "sport", "theatre", "running", "battery"											};

}
