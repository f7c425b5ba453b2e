/*
 * Checks another user's page and the follow lists, for a logged-in user and for a guest. Follow
 * taps go through open, after which the button text and the "N\nFollowers" count reflect the
 * server's answer, and a second tap undoes the first. minasFollowers makes the given account
 * follow the maker on the server, logs in as the maker and opens her followers list from my page,
 * so that follower is row 0.
 */
package com.telredex.app.iconshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.ImageView;

import com.telredex.app.iconshop.mypage.FollowListFragment;
import com.telredex.app.iconshop.mypage.UserPageFragment;

import org.junit.Test;

/** JOBS.md 19 and 20: another user's page, and the follow lists. */
public class UserPageTest extends PeopleTestCase {

	@Test
	public void aMakerOnHomeOpensThePageWhereFollowTogglesAsTheServerAnswers() throws Exception {
		loginAs("jun@example.com");
		MainFragmentActivity a = launch();
		openPopularMaker(a);
		assertSame(UserPageFragment.class, top(a).getClass());
		assertEquals("Mina", text(view(a, R.id.makerName)));
		View follow = view(a, R.id.btn_follow);
		assertEquals(a.getString(R.string.follow), text(follow));

		// The first tap follows, so the label reads following and the count is 1; the second tap
		// unfollows and the count returns to 0.
		open(a, follow);
		assertEquals(a.getString(R.string.following), text(follow));
		assertEquals("1\nFollowers", text(view(a, R.id.txt_followers)));
		open(a, follow);
		assertEquals(a.getString(R.string.follow), text(follow));
		assertEquals("0\nFollowers", text(view(a, R.id.txt_followers)));
	}

	@Test
	public void aGuestSentToLoginByFollowFollowsOnTheSamePageAfterwards() throws Exception {
		MainFragmentActivity a = launch();
		openPopularMaker(a);
		View follow = view(a, R.id.btn_follow);
		// A guest's tap asks through a dialog, and OK starts the login selector; after loginAs,
		// following from the page built for the guest still works.
		tap(follow);
		tap(dialog().findViewById(R.id.btn_ok));
		assertEquals(LoginSelectorActivity.class.getName(), nextStarted().getComponent().getClassName());
		loginAs("jun@example.com");	// the login screens finish, and the page is still the one filled for a guest
		open(a, follow);
		assertEquals(a.getString(R.string.following), text(follow));
		assertEquals("1\nFollowers", text(view(a, R.id.txt_followers)));
	}

	/** Mina, followed by this user, opens her followers list from my page. */
	private MainFragmentActivity minasFollowers(String follower) throws Exception {
		follow(follower, "mina@example.com");
		loginAs("mina@example.com");
		MainFragmentActivity a = launch();
		tap(a.findViewById(R.id.layout_mypage));
		// The my page count arrives later, so the list is opened only once it starts with 1.
		waitFor(() -> text(a.findViewById(R.id.txt_followers)).startsWith("1"));
		open(a, a.findViewById(R.id.txt_followers));
		return a;
	}

	@Test
	public void theFollowersListTogglesFollowAndOpensAUser() throws Exception {
		MainFragmentActivity a = minasFollowers("jun@example.com");
		assertSame(FollowListFragment.class, top(a).getClass());
		View jun = row(view(a, R.id.listView), 0);
		assertEquals("Jun", text(jun.findViewById(R.id.userName)));
		// The follower row shows follow because the maker does not follow back yet; tapping it
		// toggles between following and follow.
		assertEquals(a.getString(R.string.follow), text(jun.findViewById(R.id.btn_follow)));

		open(a, jun.findViewById(R.id.btn_follow));
		// The row is read again after each toggle rather than reusing the earlier row view.
		jun = row(view(a, R.id.listView), 0);
		assertEquals(a.getString(R.string.following), text(jun.findViewById(R.id.btn_follow)));
		open(a, jun.findViewById(R.id.btn_follow));
		jun = row(view(a, R.id.listView), 0);
		assertEquals(a.getString(R.string.follow), text(jun.findViewById(R.id.btn_follow)));

		// Tapping the thumbnail area opens that user's page.
		open(a, jun.findViewById(R.id.layout_thumb));
		assertSame(UserPageFragment.class, top(a).getClass());
		assertEquals("Jun", text(view(a, R.id.makerName)));
	}

	@Test
	public void aFollowersPictureWhoseAddressHasAQueryIsShown() throws Exception {
		// a Facebook user whose picture address carries a query, as Facebook's picture addresses do
		send("user", "req", "request_sns_login", "sns_id", "100002", "user_name", "Hana", "sns_type", "facebook",
				"img_url", "http://themeserver.example:303/icontheme/image/picture2.png?type=large");
		// The test passes only once the thumbnail holds a drawable, so a picture address with a
		// query must still load.
		MainFragmentActivity a = minasFollowers("100002");
		ImageView picture = (ImageView) row(view(a, R.id.listView), 0).findViewById(R.id.thumb);
		waitFor(() -> picture.getDrawable() != null);
	}
}
