package com.belrolia.settings.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.belrolia.settings.R;
import com.belrolia.settings.data.model.RingtoneUri;

import java.util.ArrayList;

/**
 * Single choice of a tone, with "silent" (reported as null) at the top. A tap reports the item for
 * a preview; OK reports the chosen one; cancel or back reports nothing was chosen.
 */
public class RingtoneUriDialog
{
	static public interface OnRingtoneSelectedListener
	{
		public void OnSelected(RingtoneUri ringtone);
	}

	static public interface OnPositiveClickListener
	{
		public void OnClick(RingtoneUri ringtone);
	}

	static public interface OnNegativeClickListener
	{
		public void OnClick();
	}

	static public void show(Context context, final ArrayList<RingtoneUri> items, final OnRingtoneSelectedListener selectedListener,
			final OnPositiveClickListener positiveListener, final OnNegativeClickListener negativeListener, String currentPath)
	{
		final String[] labels = new String[items.size() + 1];
		// Position 0 is silent; position t + 1 is items[t]. The item whose path is currentPath is
		// checked, silent when there is none.
		final int[] checked = new int[] { 0 };
		labels[0] = context.getString(R.string.silent);
		for(int t = 0; t < items.size(); t++)
		{
			labels[t + 1] = items.get(t).getTitle();
			if(!TextUtils.isEmpty(currentPath) && currentPath.equals(items.get(t).getPath()))
				checked[0] = t + 1;
		}

		new AlertDialog.Builder(context).setTitle(R.string.ringtone).setSingleChoiceItems(labels, checked[0], new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				checked[0] = which;
				selectedListener.OnSelected(which == 0 ? null : items.get(which - 1));
			}
		}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				positiveListener.OnClick(checked[0] == 0 ? null : items.get(checked[0] - 1));
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				negativeListener.OnClick();
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				negativeListener.OnClick();
			}
		}).show();
	}
}
