/*
 * Builds every child in fillViews whenever the adapter is set or reports a change. Each child is
 * measured at its own width and laid out left to right at unscrolled positions, and scrolling
 * moves the whole view with scrollTo instead of laying it out again. dispatchTouchEvent hands each
 * touch to a GestureDetector before the children see it. onScroll drags the row and sets
 * mDragging, which makes onInterceptTouchEvent take the rest of the gesture, while onFling starts
 * a Scroller that computeScroll steps each frame. mMaxScrollX, computed in onLayout, bounds both
 * the drag and the fling.
 */
package com.telredex.app.iconshop.viewhelper;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * Shows every view of its adapter side by side in one row, scrolled by dragging or flinging it.
 * A tap on an item is reported through the OnItemClickListener. The lists shown here are short,
 * so one child is kept per item and rebound whenever the adapter data changes.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private GestureDetector mGesture;
	private Scroller mScroller;
	/**
	 * Largest scroll offset: the children's total width plus padding, minus the view width, never
	 * below 0.
	 */
	private int mMaxScrollX = 0;
	/** Set once a gesture scrolls the row; from then on the children no longer get that touch. */
	private boolean mDragging = false;

	/**
	 * A change and an invalidation both rebuild every child.
	 */
	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillViews();
		}

		@Override
		public void onInvalidated() {
			fillViews();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, mGestureListener);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			// The old adapter's observer is removed so its changes no longer rebuild this row.
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		// adapter must not be null; it is used right away.
		mAdapter.registerDataSetObserver(mDataObserver);

		// Stops any running fling and resets the offset, so new content starts at the left edge.
		mScroller.forceFinished(true);
		scrollTo(0, 0);
		fillViews();
	}

	@Override
	public View getSelectedView() {
		// No selection is kept; setSelection does nothing either.
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/**
	 * One child per adapter position. The child that showed a position before is handed back to
	 * the adapter as its convertView.
	 */
	private void fillViews() {
		// The children are copied before removeAllViewsInLayout empties the child list.
		View[] oldViews = new View[getChildCount()];
		for (int i = 0; i < oldViews.length; i++) {
			oldViews[i] = getChildAt(i);
		}
		removeAllViewsInLayout();

		int count = mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			// Example: with 5 old children and 7 items, positions 0 to 4 are offered their old
			// child and positions 5 and 6 get null.
			View child = mAdapter.getView(i, i < oldViews.length ? oldViews[i] : null, this);
			LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
			// Added without a layout request each; the single requestLayout below then measures
			// and lays out all of them at once.
			addViewInLayout(child, -1, lp, true);
		}
		requestLayout();
		invalidate();
	}

	/**
	 * The row takes the size it is given; only a height that is not exact follows the tallest
	 * child. Children keep their own width.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super sets this view's own size from the specs, so the width is whatever the parent
		// gives.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			// A fixed width is measured exactly; MATCH_PARENT and WRAP_CONTENT are negative and
			// get UNSPECIFIED, so such children take their natural width.
			int childWidthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			// getChildMeasureSpec subtracts the vertical padding, so a MATCH_PARENT child fills
			// the height inside it.
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height);
			child.measure(childWidthSpec, childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}

		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			// Example: an AT_MOST 200 height, a tallest child of 80 and padding 8 top and bottom
			// give 96.
			int height = maxHeight + getPaddingTop() + getPaddingBottom();
			setMeasuredDimension(getMeasuredWidth(), resolveSize(height, heightMeasureSpec));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}

		// Example: three 120 px children after 10 px left padding end at 370; adding 10 px right
		// padding on a 300 px wide view gives 80.
		mMaxScrollX = Math.max(0, left + getPaddingRight() - (r - l));
		// When a data change shortens the row, the offset is pulled back into range.
		if (getScrollX() > mMaxScrollX) {
			scrollTo(mMaxScrollX, 0);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every event first; the children still get the touch until a drag
		// starts.
		boolean handled = mGesture.onTouchEvent(ev);
		// Reports the event as handled if either the detector or normal dispatch used it; since
		// onDown returns true, the gesture keeps coming here from its first DOWN.
		return super.dispatchTouchEvent(ev) | handled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once mDragging is true, the child that had the touch gets ACTION_CANCEL and the rest of
		// the gesture no longer reaches it.
		return mDragging;
	}

	@Override
	public void computeScroll() {
		// Called while drawing; as long as the fling runs, each frame sets the offset and asks for
		// another frame.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			// Every gesture starts without a drag and stops a running fling, so touching the row
			// halts it.
			mDragging = false;
			mScroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// A row that fits, or a mostly vertical move, is left to the parents (pager, scroll
			// view).
			if (!mDragging && (mMaxScrollX == 0 || Math.abs(distanceX) < Math.abs(distanceY))) {
				// Returning false before mDragging is set leaves the children and parents in
				// charge of this move.
				return false;
			}
			mDragging = true;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}

			// distanceX is the previous x minus the current x, so moving the finger left scrolls
			// right; e.g. scrollX 50 with distance 20 gives 70, clamped to 0 through mMaxScrollX.
			int x = (int) (getScrollX() + distanceX);
			scrollTo(Math.max(0, Math.min(x, mMaxScrollX)), 0);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (!mDragging) {
				return false;
			}
			// The velocity is negated so that a rightward fling scrolls back toward 0; the fling
			// is bounded to 0 through mMaxScrollX, and invalidate starts computeScroll.
			mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, mMaxScrollX, 0, 0);
			invalidate();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// The children are laid out unscrolled, so the tap is moved by the scroll offset.
			int x = (int) e.getX() + getScrollX();
			// Example: a tap at x 40 with scrollX 100 becomes 140 and hits a child spanning 120 to
			// 240.
			int y = (int) e.getY() + getScrollY();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
					// The adapter's item id for that position is passed to the
					// OnItemClickListener.
					performItemClick(child, i, mAdapter.getItemId(i));
					return true;
				}
			}
			return false;
		}
	};
}
