/*
 * Shows the main screen as three tabs, each running its own activity, and prepares startup state.
 * onCreate builds the tabs through getTabSpec and getTabView. initDatabase then shows the
 * notification toolbar when configured, and opens SettingupActivity when the stored data version
 * is not 4. Last, onCreate sets up the ad and, only when Util.isFree returns false, runs the
 * license check.
 */
package com.belrolia.settings.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.mivavan.common.licensing.DefaultLicenseCheckerCallback;
import com.mivavan.common.licensing.MarketLicensingWrapper;
import com.belrolia.settings.R;
import com.belrolia.settings.storage.AppConfiguration;
import com.belrolia.settings.storage.Data;
import com.belrolia.settings.storage.DataHelper;
import com.belrolia.settings.util.Shared;
import com.belrolia.settings.util.Util;

public class AppManagingActivity extends TabActivity {
	private TabHost mTabHost;
	
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_manage_layout);
		Util.collapseStatusBar(this);
		
		// mTabHost must be assigned before the addTab calls, because getTabSpec reads it; tabs
		// appear in the order they are added: profiles, events, settings.
		mTabHost = getTabHost(); 
		mTabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);
		mTabHost.addTab(getTabSpec(ProfilesManagingActivity.class, R.string.profiles));
		mTabHost.addTab(getTabSpec(EventsManagingActivity.class, R.string.events));
		mTabHost.addTab(getTabSpec(AppSettingActivity.class, R.string.settings));
		
		initDatabase();
		
		Util.setupAd(this);
		
		if (!Util.isFree(this))
		{
			checkLicense();
		}
	}

    /**
     * Hands the key and salt constants, with a default callback, to the shared licensing wrapper's
     * check.
     */
    protected void checkLicense() {
        MarketLicensingWrapper licensingWrapper = MarketLicensingWrapper.getInstance(this);
        licensingWrapper.doCheck(BASE64_PUBLIC_KEY, SALT, new DefaultLicenseCheckerCallback(this));
    }


    /**
     * Each tab's tag is its localized title text, its indicator is the inflated title view, and
     * its content is an intent that runs the given activity inside the tab.
     */
    private TabHost.TabSpec getTabSpec(Class cls, int strId) {
		View view = getTabView(strId);
		Intent intent = new Intent(getApplicationContext(), cls);
		return mTabHost.newTabSpec(getString(strId)).setIndicator(view).setContent(intent);
	}
	
	private View getTabView(int strId) {
		View view =  LayoutInflater.from(getApplicationContext()).inflate(R.layout.tab_title, null);
		TextView tv = (TextView) view.findViewById(R.id.tvTabTitle);
		tv.setText(strId);
		return view;

	}
	
	private void initDatabase() {
		AppConfiguration configData = AppConfiguration.getInstance(getApplicationContext());
		if (configData.getNotificationVisibility()) {
			Util.showNotificationToolBar(getApplicationContext());
		}
		
		String key = Data.CONFIG.KEY_INIT_DATA;
		String defaultValue = "0";
		DataHelper helper = DataHelper.getInstance(getApplicationContext());
		// A missing entry yields "0", so a fresh install goes through setup with data version 0.
		String initValue = helper.getAppConfig(key, defaultValue);
		
		// Anything below data version 4 needs the setup screen to migrate
		if (!"4".equals(initValue)) {
			// A stored value outside "0" to "4" keeps this 0; for example "7" starts setup with
			// version 0.
			int dataVersion = 0;
			if ("0".equals(initValue)) {
				dataVersion = 0;
			} else if ("1".equals(initValue)) {
				dataVersion = 1;
			} else if ("2".equals(initValue)) {
				dataVersion = 2;
			} else if ("3".equals(initValue)) {
				dataVersion = 3;
			}
			Intent intent = new Intent(this, SettingupActivity.class);
			intent.putExtra(Shared.DATA_VERSION, dataVersion);
			startActivity(intent);
		}
	}
}
