/*
 * Drives the profile screens under Robolectric and checks the database, phone settings and UI they
 * leave behind. setUp starts a new process through TestSupport, installs FakeMediaStore with three
 * tones whose URIs later assertions compare against, and runs the first setup, after which six
 * profiles exist. Tests build activities with Robolectric, click views or call menu handlers, then
 * build the next activity by hand from the recorded intent, since Robolectric only records started
 * activities. Phone changes from ChangePhoneAttributesActivity are polled for with
 * TestSupport.waitFor rather than asserted at once.
 */
package com.belrolia.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrolia.settings.activity.AppManagingActivity;
import com.belrolia.settings.activity.ChangePhoneAttributesActivity;
import com.belrolia.settings.activity.NewProfileActivity;
import com.belrolia.settings.activity.ProfileDetailActivity;
import com.belrolia.settings.activity.ProfilesManagingActivity;
import com.belrolia.settings.data.model.Mode;
import com.belrolia.settings.data.model.Profile;
import com.belrolia.settings.data.model.ProfileConfiguration;
import com.belrolia.settings.storage.AppCache;
import com.belrolia.settings.storage.AppConfiguration;
import com.belrolia.settings.storage.DataHelper;
import com.belrolia.settings.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

    private Context app;
    private DataHelper helper;
    private FakeMediaStore media;
    /**
     * URIs of the tones added in setUp; the phone settings and stored configurations are expected
     * to hold exactly these values.
     */
    private Uri ring, note, alarm;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        app = TestSupport.app();
        // Installed before the tones are added because addTone writes into the provider's
        // database, which exists only after onCreate.
        media = FakeMediaStore.install();
        ring = media.addTone("is_ringtone", "Bell");
        note = media.addTone("is_notification", "Ping");
        alarm = media.addTone("is_alarm", "Wake");
        // The toggle test expects the Bluetooth adapter to end up enabled; the feature is reported
        // as present before setup runs.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        // After this call the tests find six profiles, with row 0 the active one and row 3 the
        // silent profile whose id is 4.
        TestSupport.runSetup(0);
        // Fetched after setup has run so it reads the data setup wrote.
        helper = DataHelper.getInstance(app);
    }

    private ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.listview);
    }

    /** Binds row i of the list and returns its view. */
    private View row(ListView list, int i) {
        // Passing null as the recycled view forces a newly inflated row, so no earlier binding can
        // affect the checks.
        return list.getAdapter().getView(i, null, list);
    }

    @Test
    public void browseShowsEveryProfileTheNewRowAndTheEmptyView() {
        ProfilesManagingActivity activity = Robolectric.buildActivity(ProfilesManagingActivity.class).setup().get();
        ListView list = list(activity);
        // One row per profile; the "new" entry is the separate llNew view, not an adapter row.
        assertEquals(6, list.getAdapter().getCount());
        View silent = row(list, 3);
        assertEquals(app.getString(R.string.silent), ((TextView) silent.findViewById(R.id.tvName)).getText().toString());
        assertEquals(app.getString(R.string.mode_silent_description), ((TextView) silent.findViewById(R.id.tvDescription)).getText().toString());
        assertFalse(silent.findViewById(R.id.ivToggle).isSelected());
        assertTrue(row(list, 0).findViewById(R.id.ivToggle).isSelected());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llNew).getVisibility());

        // Deletes every profile through DataHelper, then builds a new activity so the list is
        // loaded from the emptied database and the tvNoData view shows.
        for (Profile p : helper.getAllProfiles()) {
            helper.deleteProfile(p);
        }
        ProfilesManagingActivity empty = Robolectric.buildActivity(ProfilesManagingActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tvNoData).getVisibility());
    }

    @Test
    public void toggleAppliesTheProfileToThePhoneAndBack() throws Exception {
        AppCache cache = AppCache.getInstance(app);
        // Added after setup's six profiles, so it appears as row 6, the row whose toggle is
        // clicked below.
        Profile p = new Profile("Loud", "music", Mode.User_Definded, "");
        p.setID(helper.insertOrUpdateProfile(p));
        ProfileConfiguration c = new ProfileConfiguration(p.getID());
        // Tone URIs are looked up through AppCache by file path; the assertions below expect them
        // to equal the FakeMediaStore URIs ring, note and alarm.
        c.setRingerUri(cache.getRingtoneUri("/system/media/audio/Bell.ogg"), false);
        c.setNotificationUri(cache.getRingtoneUri("/system/media/audio/Ping.ogg"), false);
        c.setAlarmWithUri(cache.getRingtoneUri("/system/media/audio/Wake.ogg"), false);
        // Values set with false as the second argument are the ones asserted on the phone below,
        // e.g. the volumes, wifi off and Bluetooth on; those set with true are not asserted.
        c.setRingerVolume(5, false);
        c.setNotificationVolume(4, false);
        c.setAlarmVol(3, false);
        c.setMediaVolume(6, false);
        c.setDTMFVolume(2, false);
        c.setSystemVolume(1, false);
        c.setVoiceCallVolume(3, false);
        c.setRingerVibrate(false, true);
        c.setNotificationVibrate(false, true);
        c.setAirPlane(false, true);
        c.set3G(false, true);
        c.setWifi(false, false);
        c.setBluetooth(true, false);
        c.setAutoSync(true, false);
        c.setBrightness(200, false);
        c.setAutoBrightness(false, false);
        c.setWallpaper(null, 5, true);
        helper.insertOrUpdateProfileConfiguration(c);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wifi starts on so that the profile's wifi-off value has an effect waitFor can poll for,
        // and so the auto-saved profile records wifi as on.
        wifi.setWifiEnabled(true);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The chooser string includes the new profile's id; notifications are cleared so the later
        // check sees only the one posted by the switch.
        AppConfiguration.getInstance(app).setChosenProfileForNotification("/2//" + p.getID() + "/");
        nm.cancelAll();

        ProfilesManagingActivity activity = Robolectric.buildActivity(ProfilesManagingActivity.class).setup().get();
        // The click only records a started intent; building ChangePhoneAttributesActivity from
        // that intent is what applies the profile here.
        row(list(activity), 6).findViewById(R.id.ivToggle).performClick();
        Intent on = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChangePhoneAttributesActivity.class.getName(), on.getComponent().getClassName());
        Robolectric.buildActivity(ChangePhoneAttributesActivity.class, on).create();
        // Wifi going off marks the change as applied, so the remaining values are asserted only
        // after it.
        TestSupport.waitFor(() -> !wifi.isWifiEnabled());

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        ContentResolver resolver = app.getContentResolver();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_DTMF));
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_SYSTEM));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        // Matching the FakeMediaStore URIs shows the path lookups above resolved to the rows added
        // in setUp.
        assertEquals(ring.toString(), Settings.System.getString(resolver, Settings.System.RINGTONE));
        assertEquals(note.toString(), Settings.System.getString(resolver, Settings.System.NOTIFICATION_SOUND));
        assertEquals(alarm.toString(), Settings.System.getString(resolver, Settings.System.ALARM_ALERT));
        assertEquals(200, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        // The new profile is active both in DataHelper and in AppConfiguration.
        assertEquals(p.getID(), helper.getActiveProfile().getID());
        assertEquals(p.getID(), AppConfiguration.getInstance(app).getActiveProfileId());
        // Activation is reported three ways: a toast, the newest log entry at index 0, and a
        // notification under the icon_profiler id.
        assertEquals(String.format(app.getString(R.string.notification_content_activate), "Loud"), ShadowToast.getTextOfLatestToast());
        assertEquals(String.format(app.getString(R.string.notification_content_activate_manual), "Loud"), helper.getLog().get(0)._content);
        assertNotNull(shadowOf(nm).getNotification(R.drawable.icon_profiler));
        // The state before the switch was saved into the auto-saved profile.
        assertFalse(helper.getProfileConfiguration(1).isWifiIgnored());
        assertTrue(helper.getProfileConfiguration(1).isWifiOn());

        activity = Robolectric.buildActivity(ProfilesManagingActivity.class).setup().get();
        // The list is rebuilt so row 6 shows the profile as active; clicking its toggle again
        // yields an intent with activate_profile false.
        row(list(activity), 6).findViewById(R.id.ivToggle).performClick();
        Intent off = shadowOf(activity).getNextStartedActivity();
        assertFalse(off.getBooleanExtra("activate_profile", true));
        Robolectric.buildActivity(ChangePhoneAttributesActivity.class, off).create();
        // Switching off restores the state saved before, so wifi comes back on and profile 1 is
        // active again.
        TestSupport.waitFor(wifi::isWifiEnabled);
        assertEquals(1, helper.getActiveProfile().getID());
        assertEquals(1, AppConfiguration.getInstance(app).getActiveProfileId());
    }

    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    @Test
    public void newProfileRefusesBadNamesThenStoresTheProfileAndOpensItsSettings() {
        ProfilesManagingActivity list = Robolectric.buildActivity(ProfilesManagingActivity.class).setup().get();
        click(list, R.id.btNew);
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        NewProfileActivity create = Robolectric.buildActivity(NewProfileActivity.class, request.intent).setup().visible().get();

        // With the name field still empty, Next is refused with profile_name_invalid.
        click(create, R.id.btNext);
        assertEquals(app.getString(R.string.profile_name_invalid), ShadowToast.getTextOfLatestToast());
        // The built-in normal profile already uses this name, so Next is refused again and the
        // activity stays open.
        type(create, R.id.edtProfileName, app.getString(R.string.mode_normal));
        click(create, R.id.btNext);
        assertEquals(app.getString(R.string.profile_name_already_exists), ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());

        type(create, R.id.edtProfileName, "Work");
        type(create, R.id.etDescription, "At the desk");
        click(create, R.id.ivProfileIcon);
        // The icon chooser opens as a popup whose first child holds 20 icon views; the one at
        // index 3 is stored as "office", as asserted below.
        ViewGroup icons = (ViewGroup) ((ViewGroup) shadowOf((android.app.Application) app).getLatestPopupWindow().getContentView()).getChildAt(0);
        assertEquals(20, icons.getChildCount());
        icons.getChildAt(3).performClick();
        // Clicking the quick-switch box leaves the new profile out of getShownProfiles, and the
        // load-current-settings box becomes the load_current_settings extra on the detail intent.
        click(create, R.id.cbShowInQuickSwitch);
        click(create, R.id.cbLoadCurSettings);
        click(create, R.id.btNext);
        // Creating a profile ends with RESULT_OK, whose result intent the list needs to open the
        // detail screen.
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());

        Profile work = helper.getProfile(helper.getProfileID("Work"));
        assertEquals("office", work.getIconId());
        assertEquals("At the desk", work.getDescription());
        for (Profile shown : helper.getShownProfiles()) {
            assertFalse("Work".equals(shown.getName()));
        }
        // Delivering the result by hand is what makes the list open ProfileDetailActivity with the
        // new profile as a parcelable extra.
        shadowOf(list).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(create).getResultIntent());
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(ProfileDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Work", ((Profile) detail.getParcelableExtra("profile")).getName());
        assertTrue(detail.getBooleanExtra("load_current_settings", false));

        // The free build stops at more than seven profiles.
        helper.insertOrUpdateProfile(new Profile("Eighth", "sad", Mode.User_Definded, ""));
        // Six built-in profiles plus Work and Eighth make eight, so a rebuilt list answers btNew
        // with buy_pro_notice and starts nothing.
        list = Robolectric.buildActivity(ProfilesManagingActivity.class).setup().get();
        // Cleared so the null check below concerns only the next click.
        shadowOf(list).clearNextStartedActivities();
        click(list, R.id.btNew);
        assertEquals(app.getString(R.string.buy_pro_notice), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void renameChangesNameIconAndDescriptionOfTheRow() {
        ProfilesManagingActivity list = Robolectric.buildActivity(ProfilesManagingActivity.class).setup().get();
        // Context item 333 on row 3, the silent profile, opens NewProfileActivity prefilled with
        // that profile and with the load-current-settings row hidden.
        list.onContextItemSelected(TestSupport.contextItem(333, 3));
        Intent edit = shadowOf(list).getNextStartedActivity();
        NewProfileActivity editor = Robolectric.buildActivity(NewProfileActivity.class, edit).setup().visible().get();
        assertEquals(View.GONE, editor.findViewById(R.id.llLoadCurSettings).getVisibility());
        assertEquals(app.getString(R.string.silent), ((TextView) editor.findViewById(R.id.edtProfileName)).getText().toString());
        type(editor, R.id.edtProfileName, "Quiet");
        type(editor, R.id.etDescription, "Nights");
        click(editor, R.id.btNext);
        // Saving an edit finishes the editor; the new name, icon row text and description are read
        // back below.
        assertTrue(editor.isFinishing());

        // Row 3 corresponds to profile id 4.
        Profile quiet = helper.getProfile(4);
        assertEquals("Quiet", quiet.getName());
        assertEquals("Nights", quiet.getDescription());
        list = Robolectric.buildActivity(ProfilesManagingActivity.class).setup().get();
        // A rebuilt list reads the renamed profile from the database for row 3.
        assertEquals("Quiet", ((TextView) row(list(list), 3).findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void deleteRemovesTheProfileButNotTheAutoSavedOneAndSwitchesOffOneInUse() {
        ProfilesManagingActivity list = Robolectric.buildActivity(ProfilesManagingActivity.class).setup().get();
        // Context item 111 on row 0, the auto-saved profile, is refused with can_not_delete and
        // the profile count stays at six.
        list.onContextItemSelected(TestSupport.contextItem(111, 0));
        assertEquals(app.getString(R.string.can_not_delete), ShadowToast.getTextOfLatestToast());
        assertEquals(6, helper.getAllProfiles().size());

        // Profile 4 is made active first, so deleting it must also switch it off.
        helper.activateProfile(4);
        list = Robolectric.buildActivity(ProfilesManagingActivity.class).setup().get();
        list.onContextItemSelected(TestSupport.contextItem(111, 3));
        // The deletion starts ChangePhoneAttributesActivity with profile_id 4 and activate_profile
        // false to undo the active profile.
        Intent off = shadowOf(list).getNextStartedActivity();
        assertEquals(ChangePhoneAttributesActivity.class.getName(), off.getComponent().getClassName());
        assertEquals(4, off.getIntExtra("profile_id", 0));
        assertFalse(off.getBooleanExtra("activate_profile", true));
        // Both the profile and its configuration are gone, the list drops from six rows to five,
        // and the id no longer appears in the notification chooser string.
        assertEquals(null, helper.getProfile(4));
        assertEquals(null, helper.getProfileConfiguration(4));
        assertEquals(5, list(list).getAdapter().getCount());
        assertFalse(AppConfiguration.getInstance(app).getChosenProfileForNotification().contains("/4/"));
    }

    /**
     * Clicks item number item in the latest dialog; with ok it also presses the positive button
     * and idles the main looper, so work posted by that click runs before the test continues.
     */
    private void choose(int item, boolean ok) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
        if (ok) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Presses browse, checks that an ACTION_PICK request was started for result, and answers it
     * with the given image URI.
     */
    private void pick(ProfileDetailActivity detail, Uri image) {
        click(detail, R.id.btBrowse);
        ShadowActivity.IntentForResult picker = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        shadowOf(detail).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(image));
    }

    @Test
    public void detailEditsAreSavedAppliedAndAppliedAgainWhileInUse() throws Exception {
        // Index 1 of all profiles is the normal profile, edited through its detail screen.
        Profile normal = helper.getAllProfiles().get(1);
        Intent open = new Intent(app, ProfileDetailActivity.class).putExtra("profile", normal);
        ProfileDetailActivity detail = Robolectric.buildActivity(ProfileDetailActivity.class, open).setup().visible().get();
        ((SeekBar) detail.findViewById(R.id.sbRinger)).setProgress(100);
        ((CheckBox) detail.findViewById(R.id.cbWifiOnOff)).setChecked(true);
        ((CheckBox) detail.findViewById(R.id.cbAirPlane)).setChecked(true);
        // Item 1 of the ringer dialog is the Bell tone, shown by title and saved as the ring URI.
        click(detail, R.id.tvRingerUri);
        choose(1, true);
        assertEquals("Bell", ((TextView) detail.findViewById(R.id.tvRingerUri)).getText().toString());
        // Choosing item 0 for the notification hides llNotification1 and leaves the stored
        // notification URI null.
        click(detail, R.id.tvNotificationURI);
        choose(0, true);
        assertEquals(View.GONE, detail.findViewById(R.id.llNotification1).getVisibility());
        Gallery gallery = (Gallery) detail.findViewById(R.id.glrWallpaper);
        // The third pick repeats two.png, which is refused with already_chosen, so the gallery
        // holds two images and the delay row is visible.
        pick(detail, media.addImage("/sdcard/one.png"));
        pick(detail, media.addImage("/sdcard/two.png"));
        pick(detail, media.addImage("/sdcard/two.png"));
        assertEquals(app.getString(R.string.already_chosen), ShadowToast.getTextOfLatestToast());
        assertEquals(2, gallery.getAdapter().getCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.llDelayTime).getVisibility());
        // Item 2 is clicked without pressing OK; the delay saved afterwards is 15.
        click(detail, R.id.tvDelayTime);
        choose(2, false);
        // Long-pressing position 0 removes one.png, leaving two.png as the only stored wallpaper.
        gallery.getOnItemLongClickListener().onItemLongClick(gallery, null, 0, 0);
        assertEquals(1, gallery.getAdapter().getCount());
        // Leaving the screen saves the edits, which are then read back from DataHelper.
        detail.onBackPressed();

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Setting the seek bar to 100 is expected to store the ring stream's maximum, so the value
        // is read from the AudioManager rather than written out.
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_RING);
        ProfileConfiguration saved = helper.getProfileConfiguration(normal.getID());
        assertEquals(max, saved.getRingerVolume());
        assertTrue(saved.isWifiOn() && !saved.isWifiIgnored());
        // Checking the airplane box stores airplane as ignored, unlike wifi, whose check stores it
        // as on and not ignored.
        assertTrue(saved.isAirPlaneIgnored());
        assertEquals(ring, saved.getRingerUri());
        assertEquals(null, saved.getNotificationUri());
        assertEquals(15, saved.getWallpaperDelayTime());
        assertEquals("/sdcard/two.png", saved.getWallpaperUris().get(0));

        detail = Robolectric.buildActivity(ProfileDetailActivity.class, open).setup().visible().get();
        // The last child of the action bar holds the actions; its first child activates this
        // profile, which raises the ring volume to the stored maximum.
        ViewGroup bar = (ViewGroup) detail.findViewById(R.id.actionBar);
        ViewGroup actions = (ViewGroup) bar.getChildAt(bar.getChildCount() - 1);
        actions.getChildAt(0).performClick();
        assertEquals(normal.getID(), helper.getActiveProfile().getID());
        TestSupport.waitFor(() -> audio.getStreamVolume(AudioManager.STREAM_RING) == max);
        // Clicking the bar itself starts NewProfileActivity for result to edit the profile's name.
        bar.performClick();
        assertEquals(NewProfileActivity.class.getName(), shadowOf(detail).getNextStartedActivityForResult().intent.getComponent().getClassName());
        ((SeekBar) detail.findViewById(R.id.sbRinger)).setProgress(0);
        detail.onBackPressed();
        TestSupport.waitFor(() -> audio.getStreamVolume(AudioManager.STREAM_RING) == 0);
    }

    @Test
    public void cancellingAToneDialogKeepsTheStoredTones() {
        Profile normal = helper.getAllProfiles().get(1);
        ProfileConfiguration c = helper.getProfileConfiguration(normal.getID());
        // Notification and alarm tones are stored first, so the check below shows whether a
        // cancelled dialog overwrote them.
        c.setNotificationUri(AppCache.getInstance(app).getRingtoneUri("/system/media/audio/Ping.ogg"), false);
        c.setAlarmWithUri(AppCache.getInstance(app).getRingtoneUri("/system/media/audio/Wake.ogg"), false);
        helper.insertOrUpdateProfileConfiguration(c);
        Intent open = new Intent(app, ProfileDetailActivity.class).putExtra("profile", normal);
        ProfileDetailActivity detail = Robolectric.buildActivity(ProfileDetailActivity.class, open).setup().visible().get();
        // For each tone, item 0 is clicked and the dialog is cancelled; the stored URIs must stay
        // note and alarm.
        for (int tone : new int[] {R.id.tvNotificationURI, R.id.tvAlarmURI}) {
            click(detail, tone);
            choose(0, false);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        }
        detail.onBackPressed();
        assertEquals(note, helper.getProfileConfiguration(normal.getID()).getNotificationUri());
        assertEquals(alarm, helper.getProfileConfiguration(normal.getID()).getAlarmUri());
    }

    @Test
    public void upgradeBringsAnOlderDatabaseUpToDateAndMergesDuplicates() throws Exception {
        // A second new process after setUp, so the hand-built database below is what the app opens
        // next.
        TestSupport.newProcess();
        String file = app.getDatabasePath("profile_configer").getPath();
        // Removes the database setUp created so the file holds only the version-1 schema written
        // below.
        app.deleteDatabase("profile_configer");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Version 1 lacked the profile icon, the bluetooth setting and the log.
        old.execSQL("CREATE TABLE profile(_id integer primary key autoincrement, name text, is_activated integer,"
                + " default_mode integer, description text, shown integer)");
        old.execSQL("CREATE TABLE atributes(profile_id integer not null,"
                + " wifi_on, airplane_on, _3g_on, notification_uri, notification_uri_ignore,"
                + " notification_volume, notification_vol_ignore, notication_vibrate, ring_uri,"
                + " ignore_ringer_uri, ring_volume, ringer_vol_ignore, ring_vib, alarm_uri,"
                + " alarm_uri_ignore, volume_alarm, alarm_vol_ignore, dial_pad_touch_tone,"
                + " screen_lock_sound, touch_sound, vibrate_on_touch, system_using, media_volume,"
                + " ignore_volume_media, voice_call_volume, volume_voice_call_ignore, dtmf_volume,"
                + " dtmf_volume_ignore, system_volume, system_volume_ignore, auto_sync,"
                + " auto_brightness, brightness, brightness_ignore, wallpaper_uris,"
                + " change_wallpaper_delay_time, wallpaper_uris_ignore)");
        old.execSQL("CREATE TABLE time_schedule(_id integer primary key autoincrement, days text, ignored integer)");
        old.execSQL("CREATE TABLE profile_time(_id integer primary key autoincrement, profile_id integer, hour integer, min integer, time_schedule_id integer)");
        old.execSQL("CREATE TABLE BATTERY(_id integer primary key autoincrement, profile_id integer, level integer)");
        old.execSQL("CREATE TABLE CONFIG(KEY text, VALUE text)");
        old.execSQL("CREATE TABLE wifi_info(_id integer primary key autoincrement, network_id integer, ssid text, connect integer, disconnect integer, ignored integer)");
        String normal = app.getString(R.string.mode_normal);
        // Three profiles: the auto-saved one and two that both carry the normal profile's name,
        // the last marked active; merging them leaves two profiles with id 2 active.
        old.execSQL("INSERT INTO profile(name, is_activated, default_mode, shown) VALUES (?, 0, 6, 1), (?, 0, 0, 1), (?, 1, 0, 1)",
                new Object[] {app.getString(R.string.mode_auto_saved), normal, normal});
        // Both duplicates have attributes and battery rows, and both time rows point at profile 2
        // with the same schedule; each set collapses to one row after the upgrade.
        old.execSQL("INSERT INTO atributes(profile_id, airplane_on) VALUES (2, 1), (3, 0)");
        old.execSQL("INSERT INTO BATTERY(profile_id, level) VALUES (2, 10), (3, 10)");
        old.execSQL("INSERT INTO time_schedule(days, ignored) VALUES ('1234567', 0)");
        old.execSQL("INSERT INTO profile_time(profile_id, hour, min, time_schedule_id) VALUES (2, 7, 0, 1), (2, 7, 0, 1)");
        // The chooser names profile 3, the duplicate, and is expected to name the kept id 2
        // afterwards; INIT_DATA_KEY goes from 2 to 4.
        old.execSQL("INSERT INTO CONFIG VALUES ('INIT_DATA_KEY', '2'), ('KEY_NOTIFICATION_PROFILE_ID', '/3/')");
        // Version 1 is the schema version the upgrade starts from.
        old.setVersion(1);
        old.close();

        AppManagingActivity start = Robolectric.buildActivity(AppManagingActivity.class).setup().get();
        Intent setup = shadowOf(start).getNextStartedActivity();
        // The stored INIT_DATA_KEY value 2 reaches the setup activity as its data_version extra.
        assertEquals(2, setup.getIntExtra("data_version", -1));
        assertFalse(Util.isAdVersion(start));
        helper = DataHelper.getInstance(app);
        // Exercises the log table, which version 1 lacked and the upgrade has to add.
        helper.writeLog(1, "the log table exists");
        TestSupport.runSetup(setup);

        // Of the three old profiles two remain, the active one is id 2, and the duplicate battery
        // and time rows are merged into one each.
        assertEquals(2, helper.getAllProfiles().size());
        assertEquals(2, helper.getActiveProfile().getID());
        assertEquals(1, helper.getBatteryScheduleInfos().size());
        assertEquals(2, helper.getBatteryScheduleInfos().get(0).getProfileId());
        assertEquals(1, helper.getTimeScheduleInfo(1).getProfile_TimeList().size());
        assertEquals("/2/", AppConfiguration.getInstance(app).getChosenProfileForNotification());
        // Profile 2 has neither 3G nor Bluetooth on after the upgrade.
        assertFalse(helper.getProfileConfiguration(2).is3GOn() || helper.getProfileConfiguration(2).isBluetoothOn());
        assertEquals("4", helper.getAppConfig("INIT_DATA_KEY", ""));
    }

    @Test
    public void dataVersionOneResetsBuiltInIconsAndThreeUpdatesConfigurations() throws Exception {
        // The silent profile, id 4, gets another icon so that data version 1 setup can be seen
        // resetting it to "silent".
        Profile silent = helper.getProfile(4);
        silent.setIconId("sad");
        helper.insertOrUpdateProfile(silent);
        TestSupport.runSetup(1);
        assertEquals("silent", helper.getProfile(4).getIconId());
        assertEquals("4", helper.getAppConfig("INIT_DATA_KEY", ""));

        // Profile 3 gets 3G and Bluetooth turned on; data version 3 setup turns both off again and
        // leaves INIT_DATA_KEY at 4.
        ProfileConfiguration plane = helper.getProfileConfiguration(3);
        plane.set3G(true, false);
        plane.setBluetooth(true, false);
        helper.insertOrUpdateProfileConfiguration(plane);
        TestSupport.runSetup(3);
        assertFalse(helper.getProfileConfiguration(3).is3GOn());
        assertFalse(helper.getProfileConfiguration(3).isBluetoothOn());
        assertEquals("4", helper.getAppConfig("INIT_DATA_KEY", ""));
    }
}
