package com.belrolia.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.belrolia.settings.data.model.Profile;
import com.belrolia.settings.storage.DataHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command: does a launcher's part and prints what the first screen shows.
 * Run it with mvn -B -q test -Dtest=StartExample.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);

        Activity activity = Robolectric.buildActivity(launcher, launch).create().start().resume().visible().get();
        finishSetup(shadowOf(activity).getNextStartedActivity());

        // Robolectric's TabActivity keeps the tab host it hands out off the screen: each tab's
        // indicator is a child of it, and each tab's content an intent.
        TabHost tabs = ((TabActivity) activity).getTabHost();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (tabs.getChildAt(i).getId() == R.id.tvTabTitle) {
                System.out.println("Tab: " + ((TextView) tabs.getChildAt(i)).getText());
            }
        }
        tabs.setCurrentTab(0);
        Intent content = shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
        Activity profiles = Robolectric.buildActivity(Class.forName(content.getComponent().getClassName()).asSubclass(Activity.class), content).setup().get();
        ListAdapter rows = ((ListView) profiles.findViewById(R.id.listview)).getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            Profile p = (Profile) rows.getItem(i);
            System.out.println("Profile: " + p.getName() + " - " + p.getDescription() + (p.getUsingState() ? " (on)" : ""));
        }
    }

    /**
     * Runs the first-run setup screen that the launcher activity started, until its data is in place.
     */
    private static void finishSetup(Intent setup) throws Exception {
        if (setup == null) {
            return;
        }
        Robolectric.buildActivity(Class.forName(setup.getComponent().getClassName()).asSubclass(Activity.class), setup).create();
        DataHelper helper = DataHelper.getInstance(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 200 && !"4".equals(helper.getAppConfig("INIT_DATA_KEY", "0")); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
