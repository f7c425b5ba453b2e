/*
 * Tests the theme detail screen for an icon, a wallpaper and a pack, each opened from Home through
 * ThemeTestCase, along with its like and follow actions. One test builds server state first with
 * raw requests (joins, likes and a reply) sent before launch, so the detail loads them when it
 * opens. Guests get the login dialog. An account the server does not know gets the retry toast,
 * and nothing on the screen changes.
 */
package com.telredex.app.iconshop.icon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.telredex.app.iconshop.MainFragmentActivity;
import com.telredex.app.iconshop.R;
import com.telredex.app.iconshop.mypage.UserPageFragment;
import com.telredex.app.iconshop.viewhelper.HorizontalListView;
import com.telredex.packet.pts.Request;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** JOBS.md 7 and 8: the theme detail of an icon, a wallpaper and a pack; like and follow. */
public class ThemeDetailTest extends ThemeTestCase {

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks an item of a horizontal list by passing the child at that position, so the position
	 * must be among the children already laid out.
	 */
	private static void pick(View v, int listId, int position) {
		HorizontalListView list = (HorizontalListView) v.findViewById(listId);
		list.performItemClick(list.getChildAt(position), position, 0);
	}

	@Test
	public void anIconShowsItsMakerAndTheOtherStylesAndOpensTheLinkedScreens() throws Exception {
		MainFragmentActivity a = launch();
		View d = openFromHome(a, R.id.gridview_icon_pop).getView();
		assertEquals("Pastel call", text(d, R.id.txt_title));
		// Theme 1 shows 40 downloads before anything is applied.
		assertEquals("40", text(d, R.id.download_count));
		assertEquals("Mina", text(d, R.id.makerName));
		assertEquals(View.GONE, d.findViewById(R.id.btn_follow).getVisibility());	// a guest
		assertEquals(3, ((HorizontalListView) d.findViewById(R.id.gridview_package_icons)).getChildCount());	// icons 2 to 4
		assertEquals(2, ((HorizontalListView) d.findViewById(R.id.gridview_recommand_wallpaper)).getChildCount());

		// Help opens the manual page for the theme's kind, and only the URL's tail is checked.
		tap(d.findViewById(R.id.txt_help));
		assertTrue(nextStarted().getDataString().endsWith("kind=manual_icon"));
		tap(d.findViewById(R.id.makerHomepage));
		Intent homepage = nextStarted();
		assertEquals(Intent.ACTION_VIEW, homepage.getAction());
		assertEquals("http://mina.example", homepage.getDataString());
		tap(d.findViewById(R.id.maker_image));
		// The maker image opens the maker's user page, and Back returns to this detail.
		assertTrue(top(a) instanceof UserPageFragment);
		a.onBackPressed();

		pick(d, R.id.gridview_package_icons, 0);
		// A sibling icon opens a new detail, and detailShown waits for it to fill before the title
		// is read.
		assertEquals("Pastel sms", text(detailShown(a).getView(), R.id.txt_title));
		a.onBackPressed();
		pick(d, R.id.gridview_recommand_wallpaper, 0);
		View wallpaper = detailShown(a).getView();
		assertEquals("Pastel  WallPaper", text(wallpaper, R.id.txt_title));
		// A wallpaper detail shows the download control.
		assertEquals(View.VISIBLE, wallpaper.findViewById(R.id.layout_download_wallpaper).getVisibility());
	}

	@Test
	public void aPackShowsItsIconsAndAWallpaperTheOthersOfItsCategory() throws Exception {
		MainFragmentActivity a = launch();
		View pack = openFromHome(a, R.id.listview_pack_recent).getView();
		assertEquals("Pastel  package", text(pack, R.id.txt_title));
		assertEquals(4, ((HorizontalListView) pack.findViewById(R.id.gridview_package_icons)).getChildCount());
		assertEquals(View.GONE, pack.findViewById(R.id.layout_recommand_wallpaper).getVisibility());	// no other pack
		tap(pack.findViewById(R.id.txt_help));
		assertTrue(nextStarted().getDataString().endsWith("kind=manual_pack"));
		// Position 3 is the last of the pack's four icons.
		pick(pack, R.id.gridview_package_icons, 3);
		assertEquals("Pastel gallery", text(detailShown(a).getView(), R.id.txt_title));
		a.onBackPressed();
		// The first Back leaves the icon detail and the second leaves the pack detail, returning
		// to Home.
		a.onBackPressed();

		View wallpaper = openFromHome(a, R.id.listview_bg_recent).getView();
		assertEquals("Sunset  WallPaper", text(wallpaper, R.id.txt_title));
		assertEquals(View.GONE, wallpaper.findViewById(R.id.layout_package_items).getVisibility());
		pick(wallpaper, R.id.gridview_recommand_wallpaper, 0);	// itself left out
		assertEquals("Blue sky  WallPaper", text(detailShown(a).getView(), R.id.txt_title));
	}

	@Test
	public void theLikersOpenInFullFromMoreAndTheRepliesAreListed() throws Exception {
		// Eight accounts join and each likes theme 1, one more than the seven likers the grid has
		// room for beside its "more" cell.
		for (int i = 1; i <= 8; i++) {
			Request join = new Request("user");
			join.params.put("req", "request_user_join");
			join.params.put("sns_id", "fan" + i + "@example.com");
			join.params.put("password", "fan12345");
			join.params.put("user_name", "Fan " + i);
			send(join);
			Request like = new Request("sns");
			like.params.put("req", "request_like");
			like.params.put("theme_idx", "1");
			like.params.put("sns_id", "fan" + i + "@example.com");
			send(like);
		}
		Request reply = new Request("sns");
		reply.params.put("req", "request_reply");
		reply.params.put("theme_idx", "1");
		reply.params.put("sns_id", "jun@example.com");
		reply.params.put("reply", "Nice");
		send(reply);

		MainFragmentActivity a = launch();
		View d = openFromHome(a, R.id.gridview_icon_pop).getView();
		// The one reply is listed, and layout_reply_bg is hidden.
		assertEquals(1, ((ListView) d.findViewById(R.id.listview_reply)).getAdapter().getCount());
		assertEquals(View.GONE, d.findViewById(R.id.layout_reply_bg).getVisibility());
		GridView likers = (GridView) d.findViewById(R.id.gridview_likeuser);
		assertEquals(8, likers.getAdapter().getCount());	// seven and "more"
		// Cell 7, the eighth, is the "more" cell, and it opens a grid of all eight likers.
		tap(likers.getChildAt(7).findViewById(R.id.thumb));
		assertTrue(top(a) instanceof LikeThemeDetailFragment);
		// The full liker grid is the first child of the screen's layout_content.
		GridView all = (GridView) ((android.view.ViewGroup) top(a).getView().findViewById(R.id.layout_content)).getChildAt(0);
		assertEquals(8, all.getAdapter().getCount());
		a.onBackPressed();
		// Any other liker cell opens that user's page.
		tap(likers.getChildAt(0).findViewById(R.id.thumb));
		assertTrue(top(a) instanceof UserPageFragment);
		a.onBackPressed();

		tap(d.findViewById(R.id.layout_likeit));	// a guest
		assertLoginDialog();
	}

	@Test
	public void aUserLikesTheThemeOnceAndFollowsItsMaker() throws Exception {
		loginAs("jun@example.com");
		MainFragmentActivity a = launch();
		View d = openFromHome(a, R.id.gridview_icon_pop).getView();
		TextView follow = (TextView) d.findViewById(R.id.btn_follow);
		assertEquals(a.getString(R.string.follow), follow.getText().toString());
		tap(follow);
		// The follow goes to the server, so the label only changes once the answer comes back.
		waitFor(() -> follow.getText().toString().equals(a.getString(R.string.following)));

		tap(d.findViewById(R.id.layout_likeit));
		GridView likers = (GridView) d.findViewById(R.id.gridview_likeuser);
		waitFor(() -> likers.getAdapter() != null);
		assertEquals(1, likers.getAdapter().getCount());
		// Once liked, the like symbol is disabled.
		assertFalse(d.findViewById(R.id.img_symbol).isEnabled());
		settle();
		tap(d.findViewById(R.id.layout_likeit));	// the server answers -201: nothing changes
		settle();
		assertEquals(1, likers.getAdapter().getCount());
		// Nor is a toast shown for the refused second like.
		assertNull(ShadowToast.getLatestToast());

		pick(d, R.id.gridview_package_icons, 0);	// another theme of the same maker, from the server
		View other = detailShown(a).getView();
		// The other detail reads the follow state from the server and shows it as followed, so the
		// follow was stored.
		assertEquals(a.getString(R.string.following), text(other, R.id.btn_follow));
	}

	@Test
	public void aUserTheServerDoesNotKnowIsToldToRetry() throws Exception {
		loginAs("gone@example.com");
		MainFragmentActivity a = launch();
		View d = openFromHome(a, R.id.gridview_icon_pop).getView();
		// A follow by an unknown account gets the retry toast, and the button keeps its follow
		// label.
		tap(d.findViewById(R.id.btn_follow));
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(a.getString(R.string.network_unstable_retry), ShadowToast.getTextOfLatestToast());
		assertEquals(a.getString(R.string.follow), text(d, R.id.btn_follow));
		// Reset so the next wait ends only on the like's own toast.
		ShadowToast.reset();
		tap(d.findViewById(R.id.layout_likeit));
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(a.getString(R.string.network_unstable_retry), ShadowToast.getTextOfLatestToast());
		// The liker row stays hidden because the like failed.
		assertEquals(View.GONE, d.findViewById(R.id.likeuser_line).getVisibility());
	}
}
