/*
 * Base for profile attributes, holding an ignored flag that starts false.
 */
package com.belrolia.settings.data.attribute;

public abstract class Attribute {
	protected boolean mIsIgnored = false;

	public void setIgnored(boolean ignore) {
		this.mIsIgnored = ignore;
	}

	public boolean isIgnored() {
		return mIsIgnored;
	}
}
