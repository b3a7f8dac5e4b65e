package com.mivavan.common.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public class ComponentUtil {

	/**
	 * Enables or disables one of this package's components, e.g. a second launcher entry.
	 */
	public static void setComponentEnabled(Context context, Class<?> cls, boolean enabled) {
		context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, cls),
				enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
						: PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}
}
