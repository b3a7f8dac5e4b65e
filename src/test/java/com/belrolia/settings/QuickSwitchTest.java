/*
 * Robolectric tests of three ways to switch profiles away from the main screen: the quick-switch
 * list with its duration slider, a launcher shortcut built in CreateShortcutActivity, and
 * wallpapers that rotate on an alarm while a profile is on. Each test starts from
 * TestSupport.firstRun(). Outcomes are read from the intents the shadow application records, from
 * the state stored through DataHelper, and from the shadowed wallpaper and alarm services. Each
 * getNextStarted call consumes a recorded intent, so the reads must follow what the app has
 * started so far.
 */
package com.belrolia.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrolia.settings.activity.ChangePhoneAttributesActivity;
import com.belrolia.settings.activity.CreateShortcutActivity;
import com.belrolia.settings.activity.ProfilesSwitchingActivity;
import com.belrolia.settings.data.model.ProfileConfiguration;
import com.belrolia.settings.receiver.ChangeWallpaperManager;
import com.belrolia.settings.service.WorkerService;
import com.belrolia.settings.storage.AppConfiguration;
import com.belrolia.settings.storage.DataHelper;
import com.mivavan.common.utils.ComponentUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuickSwitchTest {

    private Application app;
    /**
     * Shared store; reading it back shows what the screens wrote.
     */
    private DataHelper helper;

    @Before
    public void setUp() throws Exception {
        // Every test begins from the first-run data, which holds the six profiles the row counts
        // below expect.
        TestSupport.firstRun();
        app = (Application) TestSupport.app();
        helper = DataHelper.getInstance(app);
    }

    /**
     * setProgress alone reports the change as not from the user, so the listener is called
     * directly with fromUser true and then told the touch ended, as a finger drag would do.
     */
    private void drag(SeekBar bar, int progress) {
        bar.setProgress(progress);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onProgressChanged(bar, progress, true);
        listener.onStopTrackingTouch(bar);
    }

    @Test
    public void quickSwitchIsALauncherEntryThatSwitchesForTheChosenTime() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The entry is disabled after first run, as SettingsTest asserts, so it is enabled before
        // the query or the package manager would not list it.
        ComponentUtil.setComponentEnabled(app, ProfilesSwitchingActivity.class, true);
        boolean listed = false;
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            // The |= keeps listed true once any result matches, whatever order the results come
            // in.
            listed |= info.activityInfo.name.equals(ProfilesSwitchingActivity.class.getName());
        }
        assertTrue(listed);

        ProfilesSwitchingActivity quick = Robolectric.buildActivity(ProfilesSwitchingActivity.class).setup().get();
        ListView rows = (ListView) quick.findViewById(R.id.lvProfiles);
        // Positions are zero-based while profile ids start at 1, so row 3 is profile 4.
        assertEquals(6, rows.getAdapter().getCount());
        assertEquals(app.getString(R.string.infinite), ((TextView) quick.findViewById(R.id.tvDuration)).getText().toString());
        // Slider step 2 is shown as 30 minutes, but the stored duration is the step, 2, not the
        // minutes.
        drag((SeekBar) quick.findViewById(R.id.sbDuration), 2);
        assertEquals(String.format(app.getString(R.string.mins), 30), ((TextView) quick.findViewById(R.id.tvDuration)).getText().toString());
        assertEquals(2, AppConfiguration.getInstance(app).getActiveDuration());
        shadowOf(rows).performItemClick(3);
        // A timed choice goes to a service carrying the profile id and the minutes: row 3 gives id
        // 4, and step 2 gives 30.
        Intent timed = shadowOf(app).getNextStartedService();
        assertEquals(4, timed.getIntExtra("profile_id", 0));
        assertEquals(30, timed.getIntExtra("time", 0));
        assertTrue(quick.isFinishing());

        // With profile 4 already on, choosing its row turns it off instead. The activity gets
        // activate_profile false, and the newest log entry names the profile by its silent label.
        helper.activateProfile(4);
        quick = Robolectric.buildActivity(ProfilesSwitchingActivity.class).setup().get();
        shadowOf((ListView) quick.findViewById(R.id.lvProfiles)).performItemClick(3);
        Intent off = shadowOf(app).getNextStartedActivity();
        assertEquals(4, off.getIntExtra("profile_id", 0));
        assertFalse(off.getBooleanExtra("activate_profile", true));
        assertEquals(String.format(app.getString(R.string.notification_content_deactivate_manual), app.getString(R.string.silent)),
                helper.getLog().get(0)._content);

        quick = Robolectric.buildActivity(ProfilesSwitchingActivity.class).setup().get();
        // After the slider moves to step 6, the tap is read back as a started activity that turns
        // row 1's profile, id 2, on.
        drag((SeekBar) quick.findViewById(R.id.sbDuration), 6);
        shadowOf((ListView) quick.findViewById(R.id.lvProfiles)).performItemClick(1);
        Intent on = shadowOf(app).getNextStartedActivity();
        assertEquals(2, on.getIntExtra("profile_id", 0));
        assertTrue(on.getBooleanExtra("activate_profile", true));

        // The toggle of a row switches its profile at once.
        quick = Robolectric.buildActivity(ProfilesSwitchingActivity.class).setup().get();
        rows = (ListView) quick.findViewById(R.id.lvProfiles);
        // The row view is built straight from the adapter so its toggle can be clicked without
        // laying out the list; row 2 is profile 3.
        rows.getAdapter().getView(2, null, rows).findViewById(R.id.ivToggle).performClick();
        assertEquals(3, shadowOf(app).getNextStartedActivity().getIntExtra("profile_id", 0));
        assertTrue(quick.isFinishing());
    }

    @Test
    public void shortcutIsReturnedToTheLauncherAndSwitchesToItsProfile() {
        Intent create = new Intent(Intent.ACTION_CREATE_SHORTCUT).setClass(app, CreateShortcutActivity.class);
        // This query sets no class, so it shows the manifest offers CreateShortcutActivity for the
        // create-shortcut action within the package.
        assertEquals(CreateShortcutActivity.class.getName(), app.getPackageManager()
                .resolveActivity(new Intent(Intent.ACTION_CREATE_SHORTCUT).setPackage(app.getPackageName()), 0).activityInfo.name);
        CreateShortcutActivity screen = Robolectric.buildActivity(CreateShortcutActivity.class, create).setup().get();
        // Picking row 3 (profile 4) and pressing finish moves the flipper to its second page, the
        // icon editor, instead of returning at once.
        shadowOf((ListView) screen.findViewById(R.id.lvProfiles)).performItemClick(3);
        screen.findViewById(R.id.btFinish).performClick();
        assertEquals(1, ((ViewFlipper) screen.findViewById(R.id.viewFlipper)).getDisplayedChild());
        // The colour and icon steps change only the icon; the asserts below check its size, not
        // its pixels.
        drag((SeekBar) screen.findViewById(R.id.sbRed), 0);
        screen.findViewById(R.id.ivIconContent).performClick();
        drag((SeekBar) screen.findViewById(R.id.sbBlue), 0);
        screen.findViewById(R.id.btFinish).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(app.getString(R.string.silent), result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Bitmap icon = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.shortcut_size), icon.getWidth());
        Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(new ComponentName(app, ChangePhoneAttributesActivity.class), shortcut.getComponent());

        // Only create() is needed: building the activity from the shortcut's own intent is enough
        // to make profile 4 active.
        Robolectric.buildActivity(ChangePhoneAttributesActivity.class, shortcut).create();
        assertEquals(4, helper.getActiveProfile().getID());
    }

    /**
     * Writes a blank square PNG with sides of the given length and returns its path; distinct
     * sizes let a test tell the wallpapers apart by width.
     */
    private String image(String name, int size) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        File file = new File(app.getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getPath();
    }

    /**
     * Robolectric records broadcasts to receivers the manifest declares without delivering them,
     * so the last one to ChangeWallpaperManager is handed over here, as the system would.
     */
    private void deliverWallpaperBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Walks backwards so only the newest matching broadcast is delivered; if none matches,
        // nothing happens.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).getComponent() != null && sent.get(i).getComponent().getClassName().equals(ChangeWallpaperManager.class.getName())) {
                new ChangeWallpaperManager().onReceive(app, sent.get(i));
                return;
            }
        }
    }

    /** Runs the wallpaper work the app last asked for and returns the wallpaper's width. */
    private int wallpaperSet() {
        // Takes a recorded service start and checks it is WorkerService before running its
        // command.
        Intent work = shadowOf(app).getNextStartedService();
        assertEquals(WorkerService.class.getName(), work.getComponent().getClassName());
        Robolectric.buildService(WorkerService.class, work).create().startCommand(0, 1);
        return shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth();
    }

    @Test
    public void wallpapersRotateWhileTheirProfileIsOn() throws Exception {
        ProfileConfiguration outdoor = helper.getProfileConfiguration(5);
        // Profile 5 gets two images, 4 and 8 pixels wide, and an interval of 5, which the alarm
        // check shows is in minutes.
        outdoor.setWallpaper(new ArrayList<String>(Arrays.asList(image("a.png", 4), image("b.png", 8))), 5, false);
        helper.insertOrUpdateProfileConfiguration(outdoor);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        // startNewTask only records an activity start, so the activity is built from that intent
        // to run the switch, and the wallpaper broadcast it sends is then delivered by hand.
        ChangePhoneAttributesActivity.startNewTask(app, 5, false, true);
        Robolectric.buildActivity(ChangePhoneAttributesActivity.class, shadowOf(app).getNextStartedActivity()).create();
        deliverWallpaperBroadcast();
        assertEquals(4, wallpaperSet());
        ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
        // The alarm should fire 5 × 60 × 1000 = 300000 ms from now; the 2000 ms tolerance covers
        // the time the test itself takes.
        assertEquals(5 * 60 * 1000, next.triggerAtTime - System.currentTimeMillis(), 2000);

        // Firing the alarm's saved intent by hand moves on to the second image, width 8, and
        // rescheduling leaves one alarm rather than adding another.
        new ChangeWallpaperManager().onReceive(app, shadowOf(next.operation).getSavedIntent());
        assertEquals(8, wallpaperSet());
        assertEquals(1, alarms.getScheduledAlarms().size());

        // Switching to profile 2, which has no wallpapers in this test, stops the rotation, so no
        // alarm remains.
        ChangePhoneAttributesActivity.startNewTask(app, 2, false, true);
        Robolectric.buildActivity(ChangePhoneAttributesActivity.class, shadowOf(app).getNextStartedActivity()).create();
        deliverWallpaperBroadcast();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
