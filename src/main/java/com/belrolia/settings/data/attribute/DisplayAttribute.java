/*
 * Holds a list of URI strings and an int delay time, plus the ignored flag.
 */
package com.belrolia.settings.data.attribute;

import android.text.TextUtils;

import java.util.ArrayList;

public final class DisplayAttribute extends Attribute {

	private ArrayList<String> mUris = new ArrayList<String>();
	private int mDelayTime = 0;

	public DisplayAttribute() {
		mUris = new ArrayList<String>();
		mDelayTime = 0;
	}

	public DisplayAttribute(int delayTime) {
		mUris = new ArrayList<String>();
		mDelayTime = delayTime;
	}

	public DisplayAttribute(ArrayList<String> uris) {
		// A null or empty list is not stored, so the field keeps its own new empty list.
		if ((uris != null) && (!uris.isEmpty()))
			setUris(uris);
	}

	public DisplayAttribute(ArrayList<String> uris, int delayTime, boolean isIgnored) {
		this.mIsIgnored = isIgnored;
		// Stores the given reference as it is, null included.
		setUris(uris);
		setDelayTime(delayTime);
	}

	public DisplayAttribute(boolean isIgnored) {
		this.mIsIgnored = isIgnored;
	}

	public void setUris(ArrayList<String> uris) {
		// Shares the caller's list, so later changes on either side show in both.
		mUris = uris;
	}

	public ArrayList<String> getUris() {
		return mUris;
	}

	public void addUri(String uri) {
		// Null and empty strings are skipped.
		if (!TextUtils.isEmpty(uri))
			mUris.add(uri);
	}

	public void setDelayTime(int time) {
		mDelayTime = time;
	}

	public int getDelayTime() {
		return mDelayTime;
	}
}
