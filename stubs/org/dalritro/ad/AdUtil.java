/*
 * Stand-in for the ad service, which is not rebuilt here. It finds the ad container and leaves it
 * empty, so the screens that call it run as they do without ads.
 */
package org.dalritro.ad;

import android.app.Activity;
import android.view.View;

public class AdUtil {

    public static void setup(Activity activity, int containerId) {
        View container = activity.findViewById(containerId);
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }
}
