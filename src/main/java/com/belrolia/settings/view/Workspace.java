package com.belrolia.settings.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Lays its children out side by side, each as wide as the workspace, and shows one at a time.
 * A horizontal swipe or snapToScreen moves to another child; the listener hears when the move
 * starts and when it settles.
 */
public class Workspace extends ViewGroup {

	public interface OnScreenChangeListener {
		void onScreenChanging(View newScreen, int newScreenIndex);

		void onScreenChanged(View newScreen, int newScreenIndex);
	}

	private final Scroller mScroller;
	private final int mTouchSlop;
	private OnScreenChangeListener mListener;
	private int mCurrentScreen = 0;
	private int mNextScreen = -1;
	private float mLastX;
	private float mDownX;

	public Workspace(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnScreenChangeListener(OnScreenChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		if (mNextScreen == -1) {
			scrollTo(mCurrentScreen * width, 0);
		}
	}

	/**
	 * Scrolls, animated, to the given child; out-of-range indexes go to the nearest end.
	 */
	public void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mNextScreen = whichScreen;
		if (mListener != null) {
			mListener.onScreenChanging(getChildAt(whichScreen), whichScreen);
		}
		int delta = whichScreen * getWidth() - getScrollX();
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) / 2 + 100);
		removeCallbacks(mScrolling);
		postOnAnimation(mScrolling);
	}

	/**
	 * Moves one animation frame of a snap, and tells the listener when the snap has settled.
	 */
	private final Runnable mScrolling = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), 0);
				postOnAnimation(this);
			} else if (mNextScreen != -1) {
				mCurrentScreen = mNextScreen;
				mNextScreen = -1;
				if (mListener != null) {
					mListener.onScreenChanged(getChildAt(mCurrentScreen), mCurrentScreen);
				}
			}
		}
	};

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = mLastX = ev.getX();
			return false;
		}
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mTouchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.abortAnimation();
			mDownX = mLastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			scrollBy((int) (mLastX - ev.getX()), 0);
			mLastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A drag of more than a third of the width moves one screen that way.
			float dragged = mDownX - ev.getX();
			int target = mCurrentScreen;
			if (dragged > getWidth() / 3f) {
				target++;
			} else if (-dragged > getWidth() / 3f) {
				target--;
			}
			snapToScreen(target);
			break;
		}
		return true;
	}
}
