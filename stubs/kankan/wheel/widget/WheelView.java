/*
 * Replacement for the wheel-picker library's wheel, which no registry here serves. Written from
 * TimePickingActivity's calls: it shows the current item with its neighbours, a vertical drag
 * moves the current item one step per row height, and a cyclic wheel wraps around its ends.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class WheelView extends View {

    private static final int VISIBLE_NEIGHBOURS = 2;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRowHeight;
    private NumericWheelAdapter mAdapter;
    private boolean mCyclic;
    private int mCurrentItem;
    private float mLastY;
    private float mDragged;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, getResources().getDisplayMetrics()));
        mRowHeight = mPaint.getTextSize() * 1.6f;
    }

    public void setViewAdapter(NumericWheelAdapter adapter) {
        mAdapter = adapter;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
    }

    public void setCurrentItem(int index) {
        mCurrentItem = toItem(index);
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * The item at that index: wrapped on a cyclic wheel, held to the ends otherwise.
     */
    private int toItem(int index) {
        int count = mAdapter == null ? 1 : mAdapter.getItemsCount();
        if (mCyclic) {
            return ((index % count) + count) % count;
        }
        return Math.max(0, Math.min(index, count - 1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (mRowHeight * (2 * VISIBLE_NEIGHBOURS + 1));
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mAdapter == null) {
            return;
        }
        float centre = getHeight() / 2f;
        for (int offset = -VISIBLE_NEIGHBOURS; offset <= VISIBLE_NEIGHBOURS; offset++) {
            int index = mCurrentItem + offset;
            if (!mCyclic && (index < 0 || index >= mAdapter.getItemsCount())) {
                continue;
            }
            mPaint.setColor(offset == 0 ? Color.WHITE : Color.GRAY);
            canvas.drawText(mAdapter.getItemText(toItem(index)), getWidth() / 2f, centre + offset * mRowHeight + mPaint.getTextSize() / 3, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = event.getY();
            mDragged = 0;
            return true;
        case MotionEvent.ACTION_MOVE:
            // Dragging up brings the following items to the centre.
            mDragged += mLastY - event.getY();
            mLastY = event.getY();
            int steps = (int) (mDragged / mRowHeight);
            if (steps != 0) {
                mDragged -= steps * mRowHeight;
                setCurrentItem(mCurrentItem + steps);
            }
            return true;
        default:
            return super.onTouchEvent(event);
        }
    }
}
