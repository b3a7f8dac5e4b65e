/*
 * Draws a vertical battery-level ruler with schedule marks and lets the user add, drag, delete or
 * re-assign them by touch. onSizeChanged must run before onDraw, because it builds the ruler, the
 * discharge strip and the end ticks, and places every mark from its level. Between them they map a
 * level to a y coordinate and back. onTouchEvent uses ACTION_DOWN to choose one pending gesture
 * through the boolean flags and curIndex, and ACTION_UP to finish it. setData and setProfileId
 * change the Item list, while getData, getDeletedData and hasChange let the caller read back what
 * changed.
 */
package com.belrolia.settings.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.belrolia.settings.R;
import com.belrolia.settings.data.model.BatteryScheduleInfo;
import com.belrolia.settings.storage.DataHelper;
import com.belrolia.settings.util.ToastUtil;

import java.util.ArrayList;

/**
 * Levels run top to bottom: the grey strip covers 0% to 2%, and the ruler below it runs from 2% to
 * 100%.
 */
public class BatteryScaleView extends View {
	private Paint paint;

	/**
	 * Inset in pixels from the padded edges, applied on all four sides in onSizeChanged.
	 */
	private final static int BORDER = 2;

	private RectF rulerRect; // the ruler
	private RectF disRect; // the discharge area
	private RectF drawRect; // the view's border
	private RectF startRect; // the view's start mark point
	private RectF endRect; // the view's end mark point

	/**
	 * Used first as the edges of the end ticks (SCALE_WIDTH wide), then reassigned in
	 * onSizeChanged to the edges of the item marks (MARK_SIZE wide), and kept at the latter.
	 */
	private float markLeft;
	private float nameLeft;
	/**
	 * levelRight is the right edge of the level labels, left of the ruler; nameLeft, the line
	 * above, is the left edge of the profile names, right of the ruler.
	 */
	private float markRight;
	private float levelRight;

	private float RULER_WIDTH = 8;
	private float SCALE_WIDTH = 20;
	private float SCALE_HEIGHT = 4;
	private float TEXT_SIZE;
	private float ITEM_NAME_WIDTH;
	private float MARK_SIZE;
	/**
	 * Total pixel span from 0% to 100%, the sum of the strip and ruler heights, used to turn a
	 * level into a y and back.
	 */
	private float HEIGHT;

	/**
	 * Position of the last ACTION_DOWN, or of the last accepted drag step; ACTION_UP compares
	 * against it to tell a tap from a move.
	 */
	private float curX;
	private float curY;

	/**
	 * Counts completed edits (adds, drag releases, profile taps, deletes); hasChange only tests it
	 * for non-zero.
	 */
	private int touchCount = 0;
	private boolean editState = false;

	private ArrayList<Item> data = new ArrayList<Item>();
	/**
	 * Items removed by a delete tap or by a drag onto a nearby level, kept so the caller can
	 * remove them from storage.
	 */
	private ArrayList<Item> deletedData = new ArrayList<Item>();

	private int scaleColor;
	private int textColor;
	private int pressedTextColor;
	private int disColor;

	private Drawable delMark;
	private Drawable markMark;

	/**
	 * Index of the item touched on ACTION_DOWN, kept after a profile tap so a later setProfileId
	 * can find the item; -1 when none.
	 */
	private int curIndex = -1;
	/**
	 * These four flags hold the gesture chosen on ACTION_DOWN; ACTION_UP clears whichever one it
	 * handles, checking addScale, then changeLevel, then changeProfile, then deleteItem.
	 */
	private boolean changeLevel = false;
	private boolean addScale = false;
	private boolean changeProfile = false;
	private boolean deleteItem = false;

	private OnOptionClickListener listener;

	public interface OnOptionClickListener {
		public void onClick(int profileId);
	}

	public BatteryScaleView(Context context) {
		this(context, null);
	}

	public BatteryScaleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * When an object of a type is attached to an XML file, its constructor is called with a Context and an AttributeSet as it's attributes
	 */
	public BatteryScaleView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);

		scaleColor = getResources().getColor(R.color.aqua);
		textColor = getResources().getColor(R.color.actB_text);
		pressedTextColor = getResources().getColor(R.color.gray);
		disColor = getResources().getColor(R.color.gray);

		// These dimension resources replace the field defaults, so the pixel sizes follow the
		// device density.
		TEXT_SIZE = getResources().getDimension(R.dimen.view_text_size);
		MARK_SIZE = getResources().getDimension(R.dimen.view_mark_size);
		RULER_WIDTH = getResources().getDimension(R.dimen.view_ruler_width);
		SCALE_WIDTH = getResources().getDimension(R.dimen.view_scale_width);
		SCALE_HEIGHT = getResources().getDimension(R.dimen.view_scale_height);
		ITEM_NAME_WIDTH = getResources().getDimension(R.dimen.view_profile_width);

		delMark = getResources().getDrawable(R.drawable.icon_delete_time);
		markMark = getResources().getDrawable(R.drawable.icon_mark_time);

		// A placeholder only; onSizeChanged replaces it with the padded bounds.
		drawRect = new RectF();

	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(disColor);
		canvas.drawRect(disRect, paint);
		// A bar SCALE_HEIGHT tall, centred on the top of the strip, marks 0%.
		float x = disRect.top - SCALE_HEIGHT / 2;
		float y = x + SCALE_HEIGHT;
		RectF zero = new RectF(startRect.left, x, startRect.right, y);
		canvas.drawRect(zero, paint);

		paint.setColor(scaleColor);

		// draw ruler
		canvas.drawRect(rulerRect, paint);

		// draw start and end mark point
		canvas.drawRect(startRect, paint);
		canvas.drawRect(endRect, paint);

		paint.setColor(textColor);
		paint.setTextSize(TEXT_SIZE);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText("0%", disRect.centerX(), disRect.top - SCALE_WIDTH / 2, paint);

		paint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText("2%", levelRight, rulerRect.top + TEXT_SIZE/2, paint);
		canvas.drawText("100%", levelRight, rulerRect.bottom + TEXT_SIZE/2, paint);

		int l, r, t, b;
		for (int i = 0 ; i < data.size() ; i ++) {
			Item item = data.get(i);
			int level = item.batteryInfo.getLevel();
			t = (int) item.markRect.top;
			l = (int) item.markRect.left;
			r = (int) item.markRect.right;
			b = (int) item.markRect.bottom;

			if (editState) {
				delMark.setBounds(l, t, r, b);
				delMark.draw(canvas);
			} else {
				markMark.setBounds(l, t, r, b);
				markMark.draw(canvas);
			}

			// Levels 2 and 100 already have the fixed labels drawn at the ruler ends, so only
			// other levels get their own text.
			if (level == 2 || level == 100) {

			} else {
				paint.setColor(textColor);
				paint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(item.batteryInfo.getLevel() + "%", levelRight, item.profileRect.centerY() + TEXT_SIZE/2, paint);
			}

			if (!TextUtils.isEmpty(item.profileName)) {

				int color = textColor;
				// The pressed colour lasts for a single frame: the flag is cleared as the item is
				// drawn, so the next invalidate shows the normal colour again.
				if (item.pressed) {
					color = pressedTextColor;
					data.get(i).pressed = false;
				}
				paint.setColor(color);
				paint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(item.profileName, nameLeft, item.profileRect.centerY() + TEXT_SIZE/2, paint);

			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes whatever size the parent offers, whatever the measure mode.
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		int height = View.MeasureSpec.getSize(heightMeasureSpec);

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Setup drawing rect.
		RectF rect = new RectF();
		rect.left = getPaddingLeft();
		rect.right = w - getPaddingRight();
		rect.top = getPaddingTop();
		rect.bottom = h - getPaddingBottom();

		rect.left += BORDER;
		rect.right -= BORDER;
		rect.top += BORDER;
		rect.bottom -= BORDER;
		drawRect = rect;

		//Two pre-define coefficients
		float pad;
		float coef;

		// Taller than wide picks the portrait padding and puts the ruler a quarter of the width
		// in; otherwise the ruler sits at 0.4 of the width.
		if (drawRect.width() < drawRect.height()) { // portrait layout
			pad = getResources().getDimension(R.dimen.battery_view_padding_portrait);
			coef = 0.25f;
		} else { // landscape layout
			pad = getResources().getDimension(R.dimen.battery_view_padding_landscape);
			coef = 0.4f;
		}

		// x is the top of the strip, y its left edge and z its right edge; a, set just below, is
		// the bottom of the ruler.
		float x = drawRect.top + pad * 1.5f;
		float y = drawRect.left + drawRect.width() * coef;

		// setup discharge rect
		float z = y + RULER_WIDTH;
		float a = drawRect.bottom - pad;
		// The strip ends at x plus 2% of a, where a is an absolute coordinate rather than a
		// height.
		float b = x + a/100 * 2;
		disRect = new RectF(y, x, z, b);

		// setup ruler rect

		x = b;
		b = a;
		// The ruler starts where the strip ends and runs down to a; HEIGHT then spans from the top
		// of the strip to a.
		rulerRect = new RectF(y, x, z, b);

		// reset height for level scaling
		HEIGHT = disRect.height() + rulerRect.height();

		/*
		 * === setup starter and end mark point ===
		 */

		// starter point
		x = rulerRect.top - SCALE_HEIGHT/2;
		y = x + SCALE_HEIGHT;
		markLeft = rulerRect.left + rulerRect.width() / 2 - SCALE_WIDTH / 2;
		markRight= markLeft + SCALE_WIDTH;
		startRect = new RectF(markLeft, x, markRight, y);

		// end point
		x = rulerRect.bottom - SCALE_HEIGHT / 2;
		y = x + SCALE_HEIGHT;
		endRect = new RectF(markLeft, x, markRight, y);

		// From here on markLeft and markRight frame the MARK_SIZE item icons, centred on the
		// ruler.
		markLeft = rulerRect.left + rulerRect.width() / 2 - MARK_SIZE / 2;
		markRight= markLeft + MARK_SIZE;
		levelRight = rulerRect.left - MARK_SIZE / 2;
		nameLeft = rulerRect.right + MARK_SIZE / 2;

		// setup scale mark point
		float hei;
		// prepare data
		if (!data.isEmpty()) {
			for (Item item : data) {
				BatteryScheduleInfo batteryInfo = item.batteryInfo;
				int level = batteryInfo.getLevel();
				// A level becomes y = disRect.top + HEIGHT * level / 100; for example, with the
				// top at 100 and HEIGHT at 500, level 50 is placed at y 350, with its mark centred
				// there.
				hei = HEIGHT/100f * level;
				float top = disRect.top + hei - MARK_SIZE / 2;
				float bottom = top + MARK_SIZE;
				float left = markLeft;
				float right = markRight;
				RectF b1 = new RectF(left, top, right, bottom);
				item.markRect = b1;

				left = nameLeft;
				right = left + ITEM_NAME_WIDTH;
				RectF b2 = new RectF(left, top, right, bottom);
				item.profileRect = b2;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float eventX = event.getX();
		float eventY = event.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:

			// posX posY
			curX = eventX;
			curY = eventY;

			// In normal state, each item is checked in list order, its mark before its name, and
			// the first hit wins; a miss on all items but a hit on the ruler starts an add.
			if (!editState) {
				for (int i = 0 ; i < data.size() ; i ++) {
					RectF scale = data.get(i).markRect;
					RectF profile = data.get(i).profileRect;

					// intersect pads each rect by 20 pixels, so touches near a small icon still
					// count.
					if (intersect(scale, eventX, eventY)) {
						changeLevel = true;
						curIndex = i;
						return true;
					}

					if (intersect(profile, eventX, eventY)){
						changeProfile = true;
						curIndex = i;
						data.get(i).pressed = true;
						invalidate();
						return true;
					}

				}
				if (intersect(rulerRect, eventX, eventY)) {
					addScale = true;
				}
			} else {
				// In edit state the mark is drawn as a delete icon, so hitting it arms a delete
				// rather than a drag.
				for (int i = 0 ; i < data.size() ; i ++) {
					RectF delete = data.get(i).markRect;
					RectF profile = data.get(i).profileRect;

					if (intersect(delete, eventX, eventY)) {
						deleteItem = true;
						curIndex = i;
						break;
					}

					if (intersect(profile, eventX, eventY)){
						changeProfile = true;
						curIndex = i;
						data.get(i).pressed = true;
						invalidate();

						break;
					}

				}
			}
			break;
		case MotionEvent.ACTION_MOVE:

			if (changeLevel) {
				boolean interY;

				// Drag steps outside the ruler are ignored, so the mark stays at the last position
				// that fell inside it.
				interY = eventY <= rulerRect.bottom && eventY >= rulerRect.top ? true : false;

				if (interY) {

					// posX posY
					curX = eventX;
					curY = eventY;
					//-----------------------------------
					data.get(curIndex).markRect.bottom = curY + MARK_SIZE / 2;
					data.get(curIndex).markRect.top    = curY - MARK_SIZE / 2;

					data.get(curIndex).profileRect.bottom = curY + TEXT_SIZE / 2;
					data.get(curIndex).profileRect.top    = curY - TEXT_SIZE / 2;

					//----------- update data -------------
					float l = (eventY - disRect.top) / HEIGHT * 100;
					// This inverts the placement formula: with the top at 100 and HEIGHT at 500, a
					// finger at y 350 gives 50%.
					data.get(curIndex).batteryInfo.setLevel(Math.round(l));
					invalidate();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			boolean intersectX;
			boolean intersectY;
			// A release within 10 pixels of the down point on both axes counts as a tap rather
			// than a move.
			intersectX = (eventX <= curX + 10) && (eventX >= curX - 10) ? true : false;
			intersectY = (eventY <= curY + 10) && (eventY >= curY - 10) ? true : false;
			if (addScale) {
				addScale = false;
				if ((intersectX & intersectY) && intersect(rulerRect, eventX, eventY)) {
					// Taps add a mark only while there are at most four, so a tap can bring the
					// list to five at most.
					if (data.size() > 4) {
						ToastUtil.showToast(getContext(), R.string.no_more, Gravity.NO_GRAVITY, Toast.LENGTH_LONG);
						return true;
					}

					touchCount ++;
					Item item = new Item();
					//-----------------------------------------
					float value = eventY - disRect.top;
					// Same mapping as a drag but truncated, and clamped to 2 and 100.
					float l = value / (disRect.height() + rulerRect.height()) * 100;
					// The level is truncated rather than rounded, then clamped: a value over 100
					// becomes 100 and moves the mark to the ruler bottom, and a value under 2
					// becomes 2 and moves it to the ruler top.
					if (l > 100) {
						l = 100;
						eventY = rulerRect.bottom;
					}
					if (l < 2) {
						l = 2;
						eventY = rulerRect.top;
					}
					item.batteryInfo.setLevel((int)l);
					//-----------------------------------------
					float t = eventY - MARK_SIZE / 2;
					float b = t + MARK_SIZE;
					float le = markLeft;
					float ri = markRight;
					RectF r = new RectF(le, t, ri, b);
					item.markRect = r;
					item.profileRect = new RectF(nameLeft, t, nameLeft + ITEM_NAME_WIDTH, b);

					data.add(item);
					//-----------------------------------------
					invalidate();
				}
			} else if (changeLevel) {
				// level changed: drop another mark that is too close,
				// otherwise snap to the ends of the ruler
				touchCount ++;
				changeLevel = false;

				if (eventY < rulerRect.top) {
					eventY = rulerRect.top;
				}
				if (eventY > rulerRect.bottom) {
					eventY = rulerRect.bottom;
				}

				// Scans the other items in list order for the first one whose level differs from
				// the dragged one by less than 5.
				boolean intersect = false;
				int index = 0;
				int i_level = data.get(curIndex).batteryInfo.getLevel();
				for (index = 0; index < data.size(); index++) {
					if (index != curIndex) {
						int i = data.get(index).batteryInfo.getLevel();
						intersect = Math.abs(i_level - i) < 5 ? true : false;
						if (intersect) {
							break;
						}
					}
				}
				// On a clash the other item, not the dragged one, is dropped and moved into
				// deletedData.
				if (intersect) {
					Item mark = data.get(index);
					deletedData.add(mark);
					data.remove(index);
				} else {
					i_level = data.get(curIndex).batteryInfo.getLevel();
					// Without a clash, levels up to 6 snap to 2 and levels from 96 up snap to 100,
					// with both rects moved onto the ruler end.
					if (i_level - 2 < 5) {
						data.get(curIndex).batteryInfo.setLevel(2);
						float top = rulerRect.top - MARK_SIZE / 2;
						float bottom = rulerRect.top + MARK_SIZE / 2;
						data.get(curIndex).markRect = new RectF(markLeft, top, markRight, bottom);
						data.get(curIndex).profileRect = new RectF(nameLeft, top, nameLeft + ITEM_NAME_WIDTH, bottom);
					}
					if (100 - i_level < 5) {
						data.get(curIndex).batteryInfo.setLevel(100);
						float top = rulerRect.bottom - MARK_SIZE / 2;
						float bottom = rulerRect.bottom + MARK_SIZE / 2;
						data.get(curIndex).markRect = new RectF(markLeft, top, markRight, bottom);
						data.get(curIndex).profileRect = new RectF(nameLeft, top, nameLeft + ITEM_NAME_WIDTH, bottom);
					}
				}

				invalidate();
			} else if (changeProfile) {
				changeProfile = false;
				// The listener fires only if the finger stayed within the tap tolerance and still
				// lies on the same name; the tap is counted as a change even before a profile is
				// picked.
				if ((intersectX & intersectY) && intersect(data.get(curIndex).profileRect, eventX, eventY)) {
					touchCount ++;
					if (null != listener) {
						listener.onClick(data.get(curIndex).batteryInfo.getProfileId());
					}
				}

			} else if (deleteItem) {
				deleteItem = false;

				// The delete fires on release within the tap tolerance, without checking that the
				// release is still on the icon.
				if (intersectX & intersectY) {
					touchCount ++;

					Item mark = data.get(curIndex);
					deletedData.add(mark);
					data.remove(curIndex);

					invalidate();
				}
			} else if (curIndex!= -1) {
				// A release with no gesture pending clears the selection, so curIndex stays set
				// only after a handled gesture.
				curIndex = -1;
				invalidate();
			}

			break;
		default:
			// do nothing
			break;
		}

		return true;
	}

	/*
	 * ******************* public interface **************************
	 */

	/**
	 * Set data from schedule info list.
	 * @param list The schedule info need to show.
	 */
	public void setData(ArrayList<BatteryScheduleInfo> list) {
		// Appends to the existing items rather than replacing them; a null or empty list changes
		// nothing.
		if (list == null) {
			return;
		}
		if (list.isEmpty()) {
			return;
		}
		// Names are looked up by profile id, and an empty result keeps the default name set by
		// Item; the mark rects stay empty until onSizeChanged places them.
		DataHelper helper = DataHelper.getInstance(getContext());
		// Store data.
		for (BatteryScheduleInfo info : list) {
			Item item = new Item();
			item.batteryInfo = info;
			String profileName = helper.getProfileName(info.getProfileId());
			if (!TextUtils.isEmpty(profileName)) {
				item.profileName = profileName;
			}
			data.add(item);
		}
		invalidate();
	}

	/**
	 * Get current list.
	 * @return The ArrayList for schedule info <p> <code>ArrayList<BatteryScheduleInfo </code>
	 */
	public ArrayList<BatteryScheduleInfo> getData() {
		// Returns a new list, but its elements are the same BatteryScheduleInfo objects the view
		// edits, so later drags change them too.
		ArrayList<BatteryScheduleInfo> list = new ArrayList<BatteryScheduleInfo>();
		for (Item item : data) {
			list.add(item.batteryInfo);
		}
		return list;
	}

	/**
	 * Get list store the deleted schedules.
	 * @return The list stored deleted schedules.
	 */
	public ArrayList<BatteryScheduleInfo> getDeletedData() {
		ArrayList<BatteryScheduleInfo> list = new ArrayList<BatteryScheduleInfo>();
		for (Item item : deletedData) {
			list.add(item.batteryInfo);
		}
		return list;
	}

	/**
	 * Relies on curIndex still pointing at the item whose name was tapped; an empty name for the
	 * id falls back to the choose_profile string.
	 */
	public void setProfileId(int id) {
		data.get(curIndex).batteryInfo.setProfile(id);
		DataHelper helper = DataHelper.getInstance(getContext());
		String profileName = helper.getProfileName(id);
		if (TextUtils.isEmpty(profileName)) {
			profileName = getResources().getString(R.string.choose_profile);
			data.get(curIndex).profileName = profileName;
		}
		data.get(curIndex).profileName = profileName;
		invalidate();
	}

	public void setOnOptionClickListener(OnOptionClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Let the view be editable. Cause invalidate action.
	 */
	public void changeToEditState() {
		editState = true;
		invalidate();
	}

	/**
	 * Back to normal state. Cause invalidate action.
	 */
	public void backToNormalState() {
		editState = false;
		invalidate();
	}

	/**
	 * Check whether the view is in edit state.
	 * @return The edit state of the view, true for edit state.
	 */
	public boolean isInEditState() {
		return editState;
	}

	/**
	 * Check whether there is any change on the view
	 */
	public boolean hasChange() {
		// True after any counted edit, even if a later edit reverses it.
		return touchCount == 0 ? false : true;
	}

	/*
	 * **************************** helper class ****************************
	 */

	class Item {
		public RectF profileRect;
		public RectF markRect;

		public boolean pressed;

		public String profileName;
		public BatteryScheduleInfo batteryInfo;

		/**
		 * A new item starts with empty rects, the choose_profile name and a new
		 * BatteryScheduleInfo, so callers only set the level and rects.
		 */
		public Item () {
			profileRect = new RectF();
			markRect = new RectF();
			pressed = false;
			profileName = getResources().getString(R.string.choose_profile);
			batteryInfo = new BatteryScheduleInfo();
		}
	}

	/**
	 * Grows the rect by 20 pixels on each side and tests the point as a zero-size rect against it.
	 */
	private boolean intersect(RectF rect, float eventX, float eventY) {
		RectF r = new RectF(rect.left - 20, rect.top - 20, rect.right + 20, rect.bottom + 20);
		return r.intersects(eventX, eventY, eventX, eventY);
	}

}
