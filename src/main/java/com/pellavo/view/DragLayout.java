/*
 * FrameLayout that slides its second child sideways to reveal the first. onInterceptTouchEvent
 * claims a gesture when a horizontal drag starts or when an open panel is touched. onTouchEvent
 * then moves the panel between 0 and range() and, on release, settles it with open() or close().
 * The open flag is shared state that onLayout uses to reapply the offset once the width is known.
 * Every state change is reported to the optional DragListener.
 */
package com.pellavo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Side menu: the first child is the menu, the second the main panel. Dragging the panel to the
 * right, or open(), moves it aside by 60% of the width and shows the menu below it.
 */
public class DragLayout extends FrameLayout {
	private DragListener listener;
	private boolean open;
	private boolean dragging;
	/**
	 * Set at ACTION_DOWN and used as the origin for every later move of the same gesture.
	 */
	private float downX, downY, startOffset;
	private int touchSlop;

	public DragLayout(Context context) {
		this(context, null);
	}

	public DragLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public interface DragListener {
		void onOpen();

		void onClose();

		void onDrag(float percent);
	}

	public void setDragListener(DragListener listener) {
		this.listener = listener;
	}

	/**
	 * Needs at least two children, the menu first and the panel second.
	 */
	private View panel() {
		return getChildAt(1);
	}

	private float range() {
		// Sixty percent of the current width, so it is 0 before the first layout; on a 1000 px
		// layout the open panel sits at 600.
		return getWidth() * 0.6f;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			// open() may have come before the width was known.
			panel().setTranslationX(open ? range() : 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = e.getX();
			downY = e.getY();
			startOffset = panel().getTranslationX();
			dragging = false;
			// While open, a touch on the moved panel is ours (tap closes, drag moves it).
			return open && downX >= startOffset;
		case MotionEvent.ACTION_MOVE:
			float dx = e.getX() - downX;
			// The gesture is taken only once the finger passes the touch slop and has moved more
			// sideways than vertically. While the menu is closed, a leftward drag is left to the
			// children.
			dragging = Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(e.getY() - downY) && (open || dx > 0);
			return dragging;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		float dx = e.getX() - downX;
		switch (e.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Here a move past the slop in either direction counts as a drag, so a gesture claimed
			// by a tap on the open panel can still move it.
			if (Math.abs(dx) > touchSlop) {
				dragging = true;
			}
			// Skipped while range() is 0, which keeps the onDrag percent from dividing by zero.
			if (dragging && range() > 0) {
				// Clamped to [0, range]: starting open at 600, a move of -700 gives 0 and a move
				// of +100 stays at 600.
				float offset = Math.max(0, Math.min(range(), startOffset + dx));
				panel().setTranslationX(offset);
				if (listener != null) {
					listener.onDrag(offset / range());
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// A tap without a drag closes an open menu and changes nothing when the menu is
			// closed.
			if (!dragging) {
				if (open) {
					close();
				}
			} else if (panel().getTranslationX() > range() / 2) {
				open();
			} else {
				close();
			}
			break;
		}
		return true;
	}

	public void open() {
		open = true;
		panel().setTranslationX(range());
		if (listener != null) {
			// Listeners get the final percent before onOpen, so anything driven by onDrag ends in
			// the fully open state.
			listener.onDrag(1);
			listener.onOpen();
		}
	}

	public void close() {
		open = false;
		panel().setTranslationX(0);
		if (listener != null) {
			listener.onDrag(0);
			listener.onClose();
		}
	}
}
