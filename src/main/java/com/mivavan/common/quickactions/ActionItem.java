package com.mivavan.common.quickactions;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One icon of a QuickAction popup and what a tap on it does.
 */
public class ActionItem {

	Drawable mIcon;
	View.OnClickListener mListener;

	public void setIcon(Drawable icon) {
		mIcon = icon;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		mListener = listener;
	}
}
