package com.belrolia.settings.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.Display;
import android.view.WindowManager;

import com.belrolia.settings.activity.AppManagingActivity;
import com.belrolia.settings.activity.ChangePhoneAttributesActivity;
import com.belrolia.settings.service.NotificationService;
import com.belrolia.settings.storage.Data;
import com.belrolia.settings.storage.DataHelper;
import com.belrolia.settings.util.L;
import com.belrolia.settings.util.Shared;

public class NotificationReceiver extends BroadcastReceiver
{
	public final static String	TOUCH_ACTION	= "com.mivavan.profile.configer.TOUCH_ACTION";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		executeWorkLoad(context);
	}

	/**
	 * Works out which toolbar slot was touched from NotificationService.fPosX and the screen
	 * width, then opens that slot's profile.
	 */
	private void executeWorkLoad(Context context)
	{
		String ids;

		// An empty id list means there are no toolbar profiles, so the notification service is
		// stopped instead.
		ids = DataHelper.getInstance(context).getAppConfig(Data.CONFIG.KEY_NOTIFICATION_PROFILE_ID, "");

		if(!TextUtils.isEmpty(ids))
		{
			int width;
			int index = 0;
			Display display;
			DisplayMetrics metrics;
			String idStr = "";
			int[] slotIds = new int[Shared.MAX_PROFILE_IN_NOTIFICATION];
			int id, count = 0;

			display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			metrics = new DisplayMetrics();
			display.getMetrics(metrics);

			width = metrics.widthPixels;

			// profile ids are stored as "/"-terminated entries; only the first five are kept
			do
			{
				// Characters between slashes build idStr. An empty segment, as in "3//4/", is
				// skipped, and text after the last slash is never parsed.
				String c = ids.substring(index, index + 1);

				if(c.equals("/"))
				{
					if(!TextUtils.isEmpty(idStr))
					{
						id = Integer.parseInt(idStr);
						// Ids with no stored profile are dropped, as the toolbar drops them.
						if(DataHelper.getInstance(context).getProfile(id) != null)
						{
							if(count < Shared.MAX_PROFILE_IN_NOTIFICATION)
							{
								slotIds[count] = id;
								L.e("%s %d", idStr, id);
							}
							count++;
						}
						idStr = "";
					}
				} else
					idStr += c;

				index++;
			} while(index < ids.length());

			// A negative fPosX counts from the right edge. With width 720 and 3 slots (240 pixels
			// each), -100 maps to 620 / 240, which is slot 2.
			int size, value;

			L.e("count %d", count);
			size = count;

			if(size > Shared.MAX_PROFILE_IN_NOTIFICATION)
				size = Shared.MAX_PROFILE_IN_NOTIFICATION;

			// map the touch position to one of the equally wide toolbar slots; the width is not
			// rounded down, so a touch at the right edge stays in the last slot
			if(NotificationService.fPosX >= 0)
				value = (int) FloatMath.floor(NotificationService.fPosX / ((float) width / size));
			else
				value = (int) FloatMath.floor((width + NotificationService.fPosX) / ((float) width / size));

			index = value;

			L.e("index %d", index);

			// With more than five ids, the fifth slot opens AppManagingActivity instead of a
			// profile.
			if(index == 4 && count > Shared.MAX_PROFILE_IN_NOTIFICATION)
			{
				Intent in;

				in = new Intent(context, AppManagingActivity.class);
				in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(in);
			} else
			{
				id = slotIds[index];
				ChangePhoneAttributesActivity.startNewTask(context, id, true, true);
			}
		} else
		{
			NotificationService.stop(context);
		}
	}
}
