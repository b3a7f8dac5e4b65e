/*
 * Shows each saved Wi-Fi network with the profiles chosen for connecting and disconnecting, and
 * lets the user pick those profiles, mark networks ignored and switch Wi-Fi watching on or off. On
 * create, stored entries are merged with the device's configured networks into one shared list
 * that the adapter, click listeners and result handler all read and change. A row button records
 * the focused entry and opens the profile picker; the chosen id comes back through
 * onActivityResult, which is stored on the matching entry and saved. Changes are written through
 * DataHelper, the on/off flag through AppConfiguration, and SchedulingService is told to start,
 * stop or watch more networks.
 */
package com.belrolia.settings.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavan.common.actionbar.ActionBar;
import com.belrolia.settings.R;
import com.belrolia.settings.data.model.Wifi_Info;
import com.belrolia.settings.service.SchedulingService;
import com.belrolia.settings.storage.AppConfiguration;
import com.belrolia.settings.storage.DataHelper;
import com.belrolia.settings.util.Shared;
import com.belrolia.settings.util.ToastUtil;
import com.belrolia.settings.util.Util;

import java.util.ArrayList;
import java.util.List;

public class WifiSettingActivity extends Activity {

    /**
     * Entries behind the list rows, built by getData; each row, listener and onStop reads or
     * writes this same list, so it must be set before setupView attaches the adapter.
     */
    private ArrayList<Wifi_Info> mWifiList;

    private ListView mWifiListView;
    private WifiAdapter mAdapter;

    private DataHelper mHelper;

    private ImageButton mActiveButton;
    private AppConfiguration mAppConfig;

    /**
     * Entry whose profile is being picked: set by a row button before the picker opens and read
     * when its result arrives.
     */
    private Wifi_Info mFocusedInfo;

    private View.OnClickListener mConnectButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The row's button is tagged with its current entry on each bind, so this is the entry
            // shown in that row.
            mFocusedInfo = (Wifi_Info) v.getTag();
            // The entry's current connect profile id is passed along with the request code that
            // onActivityResult later branches on.
            ProfileChoosingActivity.start(WifiSettingActivity.this, Shared.SET_CONNECT_PROFILE,
                    mFocusedInfo.getConnectProfileId());
        }
    };

    private View.OnClickListener mDisconnectButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mFocusedInfo = (Wifi_Info) v.getTag();
            ProfileChoosingActivity.start(WifiSettingActivity.this, Shared.SET_DISCONNECT_PROFILE,
                    mFocusedInfo.getDisconnectProfileId());
        }
    };

    private View.OnClickListener mOnClickListener4CheckBox = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clicking has already toggled the box, so isChecked gives the new state, which
            // becomes the entry's ignored flag and is saved at once.
            final boolean checked = ((CheckBox) v).isChecked();
            int position = (Integer) v.getTag();
            mWifiList.get(position).setIgnored(checked);
            mHelper.insertOrUpdateWifi_Info(mWifiList.get(position));

            if (checked) {
                // Watching stops only when it is on and this check left no entry unignored; for
                // example, with two entries and one already ignored, checking the other makes
                // isAvailable false and stops it.
                if (mAppConfig.isWifiUsed() && !isAvailable()) {
                    SchedulingService.stopWifiConscious(getApplicationContext());
                }
            } else {
                // Unignoring an entry turns watching on if it was off, updating the action icon to
                // match, and adds this one network to the watch list.
                if (!mAppConfig.isWifiUsed()) {
                    mAppConfig.setWifiUsed(true);
                    mActiveButton.setImageResource(R.drawable.icon_active_in_detail);
                }
                SchedulingService.addMoreWifiIntoWatchList(getApplicationContext(), mWifiList.get(position));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_layout);
        Util.setupAd(this);
        mHelper = DataHelper.getInstance(getApplicationContext());
        mAppConfig = AppConfiguration.getInstance(getApplicationContext());
        // A screen rebuilt while the profile picker was open gets back the entry it was for.
        if (savedInstanceState != null) {
            mFocusedInfo = savedInstanceState.getParcelable("focused_info");
        }
        getData();
        setupView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("focused_info", mFocusedInfo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker changes nothing; a missing profile_id extra is read as 0.
        if (resultCode == Activity.RESULT_OK) {

            final int id = data.getIntExtra("profile_id", 0);

            if (requestCode == Shared.SET_CONNECT_PROFILE) {
                // The target is found by equal SSID and equal network id, not by object identity;
                // the first match wins and the loop stops there.
                for (int i = 0; i < mWifiList.size(); i++) {
                    if (mWifiList.get(i).getSSID().equals(mFocusedInfo.getSSID())) {
                        if (mWifiList.get(i).getNetworkId() == mFocusedInfo.getNetworkId()) {
                            mWifiList.get(i).setConnectProfileId(id);
                            // Choosing a profile also clears the ignored flag, so the network
                            // counts as active again.
                            if (mWifiList.get(i).isIgnored()) {
                                mWifiList.get(i).setIgnored(false);
                            }
                            mHelper.insertOrUpdateWifi_Info(mWifiList.get(i));
                            mAdapter.notifyDataSetChanged();

                            if (!mAppConfig.isWifiUsed()) {
                                mAppConfig.setWifiUsed(true);
                                mActiveButton.setImageResource(R.drawable.icon_active_in_detail);
                            }
                            // Only the connect branch adds the network to the watch list; the
                            // disconnect branch below sets the flag and icon but does not call
                            // SchedulingService.
                            SchedulingService.addMoreWifiIntoWatchList(getApplicationContext(), mWifiList.get(i));
                            break;
                        }
                    }
                }
            } else if (requestCode == Shared.SET_DISCONNECT_PROFILE) {
                for (int i = 0; i < mWifiList.size(); i++) {
                    if (mWifiList.get(i).getSSID().equals(mFocusedInfo.getSSID())) {
                        if (mWifiList.get(i).getNetworkId() == mFocusedInfo.getNetworkId()) {
                            mWifiList.get(i).setDisconnectProfileId(id);
                            if (mWifiList.get(i).isIgnored()) {
                                mWifiList.get(i).setIgnored(false);
                            }
                            mHelper.insertOrUpdateWifi_Info(mWifiList.get(i));
                            mAdapter.notifyDataSetChanged();

                            if (!mAppConfig.isWifiUsed()) {
                                mAppConfig.setWifiUsed(true);
                                mActiveButton.setImageResource(R.drawable.icon_active_in_detail);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onStop() {
        // The whole list, including ignored flags, is written back whenever the screen leaves the
        // foreground.
        if (mWifiList != null && !mWifiList.isEmpty()) {
            mHelper.insertOrUpdateWifi_Infos(mWifiList);
        }
        super.onStop();
    }

    private void getData() {
        // A fresh list is built on each call, except when there are no configured networks, where
        // the stored list itself is used.
        mWifiList = new ArrayList<Wifi_Info>();

        ArrayList<Wifi_Info> infos = mHelper.getWifi_Infos();
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        // With no configured networks (null or empty), the stored entries are shown as they are
        // and nothing is deleted.
        if (configuredNetworks == null || configuredNetworks.isEmpty()) {
            mWifiList = infos;
            return;

        }

        if (!infos.isEmpty()) {
            for (Wifi_Info wifi_Info : infos) {
                boolean needDelete = true;
                for (WifiConfiguration config : configuredNetworks) {
                    // A stored entry is kept only if Wifi_Info.equals matches it to some
                    // configured network; unmatched entries are removed from storage and not
                    // shown.
                    if (wifi_Info.equals(config)) {
                        mWifiList.add(wifi_Info);
                        needDelete = false;
                        break;
                    }
                }
                if (needDelete) {
                    mHelper.deleteWifi_Info(wifi_Info.getId());
                }
            }

            for (WifiConfiguration config : configuredNetworks) {
                // Configurations without an SSID are skipped; each other one with no matching
                // stored entry becomes a new, unsaved entry appended after the kept ones.
                if (config != null && !TextUtils.isEmpty(config.SSID)) {
                    boolean exist = false;
                    for (Wifi_Info wifi_Info : infos) {
                        if (wifi_Info.equals(config)) {
                            exist = true;
                            break;
                        }
                    }
                    if (!exist) {
                        // substring drops the first and last character, the quotes Android puts
                        // around a text SSID, so "\"Home\"" becomes Home.
                        Wifi_Info info = new Wifi_Info(0, config.networkId, config.SSID.substring(1,
                                config.SSID.length() - 1), 0, 0);
                        mWifiList.add(info);
                    }
                }
            }
        } else {
            // With nothing stored, every configured network becomes a new entry, unquoted the same
            // way.
            for (WifiConfiguration config : configuredNetworks) {
                Wifi_Info info = new Wifi_Info(0, config.networkId, config.SSID.substring(1, config.SSID.length() - 1),
                        0, 0);
                mWifiList.add(info);
            }
        }
    }

    private void setupView() {
        mWifiListView = (ListView) findViewById(R.id.listview);
        mAdapter = new WifiAdapter();
        mWifiListView.setAdapter(mAdapter);
        mWifiListView.setEmptyView(findViewById(R.id.tvNoData));

        final ActionBar actB = (ActionBar) findViewById(R.id.actBar);
        actB.setVisibility(View.VISIBLE);
        actB.setTitle(getString(R.string.wifi));
        actB.setTitleColor(getResources().getColor(R.color.actB_text));
        actB.setTitleSize(getResources().getDimension(R.dimen.actB));
        actB.setImageButtonBackground(R.drawable.profiler_selector);
        actB.setHomeIcon(R.drawable.icon_event_wifi_in_detail);
        actB.setSeparatorDrawable(getResources().getDrawable(R.drawable.action_bar_divider));

        ActionBar.Action activateAction = new ActionBar.Action() {

            @Override
            public void performAction(View view) {
                // The list is saved first, so ignore changes are stored before the flag is
                // switched.
                if (mWifiList != null && !mWifiList.isEmpty()) {
                    mHelper.insertOrUpdateWifi_Infos(mWifiList);
                }

                // When on, watching is switched off without checks; when off, it is switched on
                // only if at least one entry is not ignored, otherwise a toast explains why it
                // stays off.
                if (mAppConfig.isWifiUsed()) {
                    mAppConfig.setWifiUsed(false);
                    SchedulingService.stopWifiConscious(getApplicationContext());
                } else {
                    if (isAvailable()) {
                        mAppConfig.setWifiUsed(true);
                        SchedulingService.startWifiConscious(getApplicationContext());
                    } else {
                        ToastUtil.showToast(getApplicationContext(), R.string.unappliable, Gravity.NO_GRAVITY, Toast.LENGTH_LONG);
                    }
                }

                mActiveButton.setImageResource(mAppConfig.isWifiUsed() ? R.drawable.icon_active_in_detail
                        : R.drawable.icon_deactive_in_detail);

            }

            // Gives the icon drawn when the action is added, matching the stored flag at that
            // moment.
            @Override
            public int getDrawable() {
                return mAppConfig.isWifiUsed() ? R.drawable.icon_active_in_detail : R.drawable.icon_deactive_in_detail;
            }
        };

        // The returned view is kept so later clicks and results can swap its icon.
        mActiveButton = (ImageButton) actB.addAction(activateAction);
    }

    /**
     * True when at least one entry is not ignored; an empty list leaves allIgnored true, so the
     * result is false.
     */
    private boolean isAvailable() {
        boolean allIgnored = true;
        for (Wifi_Info wifi_Info : mWifiList) {
            allIgnored &= wifi_Info.isIgnored();
        }

        return !allIgnored;
    }

    private class WifiAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mWifiList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Each row's id is its entry's network id.
            return mWifiList.get(position).getNetworkId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder item = null;

            // Views and listeners are set up once per inflated row; a recycled row keeps them, and
            // only text, check state and tags change below.
            if (convertView == null) {
                item = new ItemHolder();

                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.wifi_item, null);
                item.wifi = (TextView) convertView.findViewById(R.id.tvWifi);
                item.connect = (TextView) convertView.findViewById(R.id.tvConnect);
                item.disconnect = (TextView) convertView.findViewById(R.id.tvDisconnect);
                item.connectBt = (Button) convertView.findViewById(R.id.btConnect);
                item.connectBt.setOnClickListener(mConnectButtonListener);
                item.disconnectBt = (Button) convertView.findViewById(R.id.btDisconnect);
                item.disconnectBt.setOnClickListener(mDisconnectButtonListener);
                item.ignore = (CheckBox) convertView.findViewById(R.id.cbIgnore);
                item.ignore.setOnClickListener(mOnClickListener4CheckBox);

                convertView.setTag(item);
            } else {
                item = (ItemHolder) convertView.getTag();
            }

            Wifi_Info data = mWifiList.get(position);
            item.wifi.setText(data.getSSID());

            // A profile id with no name (empty or null) is shown with the "none" string.
            String profileName = mHelper.getProfileName(data.getConnectProfileId());
            if (TextUtils.isEmpty(profileName)) {
                profileName = getString(R.string.none);
            }
            item.connect.setText(String.format(getString(R.string.connect_content), profileName));

            profileName = mHelper.getProfileName(data.getDisconnectProfileId());
            if (TextUtils.isEmpty(profileName)) {
                profileName = getString(R.string.none);
            }
            item.disconnect.setText(String.format(getString(R.string.disconnect_content), profileName));

            // Tags are reset on every bind so a recycled row's checkbox and buttons refer to the
            // entry now shown: the checkbox gets its list position, the buttons get the entry
            // object.
            item.ignore.setTag(position);
            item.ignore.setChecked(data.isIgnored());

            item.disconnectBt.setTag(data);
            item.connectBt.setTag(data);

            return convertView;
        }

    }

    /**
     * Holds a row's views, stored as the row's tag so getView avoids repeated findViewById calls.
     */
    private class ItemHolder {
        public TextView wifi, connect, disconnect;
        public CheckBox ignore;
        public Button disconnectBt, connectBt;
    }
}
