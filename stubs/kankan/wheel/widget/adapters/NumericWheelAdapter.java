/*
 * Replacement for the wheel-picker library's number adapter, which no registry here serves.
 * Written from TimePickingActivity's calls: the numbers min..max, each shown through the format.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

public class NumericWheelAdapter {

    private final int mMinValue;
    private final int mMaxValue;
    private final String mFormat;

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        mMinValue = minValue;
        mMaxValue = maxValue;
        mFormat = format;
    }

    public int getItemsCount() {
        return mMaxValue - mMinValue + 1;
    }

    public String getItemText(int index) {
        return String.format(mFormat, mMinValue + index);
    }
}
