/*
 * Helpers for reading theme grids and touching lists. counts reads each child's download_count
 * text. find searches the view tree depth first. tapAt sends a down and an up touch at a child's
 * center, for lists that react to touches rather than clicks.
 */
package com.telredex.app.iconshop;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import java.util.ArrayList;
import java.util.List;

/** What the theme lists show, and a finger's tap on a row of thumbnails. */
class ListHelper {

	/** The download counts a list of thumbnails shows, in order. */
	static List<String> counts(ViewGroup list) {
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView count = (TextView) list.getChildAt(i).findViewById(R.id.download_count);
			// A child without a download_count view adds null, so the result always has one entry
			// per child.
			shown.add(count == null ? null : count.getText().toString());
		}
		return shown;
	}

	/** The first view of this class under root, or null. */
	static <T extends View> T find(View root, Class<T> cls) {
		if (cls.isInstance(root))
			return cls.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), cls);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Taps the middle of a child, as a finger does (down, then up at the same place). */
	static void tapAt(ViewGroup list, int child) {
		View v = list.getChildAt(child);
		// x subtracts the list's horizontal scroll: left 300, width 100 and scroll 200 give x =
		// 300 + 50 - 200 = 150.
		float x = v.getLeft() + v.getWidth() / 2f - list.getScrollX(), y = v.getTop() + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
