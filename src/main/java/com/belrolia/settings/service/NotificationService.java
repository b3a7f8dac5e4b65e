/*
 * Keeps a foreground notification showing a row of profile icons, plus a 1x1 system overlay that
 * records the raw X of touches in the public static fPosX; onCreate stores the screen width in
 * iMaxX. start and stop both go through onStartCommand. Each start that is not a stop clears the
 * earlier notification and overlay, adds a fresh overlay, and builds the notification from the
 * stored profile ID list; if none can be built, the service stops. On Honeycomb and later the
 * service stops at once. Every icon and the content area share one broadcast intent to
 * NotificationReceiver that carries no per-icon data.
 */
package com.belrolia.settings.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.belrolia.settings.R;
import com.belrolia.settings.data.model.Profile;
import com.belrolia.settings.receiver.NotificationReceiver;
import com.belrolia.settings.storage.AppConfiguration;
import com.belrolia.settings.storage.Data;
import com.belrolia.settings.storage.DataHelper;
import com.belrolia.settings.util.L;
import com.belrolia.settings.util.Shared;
import com.belrolia.settings.util.Util;

import java.util.ArrayList;

public class NotificationService extends Service implements View.OnTouchListener {
	/**
	 * Static, so onStartCommand and onDestroy see the same overlay; removeOverlay nulls it so it
	 * is never removed twice.
	 */
	private static View mView;
	private static final String ACTION_STOP = "com.mivavan.profile.configer.ACITON_STOP";

	/**
	 * Width of the default display in pixels, set in onCreate; stays 0 until the service is first
	 * created.
	 */
	public static int iMaxX = 0;
	/**
	 * Raw X of the latest touch the overlay received; -1 until then.
	 */
	public static float fPosX = -1;
	
	public static void start(Context context) {
		Intent service = new Intent(context, NotificationService.class);
		context.startService(service);
	}

	/**
	 * Goes through startService rather than stopService so that onStartCommand tears down the
	 * notification and overlay before stopSelf.
	 */
	public static void stop(Context context) {
		Intent service = new Intent(context, NotificationService.class);
		service.setAction(ACTION_STOP);
		context.startService(service);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        iMaxX = metrics.widthPixels;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// From Honeycomb onward the service shows nothing and ends at once, returning
		// START_NOT_STICKY so it is not restarted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			stopSelf();
			return START_NOT_STICKY;
		}

        // Clears the notification and the overlay from an earlier start so that rebuilt ones
        // replace them.
        this.stopForeground(true);
        removeOverlay();

        // A START_STICKY restart passes a null intent, and getAction may return null;
        // TextUtils.isEmpty covers both cases.
        String action = "";
        if (null != intent)
            action = intent.getAction();

        // A stop request arrives after the teardown above, so the notification and overlay are
        // already gone when the service stops.
        if (!TextUtils.isEmpty(action) && action.equals(ACTION_STOP)) {
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }

        // Each start adds a new overlay view; the one before it was removed above.
        mView = new View(this);
        mView.setOnTouchListener(this);

        // 1x1 overlay that records the raw X position of touches
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(1, 1, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // With top-left gravity and x 0, the overlay sits at the screen corner. Because it is not
        // focusable and not touch-modal, touches elsewhere go on to other windows.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.x = 0;

        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).addView(mView, layoutParams);
        Notification notification = createNotification();

        // On this path the overlay just added stays until onDestroy calls removeOverlay.
        if (notification == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        // The drawable ID doubles as the notification ID, so each restart replaces the same
        // notification.
        startForeground(R.drawable.icon_profiler, notification);

        L.e("notification service starts");

		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		removeOverlay();
		super.onDestroy();
	}

	private void removeOverlay() {
		if (mView != null) {
			((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(mView);
			mView = null;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the event unconsumed.
		fPosX = event.getRawX();
		return false;
	}

	/**
	 * Returns null when no IDs are stored or an entry is not a number; onStartCommand then stops
	 * the service.
	 */
	private Notification createNotification() {
        DataHelper dataHelper = DataHelper.getInstance(this.getApplicationContext());
        String ids = dataHelper.getAppConfig(Data.CONFIG.KEY_NOTIFICATION_PROFILE_ID, "");

        if (TextUtils.isEmpty(ids))
            return null;

        AppConfiguration appConfiguration = AppConfiguration.getInstance(this.getApplicationContext());
        // The status bar icon is a transparent drawable when the hide option is set; the timestamp
        // comes from Util, depending on the reverse-position setting.
        Notification notification = new Notification(appConfiguration.isHideNotificationIcon() ? R.drawable.trans
                : R.drawable.icon_profiler,
                null, Util.genNotificationTimeStamp(appConfiguration.isReverseNotifPosition()));

        try {
            RemoteViews remoteViews = new RemoteViews(this.getPackageName(), R.layout.notification_layout);

            String id = "";
            int i = 0;
            boolean moreThanMax = false;

            ArrayList<Profile> profileList = new ArrayList<>();
            // profile IDs are stored as "/"-terminated entries
            do {
                String ch = ids.substring(i, i + 1);
                if (ch.equals("/")) {
                    if (!TextUtils.isEmpty(id)) {
                        int profileId = Integer.parseInt(id);
                        Profile profile = dataHelper.getProfile(profileId);
                        if (null != profile) {
                            // Once the list is full, the next profile that resolves sets
                            // moreThanMax and ends the scan.
                            if (profileList.size() < Shared.MAX_PROFILE_IN_NOTIFICATION) {
                                profileList.add(profile);
                            } else {
                                moreThanMax = true;
                                break;
                            }
                        }
                        id = "";
                    }
                } else {
                    id += ch;
                }
                i++;
            } while (i < ids.length());

            Profile activeProfile = dataHelper.getActiveProfile();
            // With no active profile the ID is 0, so no icon uses the selected layout unless a
            // profile has ID 0.
            int selectedProfileId = activeProfile == null ? 0 : activeProfile.getID();

            // Only the first four profiles go here; a fifth slot is filled below.
            for (int j = 0; j < profileList.size() && j < 4; j++) {
                Profile profile = profileList.get(j);
                RemoteViews child;
                if (profile.getID() != selectedProfileId) {
                    child = new RemoteViews(this.getPackageName(), R.layout.notification_item);
                } else {
                    child = new RemoteViews(this.getPackageName(), R.layout.notification_item_selected);
                }
                Intent intent = new Intent(this.getApplicationContext(), NotificationReceiver.class);
                intent.setAction(NotificationReceiver.TOUCH_ACTION);
                // The same request code and the same intent give every icon the same
                // PendingIntent.
                PendingIntent pi = PendingIntent.getBroadcast(this.getApplicationContext(), 0, intent, 0);
                child.setImageViewResource(R.id.ivProfileIcon, Shared.IconId.getDrawableResId(profile.getIconId()));
                child.setOnClickPendingIntent(R.id.ivProfileIcon, pi);
                remoteViews.addView(R.id.llContainer, child);
            }

            // When more profiles exist than fit, a "more" button takes the last slot.
            if (moreThanMax) {
                RemoteViews child = new RemoteViews(this.getPackageName(), R.layout.notification_item);
                Intent intent = new Intent(this.getApplicationContext(), NotificationReceiver.class);
                intent.setAction(NotificationReceiver.TOUCH_ACTION);
                PendingIntent pi = PendingIntent.getBroadcast(this.getApplicationContext(), 0, intent, 0);
                child.setImageViewResource(R.id.ivProfileIcon, R.drawable.button_more);
                child.setOnClickPendingIntent(R.id.ivProfileIcon, pi);
                remoteViews.addView(R.id.llContainer, child);
            } else if (profileList.size() == Shared.MAX_PROFILE_IN_NOTIFICATION) {
                Profile profile = profileList.get(4);
                RemoteViews child;
                if (profile.getID() != selectedProfileId) {
                    child = new RemoteViews(this.getPackageName(), R.layout.notification_item);
                } else {
                    child = new RemoteViews(this.getPackageName(), R.layout.notification_item_selected);
                }
                Intent intent = new Intent(this.getApplicationContext(), NotificationReceiver.class);
                intent.setAction(NotificationReceiver.TOUCH_ACTION);
                PendingIntent pi = PendingIntent.getBroadcast(this.getApplicationContext(), 0, intent, 0);
                child.setImageViewResource(R.id.ivProfileIcon, Shared.IconId.getDrawableResId(profile.getIconId()));
                child.setOnClickPendingIntent(R.id.ivProfileIcon, pi);
                remoteViews.addView(R.id.llContainer, child);
            }

            Intent intent = new Intent(this.getApplicationContext(), NotificationReceiver.class);
            PendingIntent pi = PendingIntent.getBroadcast(this.getApplicationContext(), 0, intent, 0);
            notification.contentIntent = pi;
            notification.contentView = remoteViews;
            // Assigning the field replaces any other flags, leaving only no-clear.
            notification.flags = Notification.FLAG_NO_CLEAR;
            return notification;
        } catch (NumberFormatException e) {
        }
		return null;
	}
}
