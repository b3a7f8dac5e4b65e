/*
 * Holds one device profile: for each setting (radios, ringer, notification and alarm tones,
 * volumes, vibrate, brightness, wallpaper, auto sync) it keeps a value and an ignored flag inside
 * an attribute object. The constructors fill these from the AppCache snapshot of the current
 * system, from a preset Mode, or from a Parcel. The accessors either change the current attribute
 * object or put a new one in its place. writeToParcel and the Parcel constructor share one fixed
 * field order, so the two must always change together. isAvailable reports whether any of the
 * settings it checks is marked not ignored.
 */
package com.belrolia.settings.data.model;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.belrolia.settings.data.attribute.BooleanAttribute;
import com.belrolia.settings.data.attribute.DisplayAttribute;
import com.belrolia.settings.data.attribute.IntegerAttribute;
import com.belrolia.settings.data.attribute.UriAttribute;
import com.belrolia.settings.storage.AppCache;

import java.util.ArrayList;

/**
 * Implements Parcelable, so an instance can be written with writeToParcel and rebuilt through
 * CREATOR and the protected Parcel constructor.
 */
public class ProfileConfiguration implements android.os.Parcelable {

    /**
     * Stays 0 unless a constructor given an ID, setProfileID, or the Parcel constructor sets it;
     * the (Context, boolean) snapshot constructor leaves it at 0.
     */
    private int mProfileID = 0;

    /**
     * Every attribute field starts as a new default object, so each field is non-null before any
     * constructor body runs, even when a constructor or mode branch never touches it.
     */
    private BooleanAttribute mWifi = new BooleanAttribute();

    private BooleanAttribute mAirPlane = new BooleanAttribute();

    private BooleanAttribute m3G = new BooleanAttribute();

    private BooleanAttribute mBluetooth = new BooleanAttribute();

    private UriAttribute mRingerUri = new UriAttribute();

    private IntegerAttribute mRingerVol = new IntegerAttribute();

    private BooleanAttribute mRingerVib = new BooleanAttribute();

    private UriAttribute mNotificationUri = new UriAttribute();

    private IntegerAttribute mNotificationVol = new IntegerAttribute();

    private BooleanAttribute mNotificationVib = new BooleanAttribute();

    private UriAttribute mAlarmUri = new UriAttribute();

    private IntegerAttribute mAlarmVol = new IntegerAttribute();

    private BooleanAttribute mAutoBrightnesss = new BooleanAttribute();

    private IntegerAttribute mBrightness = new IntegerAttribute();

    /**
     * Wallpaper setting, held as a list of URI strings plus a delay time and the ignored flag.
     */
    private DisplayAttribute mWallpaper = new DisplayAttribute();

    private IntegerAttribute mMedia = new IntegerAttribute();

    private IntegerAttribute mVoiceCall = new IntegerAttribute();

    private IntegerAttribute mDTMF = new IntegerAttribute();

    private IntegerAttribute mSystem = new IntegerAttribute();

    /**
     * The (Context, int) constructor never assigns auto sync, so there it keeps its default
     * attribute.
     */
    private BooleanAttribute mAutoSync = new BooleanAttribute();


    //===========================CONSTRUCTOR================================\\

    public ProfileConfiguration() {

    }

    /**
     * Sets only the ID; every attribute keeps its field default.
     */
    public ProfileConfiguration(int ProfileID) {
        this.mProfileID = ProfileID;
    }

    /**
     * Takes a snapshot of the current system, and every setting it writes is marked not ignored.
     * Airplane is stored as off whatever the system state is. The wallpaper gets a null list and a
     * delay of 5, and auto sync is left at its default.
     */
    public ProfileConfiguration(Context applicationContext, int ProfileID) {//Construct instance of ProfileConfigruation from current system.
        this.mProfileID = ProfileID;
        // The cache is refreshed once, before any of its getters are read, so all values below
        // come from that single refresh.
        AppCache appCache = AppCache.getInstance(applicationContext);
        appCache.refresh();

        setAirPlane(false, false);//Always assign airplane to false...
        setWifi(appCache.getWifiState(), false);
        set3G(appCache.get3GState(), false);
        setBluetooth(appCache.getBluetoothState(), false);
        setRingerUri(appCache.getRingtoneURI(), false);
        setRingerVolume(appCache.getCurrentVolumeRing(), false);
        setRingerVibrate(appCache.getRingtoneVibrate(), false);
        setNotificationUri(appCache.getNotificationURI(), false);
        setNotificationVolume(appCache.getCurrentVolumeNotification(), false);
        setNotificationVibrate(appCache.getNotificationVibrate(), false);
        setMediaVolume(appCache.getCurrentVolumeMusic(), false);
        setVoiceCallVolume(appCache.getCurrentVolumeVoiceCall(), false);
        setAlarmWithUri(appCache.getAlarmURI(), false);
        setAlarmVol(appCache.getCurrentVolumeAlarm(), false);
        // Auto brightness is set through its two single setters, which gives the same value and
        // flag as setAutoBrightness(boolean, boolean).
        setAutoBrightnessOn(appCache.isAutoBrightnessOn());
        setAutoBrightnessIgnored(false);
        setBrightness(appCache.getCurrentBrightness(), false);
        setWallpaper(null, 5, false);
        setDTMFVolume(appCache.getCurrentVolumeDTMF(), false);
        setSystemVolume(appCache.getCurrentVolumeSystem(), false);

    }

    /**
     * Construct the profile from predefined settings
     *
     * @param applicationContext
     * @param ProfileID
     * @param mode               the modes of profile that is pre-defined and comes with application
     */
    public ProfileConfiguration(Context applicationContext, int ProfileID, Mode mode) {//Construct the profile from predefined settings
        // Builds a preset profile. If mode matches none of the five branches, including when it is
        // null (== does not throw), only the ID is set and all attributes keep their defaults.
        this.mProfileID = ProfileID;

        AppCache appCache = AppCache.getInstance(applicationContext);
        // Refreshed once so that every branch reads its current and maximum values from the same
        // snapshot.
        appCache.refresh();
        //According to the mode we update the attributes and its state.
        if (mode == Mode.Silent) {
            // Silent: airplane, radios, auto sync, brightness, auto brightness and wallpaper are
            // captured but ignored. Ringer, notification and alarm get a null tone and volume 0,
            // as do media, DTMF and system. Vibrate is on for ringer and notification. Voice call
            // keeps its current volume and is not ignored.
            setAirPlane(false, true);//Always assign airplane to false...
            setWifi(appCache.getWifiState(), true);
            set3G(appCache.get3GState(), true);
            setBluetooth(appCache.getBluetoothState(), true);
            setRingerUri(null, false);
            setRingerVolume(0, false);
            setRingerVibrate(true, false);
            setNotificationUri(null, false);
            setNotificationVolume(0, false);
            setNotificationVibrate(true, false);
            setMediaVolume(0, false);
            setVoiceCallVolume(appCache.getCurrentVolumeVoiceCall(), false);
            setAutoSync(appCache.isAutoSyncOn(), true);
            setAlarmWithUri(null, false);
            setAlarmVol(0, false);
            setAutoBrightness(false, true);
            setBrightness(appCache.getCurrentBrightness(), true);
            setWallpaper(null, 5, true);
            setDTMFVolume(0, false);
            setSystemVolume(0, false);
        } else if (mode == Mode.Plane) {
            // Plane: airplane on with its flag not ignored; wifi is stored off but ignored; 3G and
            // Bluetooth are off and not ignored; every other setting copies the current system
            // value and is ignored.
            setAirPlane(true, false);
            setWifi(false, true);
            set3G(false, false);
            setBluetooth(false, false);
            setRingerUri(appCache.getRingtoneURI(), true);
            setRingerVolume(appCache.getCurrentVolumeRing(), true);
            setRingerVibrate(appCache.getRingtoneVibrate(), true);
            setNotificationUri(appCache.getNotificationURI(), true);
            setNotificationVolume(appCache.getCurrentVolumeNotification(), true);
            setNotificationVibrate(appCache.getNotificationVibrate(), true);
            setMediaVolume(appCache.getCurrentVolumeMusic(), true);
            setVoiceCallVolume(appCache.getCurrentVolumeVoiceCall(), true);
            setAutoSync(appCache.isAutoSyncOn(), true);
            setAlarmWithUri(appCache.getAlarmURI(), true);
            setAlarmVol(appCache.getCurrentVolumeAlarm(), true);
            setAutoBrightness(appCache.isAutoBrightnessOn(), true);
            setBrightness(appCache.getCurrentBrightness(), true);
            setWallpaper(null, 5, true);
            setDTMFVolume(appCache.getCurrentVolumeDTMF(), true);
            setSystemVolume(appCache.getCurrentVolumeSystem(), true);
        } else if (mode == Mode.Outdoor) {
            // Outdoor: wifi and Bluetooth off, 3G on, and the ringer, notification, media and
            // voice call volumes raised to the maximums the cache reports. Alarm also goes to its
            // maximum but is ignored, and the settings after it keep current values and are
            // ignored.
            setAirPlane(false, false);//Always assign airplane to false...
            setWifi(false, false);
            set3G(true, false);
            setBluetooth(false, false);
            setRingerUri(appCache.getRingtoneURI(), false);
            // Uses the maximum the cache reports, not the current volume; for example a reported
            // maximum of 7 stores 7.
            setRingerVolume(appCache.getMaxVolumeRing(), false);
            setRingerVibrate(appCache.getRingtoneVibrate(), false);
            setNotificationUri(appCache.getNotificationURI(), false);
            setNotificationVolume(appCache.getMaxVolumeNotification(), false);
            setNotificationVibrate(appCache.getNotificationVibrate(), false);
            setMediaVolume(appCache.getMaxVolumeMusic(), false);
            setVoiceCallVolume(appCache.getMaxVolumeVoiceCall(), false);
            setAutoSync(appCache.isAutoSyncOn(), false);
            setAlarmWithUri(appCache.getAlarmURI(), true);
            setAlarmVol(appCache.getMaxVolumeAlarm(), true);
            setAutoBrightness(appCache.isAutoBrightnessOn(), true);
            setBrightness(appCache.getCurrentBrightness(), true);
            setWallpaper(null, 5, true);
            setDTMFVolume(appCache.getCurrentVolumeDTMF(), true);
            setSystemVolume(appCache.getCurrentVolumeSystem(), true);
        } else if (mode == Mode.Normal) {
            // Normal: radios keep their current state and are not ignored. Ringer, notification
            // and media are set to half their maximum, and the alarm keeps its current volume.
            setAirPlane(false, false);//Always assign airplane to false...
            setWifi(appCache.getWifiState(), false);
            set3G(appCache.get3GState(), false);
            setBluetooth(appCache.getBluetoothState(), false);
            setRingerUri(appCache.getRingtoneURI(), false);
            // Integer division rounds down, so a maximum of 7 gives 3 and a maximum of 15 gives 7.
            setRingerVolume(appCache.getMaxVolumeRing() / 2, false);
            setRingerVibrate(appCache.getRingtoneVibrate(), false);
            setNotificationUri(appCache.getNotificationURI(), false);
            setNotificationVolume(appCache.getMaxVolumeNotification() / 2, false);
            setNotificationVibrate(appCache.getNotificationVibrate(), false);
            setMediaVolume(appCache.getMaxVolumeMusic() / 2, false);
            setVoiceCallVolume(appCache.getCurrentVolumeVoiceCall(), false);
            setAutoSync(appCache.isAutoSyncOn(), false);
            setAlarmWithUri(appCache.getAlarmURI(), true);
            setAlarmVol(appCache.getCurrentVolumeAlarm(), true);
            setAutoBrightness(appCache.isAutoBrightnessOn(), true);
            // A fixed brightness of 128 is stored whatever the current brightness is, and it is
            // ignored.
            setBrightness(128, true);
            setWallpaper(null, 5, true);
            // DTMF and system also use half their maximum, rounded down, but unlike the ringer
            // they are ignored.
            setDTMFVolume(appCache.getMaxVolumeDTMF() / 2, true);
            setSystemVolume(appCache.getMaxVolumeSystem() / 2, true);
        } else if (mode == Mode.Battery_Saving) {
            // Battery_Saving: radios, auto sync, auto brightness and vibrate are off; ringer,
            // notification and media are silent with null tones; voice call is 1 and brightness is
            // 10. All of these are not ignored. Alarm, wallpaper, DTMF and system are ignored.
            setAirPlane(false, false);//Always assign airplane to false...
            setWifi(false, false);
            set3G(false, false);
            setBluetooth(false, false);
            setRingerUri(null, false);
            setRingerVolume(0, false);
            setRingerVibrate(false, false);
            setNotificationUri(null, false);
            setNotificationVolume(0, false);
            setNotificationVibrate(false, false);
            setMediaVolume(0, false);
            setVoiceCallVolume(1, false);
            setAutoSync(false, false);
            setAlarmWithUri(appCache.getAlarmURI(), true);
            setAlarmVol(appCache.getCurrentVolumeAlarm(), true);
            setAutoBrightness(false, false);
            setBrightness(10, false);
            setWallpaper(null, 5, true);
            setDTMFVolume(0, true);
            setSystemVolume(0, true);
        }
    }

    /**
     * Snapshot of the current system without a profile ID, so mProfileID stays 0. The flag is
     * given only to the radios, ringer, notification, media, voice call and auto sync. Alarm, auto
     * brightness, brightness, wallpaper, DTMF and system are always marked ignored.
     */
    public ProfileConfiguration(Context applicationContext, boolean ignored) {//Construct instance of ProfileConfigruation from current system.
        AppCache appCache = AppCache.getInstance(applicationContext);
        appCache.refresh();

        // Only the settings from here through voice call and auto sync follow the ignored
        // argument; the lines after auto sync always pass true.
        setAirPlane(false, ignored);//Always assign airplane to false...
        setWifi(appCache.getWifiState(), ignored);
        set3G(appCache.get3GState(), ignored);
        setBluetooth(appCache.getBluetoothState(), ignored);
        setRingerUri(appCache.getRingtoneURI(), ignored);
        setRingerVolume(appCache.getCurrentVolumeRing(), ignored);
        setRingerVibrate(appCache.getRingtoneVibrate(), ignored);
        setNotificationUri(appCache.getNotificationURI(), ignored);
        setNotificationVolume(appCache.getCurrentVolumeNotification(), ignored);
        setNotificationVibrate(appCache.getNotificationVibrate(), ignored);
        setMediaVolume(appCache.getCurrentVolumeMusic(), ignored);
        setVoiceCallVolume(appCache.getCurrentVolumeVoiceCall(), ignored);
        // Auto sync is set with its two single setters so that its flag follows the ignored
        // argument like the settings above.
        setAutoSyncOn(appCache.isAutoSyncOn());
        setAutoSyncIgnored(ignored);
        setAlarmWithUri(appCache.getAlarmURI(), true);
        setAlarmVol(appCache.getCurrentVolumeAlarm(), true);
        setAutoBrightnessOn(appCache.isAutoBrightnessOn());
        setAutoBrightnessIgnored(true);
        setBrightness(appCache.getCurrentBrightness(), true);
        setWallpaper(null, 5, true);
        setDTMFVolume(appCache.getCurrentVolumeDTMF(), true);
        setSystemVolume(appCache.getCurrentVolumeSystem(), true);
    }

    //============================Public stuff===========================\\

    public void setAirPlane(AState aState) {
        // The AState overloads put a new attribute object in the field instead of changing the
        // current one, so the value and flag both come from aState.
        mAirPlane = new BooleanAttribute(aState);
    }

    public void setWifi(AState aState) {
        mWifi = new BooleanAttribute(aState);
    }

    public void set3G(AState aState) {
        m3G = new BooleanAttribute(aState);
    }

    public void setBluetooth(AState aState) {
        mBluetooth = new BooleanAttribute(aState);
    }

    public void setRingerVibrate(AState aState) {
        mRingerVib = new BooleanAttribute(aState);
    }

    /**
     * Puts a new attribute object in the field, unlike setRingerVibOn and setRingerVibIgnored,
     * which change the current one.
     */
    public void setRingerVibrate(boolean vibOn, boolean ignored) {
        mRingerVib = new BooleanAttribute(vibOn, ignored);
    }

    public void setNotificationVibrate(AState aState) {
        mNotificationVib = new BooleanAttribute(aState);
    }

    public void setNotificationVibrate(boolean notificationVibrate, boolean ignored) {
        mNotificationVib = new BooleanAttribute(notificationVibrate, ignored);
    }

    /**
     * Replace the current ringer uri with new uri.
     *
     * @param ringerUri new ringer URI
     */
    public void setRingerWithUri(RingtoneUri ringerUri) {
        // Changes the current URI attribute; its ignored flag is left as it was.
        mRingerUri.setRingtoneUri(ringerUri);
    }

    /**
     * String form used by the Parcel constructor; it changes only the URI, and the flag is
     * restored separately by setRingerUriIgnored.
     */
    public void setRingerUri(String ringerURI) {
        mRingerUri.setURI(ringerURI);
    }

    /**
     * Puts a new attribute object in the field with both the tone and its flag; all the Context
     * constructors use this form.
     */
    public void setRingerUri(RingtoneUri ringerRingtoneUri, boolean ignored) {
        mRingerUri = new UriAttribute(ringerRingtoneUri, ignored);
    }

    //Show Ringer ringerTitle
    public String getRingerTitle() {
        return mRingerUri.getTitle();
    }

    //Show Ringer ringerPath
    public String getRingerPath() {
        return mRingerUri.getPath();
    }

    /**
     * writeToParcel calls toString on this Uri to store the ringer tone as a string.
     */
    public Uri getRingerUri() {
        return mRingerUri.getUri();
    }

    public RingtoneUri getRingerRingtoneUri() {
        return mRingerUri.getRingtoneUri();
    }

    public boolean isRingerUriIgnored() {
        return mRingerUri.isIgnored();
    }

    public void setRingerUriIgnored(boolean uriIgnored) {
        mRingerUri.setIgnored(uriIgnored);
    }

    public int getRingerVolume() {
        return mRingerVol.getValue();
    }

    /**
     * Changes only the value; the Parcel constructor uses this and then restores the flag with
     * setRingerVolIgnored.
     */
    public void setRingerVolume(int volume) {
        mRingerVol.setValue(volume);
    }

    /**
     * Sets the value and the flag on the current attribute object rather than creating a new one.
     */
    public void setRingerVolume(int volume, boolean ringer_vol_ignored) {
        mRingerVol.setValue(volume);
        mRingerVol.setIgnored(ringer_vol_ignored);
    }

    public boolean isRingerVolIgnored() {
        return mRingerVol.isIgnored();
    }

    public void setRingerVolIgnored(boolean volIgnored) {
        mRingerVol.setIgnored(volIgnored);
    }

    public boolean isRingerVibOn() {
        return mRingerVib.getValue();
    }

    public void setRingerVibOn(boolean vibOn) {
        mRingerVib.setValue(vibOn);
    }

    public boolean isRingerVibIgnored() {
        return mRingerVib.isIgnored();
    }

    public void setRingerVibIgnored(boolean vibIgnored) {
        mRingerVib.setIgnored(vibIgnored);
    }

    /**
     * Changes the current notification URI attribute and keeps its ignored flag.
     */
    public void setNotificationWithUri(RingtoneUri notificationUri) {
        mNotificationUri.setRingtoneUri(notificationUri);
    }

    public void setNotificationUri(String notificationURI) {
        mNotificationUri.setURI(notificationURI);
    }

    /**
     * Puts a new notification URI attribute in the field with both the tone and its flag, as the
     * constructors use it.
     */
    public void setNotificationUri(RingtoneUri notificationRingtoneUri, boolean ignored) {
        mNotificationUri = new UriAttribute(notificationRingtoneUri, ignored);
    }

    //Show notification ringerNotificationTitle
    public String getNotificationTitle() {
        return mNotificationUri.getTitle();
    }

    //Show notification ringerNotificationPath
    public String getNotificationPath() {
        return mNotificationUri.getPath();
    }

    public Uri getNotificationUri() {
        return mNotificationUri.getUri();
    }

    public RingtoneUri getNotificationRingtoneUri() {
        return mNotificationUri.getRingtoneUri();
    }

    public boolean isNotificationUriIgnored() {
        return mNotificationUri.isIgnored();
    }

    public void setNotificationUriIgnored(boolean uriIgnored) {
        mNotificationUri.setIgnored(uriIgnored);
    }

    public boolean isNotificationVibOn() {
        return mNotificationVib.getValue();
    }

    public boolean isNotificationVibIgnored() {
        return mNotificationVib.isIgnored();
    }

    public void setNotificationVibOn(boolean vibOn) {
        mNotificationVib.setValue(vibOn);
    }

    public void setNotificationVibIgnored(boolean vibIgnored) {
        mNotificationVib.setIgnored(vibIgnored);
    }

    public int getNotificationVolume() {
        return mNotificationVol.getValue();
    }

    public void setNotificationVolume(int volume) {
        mNotificationVol.setValue(volume);
    }

    /**
     * Sets the value and then the flag on the current notification volume attribute.
     */
    public void setNotificationVolume(int volume, boolean notification_vol_ignored) {
        mNotificationVol.setValue(volume);
        mNotificationVol.setIgnored(notification_vol_ignored);
    }

    public boolean isNotificationVolIgnored() {
        return mNotificationVol.isIgnored();
    }

    public void setNotificationVolIgnored(boolean volIgnored) {
        mNotificationVol.setIgnored(volIgnored);
    }

    /**
     * Sets the flag before the value on the current media attribute; the Parcel constructor reads
     * the value first, then the flag, and passes them here in that order.
     */
    public void setMediaVolume(int volume, boolean media_vol_ignored) {
        mMedia.setIgnored(media_vol_ignored);
        mMedia.setValue(volume);
    }

    public int getMediaVolume() {
        return mMedia.getValue();
    }

    public void setMediaVolume(int volume) {
        mMedia.setValue(volume);
    }

    public boolean isMediaVolIgnored() {
        return mMedia.isIgnored();
    }

    /**
     * Used by the Parcel constructor: Java evaluates arguments left to right, so the URI string is
     * read before the flag, matching the order writeToParcel uses.
     */
    public void setAlarmUri(String alarmURI, boolean uriIgnored) {
        mAlarmUri.setIgnored(uriIgnored);
        mAlarmUri.setURI(alarmURI);
    }

    public void setAlarmUri(String alarmURI) {
        mAlarmUri.setURI(alarmURI);
    }

    /**
     * Puts a new alarm URI attribute in the field; all the Context constructors use this form.
     */
    public void setAlarmWithUri(RingtoneUri uri, boolean ignored) {
        mAlarmUri = new UriAttribute(uri, ignored);
    }

    /**
     * Changes only the tone of the current alarm attribute and keeps its ignored flag.
     */
    public void setAlarmUri(RingtoneUri newUri) {
        mAlarmUri.setRingtoneUri(newUri);
    }

    public boolean isAlarmUriIgnored() {
        return mAlarmUri.isIgnored();
    }

    public void setAlarmUriIgnored(boolean alarmIgnored) {
        mAlarmUri.setIgnored(alarmIgnored);
    }

    public int getAlarmVolume() {
        return mAlarmVol.getValue();
    }

    public void setAlarmVol(int alarmVolume) {
        mAlarmVol.setValue(alarmVolume);
    }

    /**
     * Puts a new IntegerAttribute in the field, whereas the ringer and notification pair setters
     * change their current attribute.
     */
    public void setAlarmVol(int alarmVolume, boolean ignored) {
        mAlarmVol = new IntegerAttribute(alarmVolume, ignored);
    }

    public boolean isAlarmVolIgnored() {
        return mAlarmVol.isIgnored();
    }

    public void setAlarmVolIgnored(boolean alarmVolIgnored) {
        mAlarmVol.setIgnored(alarmVolIgnored);
    }

    //Show Alarm ringerAlarmTitle
    public String getAlarmTitle() {
        return mAlarmUri.getTitle();
    }

    //Show Alarm ringerAlarmPath
    public String getAlarmPath() {
        return mAlarmUri.getPath();
    }

    public Uri getAlarmUri() {
        return mAlarmUri.getUri();
    }

    public RingtoneUri getAlarmRingtoneUri() {
        return mAlarmUri.getRingtoneUri();
    }

    public boolean isAirPlaneOn() {
        return mAirPlane.getValue();
    }

    public boolean isAirPlaneIgnored() {
        return mAirPlane.isIgnored();
    }

    public void setAirPlaneOn(boolean airplaneOn) {
        mAirPlane.setValue(airplaneOn);
    }

    public void setAirPlaneIgnored(boolean ignored) {
        mAirPlane.setIgnored(ignored);
    }

    /**
     * Sets the flag, then the value, on the current attribute; the Parcel constructor passes the
     * value first and the flag second.
     */
    public void setAirPlane(boolean airplaneOn, boolean ignored) {
        mAirPlane.setIgnored(ignored);
        mAirPlane.setValue(airplaneOn);
    }

    public boolean isWifiOn() {
        return mWifi.getValue();
    }

    public boolean isWifiIgnored() {
        return mWifi.isIgnored();
    }

    public void setWifiOn(boolean wifiOn) {
        mWifi.setValue(wifiOn);
    }

    public void setWifiIgnored(boolean ignored) {
        mWifi.setIgnored(ignored);
    }

    /**
     * Same pattern as setAirPlane; during unparceling the first readInt is the on state and the
     * second is the flag.
     */
    public void setWifi(boolean wifiOn, boolean ignored) {
        mWifi.setIgnored(ignored);
        mWifi.setValue(wifiOn);
    }

    public boolean is3GOn() {
        return m3G.getValue();
    }

    public boolean is3GIgnored() {
        return m3G.isIgnored();
    }

    public void set3GOn(boolean state) {
        m3G.setValue(state);
    }

    public void set3GIgnored(boolean ignored) {
        m3G.setIgnored(ignored);
    }

    /**
     * Mutating pair setter for 3G, used both by the preset branches and by the Parcel constructor.
     */
    public void set3G(boolean state, boolean ignored) {
        m3G.setIgnored(ignored);
        m3G.setValue(state);
    }

    public boolean isBluetoothOn() {
        return mBluetooth.getValue();
    }

    public boolean isBluetoothIgnored() {
        return mBluetooth.isIgnored();
    }

    /**
     * Bluetooth has only this pair setter and the AState overload; there are no separate value and
     * flag setters.
     */
    public void setBluetooth(boolean bluetoothOn, boolean ignored) {
        mBluetooth.setValue(bluetoothOn);
        mBluetooth.setIgnored(ignored);
    }

    /**
     * Changes the current voice call attribute; the Battery_Saving branch stores 1 here instead of
     * 0.
     */
    public void setVoiceCallVolume(int volumeVoice, boolean ignored) {
        mVoiceCall.setIgnored(ignored);
        mVoiceCall.setValue(volumeVoice);
    }

    public int getVoiceCallVolume() {
        return mVoiceCall.getValue();
    }

    public boolean isVoiceCallIgnored() {
        return mVoiceCall.isIgnored();
    }

    /**
     * DTMF volume and its flag are read back from the Parcel as a value followed by a flag.
     */
    public void setDTMFVolume(int volumeDTMF, boolean ignored) {
        mDTMF.setIgnored(ignored);
        mDTMF.setValue(volumeDTMF);
    }

    public int getDTMFVolume() {
        return mDTMF.getValue();
    }

    public boolean isDTMFIgnored() {
        return mDTMF.isIgnored();
    }

    /**
     * System volume follows the same value-then-flag order in the Parcel as the other volume
     * settings.
     */
    public void setSystemVolume(int volumeSystem, boolean ignored) {
        mSystem.setIgnored(ignored);
        mSystem.setValue(volumeSystem);
    }

    public int getSystemVolume() {
        return mSystem.getValue();
    }

    public boolean isSystemVolIgnored() {
        return mSystem.isIgnored();
    }

    /**
     * The constructors pass a null list and a delay of 5.
     */
    public void setWallpaper(ArrayList<String> wallpaperUris, int delayTime, boolean ignored) {
        // Changes the current wallpaper attribute in place: the delay, the list, then the flag.
        // The Parcel constructor passes a freshly filled list here.
        mWallpaper.setDelayTime(delayTime);
        mWallpaper.setUris(wallpaperUris);
        mWallpaper.setIgnored(ignored);
    }

    public void setBrightness(int brightness) {
        mBrightness.setValue(brightness);
    }

    /**
     * Puts a new IntegerAttribute in the field; the single-argument setBrightness instead changes
     * the value of the current one.
     */
    public void setBrightness(int brightness, boolean ignored) {
        mBrightness = new IntegerAttribute(brightness, ignored);
    }

    public int getBrightness() {
        return mBrightness.getValue();
    }

    public boolean isBrightnessIgnored() {
        return mBrightness.isIgnored();
    }

    public void setBrightnessIgnored(boolean brightnessIgnored) {
        mBrightness.setIgnored(brightnessIgnored);
    }

    /**
     * Writes the same wallpaper delay that getDelayTime and getWallpaperDelayTime return.
     */
    public void setDelayTime(int delayTime) {
        mWallpaper.setDelayTime(delayTime);
    }

    public int getDelayTime() {
        return mWallpaper.getDelayTime();
    }

    public void setWallpaperIgnored(boolean ignored) {
        mWallpaper.setIgnored(ignored);
    }

    public ArrayList<String> getWallpaperUris() {
        return mWallpaper.getUris();
    }

    public int getWallpaperDelayTime() {
        return mWallpaper.getDelayTime();
    }

    public boolean isWallpaperIgnored() {
        return mWallpaper.isIgnored();
    }

    public boolean isAutoBrightnessOn() {
        return mAutoBrightnesss.getValue();
    }

    public void setAutoBrightnessOn(boolean autoBrightnessOn) {
        mAutoBrightnesss.setValue(autoBrightnessOn);
    }

    public boolean isAutoBrightnessIgnored() {
        return mAutoBrightnesss.isIgnored();
    }

    public void setAutoBrightnessIgnored(boolean ignored) {
        mAutoBrightnesss.setIgnored(ignored);
    }

    /**
     * Puts a new object in the field from the AState, unlike the pair setter below, which changes
     * the current attribute.
     */
    public void setAutoBrightness(AState aState) {
        mAutoBrightnesss = new BooleanAttribute(aState);
    }

    /**
     * Sets the value and then the flag on the current auto brightness attribute.
     */
    public void setAutoBrightness(boolean autoBrightnessOn, boolean ignored) {
        mAutoBrightnesss.setValue(autoBrightnessOn);
        mAutoBrightnesss.setIgnored(ignored);
    }

    public boolean isAutoSyncOn() {
        return mAutoSync.getValue();
    }

    public void setAutoSyncOn(boolean autoSyncOn) {
        mAutoSync.setValue(autoSyncOn);
    }

    public boolean isAutoSyncIgnored() {
        return mAutoSync.isIgnored();
    }

    public void setAutoSyncIgnored(boolean ignored) {
        mAutoSync.setIgnored(ignored);
    }

    /**
     * Puts a new auto sync attribute in the field from the AState.
     */
    public void setAutoSync(AState aState) {
        mAutoSync = new BooleanAttribute(aState);
    }

    /**
     * Sets the value and flag on the current auto sync attribute; the preset branches use this
     * form.
     */
    public void setAutoSync(boolean autoSyncOn, boolean ignored) {
        mAutoSync.setValue(autoSyncOn);
        mAutoSync.setIgnored(ignored);
    }

    ///================================Parcelable stuff===========================/
    @Override
    public int describeContents() {
        // 0 means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence of writes below is the parcel format, and the Parcel constructor must read
        // it in exactly this order. Each boolean is written as the int 1 or 0, so wifi on and not
        // ignored writes 1 then 0.
        dest.writeInt(getProfileID());

        dest.writeInt(this.isWifiOn() ? 1 : 0);
        dest.writeInt(this.isWifiIgnored() ? 1 : 0);

        dest.writeInt(this.isAirPlaneOn() ? 1 : 0);
        dest.writeInt(this.isAirPlaneIgnored() ? 1 : 0);

        dest.writeInt(this.is3GOn() ? 1 : 0);
        dest.writeInt(this.is3GIgnored() ? 1 : 0);

        dest.writeInt(this.isBluetoothOn() ? 1 : 0);
        dest.writeInt(this.isBluetoothIgnored() ? 1 : 0);

        // Tones are stored as the string form of their Uri, and they are read back through the
        // String setters.
        dest.writeString(getRingerUri().toString());
        dest.writeInt(this.isRingerUriIgnored() ? 1 : 0);

        dest.writeInt(this.getRingerVolume());
        dest.writeInt(this.isRingerVolIgnored() ? 1 : 0);

        dest.writeInt(this.isRingerVibOn() ? 1 : 0);
        dest.writeInt(this.isRingerVibIgnored() ? 1 : 0);

        dest.writeString(getNotificationUri().toString());
        dest.writeInt(this.isNotificationUriIgnored() ? 1 : 0);

        dest.writeInt(this.getNotificationVolume());
        dest.writeInt(this.isNotificationVolIgnored() ? 1 : 0);

        dest.writeInt(this.isNotificationVibOn() ? 1 : 0);
        dest.writeInt(this.isNotificationVibIgnored() ? 1 : 0);

        // Alarm tone string then its flag; the reader takes both in a single setAlarmUri(String,
        // boolean) call.
        dest.writeString(getAlarmUri().toString());
        dest.writeInt(this.isAlarmUriIgnored() ? 1 : 0);

        dest.writeInt(this.getAlarmVolume());
        dest.writeInt(this.isAlarmVolIgnored() ? 1 : 0);

        //Preparing data for writing auto brightness On or Off
        dest.writeInt(this.isAutoBrightnessOn() ? 1 : 0);
        dest.writeInt(this.isAutoBrightnessIgnored() ? 1 : 0);

        //Preparing data for writing brightness
        dest.writeInt(this.getBrightness());
        dest.writeInt(this.isBrightnessIgnored() ? 1 : 0);

        // for wallpaper settings
        dest.writeStringList(getWallpaperUris());
        // Wallpaper is written as its string list, then the delay, then the flag, and read back in
        // the same order.
        dest.writeInt(getWallpaperDelayTime());
        dest.writeInt(isWallpaperIgnored() ? 1 : 0);

        //Write volume values and ignored state...
        dest.writeInt(this.getMediaVolume());
        dest.writeInt(this.isMediaVolIgnored() ? 1 : 0);

        dest.writeInt(this.getVoiceCallVolume());
        dest.writeInt(this.isVoiceCallIgnored() ? 1 : 0);

        dest.writeInt(this.getDTMFVolume());
        dest.writeInt(this.isDTMFIgnored() ? 1 : 0);

        dest.writeInt(this.getSystemVolume());
        dest.writeInt(this.isSystemVolIgnored() ? 1 : 0);

        // Auto sync is written last, so new fields added after it must also be read after it.
        dest.writeInt(this.isAutoSyncOn() ? 1 : 0);
        dest.writeInt(this.isAutoSyncIgnored() ? 1 : 0);
    }

    /**
     * Parcelable creator: createFromParcel hands off to the protected Parcel constructor, and
     * newArray returns an array of nulls of the given size.
     */
    public static final Creator<ProfileConfiguration> CREATOR = new Creator<ProfileConfiguration>() {
        @Override
        public ProfileConfiguration createFromParcel(Parcel in) {
            return new ProfileConfiguration(in);
        }

        @Override
        public ProfileConfiguration[] newArray(int size) {
            return new ProfileConfiguration[size];
        }
    };

    /**
     * Starts from the field defaults and reads values in the order writeToParcel wrote them. Each
     * two-argument call relies on Java evaluating arguments left to right, so the first readInt is
     * the value and the second is the flag. For example, the ints 1 and 0 for wifi give
     * setWifi(true, false).
     */
    protected ProfileConfiguration(Parcel in) {
        this.setProfileID(in.readInt());
        // Wifi is read before airplane, which is the reverse of the field declaration order but
        // matches the write order.
        this.setWifi(in.readInt() == 1, in.readInt() == 1);
        this.setAirPlane(in.readInt() == 1, in.readInt() == 1);
        this.set3G(in.readInt() == 1, in.readInt() == 1);
        this.setBluetooth(in.readInt() == 1, in.readInt() == 1);
        // Restores only the tone string here; the next read supplies its flag.
        this.setRingerUri(in.readString());
        this.setRingerUriIgnored(in.readInt() == 1);
        this.setRingerVolume(in.readInt());
        this.setRingerVolIgnored(in.readInt() == 1);
        this.setRingerVibOn(in.readInt() == 1);
        this.setRingerVibIgnored(in.readInt() == 1);
        this.setNotificationUri(in.readString());
        this.setNotificationUriIgnored(in.readInt() == 1);
        this.setNotificationVolume(in.readInt());
        this.setNotificationVolIgnored(in.readInt() == 1);
        this.setNotificationVibOn(in.readInt() == 1);
        this.setNotificationVibIgnored(in.readInt() == 1);
        // The alarm tone string and its flag are read in one call, left to right.
        this.setAlarmUri(in.readString(), in.readInt() == 1);
        this.setAlarmVol(in.readInt());
        this.setAlarmVolIgnored(in.readInt() == 1);

        //Reading data for auto brightness
        this.setAutoBrightnessOn(in.readInt() == 1);
        // Auto brightness is restored in two steps: the value, then the flag.
        this.setAutoBrightnessIgnored(in.readInt() == 1);

        //Reading data for brightness value...
        this.setBrightness(in.readInt(), in.readInt() == 1);

        // for wallpaper settings
        ArrayList<String> wallpaperUris = new ArrayList<String>();
        // readStringList fills the list it is given, so a new empty list is passed in first.
        in.readStringList(wallpaperUris);

        // The delay is read before the flag, in the same order writeToParcel wrote them.
        this.setWallpaper(wallpaperUris, in.readInt(), in.readInt() == 1);

        //Reading data and write out volume values
        this.setMediaVolume(in.readInt(), in.readInt() == 1);

        // Voice call, DTMF and system volumes each read a value followed by its flag.
        this.setVoiceCallVolume(in.readInt(), in.readInt() == 1);

        this.setDTMFVolume(in.readInt(), in.readInt() == 1);

        this.setSystemVolume(in.readInt(), in.readInt() == 1);

        // Auto sync is the last pair in the parcel, as written.
        this.setAutoSyncOn(in.readInt() == 1);
        this.setAutoSyncIgnored(in.readInt() == 1);
    }

    ///=============================STORAGE INTERACTION====================\\

    /**
     * Set the profile ID...
     *
     * @param profileID
     */
    public void setProfileID(int profileID) {
        // Only this setter and the constructors change the ID; the attributes are not affected.
        this.mProfileID = profileID;
    }

    public int getProfileID() {
        return this.mProfileID;
    }

    /**
     * ANDs the ignored flags with the non-short-circuit &, so every flag is read. The result is
     * true when at least one listed setting is not ignored. For example, if all are ignored except
     * wifi, isNo is false and true is returned. Bluetooth, auto brightness and auto sync are not
     * part of the check, so a profile where only those are not ignored returns false.
     */
    public boolean isAvailable() {
        boolean isNo = mAirPlane.isIgnored() & mWifi.isIgnored() & m3G.isIgnored() & mRingerVol.isIgnored()
                & mRingerUri.isIgnored() & mRingerVib.isIgnored() & mNotificationVol.isIgnored()
                & mNotificationUri.isIgnored() & mNotificationVib.isIgnored() & mAlarmVol.isIgnored()
                & mAlarmUri.isIgnored() & mBrightness.isIgnored() & mWallpaper.isIgnored() & mMedia.isIgnored()
                & mVoiceCall.isIgnored() & mDTMF.isIgnored() & mSystem.isIgnored();
        return !isNo;
    }

}
