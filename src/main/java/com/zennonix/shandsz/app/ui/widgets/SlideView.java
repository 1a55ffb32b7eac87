/*
 * A list row whose content sits in a FrameLayout next to the delete view. Horizontal scrollX runs
 * from 0 (closed) to the delete view's width (open). onInterceptTouchEvent records where a touch
 * starts and takes over the touch once startDrag sees a mostly sideways move. onTouchEvent then
 * follows the finger and, on release, snaps to whichever end is nearer, animated by the Scroller
 * through computeScroll. The listener hears status 1 when a drag starts and 0 or 2 after release.
 */
package com.zennonix.shandsz.app.ui.widgets;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.zennonix.shandsz.app.ui.R;

/**
 * List row that slides left to uncover its {@code delete} button.
 */
public class SlideView extends LinearLayout {

	public interface OnSlideListener {
		/** status: 0 closed, 1 sliding started, 2 open. */
		void onSlide(View view, int status);
	}

	private FrameLayout content;
	private View holder;
	private Scroller scroller;
	private OnSlideListener listener;
	private int touchSlop;
	/**
	 * These fields are shared by both touch methods. The down position decides when a drag starts,
	 * and lastX holds the previous move's x for incremental scrolling.
	 */
	private int downX;
	private int downY;
	private int lastX;
	private boolean dragging;

	public SlideView(Context context) {
		super(context);
		inflate(context, R.layout.widget_slide_view, this);
		content = (FrameLayout) findViewById(R.id.slide_content);
		holder = findViewById(R.id.delete);
		scroller = new Scroller(context);
		// The system touch slop in pixels: sideways movement at or below this never starts a drag.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setContentView(View view) {
		content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setOnSlideListener(OnSlideListener listener) {
		this.listener = listener;
	}

	/** Closes the row. */
	public void shrink() {
		if (getScrollX() != 0) {
			// A closed row is left alone. The listener is not told about this close.
			smoothScrollTo(0);
		}
	}

	private void smoothScrollTo(int x) {
		// The scroll lasts 200 ms. invalidate() triggers computeScroll, which applies each step.
		scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 200);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			// Drawing is requested again for as long as the Scroller is still running.
			postInvalidate();
		}
	}

	/** Starts a slide once the finger has moved sideways more than up or down. */
	private boolean startDrag(MotionEvent event) {
		int dx = Math.abs((int) event.getX() - downX);
		// With touchSlop 8, a move of dx 12 and dy 5 starts a drag, while dx 12 and dy 15 does
		// not. A drag that has already started stays started.
		if (!dragging && dx > touchSlop && dx > Math.abs((int) event.getY() - downY)) {
			dragging = true;
			// Keeps the parent list from taking the rest of the gesture once the row is sliding.
			getParent().requestDisallowInterceptTouchEvent(true);
			if (listener != null) {
				listener.onSlide(this, 1);
			}
		}
		return dragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Returning false here lets the down event reach the children, while the start point
			// is still recorded.
			downX = lastX = (int) event.getX();
			downY = (int) event.getY();
			dragging = false;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			return startDrag(event);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = (int) event.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startDrag(event)) {
				// A finger moving left lowers x and raises the scroll. For example, lastX 200, x
				// 180 and scroll 0 give 20, clamped to the range 0 to the delete view's width.
				int scrollX = getScrollX() + lastX - x;
				scrollTo(Math.max(0, Math.min(scrollX, holder.getWidth())), 0);
			}
			lastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				// With a delete view 120 wide, a scroll of 70 opens to 120 (status 2), and a
				// scroll of 50 closes to 0 (status 0).
				int target = getScrollX() > holder.getWidth() / 2 ? holder.getWidth() : 0;
				smoothScrollTo(target);
				if (listener != null) {
					listener.onSlide(this, target == 0 ? 0 : 2);
				}
			}
			dragging = false;
			break;
		}
		// Returning true consumes every event, so the row keeps receiving the moves and the up of
		// a gesture.
		return true;
	}
}
