/*
 * Robolectric tests of launching the app. The first test follows the launcher into its profiles
 * tab and its first-run setup, then checks the profiles, the notification toolbar choice and the
 * posted notification that setup leaves behind. The second test runs a licence check through
 * DefaultLicenseCheckerCallback and quits from the unlicensed dialog.
 */
package com.belrolia.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.belrolia.settings.activity.AppManagingActivity;
import com.belrolia.settings.activity.ProfilesManagingActivity;
import com.belrolia.settings.activity.SettingupActivity;
import com.belrolia.settings.storage.AppConfiguration;
import com.mivavan.common.licensing.DefaultLicenseCheckerCallback;
import com.mivavan.common.licensing.MarketLicensingWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
    }

    @Test
    public void launcherOpensTabsAndFirstRunFillsProfiles() throws Exception {
        AppManagingActivity activity = Robolectric.buildActivity(AppManagingActivity.class).setup().get();
        // The shadow TabHost gives the intent behind the current tab, and the first tab must point
        // at ProfilesManagingActivity.
        Intent tab = shadowOf(shadowOf(activity.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
        assertEquals(ProfilesManagingActivity.class.getName(), tab.getComponent().getClassName());

        // On first run the launcher also starts SettingupActivity with data_version 0. That intent
        // is handed to TestSupport.runSetup before the tab's activity is built, so the list below
        // sees what setup wrote.
        Intent setup = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingupActivity.class.getName(), setup.getComponent().getClassName());
        assertEquals(0, setup.getIntExtra("data_version", -1));
        TestSupport.runSetup(setup);

        ProfilesManagingActivity profiles = Robolectric.buildActivity(ProfilesManagingActivity.class, tab).setup().get();
        // After setup the list has six profiles. The toolbar choice is positions 2 to 6 in the
        // slash-wrapped form that ProfileSelectionDialog reads and writes.
        assertEquals(6, ((ListView) profiles.findViewById(R.id.listview)).getAdapter().getCount());
        assertEquals("/2//3//4//5//6/", AppConfiguration.getInstance(TestSupport.app()).getChosenProfileForNotification());
        NotificationManager nm = (NotificationManager) TestSupport.app().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the id R.drawable.icon_profiler, so it has to be posted
        // under that id.
        assertNotNull(shadowOf(nm).getNotification(R.drawable.icon_profiler));
    }

    @Test
    public void licenceCheckOfThePaidBuildIsRefusedAndQuits() {
        AppManagingActivity activity = Robolectric.buildActivity(AppManagingActivity.class).setup().get();
        // Both dontAllow and applicationError show the same dialog, so the title check below holds
        // whichever way the check fails.
        MarketLicensingWrapper.getInstance(activity).doCheck("key", new byte[20], new DefaultLicenseCheckerCallback(activity));
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.unlicensed_dialog_title), shadowOf(refused).getTitle().toString());
        // The dialog delivers button clicks through the main looper, so the looper is idled before
        // finish is checked.
        refused.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
