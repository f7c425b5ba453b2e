/*
 * Changes only how the grid measures: when expanded, it asks GridView for its full height instead
 * of the height the parent offers.
 */
package com.telredex.app.iconshop.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView for use inside a ScrollView. When expanded it takes the height of all its rows, so it
 * does not scroll by itself and the ScrollView scrolls it as a whole.
 */
public class ExpandableHeightGridView extends GridView {

	private boolean mExpanded = false;

	public ExpandableHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setExpanded(boolean expanded) {
		mExpanded = expanded;
		// The new mode takes effect on the next measure pass, which requestLayout schedules.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mExpanded) {
			// The largest AT_MOST height makes the grid measure every row.
			int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
			// MEASURED_SIZE_MASK is the largest size a MeasureSpec can hold.
			super.onMeasure(widthMeasureSpec, expandSpec);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
