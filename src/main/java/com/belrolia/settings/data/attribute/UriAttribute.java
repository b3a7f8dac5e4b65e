/*
 * Wraps a RingtoneUri and forwards reads and writes to it, alongside the ignored flag.
 */
package com.belrolia.settings.data.attribute;

import android.net.Uri;
import android.text.TextUtils;

import com.belrolia.settings.data.model.RingtoneUri;

public final class UriAttribute extends Attribute {

	private RingtoneUri mRingtoneUri = new RingtoneUri();

	public UriAttribute() {
		super();
		mRingtoneUri = new RingtoneUri();
	}

	public UriAttribute(RingtoneUri ringtoneUri) {
		super();
		// A null argument keeps the default empty RingtoneUri.
		if (ringtoneUri != null) {
			mRingtoneUri = ringtoneUri;
		}
	}

	public UriAttribute(RingtoneUri ringtoneUri, boolean isIgnored) {
		super();
		this.mIsIgnored = isIgnored;
		if (ringtoneUri != null) {
			mRingtoneUri = ringtoneUri;
		}
	}

	public UriAttribute(String uri) {
		super();
		// A null or empty string keeps the default RingtoneUri; any other string is parsed with
		// Uri.parse.
		if (!TextUtils.isEmpty(uri)) {
			Uri u = Uri.parse(uri);
			mRingtoneUri = new RingtoneUri();
			mRingtoneUri.setUri(u);
		}
	}

	public UriAttribute(String uri, boolean isIgnored) {
		super();
		this.mIsIgnored = isIgnored;
		if (!TextUtils.isEmpty(uri)) {
			Uri u = Uri.parse(uri);
			mRingtoneUri = new RingtoneUri();
			mRingtoneUri.setUri(u);
		}
	}

	/**
	 * Sets the wrapper's path string, unlike setUri, which sets the parsed Uri.
	 */
	public void setURI(String uri) {
		if (mRingtoneUri != null)
			mRingtoneUri.setPath(uri);
	}

	public void setUri(Uri uri) {
		if (mRingtoneUri != null)
			mRingtoneUri.setUri(uri);
	}

	public Uri getUri() {
		// The null and empty-string fallbacks in these getters apply only after setRingtoneUri has
		// stored null.
		return (mRingtoneUri == null) ? null : mRingtoneUri.getUri();
	}

	public String getTitle() {
		return (mRingtoneUri != null) ? mRingtoneUri.getTitle() : "";
	}

	public String getPath() {
		return (mRingtoneUri != null) ? mRingtoneUri.getPath() : "";
	}

	public void setRingtoneUri(RingtoneUri ringtoneUri) {
		// Accepts null, after which both setters do nothing.
		this.mRingtoneUri = ringtoneUri;
	}

	public RingtoneUri getRingtoneUri() {
		return mRingtoneUri;
	}
}
