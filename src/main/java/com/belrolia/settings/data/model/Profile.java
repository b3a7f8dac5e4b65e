/*
 * Parcelable profile record holding an id, name, icon id, in-use flag, shown flag, mode,
 * description and notification position. The Parcel carries booleans as the ints 1 and 0 and the
 * mode as its Mode code, so a mode code that Mode does not know comes back as User_Definded. The
 * Parcel constructor reads the fields in exactly the order that writeToParcel writes them, so a
 * change to either method needs the same change in the other.
 */
package com.belrolia.settings.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Profile implements Parcelable {
	public static final Parcelable.Creator<Profile> CREATOR = new Parcelable.Creator<Profile>() {

		public Profile[] newArray(int size) {
			return new Profile[size];
		}

		public Profile createFromParcel(Parcel source) {
			return new Profile(source);
		}
	};

	/**
	 * Starts at -1, and the four-argument constructor does not set it, so setID must supply a real
	 * id.
	 */
	private int mID = -1;
	private String mName = "";
	private String mIconId = "";
	private boolean mUsingState = false;
	private boolean mIsShown = true;
	private Mode mMode = Mode.User_Definded;
	private String mDescription = "";
	private int mPositionOnNotification = 0;
	
	public Profile()
	{
	}

	
	/**
	 * A null description keeps the empty default, while every other argument is stored as given,
	 * even when null.
	 */
	public Profile(String profileName, String iconType, Mode mode, String descriptionName) {
		mName = profileName;
		mMode = mode;
		mIconId = iconType;
		if (descriptionName != null)
		{
			mDescription = descriptionName;
		}
	}

	protected Profile(Parcel p) {
		setID(p.readInt());
		setName(p.readString());
		setIconId(p.readString());
		// Only 1 reads as true, and any other int gives false.
		setUsingState(p.readInt() == 1);	
		setMode(Mode.getMode(p.readInt()));
		setPositionOnNotification(p.readInt());
		setDescription(p.readString());		
		setShown(p.readInt() == 1 ? true : false);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(getID());
		dest.writeString(getName());
		dest.writeString(getIconId());
		dest.writeInt(getUsingState() ? 1 : 0);
		dest.writeInt(getMode().getInt());
		dest.writeInt(getPositionOnNotification());
		dest.writeString(mDescription);
		dest.writeInt(mIsShown ? 1 : 0);
	}	

	public void setID(int ID) {
		mID = ID;
	}

	public int getID() {
		return mID;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getName() {
		return mName;
	}

	public void setUsingState(boolean usingState) {
		this.mUsingState = usingState;
	}
	
	public void setUsingState(int usingState) {
		// Only 1 counts as in use, so 0, 2 and -1 all give false.
		this.mUsingState = usingState == 1 ? true : false;
	}

	public boolean getUsingState() {
		return mUsingState;
	}
	
	public boolean isAutoSaved()
	{
		if (mMode == Mode.Auto_saved)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public void setMode(Mode mode)
	{
		mMode = mode;
	}
	
	/**
	 * Unknown codes become User_Definded through Mode.getMode.
	 */
	public void setMode(int mode)
	{
		mMode = Mode.getMode(mode);
	}
	
	public Mode getMode()
	{
		return mMode;
	}
	
	/**
	 * This is the same code that writeToParcel writes for the mode.
	 */
	public int getModeInt()
	{
		return mMode.getInt();
	}
	
	
	public void setDescription(String description)
	{
		mDescription = description;
	}
	
	public String getDescription()
	{
		return mDescription;
	}
	
	
	public void setPositionOnNotification(int position)
	{
		mPositionOnNotification = position;
	}
	
	public int getPositionOnNotification()
	{
		return mPositionOnNotification;
	}	
	
	public boolean isShown()
	{
		return mIsShown;
	}
	
	public void setShown(boolean value)
	{
		mIsShown = value;
	}
	
	public void setIconId(String id)
	{
		mIconId = id;
	}
	
	public String getIconId()
	{
		return mIconId;
	}
	
	
}
