/*
 * Helpers shared by the people screens' tests, built on AppTestCase's send, tap, waitFor and top.
 * Actions by other users go straight to the server through send. The view helpers always search
 * the fragment returned by top(a), so they follow whichever screen was opened last. open and back
 * each pair their step with a wait, so a test never reads a screen that is still loading.
 */
package com.telredex.app.iconshop;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.telredex.app.iconshop.viewhelper.HorizontalListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the people screens' tests share: other users' phones, and looking at the screen on top. */
abstract class PeopleTestCase extends AppTestCase {

	protected void follow(String follower, String following) throws Exception {
		// Both arguments are sns ids; the follow is recorded on the server with follow type
		// "theme".
		send("user", "req", "request_following", "follower_sns_id", follower, "following_sns_id", following, "follow_type", "theme");
	}

	/** Opens the page of the first maker of Home's popular makers. */
	protected void openPopularMaker(MainFragmentActivity a) throws InterruptedException {
		HorizontalListView makers = (HorizontalListView) a.findViewById(R.id.listview_pop_user);
		// The adapter is set only when Home's reply arrives, so row 0 cannot be asked for before
		// then.
		waitFor(() -> makers.getAdapter() != null);
		makers.performItemClick(row(makers, 0), 0, 0);
		loaded(a);
	}

	/** A view of the screen on top. */
	protected View view(MainFragmentActivity a, int id) {
		// Searching from the top fragment's view rather than the activity keeps ids shared with
		// screens underneath from matching.
		return top(a).getView().findViewById(id);
	}

	protected String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** Opens a screen by a tap and waits until its request is answered. */
	protected void open(MainFragmentActivity a, View v) throws InterruptedException {
		tap(v);
		loaded(a);
	}

	/** Waits until the loading dialog of the screen on top is gone. */
	protected void loaded(MainFragmentActivity a) throws InterruptedException {
		// top(a) is evaluated again on every poll, so a screen replaced during the wait is
		// followed. A screen with no mDialog counts as loaded at once.
		waitFor(() -> top(a).mDialog == null || !top(a).mDialog.isShowing());
	}

	protected void back(MainFragmentActivity a) throws InterruptedException {
		a.onBackPressed();
		// settle() lets the fragment pop finish before any later call reads top(a).
		settle();
	}

	protected void type(View v, String s) {
		((EditText) v).setText(s);
	}

	/** The row of a list, laid out on screen. */
	protected View row(View list, int position) throws InterruptedException {
		AdapterView<?> l = (AdapterView<?>) list;
		// Rows exist only after layout, which can lag behind the adapter. Waiting until there are
		// more than position children keeps getChildAt from returning null. The index counts
		// laid-out rows from the first visible one.
		waitFor(() -> l.getChildCount() > position);
		return l.getChildAt(position);
	}

	protected Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected void assertToast(int text) {
		assertEquals(RuntimeEnvironment.getApplication().getString(text), ShadowToast.getTextOfLatestToast());
		// The toast record is cleared so that the next assertToast cannot pass on an earlier
		// toast.
		ShadowToast.reset();
	}
}
