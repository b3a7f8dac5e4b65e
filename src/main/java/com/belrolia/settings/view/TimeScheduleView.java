/*
 * Draws a vertical time ruler with up to five nodes, each showing a time on the left and a profile
 * name on the right, plus an add icon below the last node while there are fewer than five.
 * onSizeChanged derives the layout metrics, and calculateRect uses them to place each node's
 * rectangles; onDraw paints from those rectangles and onTouchEvent hit-tests against them. A
 * release on a time or profile selects that node through curIndex and reports it to a listener;
 * the caller then writes the chosen value back with setTime or setProfileId, which act on
 * curIndex. Adding and deleting change mData and mDeletedData, which getData and getDeletedData
 * expose, and touchCount drives hasChange.
 */
package com.belrolia.settings.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belrolia.settings.R;
import com.belrolia.settings.data.model.Hour_Min;
import com.belrolia.settings.data.model.Profile_Time;
import com.belrolia.settings.storage.DataHelper;

import java.util.ArrayList;
import java.util.Calendar;

public class TimeScheduleView extends View {
	private int mColor = 0; // 时间标尺的颜色
	private int mTextColor = Color.WHITE; // 文字的颜色
	private int mClickedTextColor; // 被点击时文字的颜色
	private float LENGTH = 1; // 相邻节点之间的间距

	private Drawable mAddIcon;
	private Drawable mDelIcon;
	private Drawable mMarkIcon;

	private ArrayList<Item> mData = new ArrayList<Item>(); // 记录所有的Item
	private ArrayList<Item> mDeletedData = new ArrayList<Item>(); // 记录所有删除的Item

	private Paint mPaint;

	private OnTimeClickListener mOnTimeClickListener;
	private OnOptionClickListener mOnOptionClickListener;

	private float TEXT_SIZE; // 文字的尺寸
	private float PROFILE_WIDTH; // 场景的宽度
	private float TIME_WIDTH; // 时间的宽度
	private float RULER_WIDTH;
	private float MARK_SIZE;

	private float rulerLeft, rulerRight, markLeft, markRight, timeRight, profileLeft, mTop;

	private RectF mDrawingRect; // 自定义的绘图区域
	private RectF mRulerRect; // 标尺的区域
	private RectF addRect; // +按钮的位置

	/**
	 * Latest hour used so far; a newly added node gets the next hour.
	 */
	private int maxHour = 8; // 默认8点开始
	/**
	 * Raised by every counted tap, add or delete, so hasChange only tells whether anything
	 * happened, not what.
	 */
	private int touchCount = 0; // touch计数
	private boolean mInEditState = false; // 处于编辑状态，即标记变成删除图标
	/**
	 * Index of the node that setTime and setProfileId modify; -1 means none, and both methods then
	 * do nothing.
	 */
	private int curIndex = 0; // 当前被选中的节点索引

	public TimeScheduleView(Context context) {
		this(context, null);
	}

	public TimeScheduleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TimeScheduleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mColor = getResources().getColor(R.color.aqua);
		mTextColor = getResources().getColor(R.color.actB_text);
		mClickedTextColor = getResources().getColor(R.color.gray);
		mAddIcon = getResources().getDrawable(R.drawable.icon_add_time);
		mDelIcon = getResources().getDrawable(R.drawable.icon_delete_time);
		mMarkIcon = getResources().getDrawable(R.drawable.icon_mark_time);
		TEXT_SIZE = getResources().getDimension(R.dimen.view_text_size);
		RULER_WIDTH = getResources().getDimension(R.dimen.view_ruler_width);
		MARK_SIZE = getResources().getDimension(R.dimen.view_mark_size);
		PROFILE_WIDTH = getResources().getDimension(R.dimen.view_profile_width);
		TIME_WIDTH = getResources().getDimension(R.dimen.view_time_width);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The empty branch relies on mDrawingRect, which is only set in onSizeChanged, so a size
		// must be assigned before the first draw.
		if (null == mData || mData.isEmpty()) { // 没有数据
			float w = mDrawingRect.width();
			float h = mDrawingRect.height();
			// The grey placeholder is the largest centred square; for a 300 by 200 area it is 200
			// wide, starting 50 in from the left.
			float min = Math.min(w, h);
			w = (w - min) / 2.0f;
			h = (h - min) / 2.0f;
			float left = mDrawingRect.left + w;
			float right = left + min;
			float top = mDrawingRect.top + h;
			float bottom = top + min;
			RectF drawRect = new RectF(left, top, right, bottom);
			mPaint.setColor(Color.GRAY);
			canvas.drawRect(drawRect, mPaint);
			mPaint.setTextAlign(Align.CENTER);
			mPaint.setTextSize(TEXT_SIZE);
			mPaint.setColor(mColor);
			canvas.drawText(getResources().getString(R.string.no_data_click_for_more), drawRect.centerX(), drawRect.centerY(), mPaint);
			return;
		} else {// 有数据
			mPaint.setColor(mColor);
			mPaint.setStyle(Style.FILL);
			canvas.drawRect(mRulerRect, mPaint);
			for (int i = 0; i < mData.size(); i++) {
				Item item = mData.get(i);
				int left = (int) item.markRect.left;
				int top = (int) item.markRect.top;
				int right = (int) item.markRect.right;
				int bottom = (int) item.markRect.bottom;
				if (!mInEditState) { // 在非编辑状态
					mMarkIcon.setBounds(left, top, right, bottom);// 绘制icon
					mMarkIcon.draw(canvas);
				} else {
					mDelIcon.setBounds(left, top, right, bottom);// 绘制icon
					mDelIcon.draw(canvas);
				}
				int color = mTextColor;
				// The pressed flag is cleared while painting, so the grey highlight lasts one
				// frame and the next redraw uses the normal color.
				if (item.profileClicked) {
					color = mClickedTextColor;
					mData.get(i).profileClicked = false;
				}
				mPaint.setColor(color);
				mPaint.setTextAlign(Align.LEFT);
				mPaint.setTextSize(TEXT_SIZE);
				// Adding half the text size to the centre roughly centres the text vertically on
				// the node, since drawText takes a baseline.
				canvas.drawText(item.profileName, item.profileRect.left, item.profileRect.centerY() + TEXT_SIZE / 2.0f, mPaint);
				color = mTextColor;
				if (item.timeClicked) {
					color = mClickedTextColor;
					mData.get(i).timeClicked = false;
				}
				mPaint.setColor(color);
				mPaint.setTextAlign(Align.RIGHT);
				canvas.drawText(getTimeString(item.pt), item.timeRect.right, item.timeRect.centerY() + TEXT_SIZE / 2.0f, mPaint);
			}
			// 绘制+按钮
			if (mData.size() < 5) {
				int left = (int) addRect.left;
				int top = (int) addRect.top;
				int right = (int) addRect.right;
				int bottom = (int) addRect.bottom;
				mAddIcon.setBounds(left, top, right, bottom);// 绘制icon
				mAddIcon.draw(canvas);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the full size offered by both specs whatever their mode, so the view fills the
		// space its parent allows.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		RectF drawingRect = new RectF();
		drawingRect.left = getPaddingLeft();
		drawingRect.right = w - getPaddingRight();
		drawingRect.top = getPaddingTop();
		drawingRect.bottom = h - getPaddingBottom();
		mDrawingRect = drawingRect;
		// Splits the height into a top margin of one twelfth and four equal gaps for five nodes;
		// for a 600 high area, len is 50 and LENGTH is (600 - 100) / 4 = 125, putting nodes at 50,
		// 175, 300, 425 and 550.
		LENGTH = mDrawingRect.height() / 6;
		float len = LENGTH / 2;
		LENGTH = (mDrawingRect.height() - LENGTH) / 4;
		// The ruler is centred one third of the way across; time text ends half a mark left of it
		// and profile text starts half a mark right of it.
		rulerLeft = mDrawingRect.left + mDrawingRect.width() / 3 - RULER_WIDTH / 2;
		rulerRight = rulerLeft + RULER_WIDTH;
		markLeft = rulerLeft + RULER_WIDTH / 2 - MARK_SIZE / 2;
		markRight = markLeft + MARK_SIZE;
		mTop = mDrawingRect.top + len;
		timeRight = rulerLeft - MARK_SIZE / 2;
		profileLeft = rulerRight + MARK_SIZE / 2;
		calculateRect();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		switch (action) {
		// A press only marks the first exactly-hit time or profile as pressed for highlighting;
		// selection and listener calls happen on release.
		case MotionEvent.ACTION_DOWN:
			if (!mData.isEmpty()) {
				for (int i = 0; i < mData.size(); i++) {
					Item item = mData.get(i);
					RectF timeRect = item.timeRect;
					RectF profileRect = item.profileRect;
					// Exact hit test with no extra margin, unlike the padded test used for icons.
					if (timeRect.intersects(x, y, x, y)) { // 按下Time
						curIndex = i;
						mData.get(i).timeClicked = true;
						invalidate();
						break;
					} else if (profileRect.intersects(x, y, x, y)) { // 按下profile
						curIndex = i;
						mData.get(i).profileClicked = true;
						invalidate();
						break;
					}
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			if (!mData.isEmpty()) {
				boolean intersect = false;
				for (int i = 0; i < mData.size(); i++) {
					Item item = mData.get(i);
					RectF timeRect = item.timeRect;
					RectF profileRect = item.profileRect;
					if (timeRect.intersects(x, y, x, y)) { // 点击Time
						touchCount++;
						curIndex = i;
						if (null != mOnTimeClickListener) {
							// The listener gets a new Hour_Min built from the node, not the
							// Profile_Time itself.
							mOnTimeClickListener.OnClick(new Hour_Min(item.pt.getHour(), item.pt.getMin()));
						}
						invalidate();
						return true;
					} else if (intersect = profileRect.intersects(x, y, x, y)) { // 点击profile
						touchCount++;
						curIndex = i;
						if (null != mOnOptionClickListener) {
							mOnOptionClickListener.OnClick(item.pt.getProfileId());
						}
						invalidate();
						return true;
					}
				}
				// The add icon exists only while there are fewer than five nodes, matching
				// calculateRect.
				if (mData.size() < 5) {
					intersect = intersect(addRect, x, y); // 点击+图标
					if (intersect) {
						touchCount++;
						Item newItem = new Item();
						Calendar calendar = Calendar.getInstance();
						// New nodes normally go one hour after the latest hour seen. Past 23, the
						// hour is taken from the midpoint of the widest gap between neighbours.
						// For example, hours 8, 12, 23 give gaps 4 and 11, so 11/2 + 12 + 1 = 18.
						// With no gap after 23, the hour wraps round to 0.
						int hour = maxHour + 1;
						maxHour = hour;
						if (maxHour > 23) {
							int maxSpace = 0;
							int goodHour = 8;
							if (!mData.isEmpty()) {
								goodHour = mData.get(0).pt.getHour();
								/**
								 * 找到时间间隔最长的地方,再它们中间加上新的节点
								 */
								for (int i = 0; i < mData.size() - 1; i++) {
									int space = mData.get(i + 1).pt.getHour() - mData.get(i).pt.getHour();
									if (space > maxSpace) {
										goodHour = mData.get(i).pt.getHour();
										maxSpace = space;
									}
								}
								hour = (maxSpace / 2 + goodHour + 1) % 24;// 中点
							} else {
								maxHour = goodHour;
							}
							if (mData.size() == 1) { // 特殊情况，只有一个，直接+1就行
								maxHour = hour;
							}
						}
						// The new node's minute is the current clock minute.
						int min = calendar.get(Calendar.MINUTE);
						newItem.pt.setHour(hour);
						newItem.pt.setMin(min);
						mData.add(newItem);
						// Sorting before calculateRect keeps nodes ordered by time from top to
						// bottom.
						sortList();
						calculateRect();
						invalidate();
						// Break leaves the switch, so a release that adds a node is never also
						// treated as a delete.
						break;
					}
				}
				// In edit state the first mark within the padded bounds is removed and kept in
				// mDeletedData for getDeletedData.
				if (mInEditState) { // 已经在编辑状态
					for (int i = 0; i < mData.size(); i++) {
						RectF markRect = mData.get(i).markRect;
						intersect = intersect(markRect, x, y);
						if (intersect) { // 点击删除图标
							touchCount++;
							curIndex = i;
							break;
						}
					}
					if (intersect) {
						touchCount++;
						Item item = mData.get(curIndex);
						mDeletedData.add(item);
						mData.remove(curIndex);
						calculateRect();
						invalidate();
					}
				} else { // 修改curIndex
					// Outside edit state, a release that hits no node clears the selection, so a
					// later setTime or setProfileId call has no effect.
					if (curIndex != -1) {
						curIndex = -1;
						invalidate();
					}
				}
			} else {// 没数据，添加第一个默认item
				// Any release on an empty view creates a first node using profile 1 and its stored
				// name.
				touchCount++;
				Item newItem = new Item();
				newItem.pt.setProfileId(1); // 默认场景
				newItem.profileName = DataHelper.getInstance(getContext()).getProfileName(1);
				mData.add(newItem);
				calculateRect();
				invalidate();
			}
			break;

		default:
			break;
		}
		return true;
	}

	/**
	 * Appends to any existing items, and sets maxHour to the latest hour in data. If a profile
	 * name is empty, the item keeps the choose-profile label. The items are placed at once, so
	 * data set after layout can be drawn and touched.
	 */
	public void setData(ArrayList<Profile_Time> data) {
		if (null != data && !data.isEmpty()) {
			DataHelper helper = DataHelper.getInstance(getContext());
			maxHour = data.get(0).getHour();
			for (int i = 0; i < data.size(); i++) {
				Item item = new Item();
				item.pt = data.get(i);
				if (data.get(i).getHour() > maxHour) {
					maxHour = data.get(i).getHour();
				}
				String name = helper.getProfileName(data.get(i).getProfileId());
				if (!TextUtils.isEmpty(name)) {
					item.profileName = name;
				}
				mData.add(item);
			}
			sortList();
			calculateRect();
			invalidate();
		}
	}

	/**
	 * Updates the selected node's profile and name; with no stored name the choose-profile label
	 * is shown.
	 */
	public void setProfileId(int id) {
		if (curIndex != -1) {
			DataHelper helper = DataHelper.getInstance(getContext());
			mData.get(curIndex).pt.setProfileId(id);
			String name = helper.getProfileName(id);
			if (!TextUtils.isEmpty(name)) {
				mData.get(curIndex).profileName = name;
			} else {
				mData.get(curIndex).profileName = getResources().getString(R.string.choose_profile);
			}
			invalidate();
		}
	}

	/**
	 * Only the time fields change, so node rectangles stay valid and calculateRect is not needed;
	 * sortList reorders contents in place.
	 */
	public void setTime(Hour_Min hm) {
		if (curIndex != -1) {
			mData.get(curIndex).pt.setHour(hm.hour);
			mData.get(curIndex).pt.setMin(hm.min);
			sortList();
			invalidate();
		}
	}

	public void setTextColor(int color) {
		mTextColor = color;
	}

	public ArrayList<Profile_Time> getData() {
		ArrayList<Profile_Time> data = new ArrayList<Profile_Time>();
		for (Item item : mData) {
			data.add(item.pt);
		}
		return data;
	}

	/**
	 * Only entries with a positive id are returned; removed nodes with id 0 or less are dropped.
	 */
	public ArrayList<Profile_Time> getDeletedData() {
		ArrayList<Profile_Time> deletedData = new ArrayList<Profile_Time>();
		for (Item item : mDeletedData) {
			if (item.pt.getId() > 0) {
				deletedData.add(item.pt);
			}
		}
		return deletedData;
	}

	public void setOnTimeClickListener(OnTimeClickListener l) {
		mOnTimeClickListener = l;
	}

	public void setOnOptionClickListener(OnOptionClickListener l) {
		mOnOptionClickListener = l;
	}

	/**
	 * In edit state the marks are drawn as delete icons and a release on one removes that node.
	 */
	public void changeToEditState() {
		mInEditState = true;
		invalidate();
	}

	public void backToNormalState() {
		mInEditState = false;
		invalidate();
	}

	public boolean isInEditState() {
		return mInEditState;
	}

	/**
	 * True after any counted interaction, even if the data ended up unchanged.
	 */
	public boolean hasChange() {
		return (touchCount != 0);
	}

	/**
	 * Widens the rectangle by 20 pixels on every side, so a 40 pixel icon accepts touches across
	 * 80 pixels.
	 */
	private boolean intersect(RectF rect, float x, float y) {
		RectF r = new RectF(rect.left - 20, rect.top - 20, rect.right + 20, rect.bottom + 20);
		return r.intersects(x, y, x, y);
	}

	private String getTimeString(Profile_Time pt) {
		int hour = pt.getHour();
		int min = pt.getMin();
		// Pads hour and minute to two digits; hour 7 and minute 5 give 07:05.
		return ((hour > 9 ? hour + "" : "0" + hour)) + ":" + (min > 9 ? min + "" : "0" + min);
	}

	/**
	 * Returns early when empty, leaving older rectangles in place; the empty draw and touch paths
	 * never read them.
	 */
	private void calculateRect() {
		int len = 4;
		if (null == mData || mData.isEmpty()) {
			return;
		}
		int size = mData.size();
		// The ruler covers at most four gaps; with three nodes it spans three gaps and ends one
		// slot below the last node, where the add icon is centred.
		len = size > len ? len : size;
		mRulerRect = new RectF(rulerLeft, mTop, rulerRight, mTop + LENGTH * len);
		float tempTop = mTop;
		for (int index = 0; index < size; index++) {
			// Each node is centred at mTop plus its index times LENGTH, with the mark square
			// straddling that line.
			tempTop = mTop + index * LENGTH - MARK_SIZE / 2;
			float tempBottom = tempTop + MARK_SIZE;
			mData.get(index).markRect = new RectF(markLeft, tempTop, markRight, tempBottom);
			mData.get(index).timeRect = new RectF(timeRight - TIME_WIDTH, tempTop, timeRight, tempBottom);
			mData.get(index).profileRect = new RectF(profileLeft, tempTop, profileLeft + PROFILE_WIDTH, tempBottom);
		}
		if (size < 5) {
			tempTop = mRulerRect.bottom - MARK_SIZE / 2;
			float tempBottom = tempTop + MARK_SIZE;
			addRect = new RectF(markLeft, tempTop, markRight, tempBottom);
		}
	}

	/**
	 * A selection sort by hour then minute that swaps only profileName and pt between slots, so
	 * rectangles and pressed flags stay with their positions.
	 */
	private void sortList() {
		for (int i = 0; i < mData.size() - 1; i++) {
			// A snapshot of slot i is needed because slot i is overwritten during a swap while its
			// old values still go to slot j.
			Item item_i = mData.get(i).clone();
			for (int j = i + 1; j < mData.size(); j++) {
				Item item_j = mData.get(j).clone();
				if (item_i.pt.getHour() > item_j.pt.getHour() || (item_i.pt.getHour() == item_j.pt.getHour() && item_i.pt.getMin() > item_j.pt.getMin())) {
					mData.get(i).set(item_j.profileName, item_j.pt);
					mData.get(j).set(item_i.profileName, item_i.pt);
					// After a swap, the smaller entry becomes the one later slots are compared
					// against.
					item_i = item_j;
				}
			}
		}
	}

	/**
	 * One node: its Profile_Time, the profile name shown and the rectangles calculateRect sets for
	 * hit testing and drawing.
	 */
	class Item {
		public boolean timeClicked; // true while the time text is pressed
		public boolean profileClicked;
		public RectF timeRect; // Time的区域
		public RectF profileRect; // Profile的区域
		public RectF markRect; // Mark的位置
		public String profileName;
		public Profile_Time pt;

		public Item() {
			timeClicked = false;
			profileClicked = false;
			profileName = getResources().getString(R.string.choose_profile);
			pt = new Profile_Time();
		}

		/**
		 * Copies references, so the copy shares pt and the rectangles with the original; pressed
		 * flags start false.
		 */
		public Item clone() {
			Item item = new Item();
			item.markRect = markRect;
			item.timeRect = timeRect;
			item.profileName = profileName;
			item.profileRect = profileRect;
			item.pt = pt;
			return item;
		}

		/**
		 * Replaces only the displayed content; used by sortList to move entries between slots.
		 */
		public void set(String profileName, Profile_Time pt) {
			this.profileName = profileName;
			this.pt = pt;
		}
	}

	/**
	 * Receives the time of the released node.
	 */
	public interface OnTimeClickListener {
		public void OnClick(Hour_Min hm);
	}

	/**
	 * Receives the profile id of the released node.
	 */
	public interface OnOptionClickListener {
		void OnClick(int profileId);
	}
}
