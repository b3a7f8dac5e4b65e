/*
 * Mutable hour and minute pair that travels through a Parcel as two ints, hour first and then
 * minute. The Parcel constructor must read them in that same order.
 */
package com.belrolia.settings.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Hour_Min implements Parcelable {
	
	public int hour = 0;
	public int min = 0;
	
	public static final Parcelable.Creator<Hour_Min> CREATOR = new Parcelable.Creator<Hour_Min>() {

		public Hour_Min[] newArray(int size) {
			return new Hour_Min[size];
		}

		public Hour_Min createFromParcel(Parcel source) {
			return new Hour_Min(source);
		}
	};
	
	public Hour_Min()
	{		
	}
	
	/**
	 * Values are stored as given, with no range check.
	 */
	public Hour_Min(int h, int m)
	{
		hour = h;
		min = m;
	}
	
	protected Hour_Min(Parcel p)
	{
		hour = p.readInt();
		min = p.readInt();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(hour);
		dest.writeInt(min);
	}
}
