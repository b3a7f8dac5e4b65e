package com.mivavan.common.actionbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A title bar: an optional home icon, the title, and a row of action buttons. A click on the title
 * reaches the bar's own click listener.
 */
public class ActionBar extends LinearLayout {

	/**
	 * One button of the bar. The icon is read once, when the action is added.
	 */
	public interface Action {
		int getDrawable();

		void performAction(View view);
	}

	private final ImageButton mHome;
	private final TextView mTitle;
	private final LinearLayout mActions;
	private int mButtonBackground = 0;

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		mHome = new ImageButton(context);
		mHome.setVisibility(GONE);
		addView(mHome, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		mTitle = new TextView(context);
		mTitle.setSingleLine();
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
		mTitle.setPadding(padding, 0, padding, 0);
		addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		mActions = new LinearLayout(context);
		addView(mActions, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setTitle(CharSequence title) {
		mTitle.setText(title);
	}

	public void setTitle(int resId) {
		mTitle.setText(resId);
	}

	public void setTitleColor(int color) {
		mTitle.setTextColor(color);
	}

	/**
	 * The size is in pixels, as Resources.getDimension gives it.
	 */
	public void setTitleSize(float size) {
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	public void setSeparatorDrawable(Drawable separator) {
		setDividerDrawable(separator);
		setShowDividers(SHOW_DIVIDER_MIDDLE);
		mActions.setDividerDrawable(separator);
		mActions.setShowDividers(SHOW_DIVIDER_BEGINNING | SHOW_DIVIDER_MIDDLE);
	}

	/**
	 * Applies to the home button and to every action button, those already added and those to come.
	 */
	public void setImageButtonBackground(int resId) {
		mButtonBackground = resId;
		mHome.setBackgroundResource(resId);
		for (int i = 0; i < mActions.getChildCount(); i++) {
			mActions.getChildAt(i).setBackgroundResource(resId);
		}
	}

	public void setHomeIcon(int resId) {
		mHome.setImageResource(resId);
		mHome.setVisibility(VISIBLE);
	}

	public void setHomeAction(OnClickListener listener) {
		mHome.setOnClickListener(listener);
	}

	/**
	 * Adds a button showing the action's icon that performs the action when tapped, and returns it.
	 */
	public View addAction(final Action action) {
		ImageButton button = new ImageButton(getContext());
		button.setImageResource(action.getDrawable());
		if (mButtonBackground != 0) {
			button.setBackgroundResource(mButtonBackground);
		}
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				action.performAction(view);
			}
		});
		mActions.addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		return button;
	}
}
