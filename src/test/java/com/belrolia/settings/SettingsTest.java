/*
 * Robolectric tests of the app's settings list, each row reached by its adapter position: the
 * notification toolbar and its profile choice, the delay and battery number dialogs, the
 * quick-switch launcher entry, outward links, the log screen and the help pager. setUp rebuilds
 * the first-run state and a fresh AppSettingActivity before every test. Rows are clicked through
 * the shadow ListView, and dialogs are confirmed through the latest AlertDialog. Effects are read
 * from AppConfiguration, from the posted notification and from the intents the activity records.
 * The main looper is idled after each confirmation so that work the dialog posts runs before the
 * asserts.
 */
package com.belrolia.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrolia.settings.activity.AppSettingActivity;
import com.belrolia.settings.activity.HelpActivity;
import com.belrolia.settings.activity.ProfilesSwitchingActivity;
import com.belrolia.settings.activity.ShowLogActivity;
import com.belrolia.settings.data.model.Mode;
import com.belrolia.settings.data.model.Profile;
import com.belrolia.settings.receiver.NotificationReceiver;
import com.belrolia.settings.service.NotificationService;
import com.belrolia.settings.service.SchedulingService;
import com.belrolia.settings.storage.AppConfiguration;
import com.belrolia.settings.storage.DataHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Context app;
    private AppConfiguration config;
    private NotificationManager nm;
    private AppSettingActivity settings;
    /**
     * The settings list; the position numbers below follow its fixed row order, for example 1 for
     * the toolbar switch and 2 for its profile choice.
     */
    private ListView rows;

    @Before
    public void setUp() throws Exception {
        TestSupport.firstRun();
        app = TestSupport.app();
        config = AppConfiguration.getInstance(app);
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        settings = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
        rows = (ListView) settings.findViewById(R.id.listview);
    }

    /**
     * Builds a fresh view on each call, so the checkbox reflects the current configuration; a view
     * taken before a change would be stale.
     */
    private View row(int position) {
        return rows.getAdapter().getView(position, null, rows);
    }

    private void tap(int position) {
        shadowOf(rows).performItemClick(position);
    }

    private Notification toolbar() {
        // The toolbar is posted under the id R.drawable.icon_profiler; null means it is not
        // showing.
        return shadowOf(nm).getNotification(R.drawable.icon_profiler);
    }

    /** The toolbar's icons, as the status bar lays them out. */
    private ViewGroup toolbarIcons() {
        // contentView is a RemoteViews, so applying it into a throwaway FrameLayout gives real
        // views whose children and click listeners can be checked.
        return (ViewGroup) toolbar().contentView.apply(app, new FrameLayout(app));
    }

    private AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the button's click posted before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ticks exactly the given positions of a multiple choice dialog, then confirms. */
    private void select(AlertDialog dialog, int... positions) {
        // Idled first so the dialog's list is filled before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            boolean wanted = false;
            for (int p : positions) {
                wanted |= p == i;
            }
            // A click toggles an item, so only items whose state differs are clicked. Positions
            // not listed end up unchecked, and passing none clears every item.
            if (items.isItemChecked(i) != wanted) {
                shadowOf(items).performItemClick(i);
            }
        }
        ok(dialog);
    }

    @Test
    public void toolbarShowsTheChosenProfilesAndGoesWhenSwitchedOff() {
        CheckBox box = (CheckBox) row(1).findViewById(R.id.cbCheck);
        assertTrue(box.isChecked());
        // The toolbar is on after first run. Unchecking it cancels the notification and stores
        // visibility false, after which the profile-choice row opens no dialog.
        box.performClick();
        assertNull(toolbar());
        assertFalse(config.getNotificationVisibility());
        tap(2);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        box = (CheckBox) row(1).findViewById(R.id.cbCheck);
        // Turning it back on opens the profile choice at once, listing the six stored profiles.
        box.performClick();
        assertEquals(6, dialog().getListView().getCount());
        select(dialog(), 0, 3);
        // Each chosen id is stored wrapped in slashes: positions 0 and 3 are profiles 1 and 4,
        // which gives "/1//4/".
        assertEquals("/1//4/", config.getChosenProfileForNotification());
        assertTrue(config.getNotificationVisibility());
        ViewGroup icons = toolbarIcons();
        // There is one icon per chosen profile, and only the first has a background.
        assertEquals(2, icons.getChildCount());
        assertTrue(icons.getChildAt(0).getBackground() != null);
        assertNull(icons.getChildAt(1).getBackground());
        icons.getChildAt(1).performClick();
        assertEquals(4, shadowOf(settings).getNextStartedActivity().getIntExtra("profile_id", 0));

        // A seventh profile is added and the activity rebuilt, so the dialog lists seven items.
        DataHelper.getInstance(app).insertOrUpdateProfile(new Profile("Seventh", "sad", Mode.User_Definded, ""));
        settings = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
        rows = (ListView) settings.findViewById(R.id.listview);
        tap(2);
        select(dialog(), 0, 1, 2, 3, 4, 5, 6);
        assertEquals("/1//2//3//4//5//6//7/", config.getChosenProfileForNotification());
        // Past five profiles the fifth place is the "more" button.
        assertEquals(5, toolbarIcons().getChildCount());
        tap(2);
        // Confirming with nothing ticked removes the toolbar and turns its visibility off.
        select(dialog());
        assertNull(toolbar());
        assertFalse(config.getNotificationVisibility());
    }

    @Test
    public void toolbarTouchOpensTheProfileOfItsSlot() {
        // 9 is not a stored profile, so the toolbar shows two slots, and a touch two fifths of the
        // way across is in the first.
        config.setChosenProfileForNotification("/2//9//3/");
        // The receiver takes the touch position from this static field, not from the intent, so it
        // is set before the broadcast is handed over.
        NotificationService.fPosX = app.getResources().getDisplayMetrics().widthPixels * 0.4f;
        new NotificationReceiver().onReceive(app, new Intent(NotificationReceiver.TOUCH_ACTION));
        assertEquals(2, shadowOf((Application) app).getNextStartedActivity().getIntExtra("profile_id", 0));
    }

    @Test
    public void hidingTheIconAndReversingThePositionRepostTheToolbar() {
        // With both the hide-icon and reverse-position settings on after first run, the toolbar's
        // icon is the trans drawable and its time is Long.MAX_VALUE. Turning both off reposts it
        // with the app icon and a time in the past.
        assertEquals(R.drawable.trans, toolbar().icon);
        assertEquals(Long.MAX_VALUE, toolbar().when);
        tap(3);
        tap(4);
        assertFalse(config.isHideNotificationIcon());
        assertFalse(config.isReverseNotifPosition());
        assertEquals(R.drawable.icon_profiler, toolbar().icon);
        assertTrue(toolbar().when < System.currentTimeMillis());

        // While the toolbar is off these rows are greyed out and do nothing.
        config.setNotificationVisibility(false);
        assertFalse(row(3).findViewById(R.id.cbCheck).isEnabled());
        tap(3);
        assertFalse(config.isHideNotificationIcon());
    }

    private EditText field(AlertDialog dialog) {
        // The number dialogs use a bare EditText as their view.
        return (EditText) shadowOf(dialog).getView();
    }

    @Test
    public void wifiDelayTrimsValuesAboveAnHourAndKeepsTheOldOneWhenEmpty() {
        tap(5);
        AlertDialog delay = dialog();
        // Typing 75 is cut back to 7 because 75 minutes is past an hour; 45 stays as typed.
        field(delay).setText("75");
        assertEquals("7", field(delay).getText().toString());
        field(delay).setText("45");
        ok(delay);
        assertEquals(45, config.getWifiDelayTime());
        tap(5);
        // An empty entry is ignored, and the stored 45 is kept.
        field(dialog()).setText("");
        ok(dialog());
        assertEquals(45, config.getWifiDelayTime());
    }

    @Test
    public void batteryPriorityIsStoredShownAndRestartsTheWatching() {
        // Cleared so that the services read below are the ones the dialogs start.
        shadowOf(settings).clearStartedServices();
        tap(6);
        field(dialog()).setText("30");
        ok(dialog());
        assertEquals(30, config.getBatteryPriority());
        // The row's description is rebuilt with the new percentage.
        assertTrue(((TextView) row(6).findViewById(R.id.tvDes)).getText().toString().contains("30%"));
        assertEquals(SchedulingService.class.getName(), shadowOf(settings).getNextStartedService().getComponent().getClassName());
        tap(6);
        field(dialog()).setText("10");
        ok(dialog());
        // The second confirmation, with 10, is checked by the started service's action rather than
        // its class.
        assertTrue(shadowOf(settings).getNextStartedService().getAction().endsWith("START_WIFI_CONCSIOUS"));
    }

    @Test
    public void quickSwitchRowEnablesTheLauncherEntry() {
        PackageManager pm = app.getPackageManager();
        ComponentName quick = new ComponentName(app, ProfilesSwitchingActivity.class);
        // Disabled after first run; the row's tap and its checkbox each flip both the stored flag
        // and the component's enabled state.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(quick));
        tap(7);
        assertTrue(config.isQuickSwitchEnabled());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(quick));
        ((CheckBox) row(7).findViewById(R.id.cbCheck)).performClick();
        assertFalse(config.isQuickSwitchEnabled());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(quick));
    }

    /**
     * Taps a row and returns the data of the view intent it starts, asserting the intent's action
     * first.
     */
    private String opened(int position) {
        tap(position);
        Intent view = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getDataString();
    }

    @Test
    public void linksOpenTheMarketAndWebPages() {
        // Row 0 opens the market page of the package named by pro_pkg, row 10 the app's own page,
        // row 11 a store link built from three strings, and row 12 the website.
        assertEquals("market://details?id=" + app.getString(R.string.pro_pkg), opened(0));
        assertEquals("market://details?id=" + app.getPackageName(), opened(10));
        assertEquals(app.getString(R.string.mivavan_store_url, app.getPackageName(), app.getString(R.string.mivavan_store_source),
                app.getString(R.string.twitter_id)), opened(11));
        assertEquals(app.getString(R.string.website), opened(12));
    }

    @Test
    public void logListsTheEntriesAndClearEmptiesIt() {
        DataHelper helper = DataHelper.getInstance(app);
        // Entries are written at times 1000 and 2000, and the list shows the newest, "second", at
        // position 0.
        helper.writeLog(1000, "first");
        helper.writeLog(2000, "second");
        tap(8);
        Intent open = shadowOf(settings).getNextStartedActivity();
        ShowLogActivity log = Robolectric.buildActivity(ShowLogActivity.class, open).setup().get();
        ListView entries = (ListView) log.findViewById(R.id.lvLog);
        assertEquals(2, entries.getAdapter().getCount());
        View newest = entries.getAdapter().getView(0, null, entries);
        assertEquals("second", ((TextView) newest.findViewById(R.id.tvContent)).getText().toString());
        assertTrue(((TextView) newest.findViewById(R.id.tvTime)).getText().toString().contains("\n"));
        // Clearing empties both the adapter and the stored log and shows the empty-list label.
        log.findViewById(R.id.btClear).performClick();
        assertEquals(0, entries.getAdapter().getCount());
        assertTrue(helper.getLog().isEmpty());
        assertEquals(View.VISIBLE, log.findViewById(R.id.tvEmpty).getVisibility());
    }

    private void swipe(View view, float fromX, float toX) {
        // Down, two moves through the midpoint, and up, all at height 100 over 150 ms, so the
        // pager sees a drag and a release as a finger would make them.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, toX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void helpShowsThreePagesThatButtonsAndSwipesSwitch() {
        tap(9);
        Intent open = shadowOf(settings).getNextStartedActivity();
        // visible() attaches the views so they are laid out and the pager's width is non-zero; the
        // scroll asserts depend on that.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, open).setup().visible().get();
        WebView faq = (WebView) help.findViewById(R.id.web_faq);
        // The help pages are web views filled by loadDataWithBaseURL, so only the loaded text is
        // checked.
        assertTrue(shadowOf(faq).getLastLoadDataWithBaseURL().data.contains("<h3>Questions</h3>\n<p>"));
        assertTrue(shadowOf((WebView) help.findViewById(R.id.web_changelog)).getLastLoadDataWithBaseURL().data.contains("Changes"));
        View pages = help.findViewById(R.id.workspace_help);

        help.findViewById(R.id.btn_changelog).performClick();
        // Two seconds of main-looper time let the scroll settle; the changelog is the third page,
        // at twice the pager width.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2 * pages.getWidth(), pages.getScrollX());
        assertTrue(help.findViewById(R.id.btn_changelog).isSelected());
        assertFalse(help.findViewById(R.id.btn_faq).isSelected());

        // Dragging from left to right moves back one page, to the second, whose button is contact.
        swipe(pages, 50, pages.getWidth() - 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(pages.getWidth(), pages.getScrollX());
        assertTrue(help.findViewById(R.id.btn_contact).isSelected());
        assertFalse(help.findViewById(R.id.btn_changelog).isSelected());
    }
}
