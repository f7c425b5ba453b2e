/*
 * Checks the home page filled from the server. Its grids and horizontal lists get the seed item
 * counts, and a banner opens a browser intent. Each item opens the matching detail or maker page
 * with the right argument. Each section's more link opens a theme list with the right server type,
 * title and selected tab. assertOpens wraps one step with the shared checks: the top fragment's
 * class, one argument's value and an optional extra check. It then waits for the load dialog,
 * presses back and waits until home is on top again.
 */
package com.telredex.app.iconshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telredex.app.iconshop.commontabs.CommonThemeTabFragment;
import com.telredex.app.iconshop.fragment.IconFragment;
import com.telredex.app.iconshop.icon.IconThemeDetailFragment;
import com.telredex.app.iconshop.mypage.UserPageFragment;
import com.telredex.app.iconshop.viewhelper.HorizontalListView;

import java.util.function.Consumer;

import org.junit.Test;

/** JOBS.md 4: Home. */
public class HomeTest extends AppTestCase {

	@Test
	public void appMainFillsHomeAndEachPartOpensItsScreen() throws Exception {
		MainFragmentActivity a = launch();
		GridView popular = (GridView) a.findViewById(R.id.gridview_icon_pop);
		GridView recent = (GridView) a.findViewById(R.id.gridview_icon_recent);
		HorizontalListView wallpapers = (HorizontalListView) a.findViewById(R.id.listview_bg_recent);
		HorizontalListView packs = (HorizontalListView) a.findViewById(R.id.listview_pack_recent);
		HorizontalListView popMakers = (HorizontalListView) a.findViewById(R.id.listview_pop_user);
		HorizontalListView newMakers = (HorizontalListView) a.findViewById(R.id.listview_recent_user);
		ImageView banner1 = (ImageView) a.findViewById(R.id.img_banner1);
		ImageView banner2 = (ImageView) a.findViewById(R.id.img_banner2);
		// The banners' pictures and the recent grid are awaited together; the other lists are then
		// asserted as already filled.
		waitFor(() -> banner1.getDrawable() != null && banner2.getDrawable() != null && recent.getChildCount() == 6);
		assertEquals(6, popular.getChildCount());
		assertEquals(3, wallpapers.getChildCount());
		assertEquals(1, packs.getChildCount());
		assertEquals(2, popMakers.getChildCount());
		assertEquals(2, newMakers.getChildCount());

		tap(banner2);
		Intent browser = nextStarted();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("http://themeserver.example:303/itheme_admin/notice.view?kind=manual_pack"), browser.getData());

		// assertEquals compares boxed values, so themeId must be stored as an Integer to equal the
		// literal 1.
		assertOpens(a, () -> tap(popular.getChildAt(0)), IconThemeDetailFragment.class, "themeId", 1, null);	// most downloads
		assertOpens(a, () -> tap(recent.getChildAt(0)), IconThemeDetailFragment.class, "themeId", 8, null);		// newest
		// These horizontal lists are driven by touch, so tapAt sends a down and an up at the
		// child's center.
		assertOpens(a, () -> ListHelper.tapAt(wallpapers, 0), IconThemeDetailFragment.class, "themeId", 10, null);
		assertOpens(a, () -> ListHelper.tapAt(packs, 0), IconThemeDetailFragment.class, "serverType", "pack", null);
		// Maker lists open UserPageFragment keyed by sns_id; index 1 of the popular makers is
		// checked here.
		assertOpens(a, () -> ListHelper.tapAt(popMakers, 1), UserPageFragment.class, "sns_id", "jun@example.com", null);
		assertOpens(a, () -> ListHelper.tapAt(newMakers, 0), UserPageFragment.class, "sns_id", "mina@example.com", null);
	}

	@Test
	public void eachMoreOpensTheMatchingThemeList() throws Exception {
		MainFragmentActivity a = launch();
		waitFor(() -> ((GridView) a.findViewById(R.id.gridview_icon_pop)).getChildCount() > 0);
		int[] sections = { R.id.pop_icon_title, R.id.recent_icon_title, R.id.recent_bg_title, R.id.recent_pack_title };
		String[] types = { "icon", "icon", "bg", "pack" };
		int[] selectedTabs = { R.id.btn_pop, R.id.btn_recent, R.id.btn_recent, R.id.btn_recent };
		int[] titles = { R.string.pop_icon, R.string.recent_icon, R.string.recent_wallpaper, R.string.recent_package };
		for (int i = 0; i < sections.length; i++) {
			// The loop values are copied to locals so the lambdas capture effectively final
			// values. types[i] is passed directly and read at the call.
			int section = sections[i];
			String title = a.getString(titles[i]);
			int tab = selectedTabs[i];
			assertOpens(a, () -> tap(a.findViewById(section).findViewById(R.id.txt_more)), CommonThemeTabFragment.class, "serverType", types[i], list -> {
				assertEquals(title, ((TextView) list.getView().findViewById(R.id.txt_title)).getText().toString());
				assertTrue(list.getView().findViewById(tab).isSelected());
			});
		}
	}

	interface Step {
		void run() throws Exception;
	}

	/** Does the step, checks the screen it opens (and what check looks at), waits for its load, and goes back to Home. */
	private void assertOpens(MainFragmentActivity a, Step step, Class<?> screen, String key, Object value, Consumer<IconFragment> check) throws Exception {
		IconFragment home = top(a);
		step.run();
		IconFragment opened = top(a);
		assertEquals(screen, opened.getClass());
		// getArguments().get returns Object, so value must match the stored type exactly: an
		// Integer 8 does not equal a Long 8.
		assertEquals(value, opened.getArguments().get(key));
		if (check != null)
			check.accept(opened);
		// Waits for the opened screen's loading dialog to close before leaving it.
		waitFor(() -> !opened.mDialog.isShowing());
		a.onBackPressed();
		// Both conditions are awaited, so the next step starts from home with the opened screen
		// removed.
		waitFor(() -> top(a) == home && !opened.isAdded());
	}
}
