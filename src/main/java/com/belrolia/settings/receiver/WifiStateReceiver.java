/*
 * Reacts to Wi-Fi broadcasts only while the Wi-Fi feature is enabled in AppConfiguration. A
 * network state change becomes either a connection check or a disconnect flag for
 * SchedulingService. An adapter state change flags a disconnect when Wi-Fi turns off and restarts
 * Wi-Fi tracking when it turns on.
 */
package com.belrolia.settings.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.belrolia.settings.service.SchedulingService;
import com.belrolia.settings.storage.AppConfiguration;

public class WifiStateReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action;

		action = intent.getAction();
		Log.e(TAG, "WifiStateReceiver: " + action);

		// Checked before any action handling, so with the feature off nothing reaches
		// SchedulingService.
		if(!AppConfiguration.getInstance(context).isWifiUsed())
			return;

		if(WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action))
		{
			showWifiState(context, intent);
		} else if(WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action))
		{
			int state;

			state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);

			// Other states, such as enabling, disabling or unknown, are ignored.
			switch(state)
			{
			case WifiManager.WIFI_STATE_DISABLED:
				SchedulingService.flagWifiDisconnected(context);
				Log.e(TAG, "disable");
				break;

			case WifiManager.WIFI_STATE_ENABLED:
				SchedulingService.startWifiConscious(context);
				break;
			}
		}
	}

	private void showWifiState(Context context, Intent intent)
	{
		NetworkInfo ni;
		StringBuffer buff;

		ni = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

		buff = new StringBuffer();

		if(ni.isConnected())
		{
			WifiManager wm;
			WifiInfo wi;

			wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			wi = wm.getConnectionInfo();

			// Without connection info the check is skipped and nothing is logged.
			if(wi == null)
				return;

			SchedulingService.checkThisWifiConnection(context, wi);

			buff.append("--- CONNECTED ---").append("\n");
			buff.append(wi.toString());
		} else
		{
			WifiManager wm;
			WifiInfo wi;

			wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			wi = wm.getConnectionInfo();

			buff.append("---DIS-CONNECTED! ---").append("\n");
			buff.append(String.valueOf(wi)).append("\n");

			if(wi != null)
			{
				// A dormant supplicant is not treated as a real disconnect, so the flag is not
				// raised.
				if(wi.getSupplicantState() == SupplicantState.DORMANT)
				{
					buff.append("do nothing");
					Log.e(TAG, buff.toString());
					return;
				}
			}

			// While a connection is awaiting confirmation, a disconnect does not raise the flag.
			if(!AppConfiguration.getInstance(context).isWaitingToConfirmWifiConnection())
				SchedulingService.flagWifiDisconnected(context);
		}

		Log.e(TAG, buff.toString());
	}

	private final static String	TAG	= "WifiStateReceiver";
}
