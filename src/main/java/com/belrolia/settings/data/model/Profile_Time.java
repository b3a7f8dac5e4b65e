/*
 * Parcelable entry that ties a profile id to an hour and minute. It is identified by its own id
 * and by the id of the time schedule it belongs to. The Parcel constructor reads the five ints in
 * the order that writeToParcel writes them: id, profile id, hour, minute, schedule id. clone
 * builds a separate new object, and copy overwrites this object's fields from another one. Both
 * copy all five fields.
 */
package com.belrolia.settings.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Profile_Time implements Parcelable {
	
	public static  Parcelable.Creator<Profile_Time> CREATOR = new Parcelable.Creator<Profile_Time>() {

		public Profile_Time[] newArray(int size) {
			return new Profile_Time[size];
		}

		public Profile_Time createFromParcel(Parcel source) {
			return new Profile_Time(source);
		}
	};

	private int mId = 0;
	private int mProfileId = 0;
	/**
	 * New instances default to 08:00, and the setters do no range check.
	 */
	private int mHour = 8;
	private int mMin = 0;
	private int mTimeScheduleId;
	
	public Profile_Time()
	{
		
	}
	
	public Profile_Time(int id, int profileId, int hour, int min, int timeScheduleId){
		setId(id);
		setProfileId(profileId);
		setHour(hour);
		setMin(min);
		setTimeScheduleId(timeScheduleId);
	}
	
	protected Profile_Time(Parcel p)
	{
		setId(p.readInt());
		setProfileId(p.readInt());
		setHour(p.readInt());
		setMin(p.readInt());
		setTimeScheduleId(p.readInt());
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel p, int arg1) {

		p.writeInt(getId());
		p.writeInt(getProfileId());
		p.writeInt(getHour());
		p.writeInt(getMin());
		p.writeInt(getTimeScheduleId());
	}
	
	public void setId(int id)
	{
		mId = id;
	}
	
	public int getId()
	{
		return mId;
	}
	
	public void setProfileId(int profileId)
	{
		mProfileId = profileId;
	}
	
	public int getProfileId()
	{
		return mProfileId;
	}
	
	public void setHour(int hour)
	{
		mHour = hour;
	}
	
	public int getHour()
	{
		return mHour;
	}
	
	public void setMin(int min)
	{
		mMin = min;
	}
	
	public int getMin()
	{
		return mMin;
	}
	
	public void setTimeScheduleId(int timeScheduleId)
	{
		mTimeScheduleId = timeScheduleId;
	}
	
	public int getTimeScheduleId()
	{
		return mTimeScheduleId;
	}
	
	@Override
	public Profile_Time clone() {
		Profile_Time result = new Profile_Time();
		result.mHour = this.mHour;
		result.mId = this.mId;
		result.mMin = this.mMin;
		result.mProfileId = this.mProfileId;
		result.mTimeScheduleId = this.mTimeScheduleId;
		return result;
	}
	
	/**
	 * A null pt throws NullPointerException at the first field read.
	 */
	public void copy(Profile_Time pt)
	{
		mHour = pt.mHour;
		mId = pt.mId;
		mMin = pt.mMin;
		mProfileId = pt.mProfileId;
		mTimeScheduleId = pt.mTimeScheduleId;
	}
}
