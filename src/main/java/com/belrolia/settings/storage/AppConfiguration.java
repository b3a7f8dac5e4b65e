/*
 * Holds the app's settings behind one shared instance, split across two stores. Most values live
 * in per-key preference wrappers built from string resource keys, and each getter and setter here
 * reads or writes its wrapper directly with no copy kept in this class. The active duration and
 * the profile chosen for the notification instead live as text rows in the config table reached
 * through DataHelper. They are read once into fields when the instance is built, and their setters
 * update the field and then the row, so later reads come from memory.
 */
package com.belrolia.settings.storage;

import android.content.Context;
import android.net.wifi.WifiInfo;

import com.mivavan.common.pref.MCBooleanPreference;
import com.mivavan.common.pref.MCIntegerPreference;
import com.mivavan.common.pref.MCStringPreference;
import com.belrolia.settings.R;
import com.belrolia.settings.util.Utils;

public class AppConfiguration {
    /**
     * Set lazily by getInstance and never replaced, so the Context given on the first call is the
     * one the constructor builds every wrapper and the DataHelper from; contexts passed later are
     * ignored.
     */
    private static AppConfiguration mInstance = null;
    private MCBooleanPreference mNotificationVisibility;
    private MCBooleanPreference mEnableQuickSwitch;
    private MCBooleanPreference mHideNotificationIcon;
    private MCBooleanPreference mReverseNotifPosition;
    private MCBooleanPreference mSmartConfig;
    private MCBooleanPreference mUsingWifi;
    private MCIntegerPreference mWifiDelayTime;
    private MCBooleanPreference mUsingTimeSchedule;
    private MCBooleanPreference mUsingBattery;
    private MCIntegerPreference mBatteryPriority;
    private MCBooleanPreference mActivatedBaseOnBattery;
    private MCBooleanPreference mActivatedBaseOnWifi;
    private MCBooleanPreference mWaitingToConfirmWifiConnection;
    private MCIntegerPreference mCurrentConnectedNetworkId;
    private MCStringPreference mCurrentConnectedNetworkSSID;
    private MCIntegerPreference mActiveProfileId;
    private MCBooleanPreference mFirstAutoSchedule;

    /**
     * Reached only for the two settings kept in the config table rather than in preference
     * wrappers.
     */
    private DataHelper mHelper;

    /**
     * In-memory copy of the KEY_ACTIVE_DURATION row, filled by the constructor and kept in step by
     * setActiveDuration.
     */
    private int mDuration;

    /**
     * The "" initializer is overwritten in the constructor by the stored
     * KEY_NOTIFICATION_PROFILE_ID row, with "" passed as the fallback there too.
     */
    private String mChosenProfileIdForNotification = "";

    /**
     * Singleton method
     *
     * @return instance of this class
     */
    public static final AppConfiguration getInstance(Context context) {
        // The null check and the creation both run under the class lock, so two threads calling at
        // once cannot each build an instance; later calls take the lock only to skip creation.
        synchronized (AppConfiguration.class) {
            if (mInstance == null) {
                mInstance = new AppConfiguration(context);
            }
        }
        return mInstance;
    }

    /**
     * Being protected, code in this package or a subclass can build further instances; each loads
     * its own cached duration and profile id, which the singleton's setters do not update.
     */
    protected AppConfiguration(Context context) {
        mNotificationVisibility = new MCBooleanPreference(context, R.string.PREF_KEY_TURN_ON_NOTIFICATION);
        mEnableQuickSwitch = new MCBooleanPreference(context, R.string.PREF_KEY_ENABLE_QUICK_SWITCH);
        mHideNotificationIcon = new MCBooleanPreference(context, R.string.PREF_KEY_HIDE_NOTIF_ICON);
        mReverseNotifPosition = new MCBooleanPreference(context, R.string.PREF_KEY_REVERSE_NOTIF_POSITION);
        mSmartConfig = new MCBooleanPreference(context, R.string.PREF_KEY_TURN_ON_SMART_CONFIG);
        mUsingWifi = new MCBooleanPreference(context, R.string.PREF_KEY_USING_WIFI);
        mWifiDelayTime = new MCIntegerPreference(context, R.string.PREF_KEY_WIFI_DELAY_TIME);
        mUsingTimeSchedule = new MCBooleanPreference(context, R.string.PREF_KEY_USING_TIME_SCHEDULE);
        mUsingBattery = new MCBooleanPreference(context, R.string.PREF_KEY_USING_BATTERY);
        mBatteryPriority = new MCIntegerPreference(context, R.string.PREF_KEY_BATTERY_PRIORITY);
        mActivatedBaseOnBattery = new MCBooleanPreference(context, R.string.PREF_KEY_BATTERY_ACTIVATED);
        mActivatedBaseOnWifi = new MCBooleanPreference(context, R.string.PREF_KEY_WIFI_ACTIVATED);
        mWaitingToConfirmWifiConnection = new MCBooleanPreference(context, R.string.PREF_KEY_WIFI_DISCONNECT);
        mCurrentConnectedNetworkId = new MCIntegerPreference(context, R.string.PREF_KEY_NETWORK_ID);
        mCurrentConnectedNetworkSSID = new MCStringPreference(context, R.string.PREF_KEY_NETWORK_SSID);
        mActiveProfileId = new MCIntegerPreference(context, R.string.PREF_KEY_ACTIVE_PROFILE_ID);
        mFirstAutoSchedule = new MCBooleanPreference(context, R.string.PREF_KEY_FIRST_AUTO_ACTIVATE);

        mHelper = DataHelper.getInstance(context);
        // Integer.parseInt throws NumberFormatException if the stored text is not a decimal int,
        // which would make getInstance fail; setActiveDuration writes String.valueOf of an int, so
        // values it stored parse back, e.g. 6 -> "6" -> 6.
        mDuration = Integer.parseInt(mHelper.getAppConfig(Data.CONFIG.KEY_ACTIVE_DURATION, "6"));
        mChosenProfileIdForNotification = mHelper.getAppConfig(Data.CONFIG.KEY_NOTIFICATION_PROFILE_ID, "");
    }

    public boolean getNotificationVisibility() {
        return mNotificationVisibility.getValue(false);
    }

    public void setNotificationVisibility(boolean value) {
        mNotificationVisibility.setValue(value);
    }

    public boolean isUsingSmartConfig() {
        return mSmartConfig.getValue(false);
    }

    public void setSmartConfig(boolean value) {
        mSmartConfig.setValue(value);
    }

    public int getActiveDuration() {
        return mDuration;
    }

    public boolean isWifiUsed() {
        return mUsingWifi.getValue(false);
    }

    public void setWifiUsed(boolean value) {
        mUsingWifi.setValue(value);
    }

    /**
     * Passes 1 to getValue; neither this getter nor its setter checks the range of the value.
     */
    public int getWifiDelayTime() {
        return mWifiDelayTime.getValue(1);
    }

    public void setWifiDelayTime(int value) {
        mWifiDelayTime.setValue(value);
    }

    public boolean isTimeScheduleUsed() {
        return mUsingTimeSchedule.getValue(false);
    }

    public void setTimeScheduleUsed(boolean used) {
        mUsingTimeSchedule.setValue(used);
    }

    public boolean isBatteryUsed() {
        return mUsingBattery.getValue(false);
    }

    public void setBatteryUsed(boolean used) {
        mUsingBattery.setValue(used);
    }

    /**
     * The field is updated before the row, and getActiveDuration returns only the field, so a row
     * changed by other code is not seen by this instance.
     */
    public void setActiveDuration(int dur) {
        mDuration = dur;
        mHelper.setAppConfig(Data.CONFIG.KEY_ACTIVE_DURATION, String.valueOf(dur));
    }

    public String getChosenProfileForNotification() {
        return mChosenProfileIdForNotification;
    }

    /**
     * Same cache-then-row order as setActiveDuration; a null value is kept in the field as is and
     * returned by getChosenProfileForNotification.
     */
    public void setChosenProfileForNotification(String value) {
        mChosenProfileIdForNotification = value;
        mHelper.setAppConfig(Data.CONFIG.KEY_NOTIFICATION_PROFILE_ID, value);
    }

    public boolean isAProfileActivatedBaseOnBattery() {
        return mActivatedBaseOnBattery.getValue(false);
    }

    public void setAProfileActivatedBaseOnBattery(boolean value) {
        mActivatedBaseOnBattery.setValue(value);
    }

    public boolean isWaitingToConfirmWifiConnection() {
        return mWaitingToConfirmWifiConnection.getValue(false);
    }

    public void setWaitingToConfirmWifiConnection(boolean value) {
        mWaitingToConfirmWifiConnection.setValue(value);
    }

    public boolean isQuickSwitchEnabled() {
        return mEnableQuickSwitch.getValue(false);
    }

    public void setQuickSwitchEnabled(boolean value) {
        mEnableQuickSwitch.setValue(value);
    }

    public String getNetworkSSID() {
        return mCurrentConnectedNetworkSSID.getValue("");
    }

    public void setNetworkSSID(String value) {
        mCurrentConnectedNetworkSSID.setValue(value);
    }

    public void setNetworkId(int id) {
        mCurrentConnectedNetworkId.setValue(id);
    }

    public int getNetworkId() {
        return mCurrentConnectedNetworkId.getValue(-1);
    }

    /**
     * The info must be non-null. The SSID is stored without the quotes WifiInfo puts around it, as
     * the wifi_info rows hold it, so the two compare equal.
     */
    public void setNetworkInfo(WifiInfo info) {
        mCurrentConnectedNetworkId.setValue(info.getNetworkId());
        mCurrentConnectedNetworkSSID.setValue(Utils.getSSID(info));
    }

    /**
     * Writes -1 and "", the same values getNetworkId and getNetworkSSID pass to getValue, so after
     * a reset the pair reads the same as a pair never set.
     */
    public void resetNetworkInfo() {
        mCurrentConnectedNetworkId.setValue(-1);
        mCurrentConnectedNetworkSSID.setValue("");
    }

    public void setHideNotificationIcon(boolean value) {
        mHideNotificationIcon.setValue(value);
    }

    /**
     * Passes true to getValue, as do isReverseNotifPosition and isFirstActiveTime; every other
     * boolean getter in this class passes false.
     */
    public boolean isHideNotificationIcon() {
        return mHideNotificationIcon.getValue(true);
    }

    public void setReverseNotifPosition(boolean value) {
        mReverseNotifPosition.setValue(value);
    }

    public boolean isReverseNotifPosition() {
        return mReverseNotifPosition.getValue(true);
    }

    public int getActiveProfileId() {
        return mActiveProfileId.getValue(0);
    }

    public void setActiveProfileId(int id) {
        mActiveProfileId.setValue(id);
    }

    /**
     * Passes 20 to getValue; like the other integer settings, no range check is made on read or
     * write.
     */
    public int getBatteryPriority() {
        return mBatteryPriority.getValue(20);
    }

    public void setBatteryPriority(int priority) {
        mBatteryPriority.setValue(priority);
    }

    public boolean isAProfileActivatedByWifi() {
        return mActivatedBaseOnWifi.getValue(false);
    }

    public void setAProfileActivatedByWifi(boolean value) {
        mActivatedBaseOnWifi.setValue(value);
    }

    public boolean isFirstActiveTime() {
        return mFirstAutoSchedule.getValue(true);
    }

    public void setFirstActiveTime(boolean value) {
        mFirstAutoSchedule.setValue(value);
    }
}
