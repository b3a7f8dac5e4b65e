package com.mivavan.common.quickactions;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * A popup below its anchor view with a scrollable row of icons. It takes its window from the
 * anchor, so any context may build the items.
 */
public class QuickAction {

	private final View mAnchor;
	private final PopupWindow mWindow;
	private final LinearLayout mTrack;

	public QuickAction(View anchor) {
		mAnchor = anchor;
		Context context = anchor.getContext();
		mTrack = new LinearLayout(context);
		HorizontalScrollView scroller = new HorizontalScrollView(context);
		scroller.addView(mTrack);
		mWindow = new PopupWindow(scroller, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
		mWindow.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem item) {
		ImageView icon = new ImageView(mAnchor.getContext());
		icon.setImageDrawable(item.mIcon);
		icon.setOnClickListener(item.mListener);
		mTrack.addView(icon);
	}

	public void show() {
		mWindow.showAsDropDown(mAnchor);
	}

	public void dismiss() {
		mWindow.dismiss();
	}
}
