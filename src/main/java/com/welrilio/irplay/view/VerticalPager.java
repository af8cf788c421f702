/*
 * Stacks full-size pages vertically and scrolls between them by touch. onMeasure and onLayout give
 * each child the pager's own size and place child i at i heights down, so page i sits at scroll
 * offset i × height. onTouchEvent moves the scroll directly while dragging. On release it starts a
 * Scroller, which mSettle drives one frame at a time until it ends.
 */
package com.welrilio.irplay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages the pager's size, stacked top to bottom. A vertical drag moves them; on release the
 * pager settles on the nearest page, or on the next one after a fling.
 */
public class VerticalPager extends ViewGroup {

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private boolean isScrollable = true;
	private float mLastY;
	private int mMinFlingVelocity;

	private final Runnable mSettle = new Runnable() {
		@Override
		public void run() {
			// Reposts itself each animation frame while the scroller still runs; once the scroller
			// has finished, the loop stops.
			if (mScroller.computeScrollOffset()) {
				scrollTo(0, mScroller.getCurrY());
				postOnAnimation(this);
			}
		}
	};

	public VerticalPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mMinFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
	}

	public void canScroll(boolean scrollable) {
		isScrollable = scrollable;
	}

	public void setCurrentScreen(int page) {
		// Stops any settle in progress so it cannot move the view off the page just set.
		mScroller.forceFinished(true);
		scrollTo(0, page * getHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0, j = getChildCount(); i < j; i++) {
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		for (int i = 0, j = getChildCount(); i < j; i++) {
			View child = getChildAt(i);
			child.layout(0, i * height, r - l, (i + 1) * height);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false lets touches pass on when paging is off or there are no pages.
		if (!isScrollable || getChildCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mVelocityTracker.clear();
			mVelocityTracker.addMovement(event);
			mLastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			mVelocityTracker.addMovement(event);
			int maxY = (getChildCount() - 1) * getHeight();
			// A finger moving up by d pixels scrolls down by d, clamped between the first and the
			// last page.
			int newY = Math.max(0, Math.min(maxY, getScrollY() + (int) (mLastY - y)));
			scrollTo(0, newY);
			mLastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The up's own position is left out: a button hands it on in its own coordinates.
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocity = mVelocityTracker.getYVelocity();
			int height = getHeight();
			// Without a fling the nearest page wins: with a height of 800, scrollY 450 gives (450
			// + 400) / 800 = page 1.
			int page = (getScrollY() + height / 2) / height;
			// A fast upward fling goes to the page after the current top one, and a downward fling
			// goes to the current top one; the clamp below keeps both within range.
			if (velocity < -mMinFlingVelocity) {
				page = getScrollY() / height + 1;
			} else if (velocity > mMinFlingVelocity) {
				page = getScrollY() / height;
			}
			page = Math.max(0, Math.min(getChildCount() - 1, page));
			mScroller.startScroll(0, getScrollY(), 0, page * height - getScrollY());
			postOnAnimation(mSettle);
			break;
		}
		return true;
	}
}
