/*
 * Shows a single-choice dialog of delay labels from one string array. Each label is paired by
 * position with an int parsed from a second array, and the chosen label and value go to the
 * listener before the dialog closes.
 */
package com.belrolia.settings.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.belrolia.settings.R;

public class DelayTimeDialog
{
	static public interface OnTimeSelectedListener
	{
		public void OnSelected(String label, int time);
	}

	static public void show(Context context, final OnTimeSelectedListener listener, int initTime)
	{
		final String[] labels;
		int[] values;
		// If no value equals initTime, the first item stays checked; with duplicate values the
		// last match wins.
		int index = 0;

		String[] valueStrs;

		labels = context.getResources().getStringArray(R.array.delay_time);
		valueStrs = context.getResources().getStringArray(R.array.delay_time_value);

		values = new int[labels.length];
		for(int t = 0; t < labels.length; t++)
		{
			// The value array needs at least as many entries as the label array, each parsable as
			// an int, or this loop throws.
			values[t] = Integer.parseInt(valueStrs[t]);

			if(values[t] == initTime)
				index = t;
		}

		final int[] _temp = values;
		new AlertDialog.Builder(context).setSingleChoiceItems(labels, index, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				String label;
				int time;

				label = labels[which];
				time = _temp[which];

				listener.OnSelected(label, time);

				dialog.dismiss();
			}
		}).show();
	}
}
