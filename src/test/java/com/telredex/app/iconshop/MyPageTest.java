/*
 * Robolectric tests of the my-page view. For a logged-in user, the page is filled from the stub
 * server, and each part is tapped to check which fragment comes on top. For a guest, the same tap
 * raises a login dialog instead. The follow and loginAs helpers seed the server before launch.
 * Every screen opened is left with back, so each check starts again from MainFragment.
 */
package com.telredex.app.iconshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.telredex.app.iconshop.commontabs.CommonThemeTabFragment;
import com.telredex.app.iconshop.icon.IconThemeDetailFragment;
import com.telredex.app.iconshop.mypage.FollowListFragment;
import com.telredex.app.iconshop.mypage.UserBoardFragment;
import com.telredex.app.iconshop.mypage.UserNotyFragment;
import com.telredex.app.iconshop.views.CustomDialog;
import com.telredex.app.iconshop.views.MainMyPageView;

import org.junit.Test;

/** JOBS.md 18: my page. */
public class MyPageTest extends PeopleTestCase {

	@Test
	public void fillsFromTheServerAndEachPartOpensItsScreen() throws Exception {
		// This follow is what makes the followers count 1 and lights the new badge checked below.
		follow("jun@example.com", "mina@example.com");
		loginAs("mina@example.com");
		MainFragmentActivity a = launch();
		tap(a.findViewById(R.id.layout_mypage));
		// All the lookups below go through page rather than through the activity, so none of them
		// can land on a view of Home.
		View page = ListHelper.find(top(a).getView(), MainMyPageView.class);	// Home holds some of its ids too
		// The fields are filled only when the server replies, so the test polls for the name
		// before reading anything else.
		waitFor(() -> text(page.findViewById(R.id.makerName)).equals("Mina"));
		assertEquals("Korea", text(page.findViewById(R.id.makerIntroduce)));
		assertEquals("1\nFollowers", text(page.findViewById(R.id.txt_followers)));
		// The count and the label share one Spanned text. The RelativeSizeSpan must cover exactly
		// "Followers", which shows the label is sized apart from the number.
		Spanned followers = (Spanned) ((TextView) page.findViewById(R.id.txt_followers)).getText();
		RelativeSizeSpan label = followers.getSpans(0, followers.length(), RelativeSizeSpan.class)[0];
		assertEquals("Followers", followers.subSequence(followers.getSpanStart(label), followers.getSpanEnd(label)).toString());
		assertEquals("0\nFollowing", text(page.findViewById(R.id.txt_following)));
		assertEquals(4, ((GridView) page.findViewById(R.id.gridview_pop)).getAdapter().getCount());
		assertEquals(View.VISIBLE, page.findViewById(R.id.img_new).getVisibility());

		opens(a, page.findViewById(R.id.txt_followers), FollowListFragment.class);
		opens(a, page.findViewById(R.id.txt_following), FollowListFragment.class);
		opens(a, page.findViewById(R.id.layout_comment), UserBoardFragment.class);
		opens(a, page.findViewById(R.id.layout_edit_noty), UserNotyFragment.class);
		opens(a, page.findViewById(R.id.btn_edit_profile), ProfileEditFragment.class);
		// This opens through open() rather than opens(). Its result is checked by class and by its
		// arguments, which carry the page owner's id and the "bg" server type, before back is done
		// by hand.
		open(a, page.findViewById(R.id.recent_bg_title).findViewById(R.id.txt_more));
		assertSame(CommonThemeTabFragment.class, top(a).getClass());
		assertEquals("mina@example.com", top(a).getArguments().getString("id"));	// my own wallpapers
		assertEquals("bg", top(a).getArguments().getString("serverType"));
		back(a);
		// The first laid-out row of the recent grid must open a theme detail.
		opens(a, row(page.findViewById(R.id.gridview_recent), 0), IconThemeDetailFragment.class);

		// The homepage field starts a browser VIEW intent carrying the stored address.
		tap(page.findViewById(R.id.makerHomepage));
		Intent browser = nextStarted();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://mina.example", browser.getDataString());
	}

	/**
	 * Opens a screen and asserts its exact class. It then goes back and asserts MainFragment is on
	 * top again, so each call starts from the same state.
	 */
	private void opens(MainFragmentActivity a, View v, Class<?> screen) throws Exception {
		open(a, v);
		assertSame(screen, top(a).getClass());
		back(a);
		assertSame(MainFragment.class, top(a).getClass());
	}

	@Test
	public void aGuestGetsTheLoginDialog() throws Exception {
		MainFragmentActivity a = launch();
		tap(a.findViewById(R.id.layout_mypage));
		// As a guest, tapping the followers count gives a CustomDialog instead of the list, and
		// its OK button starts LoginSelectorActivity.
		tap(a.findViewById(R.id.txt_followers));
		CustomDialog login = (CustomDialog) dialog();
		assertEquals(a.getString(R.string.move_to_login_page), text(login.findViewById(R.id.content)));
		tap(login.findViewById(R.id.btn_ok));
		assertEquals(LoginSelectorActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
