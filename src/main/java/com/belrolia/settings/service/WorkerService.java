/*
 * Sets the device wallpaper from a file path carried in an intent. changeWallpaper puts the path
 * in the "uri" extra and starts the service; onStartCommand, on the matching action, passes it to
 * setWallpaper. setWallpaper streams the file into WallpaperManager and then stops the service.
 */
package com.belrolia.settings.service;

import android.app.Service;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class WorkerService extends Service {
	private static final String LOAD_WALLPAPER_ACTION = "com.mivavan.profile.configer.LOAD_WALLPAPER";

	private static final String URI = "uri";

	public static void changeWallpaper(Context context, String uri) {
		Intent intent = new Intent(context, WorkerService.class);
		intent.setAction(LOAD_WALLPAPER_ACTION);
		intent.putExtra(URI, uri);
		context.startService(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Expects a non-null intent carrying an action; START_NOT_STICKY means the system does not
		// restart the service with a null intent.
		String action = intent.getAction();
		if (action.equals(LOAD_WALLPAPER_ACTION)) {
			String uriWall = intent.getStringExtra(URI);
			if (!TextUtils.isEmpty(uriWall)) {
				setWallpaper(uriWall);
			}
		}

		return START_NOT_STICKY;
	}

	private void setWallpaper(String uriWall) {
		// The extra is used as a plain file path, not parsed as a URI.
		File fileWall = new File(uriWall);

		if (fileWall.exists()) {
			try {
				WallpaperManager wallpaperManager = WallpaperManager
						.getInstance(getApplicationContext());

				if (wallpaperManager == null) {
					stopSelf();
					return;
				}

				// Try-with-resources closes the stream even when setStream throws.
				try (InputStream inputStream = new FileInputStream(fileWall)) {
					wallpaperManager.setStream(inputStream);
				}

			} catch (IOException localIOException) {
				localIOException.printStackTrace();
			}
		}

		// Reached whether the file was missing, set or failed with an IOException.
		stopSelf();
	}
}
