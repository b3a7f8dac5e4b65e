/*
 * Holds an int value that defaults to 2 and is not ignored, plus the ignored flag.
 */
package com.belrolia.settings.data.attribute;

public final class IntegerAttribute extends Attribute {
	private int mValue = 2;

	public IntegerAttribute() {
		super();
		mValue = 2;
		mIsIgnored = false;
	}

	public IntegerAttribute(int value, boolean isIgnored) {
		super();
		this.mIsIgnored = isIgnored;
		setValue(value);
	}

	public void setValue(int value) {
		mValue = value;
	}

	public int getValue() {
		return mValue;
	}
}
