/*
 * Parcelable holder for an id, a profile id and a level. The Parcel constructor reads the three
 * ints in the same order that writeToParcel writes them (id, profile, level), so any change to one
 * must be made in the other.
 */
package com.belrolia.settings.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BatteryScheduleInfo implements Parcelable {
	private int mId = 0;
	private int mProfile = 0;
	/**
	 * The no-argument constructor leaves the level at 2, and no setter checks ranges.
	 */
	private int mLevel = 2;
	
	public static final Parcelable.Creator<BatteryScheduleInfo> CREATOR = new Parcelable.Creator<BatteryScheduleInfo>() {

		public BatteryScheduleInfo[] newArray(int size) {
			return new BatteryScheduleInfo[size];
		}

		public BatteryScheduleInfo createFromParcel(Parcel source) {
			return new BatteryScheduleInfo(source);
		}
	};
	
	public BatteryScheduleInfo()
	{
		
	}
	
	/**
	 * pid is stored as the profile id and battery as the level.
	 */
	public BatteryScheduleInfo(int id, int pid, int battery){
		setId(id);
		setProfile(pid);
		setLevel(battery);
	}
	
	protected BatteryScheduleInfo(Parcel p)
	{
		setId(p.readInt());
		setProfile(p.readInt());
		setLevel(p.readInt());
	}
	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel p, int arg1) {

		p.writeInt(getId());
		p.writeInt(getProfileId());
		p.writeInt(getLevel());
	}
	
	public void setId(int id)
	{
		mId = id;
	}
	
	public int getId()
	{
		return mId;
	}
	
	public void setProfile(int profile)
	{
		mProfile = profile;
	}
	
	public int getProfileId()
	{
		return mProfile;
	}
	
	public void setLevel(int level)
	{
		mLevel = level;
	}
	
	public int getLevel()
	{
		return mLevel;
	}
}
