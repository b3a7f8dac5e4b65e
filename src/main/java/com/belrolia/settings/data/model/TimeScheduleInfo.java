/*
 * Parcelable schedule with an id, a days string, an ignored flag and a list of Profile_Time
 * entries. A non-empty days string marks the schedule as repeating. The Parcel carries the list as
 * a count followed by five ints per entry, in the order id, schedule id, profile id, hour, minute.
 * That order differs from Profile_Time's own parcel order, and the Parcel constructor must mirror
 * it exactly.
 */
package com.belrolia.settings.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

public class TimeScheduleInfo implements Parcelable {
	public static Parcelable.Creator<TimeScheduleInfo> CREATOR = new Parcelable.Creator<TimeScheduleInfo>() {

		public TimeScheduleInfo[] newArray(int size) {
			return new TimeScheduleInfo[size];
		}

		public TimeScheduleInfo createFromParcel(Parcel source) {
			return new TimeScheduleInfo(source);
		}
	};

	private int mId = 0;
	/**
	 * The list is handed out and replaced by reference, not copied, so a caller that edits the
	 * result of getProfile_TimeList changes this schedule.
	 */
	private ArrayList<Profile_Time> mProfile_Times = new ArrayList<Profile_Time>();
	private String mDays = "";
	private boolean mIsIgnored = false;

	public TimeScheduleInfo() {

	}

	public TimeScheduleInfo(int id, String days, boolean isIgnored) {

		setId(id);
		setDays(days);
		setIgnored(isIgnored);
	}

	protected TimeScheduleInfo(Parcel p) {
		setId(p.readInt());
		setDays(p.readString());
		setIgnored(p.readInt() == 1 ? true : false);
		// A count of 0 leaves the list empty.
		int length = p.readInt();
		for (int i = 0; i < length; i++) {
			Profile_Time pt = new Profile_Time();
			pt.setId(p.readInt());
			pt.setTimeScheduleId(p.readInt());
			pt.setProfileId(p.readInt());
			pt.setHour(p.readInt());
			pt.setMin(p.readInt());
			mProfile_Times.add(pt);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel p, int arg1) {

		p.writeInt(getId());
		p.writeString(getDays());
		p.writeInt(isIgnored() ? 1 : 0);
		p.writeInt(mProfile_Times.size());
		for (Profile_Time pt : mProfile_Times) {
			p.writeInt(pt.getId());
			p.writeInt(pt.getTimeScheduleId());
			p.writeInt(pt.getProfileId());
			p.writeInt(pt.getHour());
			p.writeInt(pt.getMin());
		}

	}

	public void setId(int id) {
		mId = id;
	}

	public int getId() {
		return mId;
	}

	public void setDays(String days) {
		mDays = days;
	}

	public String getDays() {
		return mDays;
	}

	public void setIgnored(boolean isTrue) {
		mIsIgnored = isTrue;
	}

	public boolean isIgnored() {
		return mIsIgnored;
	}

	/**
	 * A null or empty days string means the schedule does not repeat.
	 */
	public boolean isRepeat() {
		return !TextUtils.isEmpty(mDays);
	}

	public ArrayList<Profile_Time> getProfile_TimeList() {
		return mProfile_Times;
	}

	public void setProfile_Times(ArrayList<Profile_Time> profile_Times) {
		// Null is replaced with a new empty list, so the list field is never null for later add
		// and size calls.
		if (profile_Times == null) {
			profile_Times = new ArrayList<Profile_Time>();
		}
		mProfile_Times = profile_Times;
	}

	public void addProfile_Time(Profile_Time profile_Time) {
		mProfile_Times.add(profile_Time);
	}

}
