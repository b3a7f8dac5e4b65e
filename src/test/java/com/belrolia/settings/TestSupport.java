package com.belrolia.settings;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.belrolia.settings.activity.SettingupActivity;
import com.belrolia.settings.service.SchedulingService;
import com.belrolia.settings.storage.AppCache;
import com.belrolia.settings.storage.AppConfiguration;
import com.belrolia.settings.storage.DataHelper;
import com.mivavan.common.licensing.MarketLicensingWrapper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;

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
    }

    private static void set(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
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
        Robolectric.buildActivity(SettingupActivity.class, intent).create();
        for (int i = 0; i < 400 && !"4".equals(helper.getAppConfig("INIT_DATA_KEY", "0")); i++) {
            Thread.sleep(25);
        }
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
