package com.belrolia.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.belrolia.settings.activity.SettingupActivity;
import com.belrolia.settings.data.model.Profile_Time;
import com.belrolia.settings.data.model.TimeScheduleInfo;
import com.belrolia.settings.service.SchedulingService;
import com.belrolia.settings.storage.AppCache;
import com.belrolia.settings.storage.AppConfiguration;
import com.belrolia.settings.storage.DataHelper;
import com.mivavan.common.licensing.MarketLicensingWrapper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executor;

/**
 * Helpers shared by the tests: a fresh process for each test, and the first-run setup.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Robolectric keeps static fields between tests, so the app's singletons and the scheduling
     * state are dropped here, as a new process would start without them. The host gets a screen
     * brightness, which every phone has.
     */
    public static void newProcess() throws Exception {
        set(DataHelper.class, "mInstance", null);
        set(AppConfiguration.class, "mInstance", null);
        set(AppCache.class, "mInstance", null);
        set(MarketLicensingWrapper.class, "mInstance", null);
        set(SchedulingService.class, "batteryScheduleList", new HashMap<Integer, Object>());
        set(SchedulingService.class, "wifiScheduleOn", false);
        set(SchedulingService.class, "lastLevel", 0);
        Settings.System.putInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        battery(50, false);
    }

    /**
     * A new process after the first run's setup, with nothing yet asked of the system.
     */
    public static void firstRun() throws Exception {
        newProcess();
        runSetup(0);
        shadowOf((Application) app()).clearStartedServices();
        shadowOf((Application) app()).clearNextStartedActivities();
    }

    /** The last part of the action of the next service the app asked to start, or null for none. */
    public static String nextAction() {
        Intent service = shadowOf((Application) app()).getNextStartedService();
        return service == null ? null : service.getAction().substring(service.getAction().lastIndexOf('.') + 1);
    }

    /** The phone's sticky battery broadcast: level in percent, and whether a charger is in. */
    public static void battery(int level, boolean plugged) {
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged ? BatteryManager.BATTERY_PLUGGED_AC : 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A private field of the app's own code, for tests that need to know where a view drew something. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        Class<?> cls = owner.getClass();
        while (true) {
            try {
                Field field = cls.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner);
            } catch (NoSuchFieldException e) {
                cls = cls.getSuperclass();
                if (cls == null) {
                    throw e;
                }
            }
        }
    }

    /** A finger put down and lifted at one point of the view. */
    public static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void set(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Waits up to five seconds for work on another thread, such as Util.changeAttributes, to reach
     * the condition, and fails if it doesn't.
     */
    public static void waitFor(Condition condition) throws Exception {
        for (int i = 0; i < 200 && !condition.holds(); i++) {
            Thread.sleep(25);
        }
        org.junit.Assert.assertTrue(condition.holds());
    }

    /**
     * The item of a list's context menu, as the list hands it over for the row at that position.
     */
    public static MenuItem contextItem(int id, final int position) {
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, 0);
            }
        };
    }

    /** Stores a time schedule of points given as hour, minute and profile id, and returns it as read back. */
    public static TimeScheduleInfo schedule(String days, int... hourMinProfile) {
        TimeScheduleInfo info = new TimeScheduleInfo();
        info.setDays(days);
        ArrayList<Profile_Time> points = new ArrayList<Profile_Time>();
        for (int i = 0; i < hourMinProfile.length; i += 3) {
            Profile_Time pt = new Profile_Time();
            pt.setHour(hourMinProfile[i]);
            pt.setMin(hourMinProfile[i + 1]);
            pt.setProfileId(hourMinProfile[i + 2]);
            points.add(pt);
        }
        info.setProfile_Times(points);
        info.setId(DataHelper.getInstance(app()).insertorUpdateTimeScheduleInfo(info));
        return DataHelper.getInstance(app()).getTimeScheduleInfo(info.getId());
    }

    /**
     * Runs the setup screen with that data version until its background task has finished.
     */
    public static void runSetup(int dataVersion) throws Exception {
        runSetup(new Intent(app(), SettingupActivity.class).putExtra("data_version", dataVersion));
    }

    public static void runSetup(Intent intent) throws Exception {
        DataHelper helper = DataHelper.getInstance(app());
        helper.setAppConfig("INIT_DATA_KEY", "0");
        // The setup task prepares a Looper on its thread, so each run gets a thread of its own,
        // as in a new process.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable task) {
                new Thread(task).start();
            }
        });
        Robolectric.buildActivity(SettingupActivity.class, intent).create();
        for (int i = 0; i < 400 && !"4".equals(helper.getAppConfig("INIT_DATA_KEY", "0")); i++) {
            Thread.sleep(25);
        }
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
