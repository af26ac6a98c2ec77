/*
 * Stand-in for AndroidSwipeLayout's swipe row, which no package registry serves in a form this
 * build can use. Written from what adapter/FavorListAdapter and the row layout need: a FrameLayout
 * whose last child (the surface) a leftward swipe moves aside to show the first child (the bottom
 * view, e.g. a delete button) at the right edge. The bottom view's width is how far the row opens,
 * so it should be wrap_content or a fixed width. The show_mode attribute (SwipeLayout styleable,
 * read through the app's R) picks LayDown or PullOut; the other attributes are not used.
 */
package com.daimajia.swipe;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.torreto.lianxue.R;

public class SwipeLayout extends FrameLayout {

	/**
	 * LayDown: the bottom view stays in place and the surface slides off it. PullOut: the bottom
	 * view slides in from the right edge together with the surface.
	 */
	public enum ShowMode {
		LayDown, PullOut
	}

	/**
	 * Told when a swipe or a settle leaves the row open; the swipe adapter uses it for
	 * Attributes.Mode.Single.
	 */
	public interface OnOpenListener {
		void onOpen(SwipeLayout layout);
	}

	private static final int SETTLE_DURATION = 200;

	private ShowMode showMode;
	private OnOpenListener onOpenListener;
	private ValueAnimator animator;
	private int touchSlop;

	/** How far the surface has moved: 0 when closed, minus the bottom view's width when open. */
	private float offset;
	private float offsetAtDown;
	private float downX;
	private float downY;
	private boolean dragging;

	public SwipeLayout(Context context) {
		this(context, null);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeLayout, defStyle, 0);
		showMode = a.getInt(R.styleable.SwipeLayout_show_mode, 1) == 0 ? ShowMode.LayDown : ShowMode.PullOut;
		a.recycle();
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setShowMode(ShowMode mode) {
		showMode = mode;
		applyOffset();
	}

	public void setOnOpenListener(OnOpenListener listener) {
		onOpenListener = listener;
	}

	/**
	 * Closes the row with a short slide.
	 */
	public void close() {
		settle(0);
	}

	/**
	 * Closes the row at once, as for a recycled list row.
	 */
	public void closeImmediately() {
		if (animator != null) {
			animator.cancel();
		}
		offset = 0;
		applyOffset();
	}

	private View getSurfaceView() {
		return getChildAt(getChildCount() - 1);
	}

	private View getBottomView() {
		return getChildAt(0);
	}

	private int getOpenDistance() {
		return getBottomView().getWidth();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		View bottomView = getBottomView();
		int width = right - left;
		bottomView.layout(width - bottomView.getMeasuredWidth(), bottomView.getTop(), width,
				bottomView.getBottom());
		applyOffset();
	}

	private void applyOffset() {
		if (getChildCount() < 2) {
			return;
		}
		View bottomView = getBottomView();
		getSurfaceView().setTranslationX(offset);
		bottomView.setTranslationX(showMode == ShowMode.PullOut ? getOpenDistance() + offset : 0);
		// A hidden bottom view gets no touches, so a tap on a closed row never reaches it.
		bottomView.setVisibility(offset < 0 ? View.VISIBLE : View.INVISIBLE);
	}

	private void settle(float target) {
		if (animator != null) {
			animator.cancel();
		}
		if (target != 0 && onOpenListener != null) {
			onOpenListener.onOpen(this);
		}
		animator = ValueAnimator.ofFloat(offset, target);
		animator.setDuration(SETTLE_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				offset = (Float) animation.getAnimatedValue();
				applyOffset();
			}
		});
		animator.start();
	}

	/**
	 * A drag starts once the finger has moved further sideways than the touch slop and than it
	 * has moved up or down; from then on the list may not take the gesture for scrolling.
	 */
	private boolean checkDragStart(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
			dragging = true;
			if (animator != null) {
				animator.cancel();
			}
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return dragging;
	}

	private void startTouch(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		offsetAtDown = offset;
		dragging = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			return checkDragStart(ev);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (checkDragStart(ev)) {
				offset = Math.max(-getOpenDistance(), Math.min(0, offsetAtDown + ev.getX() - downX));
				applyOffset();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				// Past half way it opens, otherwise it falls back closed.
				settle(offset < -getOpenDistance() / 2f ? -getOpenDistance() : 0);
			} else if (offset != 0) {
				settle(0);
			} else {
				performListItemClick();
			}
			dragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				settle(offset < -getOpenDistance() / 2f ? -getOpenDistance() : 0);
			}
			dragging = false;
			break;
		}
		// The row takes the whole gesture, so a tap is passed on to the list as an item click.
		return true;
	}

	private void performListItemClick() {
		View row = this;
		ViewParent parent = getParent();
		while (parent instanceof View && !(parent instanceof AdapterView)) {
			row = (View) parent;
			parent = parent.getParent();
		}
		if (parent instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) parent;
			int position = list.getPositionForView(row);
			if (position != AdapterView.INVALID_POSITION) {
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
			}
		}
	}
}
