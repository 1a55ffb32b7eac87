/*
 * A vertical picker that draws the items of a WheelAdapter around currentItem and shifts them by
 * offset pixels while moving. Touches go to a GestureDetector: drags call move directly, and
 * flings start the Scroller, whose positions computeScroll passes to move as deltas. When a
 * gesture or animation ends, justify animates the leftover offset back to 0, then notifies the
 * scroll listeners that scrolling has finished. Changing listeners run each time currentItem
 * changes. setAdapter must be called before setCurrentItem or any drawing of items.
 */
package com.zennonix.shandsz.app.ui.widgets.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮视图: shows the items of a {@link WheelAdapter} in a column that is dragged or flung
 * vertically; the item in the middle band is the current one.
 */
public class WheelView extends View {
	/**
	 * The number of rows the measured height is sized for.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private String label;
	private int textSize;
	/** Pixel offset of the items from their rest position while dragging. */
	private int offset;
	private boolean scrolling;
	private int lastScrollY;
	private Scroller scroller;
	private GestureDetector detector;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The default text size is 18 sp converted to pixels.
		textSize = (int) (18 * getResources().getDisplayMetrics().scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
		scroller = new Scroller(context);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops a running fling so that a new touch grabs the wheel. Returning true lets
				// the detector go on to report scrolls and flings.
				scroller.forceFinished(true);
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the previous position minus the current one. It is negated so that
				// dragging down gives a positive dy.
				move((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				// The fling starts at 0 with very wide bounds so it is never clamped.
				// computeScroll turns each position into a delta using lastScrollY.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x3FFFFFFF, 0x3FFFFFFF);
				invalidate();
				return true;
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// A shorter new adapter pulls the selection inside its range. For example, day index 30
		// with a 30-day adapter becomes 29.
		if (currentItem >= adapter.getItemsCount()) {
			setCurrentItem(adapter.getItemsCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setTextSize(int px) {
		textSize = px;
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = adapter.getItemsCount();
		// Cyclic wheels wrap: with count 12, index -1 becomes (-1 % 12 + 12) % 12 = 11. Other
		// wheels clamp to the range 0 to count - 1.
		index = cyclic ? (index % count + count) % count : Math.max(0, Math.min(index, count - 1));
		// Listeners and redraws happen only on a real change, so setting the same item again is
		// silent.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int itemHeight() {
		// Each row is twice the text height, and all scrolling and drawing use this step.
		return textSize * 2;
	}

	/** Moves the items by dy pixels, stepping the current item for each half item passed. */
	private void move(int dy) {
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
		int count = adapter.getItemsCount();
		offset += dy;
		// With an item height of 36, an offset of 20 rounds to 1 step. The item becomes current -
		// 1 and the offset becomes -16, so dragging down selects earlier items.
		int steps = Math.round((float) offset / itemHeight());
		int item = currentItem - steps;
		// At the end of a non-cyclic wheel the step count is reduced to what fits. Once clamped,
		// the offset ends up at 0, so further dragging past the end does not move the items.
		if (!cyclic && (item < 0 || item >= count)) {
			item = Math.max(0, Math.min(item, count - 1));
			steps = currentItem - item;
			offset = steps * itemHeight();
		}
		offset -= steps * itemHeight();
		setCurrentItem(item);
		invalidate();
	}

	/** Scrolls back to the rest position once a drag or fling has ended. */
	private void justify() {
		if (offset != 0) {
			lastScrollY = 0;
			// Animates over 200 ms by -offset, which computeScroll feeds back through move until
			// the offset returns to 0.
			scroller.startScroll(0, 0, 0, -offset, 200);
			invalidate();
		} else if (scrolling) {
			scrolling = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			move(scroller.getCurrY() - lastScrollY);
			lastScrollY = scroller.getCurrY();
			if (scroller.isFinished()) {
				justify();
			} else {
				postInvalidate();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		// The detector returns false for an up that is not a fling, so justify snaps the wheel
		// right away. After a fling, computeScroll calls justify once the fling ends.
		if (!detector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is counted in characters: the longest item, plus the label, plus one spare. For
		// example, a year wheel with "年" is 4 + 1 + 1 = 6 text sizes.
		int chars = (adapter == null ? 2 : adapter.getMaximumLength()) + (label == null ? 0 : label.length()) + 1;
		setMeasuredDimension(resolveSize(chars * textSize, widthMeasureSpec),
				resolveSize(itemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		int h = itemHeight();
		int center = getHeight() / 2;
		paint.setColor(0x22E91E63);
		// The translucent band marks the middle row, which holds the current item.
		canvas.drawRect(0, center - h / 2, getWidth(), center + h / 2, paint);
		paint.setTextSize(textSize);
		// Subtracting half of ascent plus descent centres the text on the band. ascent is
		// negative, so this moves the baseline down.
		float baseline = center + offset - (paint.ascent() + paint.descent()) / 2;
		// Enough rows to cover half the view, plus one for partial rows. For example, height 180
		// with an item height of 36 gives center 90 and half 3, so rows -3 to 3 are drawn.
		int half = center / h + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index) + (label == null ? "" : label);
			// The current item is drawn dark, and the other items are drawn grey.
			paint.setColor(i == 0 ? 0xFF333333 : 0xFF999999);
			canvas.drawText(text, getWidth() / 2f, baseline + i * h, paint);
		}
	}
}
