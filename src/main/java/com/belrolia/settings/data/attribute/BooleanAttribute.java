/*
 * Holds an on/off value plus the inherited ignored flag, both false unless set.
 */
package com.belrolia.settings.data.attribute;

import com.belrolia.settings.data.model.AState;

public class BooleanAttribute extends Attribute {
	private boolean mValue = false;

	public BooleanAttribute() {
		super();
	}

	public BooleanAttribute(AState attributeState) {
		super();
		// Each AState maps to a value and ignored pair, for example Off_Ignored gives false and
		// true; the default branch keeps both false, and a null state throws in the switch.
		switch (attributeState) {
		case Off_UnIgnored:
			mValue = false;
			mIsIgnored = false;
			break;
		case On_UnIgnored:
			mValue = true;
			mIsIgnored = false;
			break;
		case Off_Ignored:
			mValue = false;
			mIsIgnored = true;
			break;
		case On_Ignored:
			mValue = true;
			mIsIgnored = true;
			break;
		default:
			break;
		}
	}

	public BooleanAttribute(boolean value) {
		super();
		mValue = value;
	}

	public BooleanAttribute(boolean value, boolean isIgnored) {
		super();
		this.mIsIgnored = isIgnored;
		mValue = value;
	}

	public boolean getValue() {
		return mValue;
	}

	public void setValue(boolean value) {
		mValue = value;
	}
}
