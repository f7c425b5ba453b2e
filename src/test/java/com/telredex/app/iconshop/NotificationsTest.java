/*
 * Robolectric test of the notifications list. Server requests sent as other users create log
 * entries; then the test logs in, checks both tabs, and checks that each entry opens its target
 * screen. Visiting the list must also clear the new badge on my page once the test returns there.
 */
package com.telredex.app.iconshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.ListView;

import com.telredex.app.iconshop.icon.IconThemeDetailFragment;
import com.telredex.app.iconshop.mypage.UserBoardFragment;
import com.telredex.app.iconshop.mypage.UserNotyFragment;
import com.telredex.app.iconshop.mypage.UserPageFragment;

import org.junit.Test;

/** JOBS.md 24: the notifications list. */
public class NotificationsTest extends PeopleTestCase {

	@Test
	public void theTwoTabsListTheServersLogAndEachNotificationOpensItsPlace() throws Exception {
		// Each request adds one entry to the server log. After the follows and the like, the
		// notifications tab holds three entries, with the like in row 0.
		send("user", "req", "request_memo_posting", "sns_id", "mina@example.com", "memo", "New pack soon");
		follow("jun@example.com", "mina@example.com");
		send("user", "req", "request_memo_reply_posting", "sns_id", "jun@example.com", "memo_idx", "1", "reply", "Can't wait");
		send("sns", "req", "request_like", "sns_id", "jun@example.com", "theme_idx", "2");
		follow("mina@example.com", "jun@example.com");
		loginAs("mina@example.com");
		MainFragmentActivity a = launch();
		tap(a.findViewById(R.id.layout_mypage));
		// The badge appears only after the server check answers, so the test polls for it before
		// opening the list.
		waitFor(() -> a.findViewById(R.id.img_new).getVisibility() == View.VISIBLE);
		open(a, a.findViewById(R.id.layout_edit_noty));
		assertSame(UserNotyFragment.class, top(a).getClass());
		ListView list = (ListView) view(a, R.id.listView);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Jun liked Pastel sms", text(row(list, 0).findViewById(R.id.txt_noty)));

		opens(a, list, 0, IconThemeDetailFragment.class);
		opens(a, list, 1, UserBoardFragment.class);
		opens(a, list, 2, UserPageFragment.class);

		// The theme tab reuses the same ListView and again holds three rows, this time led by an
		// upload. btn_noty below switches back, and the like is row 0 again.
		tap(view(a, R.id.btn_regist_theme));
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Jun uploaded Blue sky  WallPaper", text(row(list, 0).findViewById(R.id.txt_noty)));
		tap(view(a, R.id.btn_noty));
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Jun liked Pastel sms", text(row(list, 0).findViewById(R.id.txt_noty)));

		// Back, then waiting for the main screen's load, lets my page refresh; after that the
		// badge is GONE because the list has been seen.
		back(a);
		loaded(a);
		assertEquals(View.GONE, a.findViewById(R.id.img_new).getVisibility());
	}

	/**
	 * Clicks a row through performItemClick using the row's laid-out view. It then waits for the
	 * opened screen's loading dialog, asserts the screen's class and goes back.
	 */
	private void opens(MainFragmentActivity a, ListView list, int position, Class<?> screen) throws Exception {
		list.performItemClick(row(list, position), position, 0);
		loaded(a);
		assertSame(screen, top(a).getClass());
		back(a);
	}
}
