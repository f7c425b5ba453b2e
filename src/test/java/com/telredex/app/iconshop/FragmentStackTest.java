/*
 * Checks how MainFragmentActivity stacks its screens. Each opened fragment becomes the top and
 * hides those beneath it; back removes it, shows the one below and detaches its view. A result
 * reaches the opener only when that screen was opened for a result. A recreated activity restores
 * the stack without duplicates. Server state is changed with send while a screen is open, so a
 * reload on return shows up as a changed follower count.
 */
package com.telredex.app.iconshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.telredex.app.iconshop.commontabs.CommonThemeTabFragment;
import com.telredex.app.iconshop.data.Pref;
import com.telredex.app.iconshop.fragment.IconFragment;
import com.telredex.app.iconshop.icon.IconThemeDetailFragment;
import com.telredex.app.iconshop.mypage.UserNotyFragment;
import com.telredex.app.iconshop.views.MainMyPageView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** JOBS.md 2: the fragment stack. */
public class FragmentStackTest extends AppTestCase {

	@Test
	public void eachScreenStacksOnTopAndBackReturnsToTheOneBeneath() throws Exception {
		MainFragmentActivity a = launch();
		IconFragment main = top(a);
		tap(a.findViewById(R.id.pop_icon_title).findViewById(R.id.txt_more));
		IconFragment list = top(a);
		assertTrue(list instanceof CommonThemeTabFragment);
		GridView grid = (GridView) list.getView().findViewById(R.id.gridView);
		// The grid fills from a server request, and its first thumbnail opens a theme detail.
		waitFor(() -> grid.getChildCount() > 0);
		tap(grid.getChildAt(0).findViewById(R.id.thumb));
		IconFragment detail = top(a);
		assertTrue(detail instanceof IconThemeDetailFragment);
		assertTrue(main.isHidden() && list.isHidden());
		// The detail finishes loading before back is pressed.
		waitFor(() -> !detail.mDialog.isShowing());
		// The views are taken now because a fragment's getView returns null once its view is
		// destroyed.
		View detailView = detail.getView(), listView = list.getView();

		a.onBackPressed();
		waitFor(() -> !detail.isAdded());
		assertEquals(list, top(a));
		assertTrue(list.isVisible());
		a.onBackPressed();
		waitFor(() -> !list.isAdded());
		assertEquals(main, top(a));
		assertTrue(main.isVisible());
		settle();
		// the closed screens are gone from fragment_content, not left drawn over the one beneath
		assertFalse(detailView.isAttachedToWindow() || listView.isAttachedToWindow());
	}

	@Test
	public void aResultReachesTheOpenerOnceWhenTheScreenItOpenedCloses() throws Exception {
		loginAs("mina@example.com");
		MainFragmentActivity a = launch();
		tap(a.findViewById(R.id.layout_mypage));
		View myPage = ListHelper.find(top(a).getView(), MainMyPageView.class);
		TextView followers = (TextView) myPage.findViewById(R.id.txt_followers);
		// The follower text is the count followed by a newline, and the logged-in seed user starts
		// at 0.
		waitFor(() -> followers.getText().toString().startsWith("0\n"));

		// my page's "more" opens the list for a result; meanwhile Jun follows Mina
		tap(myPage.findViewById(R.id.pop_icon_title).findViewById(R.id.txt_more));
		GridView mine = (GridView) top(a).getView().findViewById(R.id.gridView);
		waitFor(() -> ListHelper.counts(mine).equals(Arrays.asList("40", "31", "25", "12")));
		// The follow happens on the server only, so only a reload on return can show it.
		send("user", "req", "request_following", "follower_sns_id", "jun@example.com",
				"following_sns_id", "mina@example.com", "follow_type", "theme");
		a.onBackPressed();
		// Back from a screen opened for a result reloads my page, and the count becomes 1.
		waitFor(() -> followers.getText().toString().startsWith("1\n"));

		// a screen opened without asking for a result brings no reload
		tap(a.findViewById(R.id.layout_home));
		GridView popular = (GridView) a.findViewById(R.id.gridview_icon_pop);
		waitFor(() -> popular.getChildCount() > 0);
		tap(popular.getChildAt(0));
		IconFragment detail = top(a);
		waitFor(() -> !detail.mDialog.isShowing());
		// A second follow by another id while a detail is on top. The detail was not opened for a
		// result, so returning must not reload and the count stays 1.
		send("user", "req", "request_following", "follower_sns_id", "100001",
				"following_sns_id", "mina@example.com", "follow_type", "theme");
		a.onBackPressed();
		settle();
		assertTrue(followers.getText().toString().startsWith("1\n"));
		assertFalse(a.isFinishing());
	}

	@Test
	public void aRecreatedActivityKeepsItsScreensAndBackStillReturns() throws Exception {
		loginAs("mina@example.com");
		Pref.save(RuntimeEnvironment.getApplication(), Pref.KEY_BOOL_SHOW_TUTORIAL, true);
		// The noty extra makes launch open the notifications screen on top of main.
		Intent noty = new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class).putExtra("noty", true);
		ActivityController<MainFragmentActivity> c = Robolectric.buildActivity(MainFragmentActivity.class, noty).setup();
		settle();

		// recreate destroys and rebuilds the activity, restoring its fragments from saved state.
		MainFragmentActivity a = c.recreate().get();	// e.g. the phone turned
		settle();
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.fragment_content)).getChildCount());	// main and the notifications, no second of either
		assertTrue(top(a) instanceof UserNotyFragment);
		assertTrue(top(a).isVisible());
		// Back still pops the restored notifications screen rather than finishing the activity.
		a.onBackPressed();
		settle();
		assertTrue(top(a) instanceof MainFragment);
		assertTrue(top(a).isVisible());
		assertFalse(a.isFinishing());
	}
}
