/*
 * Parcelable record for a Wi-Fi network. It holds a local id, a platform network id, the SSID, a
 * connect profile id and a disconnect profile id, plus an ignored flag. The record can be matched
 * against a platform WifiConfiguration by network id and SSID. The Parcel constructor reads the
 * six fields in the order that writeToParcel writes them.
 */
package com.belrolia.settings.data.model;

import android.net.wifi.WifiConfiguration;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Wifi_Info implements Parcelable {

	public static Parcelable.Creator<Wifi_Info> CREATOR = new Parcelable.Creator<Wifi_Info>() {

		public Wifi_Info[] newArray(int size) {
			return new Wifi_Info[size];
		}

		public Wifi_Info createFromParcel(Parcel source) {
			return new Wifi_Info(source);
		}
	};
	
	private int mId = 0;
	private int mNetworkId = -1;
	private String mSSID = "";
	private int mConnectProfileId = 0;
	private int mDisconnectProfileId = 0;
	/**
	 * Defaults to true, and the five-argument constructor leaves it that way, so only setIgnored
	 * or unparceling changes it.
	 */
	private boolean mIgnore = true;
	
	public Wifi_Info()
	{		
	}
	
	public Wifi_Info(int id, int networkId, String SSID, int connectProfileId, int disconnectProfileId)
	{
		mId = id;
		mNetworkId = networkId;
		mSSID = SSID;
		mConnectProfileId = connectProfileId;
		mDisconnectProfileId = disconnectProfileId;
	}
	
	protected Wifi_Info(Parcel p)
	{
		setId(p.readInt());
		setNetworkId(p.readInt());
		setSSID(p.readString());
		setConnectProfileId(p.readInt());
		setDisconnectProfileId(p.readInt());
		// Only 1 reads as ignored.
		setIgnored(p.readInt() == 1);
	}
	
	public int getId() {
		return mId;
	}
	
	public void setId(int id)
	{
		mId = id;
	}

	public int getNetworkId() {
		return mNetworkId;
	}
	
	public void setNetworkId(int networkId)
	{
		mNetworkId = networkId;
	}
	
	public String getSSID() {
		return mSSID;
	}
	
	public void setSSID(String SSID)
	{
		mSSID = SSID;
	}
	
	public int getConnectProfileId() {
		return mConnectProfileId;
	}
	
	public void setConnectProfileId(int id)
	{
		mConnectProfileId = id;
	}
	
	public int getDisconnectProfileId() {
		return mDisconnectProfileId;
	}
	
	public void setDisconnectProfileId(int id)
	{
		mDisconnectProfileId = id;
	}
	
	// Compares against the configured SSID with its surrounding quotes stripped
	public boolean equals(WifiConfiguration config)
	{
		// This overloads Object.equals rather than overriding it, because the parameter type
		// differs. A null config or an empty SSID gives false. Otherwise the network ids must
		// match, and the stored SSID must be unquoted: a config SSID of "\"Home\"" matches only an
		// mSSID of Home.
		return config != null && !TextUtils.isEmpty(config.SSID) && mNetworkId == config.networkId
                && mSSID.equals(config.SSID.substring(1, config.SSID.length() - 1));
	}
	
	public boolean isIgnored() {
		return mIgnore;
	}
	
	public void setIgnored(boolean value)
	{
		mIgnore = value;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel p, int arg1) {

		p.writeInt(getId());
		p.writeInt(getNetworkId());
		p.writeString(getSSID());
		p.writeInt(getConnectProfileId());
		p.writeInt(getDisconnectProfileId());
		p.writeInt(isIgnored() ? 1 : 0);
	}
}
