package com.belrolia.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.widget.ListView;

import com.belrolia.settings.activity.AppManagingActivity;
import com.belrolia.settings.activity.ProfilesManagingActivity;
import com.belrolia.settings.activity.SettingupActivity;
import com.belrolia.settings.storage.AppConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
    }

    @Test
    public void launcherOpensTabsAndFirstRunFillsProfiles() throws Exception {
        AppManagingActivity activity = Robolectric.buildActivity(AppManagingActivity.class).setup().get();
        Intent tab = shadowOf(shadowOf(activity.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
        assertEquals(ProfilesManagingActivity.class.getName(), tab.getComponent().getClassName());

        Intent setup = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingupActivity.class.getName(), setup.getComponent().getClassName());
        assertEquals(0, setup.getIntExtra("data_version", -1));
        TestSupport.runSetup(setup);

        ProfilesManagingActivity profiles = Robolectric.buildActivity(ProfilesManagingActivity.class, tab).setup().get();
        assertEquals(6, ((ListView) profiles.findViewById(R.id.listview)).getAdapter().getCount());
        assertEquals("/2//3//4//5//6/", AppConfiguration.getInstance(TestSupport.app()).getChosenProfileForNotification());
        NotificationManager nm = (NotificationManager) TestSupport.app().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(R.drawable.icon_profiler));
    }
}
