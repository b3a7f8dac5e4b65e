package com.belrolia.settings.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.belrolia.settings.R;

/**
 * Multiple choice of profiles for the notification toolbar. The boxes start from checkedPositions,
 * list positions each wrapped in slashes such as "/0//2/", and OK hands the chosen positions back
 * in the same form ("" when none is chosen).
 */
public class ProfileSelectionDialog
{
	static public interface OnPositiveClickListener
	{
		public void OnClick(String values);
	}

	static public interface OnNegativeClickListener
	{
		public void OnClick();
	}

	static public void show(Activity context, String[] labels, boolean[] checked, String checkedPositions,
			OnPositiveClickListener positiveListener)
	{
		show(context, labels, checked, checkedPositions, positiveListener, null);
	}

	static public void show(Activity context, String[] labels, boolean[] checked, String checkedPositions,
			final OnPositiveClickListener positiveListener, final OnNegativeClickListener negativeListener)
	{
		// Labels and values are null when there are no profiles.
		final String[] items = labels == null ? new String[0] : labels;
		final boolean[] states = new boolean[items.length];
		for(int t = 0; t < items.length; t++)
			states[t] = checkedPositions.contains("/" + t + "/");

		new AlertDialog.Builder(context).setTitle(R.string.notification_profile_dialog_description)
				.setMultiChoiceItems(items, states, new DialogInterface.OnMultiChoiceClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked)
			{
				states[which] = isChecked;
			}
		}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				String values = "";
				for(int t = 0; t < states.length; t++)
					if(states[t])
						values += "/" + t + "/";
				positiveListener.OnClick(values);
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				if(negativeListener != null)
					negativeListener.OnClick();
			}
		}).show();
	}
}
