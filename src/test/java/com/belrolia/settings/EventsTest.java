/*
 * Robolectric tests of the event rule screens: the overview of battery, Wi-Fi and time rules, the
 * battery scale, the profile picker, the time schedule list and editor, the time wheels and the
 * Wi-Fi rule list. Each test starts from TestSupport.firstRun, reads custom views' rect fields
 * through TestSupport.field to find where to tap, and sends taps with TestSupport.tap. Answers
 * from ProfileChoosingActivity are faked with chooseProfile. Service actions are checked in order
 * with TestSupport.nextAction, after clearStartedServices has emptied the record.
 */
package com.belrolia.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.belrolia.settings.activity.BatterySettingActivity;
import com.belrolia.settings.activity.EventsManagingActivity;
import com.belrolia.settings.activity.NewProfileActivity;
import com.belrolia.settings.activity.NewTimeActivity;
import com.belrolia.settings.activity.ProfileChoosingActivity;
import com.belrolia.settings.activity.TimePickingActivity;
import com.belrolia.settings.activity.TimeSettingActivity;
import com.belrolia.settings.activity.WifiSettingActivity;
import com.belrolia.settings.data.model.BatteryScheduleInfo;
import com.belrolia.settings.data.model.Hour_Min;
import com.belrolia.settings.data.model.Profile_Time;
import com.belrolia.settings.data.model.TimeScheduleInfo;
import com.belrolia.settings.data.model.Wifi_Info;
import com.belrolia.settings.storage.AppConfiguration;
import com.belrolia.settings.storage.DataHelper;
import com.belrolia.settings.view.BatteryScaleView;
import com.belrolia.settings.view.TimeScheduleView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kankan.wheel.widget.WheelView;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    /**
     * Fetched again in setUp after firstRun, so each test works on the data that first run leaves.
     */
    private Context app;
    private DataHelper helper;
    private AppConfiguration config;

    @Before
    public void setUp() throws Exception {
        TestSupport.firstRun();
        app = TestSupport.app();
        helper = DataHelper.getInstance(app);
        config = AppConfiguration.getInstance(app);
    }

    /** Clicks the one action of a screen's action bar. */
    private void barAction(Activity activity) {
        // The bar's last child is taken as the row of action buttons, because ActionBar adds that
        // row after the home button and the title. Its first button is then clicked.
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.actBar);
        ((ViewGroup) bar.getChildAt(bar.getChildCount() - 1)).getChildAt(0).performClick();
    }

    /** Answers the activity's last request with the profile id a ProfileChoosingActivity returns. */
    private void chooseProfile(Activity activity, int requestCode, int profileId) {
        // The assertions fail if the request went to a screen other than the profile picker or
        // used a request code other than the one given. The reply puts the id under profile_id,
        // the extra that ProfileChoosingActivity itself returns.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ProfileChoosingActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(requestCode, request.requestCode);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("profile_id", profileId));
    }

    @Test
    public void overviewSummarisesTheRulesAndTogglesEachFeature() {
        EventsManagingActivity events = Robolectric.buildActivity(EventsManagingActivity.class).setup().get();
        ListView rows = (ListView) events.findViewById(R.id.lvEvents);
        // Rows are battery at 0, Wi-Fi at 1 and time at 2. After first run the battery row reads
        // saving mode at 2%, and the time row reads undefined because no schedule is stored.
        View battery = rows.getAdapter().getView(0, null, rows);
        assertEquals(String.format(app.getString(R.string.display_str_battery), app.getString(R.string.mode_battery_saving), 2) + "%",
                ((TextView) battery.findViewById(R.id.tvEventDes)).getText().toString());
        View time = rows.getAdapter().getView(2, null, rows);
        assertEquals(app.getString(R.string.undefined), ((TextView) time.findViewById(R.id.tvEventDes)).getText().toString());

        // Emptied so that each nextAction below reads the action started by the toggle just
        // clicked.
        shadowOf(events).clearStartedServices();
        // Each battery tap flips the stored flag and starts the matching stop or start action: off
        // then STOP, on then START.
        battery.findViewById(R.id.ivOnOff).performClick();
        assertFalse(config.isBatteryUsed());
        assertEquals("SCHEDULE_BATTERY_BASE_STOP_ACTION", TestSupport.nextAction());
        battery.findViewById(R.id.ivOnOff).performClick();
        assertTrue(config.isBatteryUsed());
        assertEquals("SCHEDULE_BATTERY_BASE_START_ACTION", TestSupport.nextAction());

        // The first time tap stops the schedule. The second, with no schedule stored, shows the
        // battery_time_empty toast instead.
        time.findViewById(R.id.ivOnOff).performClick();
        assertEquals("ACTION_STOP_TIME_SCHEDULE", TestSupport.nextAction());
        time.findViewById(R.id.ivOnOff).performClick();
        assertEquals(app.getString(R.string.battery_time_empty), ShadowToast.getTextOfLatestToast());
        View wifi = rows.getAdapter().getView(1, null, rows);
        // After two taps with no Wi-Fi rule stored, the latest toast is wifi_empty.
        wifi.findViewById(R.id.ivOnOff).performClick();
        wifi.findViewById(R.id.ivOnOff).performClick();
        assertEquals(app.getString(R.string.wifi_empty), ShadowToast.getTextOfLatestToast());

        // The stored data gives both rows something to describe: a schedule on days 1234567 with
        // one point at 7:05 on profile 4, and a rule for network 3 named Home with connect profile
        // 4 and disconnect profile 0. The shadow WifiManager then reports a connection to that
        // network.
        TestSupport.schedule("1234567", 7, 5, 4);
        helper.insertOrUpdateWifi_Info(new Wifi_Info(0, 3, "Home", 4, 0));
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setConnectionInfo(new WifiInfo.Builder().setSsid("Home".getBytes()).setNetworkId(3).build());
        // A new screen is built so its rows are drawn from the rules just stored.
        events = Robolectric.buildActivity(EventsManagingActivity.class).setup().get();
        rows = (ListView) events.findViewById(R.id.lvEvents);
        wifi = rows.getAdapter().getView(1, null, rows);
        // Home's rule reads connect profile 4 as silent and disconnect profile 0 as none.
        assertEquals(String.format(app.getString(R.string.display_str_wifi), "Home", app.getString(R.string.silent), app.getString(R.string.none)),
                ((TextView) wifi.findViewById(R.id.tvEventDes)).getText().toString());
        time = rows.getAdapter().getView(2, null, rows);
        // The 7:05 point shows zero-padded as 07 and 05, and profile 4 again reads as silent.
        assertEquals(String.format(app.getString(R.string.display_str_time), app.getString(R.string.silent), "07", "05"),
                ((TextView) time.findViewById(R.id.tvEventDes)).getText().toString());
        // A click on the battery row opens BatterySettingActivity for a result, not as a plain
        // start.
        shadowOf(rows).performItemClick(0);
        ShadowActivity.IntentForResult open = shadowOf(events).getNextStartedActivityForResult();
        assertEquals(BatterySettingActivity.class.getName(), open.intent.getComponent().getClassName());
    }

    @Test
    public void batteryMarksAreAddedGivenProfilesDeletedAndStored() throws Exception {
        // The screen is made visible so the scale gets a size and a layout, and its rects have
        // real positions to tap.
        BatterySettingActivity screen = Robolectric.buildActivity(BatterySettingActivity.class).setup().visible().get();
        BatteryScaleView scale = (BatteryScaleView) screen.findViewById(R.id.batteryScaleView);
        RectF ruler = TestSupport.field(scale, "rulerRect");
        // A tap at the ruler's centre adds a second mark beside the 2% one from first run. Its
        // level is only bounded to between 40 and 60, because the exact level depends on where the
        // centre falls.
        TestSupport.tap(scale, ruler.centerX(), ruler.centerY());
        ArrayList<BatteryScheduleInfo> marks = scale.getData();
        assertEquals(2, marks.size());
        int level = marks.get(1).getLevel();
        assertTrue(level > 40 && level < 60);

        // A tap on the new mark's profileRect asks the picker with request code 48, and the answer
        // 4 is written into that mark.
        List<Object> items = TestSupport.field(scale, "data");
        RectF name = TestSupport.field(items.get(1), "profileRect");
        TestSupport.tap(scale, name.centerX(), name.centerY());
        chooseProfile(screen, 48, 4);
        assertEquals(4, scale.getData().get(1).getProfileId());

        // The btEdit button is selected while edit mode is on. In that mode a tap on a mark
        // deletes it, here the first-run mark at index 0.
        screen.findViewById(R.id.btEdit).performClick();
        assertTrue(screen.findViewById(R.id.btEdit).isSelected());
        RectF old = TestSupport.field(items.get(0), "markRect");
        TestSupport.tap(scale, old.centerX(), old.centerY());
        assertEquals(1, scale.getData().size());

        // Back does not finish straight away: it asks for confirmation. OK stores only the
        // remaining mark with its level and profile 4, starts ACTION_CHANGE-BATTERY_INFO and
        // finishes the screen. The looper is idled so the dialog's click is handled.
        shadowOf(screen).clearStartedServices();
        screen.onBackPressed();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<BatteryScheduleInfo> stored = helper.getBatteryScheduleInfos();
        assertEquals(1, stored.size());
        assertEquals(level, stored.get(0).getLevel());
        assertEquals(4, stored.get(0).getProfileId());
        assertEquals("ACTION_CHANGE-BATTERY_INFO", TestSupport.nextAction());
        assertTrue(screen.isFinishing());

        // The bar action on a fresh battery screen turns battery rules off.
        screen = Robolectric.buildActivity(BatterySettingActivity.class).setup().get();
        barAction(screen);
        assertFalse(config.isBatteryUsed());
    }

    @Test
    public void batteryMarksAtTheRulersEndsTakeItsEndLevels() throws Exception {
        // With the first-run mark removed, the scale starts empty and the mark added next is at
        // index 0.
        helper.deleteBatteryScheduleInfo(helper.getBatteryScheduleInfos().get(0).getId());
        BatterySettingActivity screen = Robolectric.buildActivity(BatterySettingActivity.class).setup().visible().get();
        BatteryScaleView scale = (BatteryScaleView) screen.findViewById(R.id.batteryScaleView);
        RectF ruler = TestSupport.field(scale, "rulerRect");
        // A tap in the margin just above the ruler adds a mark at 2%.
        TestSupport.tap(scale, ruler.centerX(), ruler.top - 10);
        assertEquals(2, scale.getData().get(0).getLevel());

        // A mark dragged close to the bottom snaps to 100%, and its name goes with it.
        Object item = TestSupport.<List<Object>>field(scale, "data").get(0);
        RectF mark = TestSupport.field(item, "markRect");
        // The drag is sent as raw events: down on the mark's centre, a move to 5 px above the
        // ruler's bottom, and an up at the same spot.
        long now = SystemClock.uptimeMillis();
        scale.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, mark.centerX(), mark.centerY(), 0));
        scale.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, mark.centerX(), ruler.bottom - 5, 0));
        scale.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, mark.centerX(), ruler.bottom - 5, 0));
        assertEquals(100, scale.getData().get(0).getLevel());
        // markRect is read again, as the earlier value was taken before the drag. The half-pixel
        // tolerance allows for float rounding.
        mark = TestSupport.field(item, "markRect");
        assertEquals(ruler.bottom, mark.centerY(), 0.5f);
        assertEquals(mark.centerY(), TestSupport.<RectF>field(item, "profileRect").centerY(), 0.5f);
    }

    @Test
    public void profileChoosingReturnsTheChosenProfileOrNone() {
        // profile_id 4 comes in as the current choice, so row 4 starts checked. The list has seven
        // rows where the profiles list had six. Row 2 answers 2 and row 0 answers 0, so a row's
        // position is the id it returns.
        Intent open = new Intent(app, ProfileChoosingActivity.class).putExtra("profile_id", 4);
        ProfileChoosingActivity choose = Robolectric.buildActivity(ProfileChoosingActivity.class, open).setup().get();
        ListView rows = (ListView) choose.findViewById(R.id.listview);
        assertEquals(7, rows.getAdapter().getCount());
        assertTrue(((CheckBox) rows.getAdapter().getView(4, null, rows).findViewById(R.id.cbCheck)).isChecked());
        shadowOf(rows).performItemClick(2);
        choose.findViewById(R.id.btOK).performClick();
        assertEquals(2, shadowOf(choose).getResultIntent().getIntExtra("profile_id", -1));

        choose = Robolectric.buildActivity(ProfileChoosingActivity.class, open).setup().get();
        rows = (ListView) choose.findViewById(R.id.listview);
        // This time the row's own checkbox is clicked instead of the list item, and it still
        // decides the result.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.cbCheck).performClick();
        choose.findViewById(R.id.btOK).performClick();
        assertEquals(0, shadowOf(choose).getResultIntent().getIntExtra("profile_id", -1));

        // The bar action starts NewProfileActivity for a result.
        barAction(choose);
        assertEquals(NewProfileActivity.class.getName(), shadowOf(choose).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void timeScheduleListShowsIgnoresEditsAndDeletesSchedules() {
        // Days 26 with two points: 18:00 on profile 2 and 07:30 on profile 4. The row lists them
        // by time, 07:30 first, with profile 2 reading as normal and profile 4 as silent.
        TimeScheduleInfo info = TestSupport.schedule("26", 18, 0, 2, 7, 30, 4);
        TimeSettingActivity list = Robolectric.buildActivity(TimeSettingActivity.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.listview);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals(String.format(app.getString(R.string.times_content), "07", "30", app.getString(R.string.silent)) + "\n"
                + String.format(app.getString(R.string.times_content), 18, "00", app.getString(R.string.mode_normal)),
                ((TextView) row.findViewById(R.id.tvTimes)).getText().toString());

        // A checked box marks the schedule ignored and stops its set. Unchecking starts the set
        // again.
        shadowOf(list).clearStartedServices();
        ((CheckBox) row.findViewById(R.id.cbCheck)).setChecked(true);
        assertEquals("ACTION_STOP_TIME_SCHEDULE_FOR_A_SET", TestSupport.nextAction());
        // The toggle is stored at once, and drawing the ignored row again asks nothing more.
        assertTrue(helper.getTimeScheduleInfo(info.getId()).isIgnored());
        assertTrue(((CheckBox) rows.getAdapter().getView(0, null, rows).findViewById(R.id.cbCheck)).isChecked());
        assertNull(TestSupport.nextAction());
        ((CheckBox) row.findViewById(R.id.cbCheck)).setChecked(false);
        assertEquals("ACTION_START_TIME_SCHEDULE_FOR_A_SET", TestSupport.nextAction());

        // Context item 11 on row 0 opens NewTimeActivity with the schedule as the
        // time_schedule_info extra. Item 22 deletes the schedule from the database and from the
        // list.
        list.onContextItemSelected(TestSupport.contextItem(11, 0));
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(NewTimeActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(info.getId(), ((TimeScheduleInfo) edit.getParcelableExtra("time_schedule_info")).getId());
        list.onContextItemSelected(TestSupport.contextItem(22, 0));
        assertEquals(null, helper.getTimeScheduleInfo(info.getId()));
        assertEquals(0, rows.getAdapter().getCount());

        // The bar action turns time schedules off.
        barAction(list);
        assertFalse(config.isTimeScheduleUsed());
    }

    private RectF itemRect(TimeScheduleView view, int index, String name) throws Exception {
        // Each entry of the view's mData keeps its own timeRect, profileRect and markRect, so this
        // finds where one point is drawn.
        List<Object> items = TestSupport.field(view, "mData");
        return TestSupport.field(items.get(index), name);
    }

    @Test
    public void newTimeScheduleIsBuiltOnTheViewStoredAndArmed() throws Exception {
        NewTimeActivity screen = Robolectric.buildActivity(NewTimeActivity.class).setup().visible().get();
        TimeScheduleView view = (TimeScheduleView) screen.findViewById(R.id.timeScheduleView);
        // A tap near the top-left corner of the empty view adds the first point, and the + button
        // at addRect adds a second.
        TestSupport.tap(view, 10, 10);
        assertEquals(1, view.getData().size());
        RectF add = TestSupport.field(view, "addRect");
        TestSupport.tap(view, add.centerX(), add.centerY());
        assertEquals(2, view.getData().size());

        // A tap on point 0's time opens TimePickingActivity, and 6:45 comes back as a Hour_Min
        // under time.
        RectF time = itemRect(view, 0, "timeRect");
        TestSupport.tap(view, time.centerX(), time.centerY());
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(TimePickingActivity.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("time", new Hour_Min(6, 45)));
        // Point 0's profile area asks the picker with request code 49 and gets profile 4.
        RectF name = itemRect(view, 0, "profileRect");
        TestSupport.tap(view, name.centerX(), name.centerY());
        chooseProfile(screen, 49, 4);

        // In edit mode a tap on point 1's mark deletes it, leaving only the 6:45 point.
        screen.findViewById(R.id.btEdit).performClick();
        RectF mark = itemRect(view, 1, "markRect");
        TestSupport.tap(view, mark.centerX(), mark.centerY());
        assertEquals(1, view.getData().size());
        // The two F taps cancel each other. The schedule is stored with days 27, so Monday is
        // saved as 2 and Saturday as 7.
        screen.findViewById(R.id.tvM).performClick();
        screen.findViewById(R.id.tvF).performClick();
        screen.findViewById(R.id.tvF).performClick();
        screen.findViewById(R.id.tvSa).performClick();

        // OK stores the schedule as not ignored. It then starts
        // ACTION_STOP_TIME_SCHEDULE_FOR_A_SET_WITH_INFO and ACTION_START_TIME_SCHEDULE_FOR_A_SET
        // in that order, and returns RESULT_OK.
        shadowOf(screen).clearStartedServices();
        screen.findViewById(R.id.btOK).performClick();
        TimeScheduleInfo stored = helper.getTimeScheduleInfos().get(0);
        assertEquals("27", stored.getDays());
        assertFalse(stored.isIgnored());
        Profile_Time point = stored.getProfile_TimeList().get(0);
        assertEquals(6, point.getHour());
        assertEquals(45, point.getMin());
        assertEquals(4, point.getProfileId());
        assertEquals("ACTION_STOP_TIME_SCHEDULE_FOR_A_SET_WITH_INFO", TestSupport.nextAction());
        assertEquals("ACTION_START_TIME_SCHEDULE_FOR_A_SET", TestSupport.nextAction());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // A schedule left with no points is deleted.
        Intent edit = new Intent(app, NewTimeActivity.class).putExtra("time_schedule_info", stored);
        // The stored schedule is reopened through the time_schedule_info extra. Its only point is
        // removed in edit mode before OK.
        screen = Robolectric.buildActivity(NewTimeActivity.class, edit).setup().visible().get();
        view = (TimeScheduleView) screen.findViewById(R.id.timeScheduleView);
        screen.findViewById(R.id.btEdit).performClick();
        mark = itemRect(view, 0, "markRect");
        TestSupport.tap(view, mark.centerX(), mark.centerY());
        screen.findViewById(R.id.btOK).performClick();
        assertEquals(null, helper.getTimeScheduleInfo(stored.getId()));

        // After a point at 23:00, the + button adds one at hour 0.
        edit = new Intent(app, NewTimeActivity.class).putExtra("time_schedule_info", TestSupport.schedule("1", 23, 0, 2));
        // The schedule passed in is on day 1 with one point, 23:00 on profile 2.
        screen = Robolectric.buildActivity(NewTimeActivity.class, edit).setup().visible().get();
        view = (TimeScheduleView) screen.findViewById(R.id.timeScheduleView);
        add = TestSupport.field(view, "addRect");
        TestSupport.tap(view, add.centerX(), add.centerY());
        assertEquals(0, view.getData().get(0).getHour());
        assertEquals(23, view.getData().get(1).getHour());
        // Points given once the view is laid out can be touched.
        view.setData(new ArrayList<Profile_Time>(Arrays.asList(new Profile_Time())));
        // A tap on the timeRect of mData's entry 2 still starts the time picker, so that entry has
        // a usable rect without another layout.
        time = itemRect(view, 2, "timeRect");
        TestSupport.tap(view, time.centerX(), time.centerY());
        assertNotNull(shadowOf(screen).getNextStartedActivityForResult());
    }

    @Test
    public void timePickerStartsAtTheGivenTimeAndReturnsTheWheels() {
        // The wheels open at the time extra's hour and minute, 23 and 5.
        Intent open = new Intent(app, TimePickingActivity.class).putExtra("time", new Hour_Min(23, 5));
        TimePickingActivity picker = Robolectric.buildActivity(TimePickingActivity.class, open).setup().visible().get();
        WheelView hours = (WheelView) picker.findViewById(R.id.wvHour);
        assertEquals(23, hours.getCurrentItem());
        assertEquals(5, ((WheelView) picker.findViewById(R.id.wvMin)).getCurrentItem());
        // Dragging up by a little over two rows moves two items on, past 23 back to 01.
        long now = SystemClock.uptimeMillis();
        // A row is taken as a fifth of the wheel's height. The move from 3 rows down to 0.8 rows
        // is 2.2 rows up, which moves the hour two steps: 23 to 0 to 1.
        float row = hours.getHeight() / 5f;
        hours.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 3 * row, 0));
        hours.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 0.8f * row, 0));
        assertEquals(1, hours.getCurrentItem());
        // OK returns the wheels' current values: the dragged hour 1 and the untouched minute 5.
        picker.findViewById(R.id.btOK).performClick();
        Hour_Min chosen = shadowOf(picker).getResultIntent().getParcelableExtra("time");
        assertEquals(1, chosen.hour);
        assertEquals(5, chosen.min);
    }

    @Test
    public void wifiRulesFollowTheConfiguredNetworksAndPickProfiles() {
        // Two networks are added to the shadow WifiManager, keeping the ids it returns. Their
        // SSIDs carry quotes, while the row titles and rules use the bare names.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"Home\"";
        home.networkId = wifi.addNetwork(home);
        WifiConfiguration office = new WifiConfiguration();
        office.SSID = "\"Office\"";
        office.networkId = wifi.addNetwork(office);
        // The rule named Gone uses network id 99, which matches no added network. Home's rule has
        // connect profile 0 and disconnect profile 3.
        Wifi_Info gone = new Wifi_Info(0, 99, "Gone", 2, 0);
        gone.setIgnored(false);
        helper.insertOrUpdateWifi_Info(gone);
        Wifi_Info kept = new Wifi_Info(0, home.networkId, "Home", 0, 3);
        helper.insertOrUpdateWifi_Info(kept);

        ActivityController<WifiSettingActivity> shown = Robolectric.buildActivity(WifiSettingActivity.class).setup();
        WifiSettingActivity screen = shown.get();
        ListView rows = (ListView) screen.findViewById(R.id.listview);
        // There is one row per added network, Home and then Office, and none for Gone.
        assertEquals(2, rows.getAdapter().getCount());
        View officeRow = rows.getAdapter().getView(1, null, rows);
        assertEquals("Office", ((TextView) officeRow.findViewById(R.id.tvWifi)).getText().toString());
        // With Wi-Fi rules off, choosing a connect profile for Office through request code 32
        // turns them on and starts ACTION_CHECK_ADD_CONNECTION.
        config.setWifiUsed(false);
        shadowOf(screen).clearStartedServices();
        officeRow.findViewById(R.id.btConnect).performClick();
        chooseProfile(screen, 32, 4);
        assertTrue(config.isWifiUsed());
        assertEquals("ACTION_CHECK_ADD_CONNECTION", TestSupport.nextAction());
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btDisconnect).performClick();
        // The screen is rebuilt, as on a rotation, while the picker is open.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // Home's disconnect button uses request code 37. The answer, profile 2, is delivered to
        // the recreated activity, so the pending request has to survive recreation.
        assertEquals(37, pick.requestCode);
        screen = shown.recreate().get();
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("profile_id", 2));

        // After a second screen has been built, paused and stopped, the database holds no Gone
        // rule. Office has connect profile 4 and is not ignored, and Home's disconnect profile is
        // 2.
        Robolectric.buildActivity(WifiSettingActivity.class).setup().pause().stop();
        assertTrue(helper.getWifi_Info("Gone").isEmpty());
        Wifi_Info officeRule = helper.getWifi_Info("Office").get(0);
        assertEquals(4, officeRule.getConnectProfileId());
        assertFalse(officeRule.isIgnored());
        assertEquals(2, helper.getWifi_Info("Home").get(0).getDisconnectProfileId());

        // The bar action on the recreated screen turns Wi-Fi rules off.
        barAction(screen);
        assertFalse(config.isWifiUsed());
    }
}
