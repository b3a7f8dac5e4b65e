/*
 * Robolectric tests that drive the scheduling service and its receivers through intents and check
 * the outcome: the profile switch the app asks of ChangePhoneAttributesActivity, the alarms it
 * arms, its log, and its notification. Each test starts from TestSupport.firstRun, so static
 * singletons are fresh and no service or activity has been requested yet. Calls such as
 * startTimeScheduleForTimeSet or a receiver's onReceive only queue a service intent, so each is
 * followed by runStarted, which executes it. Running an alarm's saved intent stands in for that
 * alarm firing, and switched consumes the switch request that the command produced.
 */
package com.belrolia.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.belrolia.settings.activity.ChangePhoneAttributesActivity;
import com.belrolia.settings.data.model.BatteryScheduleInfo;
import com.belrolia.settings.data.model.Profile_Time;
import com.belrolia.settings.data.model.ProfileConfiguration;
import com.belrolia.settings.data.model.TimeScheduleInfo;
import com.belrolia.settings.data.model.Wifi_Info;
import com.belrolia.settings.receiver.ChangeWallpaperManager;
import com.belrolia.settings.receiver.SystemReceiver;
import com.belrolia.settings.receiver.WifiStateReceiver;
import com.belrolia.settings.service.SchedulingService;
import com.belrolia.settings.storage.AppConfiguration;
import com.belrolia.settings.storage.DataHelper;
import com.belrolia.settings.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwitchingTest {

    private Application app;
    private DataHelper helper;
    private AppConfiguration config;
    /**
     * Shadow of the alarm manager. Its list of scheduled alarms shows what the service armed, and
     * each alarm's operation holds the command to run.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        // Must run before the getInstance calls: firstRun drops the singletons, so anything
        // fetched earlier would be an instance it discards.
        TestSupport.firstRun();
        app = (Application) TestSupport.app();
        helper = DataHelper.getInstance(app);
        config = AppConfiguration.getInstance(app);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** Runs one command of the scheduling service, as the system does for a started intent. */
    private void run(Intent command) {
        // Each call builds a new service object, so only static state carries over between
        // commands; the flags are 0 and the start id is 1.
        Robolectric.buildService(SchedulingService.class, command).create().startCommand(0, 1);
    }

    /** Runs the command the app last asked the system to start. */
    private void runStarted() {
        // getNextStartedService takes the intent off the queue, so a second call without a new
        // request passes null to run.
        run(shadowOf(app).getNextStartedService());
    }

    private Intent command(ShadowAlarmManager.ScheduledAlarm alarm) {
        // The intent saved in the alarm's PendingIntent is exactly what the service would receive
        // when the alarm fires.
        return shadowOf(alarm.operation).getSavedIntent();
    }

    /** The profile switch the app asked for, or -1 for none: the id, negated when switching off. */
    private int switched() {
        // Taking the next started activity removes it, so a second call with no new request
        // returns -1.
        Intent change = shadowOf(app).getNextStartedActivity();
        if (change == null) {
            return -1;
        }
        assertEquals(ChangePhoneAttributesActivity.class.getName(), change.getComponent().getClassName());
        int id = change.getIntExtra("profile_id", 0);
        // A missing activate_profile flag counts as switching on; for example, switching profile 4
        // off returns -4.
        return change.getBooleanExtra("activate_profile", true) ? id : -id;
    }

    private String lastLog() {
        // Treats entry 0 as the latest log line; an empty log throws here.
        return helper.getLog().get(0)._content;
    }

    private String text(int resId, int profileId) {
        // Builds the log text the app is expected to write: the resource's format string filled
        // with the profile's stored name.
        return String.format(app.getString(resId), helper.getProfileName(profileId));
    }

    private boolean notified() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The app's notification is looked up under the id R.string.app_name.
        return shadowOf(nm).getNotification(R.string.app_name) != null;
    }

    /** Stores and starts a schedule with profile 4 and then profile 2, at those minutes from now. */
    private TimeScheduleInfo startSchedule(String days, int first, int second) {
        // The points are taken from the clock. For example, at 10:59 with first = 2 the point is
        // 11:01, and 23:59 plus 2 wraps to hour 0, minute 1.
        Calendar a = Calendar.getInstance();
        a.add(Calendar.MINUTE, first);
        Calendar b = Calendar.getInstance();
        b.add(Calendar.MINUTE, second);
        // The schedule comes back as read from storage, so its points carry their stored ids.
        TimeScheduleInfo info = TestSupport.schedule(days, a.get(Calendar.HOUR_OF_DAY), a.get(Calendar.MINUTE), 4,
                b.get(Calendar.HOUR_OF_DAY), b.get(Calendar.MINUTE), 2);
        SchedulingService.startTimeScheduleForTimeSet(app, info.getId());
        runStarted();
        return info;
    }

    @Test
    public void timeScheduleArmsOneAlarmPerPointAndSwitchesWhenOneFires() {
        TimeScheduleInfo info = startSchedule("1234567", 2, 3);
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms();
        assertEquals(2, set.size());
        // The two alarms may be listed in either order, so the earlier trigger time is taken as
        // the first point.
        ShadowAlarmManager.ScheduledAlarm first = set.get(0).triggerAtTime < set.get(1).triggerAtTime ? set.get(0) : set.get(1);
        Calendar now = Calendar.getInstance();
        now.add(Calendar.MINUTE, 2);
        // The alarm is expected at the start of the minute. For example, at 10:15:42.300 the
        // expected time is 10:17:00; comparing whole seconds drops the milliseconds.
        now.set(Calendar.SECOND, 0);
        assertEquals(now.getTimeInMillis() / 1000, first.triggerAtTime / 1000);
        // The alarm carries the point's id under "id", not the profile id.
        assertEquals(info.getProfile_TimeList().get(0).getId(), command(first).getIntExtra("id", 0));

        run(command(first));
        assertEquals(4, switched());
        assertTrue(notified());
        assertEquals(text(R.string.notification_content_activate_by_time, 4), lastLog());

        // Stopping the schedule must cancel both of its alarms.
        SchedulingService.stopTimeScheduleForTimeSet(app, info.getId());
        runStarted();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void pointAtTheCurrentMinuteSwitchesAtOnceAndTheLaterPointsAreStillArmed() {
        // The first point falls in the current minute, so it switches while the start command
        // runs, and the next alarm armed is for the second point.
        TimeScheduleInfo info = startSchedule("", 0, 2);
        assertEquals(4, switched());
        assertEquals(info.getProfile_TimeList().get(1).getId(), command(alarms.getNextScheduledAlarm()).getIntExtra("id", 0));
    }

    @Test
    public void repeatingPointFiredOnTimeIsArmedForTheSameTimeTomorrow() {
        Calendar now = Calendar.getInstance();
        TimeScheduleInfo info = TestSupport.schedule("1234567", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), 4);
        // With "1234567" the point repeats every day, and "last" marks it as the schedule's final
        // point.
        run(new Intent(app, SchedulingService.class).setAction("com.mivavan.profile.configer.ACTION_ACTIVATE_PROFILE")
                .putExtra("id", info.getProfile_TimeList().get(0).getId()).putExtra("last", true));
        assertEquals(4, switched());
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        now.add(Calendar.DATE, 1);
        // Expected one day ahead with seconds and milliseconds zeroed, allowing 1000 ms of slack.
        assertEquals(now.getTimeInMillis(), alarms.getNextScheduledAlarm().triggerAtTime, 1000);
    }

    @Test
    public void timeScheduleOnceIsIgnoredAfterItsLastPointAndBatteryPriorityHoldsIt() {
        // With no days set, the 23:59 point is a one-off.
        TimeScheduleInfo info = TestSupport.schedule("", 23, 59, 4);
        Profile_Time point = info.getProfile_TimeList().get(0);
        // The battery-priority flag, together with a low level, makes the time point yield to the
        // battery rule.
        config.setAProfileActivatedBaseOnBattery(true);
        TestSupport.battery(10, false);
        run(new Intent(app, SchedulingService.class).setAction("com.mivavan.profile.configer.ACTION_ACTIVATE_PROFILE")
                .putExtra("id", point.getId()).putExtra("last", true));
        assertEquals(-1, switched());
        assertEquals(text(R.string.cannot_activate_time_due_to_battery, 4), lastLog());
        // The schedule is marked ignored after its last point, but the point itself stays stored.
        assertTrue(helper.getTimeScheduleInfo(info.getId()).isIgnored());
        assertNotNull(helper.getProfile_Time(point.getId()));
    }

    /**
     * Takes level and profile pairs: rules(20, 4, 50, 2) gives a level-20 rule for profile 4 and a
     * level-50 rule for profile 2. An odd count of numbers throws.
     */
    private ArrayList<BatteryScheduleInfo> rules(int... levelProfile) {
        ArrayList<BatteryScheduleInfo> list = new ArrayList<BatteryScheduleInfo>();
        for (int i = 0; i < levelProfile.length; i += 2) {
            list.add(new BatteryScheduleInfo(0, levelProfile[i + 1], levelProfile[i]));
        }
        return list;
    }

    @Test
    public void batteryLevelPicksTheNearestRuleAndFollowsTheLevel() {
        // At 45 and discharging, the level-50 rule's profile 2 is the one expected.
        TestSupport.battery(45, false);
        SchedulingService.startBatterySchedule(app, rules(20, 4, 50, 2, 80, 3));
        runStarted();
        assertEquals(2, switched());
        assertTrue(config.isAProfileActivatedBaseOnBattery());
        assertEquals(text(R.string.notification_content_activate_by_battery, 2), lastLog());

        // Battery broadcasts reach the app's registered receiver directly, because
        // TestSupport.battery idles the main looper, so no runStarted is needed here.
        TestSupport.battery(20, false);
        assertEquals(4, switched());
        assertTrue(notified());
        // Once charging, 21 moves back to the level-50 rule's profile 2.
        TestSupport.battery(21, true);
        assertEquals(2, switched());
    }

    @Test
    public void chargingComparesEveryRuleAboveTheLevel() {
        // At 55 and discharging, the rule at exactly 55 wins; once charging, 56 leads to the
        // level-90 rule's profile 4 rather than the nearer rules.
        TestSupport.battery(55, false);
        SchedulingService.startBatterySchedule(app, rules(2, 1, 25, 2, 55, 3, 90, 4));
        runStarted();
        assertEquals(3, switched());
        TestSupport.battery(56, true);
        assertEquals(4, switched());
    }

    @Test
    public void chargingAtTheStartTakesTheNearestRuleAbove() {
        // Charging at 50 picks the level-60 rule's profile 3, not the one at 70.
        TestSupport.battery(50, true);
        SchedulingService.startBatterySchedule(app, rules(60, 3, 70, 4));
        runStarted();
        assertEquals(3, switched());
    }

    @Test
    public void wakeLockTakenWithTheScreenOffGoesWhenItComesOn() {
        TimeScheduleInfo info = TestSupport.schedule("", 23, 59, 4);
        // One service object is kept for every command here, so the wake lock it holds persists
        // between calls; start ids 1 to 4 follow the order of the commands.
        SchedulingService service = Robolectric.buildService(SchedulingService.class).create().get();
        SchedulingService.startBatterySchedule(app, rules(20, 4));
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        // markScreenOff only queues a command, which the next onStartCommand runs.
        SchedulingService.markScreenOff(app);
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        // An alarm fires while battery watching keeps the service going.
        service.onStartCommand(new Intent(app, SchedulingService.class).setAction("com.mivavan.profile.configer.ACTION_ACTIVATE_PROFILE")
                .putExtra("id", info.getProfile_TimeList().get(0).getId()), 0, 3);
        // getLatestWakeLock is the most recently created lock, the one taken for the alarm while
        // the screen is off.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        SchedulingService.markScreenOn(app);
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 4);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void levelThatMatchesNoRuleKeepsTheBatteryProfileOn() {
        // Level 20 matches the only rule, so profile 4 comes on.
        TestSupport.battery(20, false);
        SchedulingService.startBatterySchedule(app, rules(20, 4));
        runStarted();
        assertEquals(4, switched());
        // Dropping to 19 matches no rule: nothing switches and the battery flag stays set.
        TestSupport.battery(19, false);
        assertEquals(-1, switched());
        assertTrue(config.isAProfileActivatedBaseOnBattery());
    }

    @Test
    public void reachingADeletedProfilesLevelKeepsTheOtherRules() {
        helper.insertOrUpdateBatterySchedule(new BatteryScheduleInfo(0, 3, 30));
        helper.insertOrUpdateBatterySchedule(new BatteryScheduleInfo(0, 2, 50));
        TestSupport.battery(60, false);
        SchedulingService.startBatterySchedule(app, helper.getBatteryScheduleInfos());
        runStarted();
        // Deleting profile 3 before its level is reached tests how the service treats a rule whose
        // profile is gone.
        helper.deleteProfile(3);
        TestSupport.battery(30, false);
        ArrayList<Integer> levels = new ArrayList<Integer>();
        for (BatteryScheduleInfo rule : helper.getBatteryScheduleInfos()) {
            levels.add(rule.getLevel());
        }
        // The level-30 rule of the deleted profile is gone, while the level-50 rule and a level-2
        // rule that this test does not insert remain.
        assertEquals(Arrays.asList(2, 50), levels);
    }

    /**
     * Set by homeRule and read by connect for the network id, so connect needs homeRule to run
     * first.
     */
    private Wifi_Info home;

    /** The phone joins the network Home, and the system tells the app. */
    private void connect() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The connection info carries the SSID as bytes and the rule's network id, which the
        // receiver can compare with the stored rule.
        shadowOf(wifi).setConnectionInfo(new WifiInfo.Builder().setSsid("Home".getBytes()).setNetworkId(home.getNetworkId()).build());
        network(NetworkInfo.DetailedState.CONNECTED);
    }

    private void network(NetworkInfo.DetailedState state) {
        // Type 1 is the platform's Wi-Fi network type; the network counts as connected only in the
        // CONNECTED state.
        NetworkInfo info = ShadowNetworkInfo.newInstance(state, 1, 0, true, state == NetworkInfo.DetailedState.CONNECTED);
        // The broadcast is handed straight to a new receiver instead of going through the system.
        new WifiStateReceiver().onReceive(app, new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
    }

    private void homeRule(int connect, int disconnect) {
        home = new Wifi_Info(0, 3, "Home", connect, disconnect);
        // The rule must be marked as not ignored, and Wi-Fi watching switched on, for connect
        // events to act on it.
        home.setIgnored(false);
        helper.insertOrUpdateWifi_Info(home);
        config.setWifiUsed(true);
    }

    @Test
    public void wifiConnectionSwitchesToItsRuleUnlessBatteryHolds() {
        homeRule(4, 0);
        connect();
        runStarted();
        assertEquals("Home", config.getNetworkSSID());
        assertEquals(4, switched());
        assertTrue(config.isAProfileActivatedByWifi());
        assertEquals(text(R.string.notification_content_activate_by_wifi, 4), lastLog());

        // A low level with the battery flag set makes the second connect log a refusal instead of
        // switching.
        config.setAProfileActivatedBaseOnBattery(true);
        TestSupport.battery(10, false);
        connect();
        runStarted();
        assertEquals(-1, switched());
        assertEquals(text(R.string.cannot_activate_wifi_due_to_battery, 4), lastLog());
    }

    @Test
    public void wifiDisconnectionSwitchesAfterTheDelayOrAtOnce() {
        homeRule(0, 2);
        connect();
        runStarted();
        network(NetworkInfo.DetailedState.DISCONNECTED);
        runStarted();
        // A disconnect does not switch at once; it arms a confirming alarm about one minute ahead,
        // within 2 seconds.
        assertEquals(-1, switched());
        ShadowAlarmManager.ScheduledAlarm confirm = alarms.getNextScheduledAlarm();
        assertEquals(60 * 1000, confirm.triggerAtTime - System.currentTimeMillis(), 2000);
        run(command(confirm));
        assertEquals(2, switched());
        assertEquals(text(R.string.notification_content_activate_by_dis_wifi, 2), lastLog());

        // With a delay of 0, turning Wi-Fi off switches to the disconnect profile during the
        // queued command itself.
        config.setWifiDelayTime(0);
        connect();
        runStarted();
        new WifiStateReceiver().onReceive(app, new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        runStarted();
        assertEquals(2, switched());
    }

    @Test
    public void timedActivationReturnsToTheFirstProfileWhenTimeIsUp() {
        // Activates profile 4 for 30 minutes, so the end alarm is expected 30 × 60 × 1000 ms
        // ahead.
        SchedulingService.activateProfile(app, 4, 30);
        runStarted();
        assertEquals(4, switched());
        ShadowAlarmManager.ScheduledAlarm end = alarms.getNextScheduledAlarm();
        assertEquals(30 * 60 * 1000, end.triggerAtTime - System.currentTimeMillis(), 2000);

        // No real activity runs, so the active profile is set by hand: with 4 still active the end
        // alarm switches 4 off; with 2 active it does nothing.
        config.setActiveProfileId(4);
        run(command(end));
        assertEquals(-4, switched());
        config.setActiveProfileId(2);
        run(command(end));
        assertEquals(-1, switched());
    }

    @Test
    public void secondTimedActivationRevertsTheLatestProfile() {
        SchedulingService.activateProfile(app, 4, 15);
        runStarted();
        SchedulingService.activateProfile(app, 2, 30);
        runStarted();
        // After a second timed activation, the alarm's command switches off profile 2, the latest
        // one, not 4.
        config.setActiveProfileId(2);
        run(command(alarms.getNextScheduledAlarm()));
        assertEquals(-2, switched());
    }

    @Test
    public void bootRestartsWhatIsSwitchedOn() {
        ProfileConfiguration active = helper.getProfileConfiguration(1);
        // Gives profile 1 two wallpapers, so that boot also sends the wallpaper broadcast.
        active.setWallpaper(new ArrayList<String>(Arrays.asList("/sdcard/a.png", "/sdcard/b.png")), 5, false);
        helper.insertOrUpdateProfileConfiguration(active);
        TestSupport.schedule("1234567", 23, 59, 4);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears notifications so that the one checked below can only come from boot.
        nm.cancelAll();

        new SystemReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(shadowOf(nm).getNotification(R.drawable.icon_profiler));
        List<String> started = new ArrayList<String>();
        // Drains the queue of started services in order, keeping the last part of each action.
        for (String action; (action = TestSupport.nextAction()) != null; ) {
            started.add(action);
        }
        // Boot starts the time, Wi-Fi and battery services in this order, and its last broadcast
        // goes to ChangeWallpaperManager.
        assertEquals(Arrays.asList("ACTION_START_TIME_SCHEDULE", "ACTION_START_WIFI_CONCSIOUS", "SCHEDULE_BATTERY_BASE_START_ACTION"), started);
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals(ChangeWallpaperManager.class.getName(), broadcasts.get(broadcasts.size() - 1).getComponent().getClassName());

        // With every feature and the notification turned off, a second boot must start nothing and
        // post nothing.
        config.setTimeScheduleUsed(false);
        config.setWifiUsed(false);
        config.setBatteryUsed(false);
        config.setNotificationVisibility(false);
        nm.cancelAll();
        new SystemReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(nm).getNotification(R.drawable.icon_profiler));
    }

    @Test
    public void durationIsCountedToTheNextOccurrenceOfThePoint() {
        // The numbers fit reading the arguments as current hour and minute, point hour and minute,
        // then seconds already past. From 10:30 to 10:15 the next occurrence is the next day, 1425
        // minutes ahead; 10:15 to 10:30 with 5 seconds past gives 15 minutes less 5000 ms; 11:00
        // to 10:00 gives 23 hours.
        assertEquals(1425 * 60 * 1000L, Utils.getDurationInMilliseconds(10, 30, 10, 15, 0));
        assertEquals(15 * 60 * 1000L - 5000, Utils.getDurationInMilliseconds(10, 15, 10, 30, 5));
        assertEquals(23 * 3600 * 1000L, Utils.getDurationInMilliseconds(11, 0, 10, 0, 0));
        assertEquals(30, Utils.getDurationInMinutes(10, 0, 10, 30));
    }

    @Test
    public void alarmOfAPointFindsItsOwnSchedule() {
        TimeScheduleInfo first = TestSupport.schedule("1", 8, 0, 2);
        TimeScheduleInfo second = TestSupport.schedule("1", 9, 0, 3, 10, 0, 4);
        // The point is read back from storage, so its schedule id comes from the database, not
        // from the object built in the test.
        Profile_Time point = helper.getProfile_Time(second.getProfile_TimeList().get(1).getId());
        assertEquals(second.getId(), point.getTimeScheduleId());
        assertFalse(first.getId() == point.getTimeScheduleId());
    }
}
