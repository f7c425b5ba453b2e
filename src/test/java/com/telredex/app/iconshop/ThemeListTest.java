/*
 * Checks the theme list screens against fixed server data by comparing the download counts that
 * ListHelper.counts reads from the grid, in display order, with the expected order for each tab.
 * One test moves between the popular, liked and recent tabs and the period menu; one drills from
 * wallpapers into theme categories and climbs back with the back key; one opens a maker's page and
 * its full list. The expected lists depend on the fixture data and on the server calls each test
 * makes before launch, so changing either changes the orders.
 */
package com.telredex.app.iconshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.telredex.app.iconshop.adapter.ThemeCategoryAdatper;
import com.telredex.app.iconshop.fragment.IconFragment;
import com.telredex.app.iconshop.viewhelper.HorizontalListView;

import java.util.Arrays;
import java.util.List;

import com.telredex.packet.pts.Request;

import org.junit.Test;

/** JOBS.md 6: the theme lists. */
public class ThemeListTest extends AppTestCase {

	@Test
	public void popularByDayWeekOrTotalRecentAndLikedTabs() throws Exception {
		// today Pastel gallery (12 downloads) is applied once, and Jun likes Pastel sms
		Request applied = new Request("sns");
		applied.params.put("req", "update_download_count");
		applied.ditems.put("icon", new String[] { "4" });
		send(applied);
		send("sns", "req", "request_like", "theme_idx", "2", "sns_id", "jun@example.com");
		List<String> byToday = Arrays.asList("13", "40", "31", "25", "22", "7");
		MainFragmentActivity a = launch();
		IconFragment main = top(a);
		waitFor(() -> ((GridView) a.findViewById(R.id.gridview_icon_pop)).getChildCount() > 0);
		tap(a.findViewById(R.id.pop_icon_title).findViewById(R.id.txt_more));
		View list = top(a).getView();
		GridView grid = (GridView) list.findViewById(R.id.gridView);
		View menu = list.findViewById(R.id.btn_menu);
		// The popular tab opens selected, with the period menu button shown.
		waitFor(() -> ListHelper.counts(grid).equals(byToday));
		assertTrue(list.findViewById(R.id.btn_pop).isSelected());
		assertEquals(View.VISIBLE, menu.getVisibility());

		// On the liked and recent tabs the menu button is gone, and only the tapped tab is
		// selected.
		tap(list.findViewById(R.id.btn_like));
		waitFor(() -> ListHelper.counts(grid).equals(Arrays.asList("25", "7", "22", "13", "31", "40")));
		assertEquals(View.GONE, menu.getVisibility());
		tap(list.findViewById(R.id.btn_recent));
		waitFor(() -> ListHelper.counts(grid).equals(Arrays.asList("7", "22", "13", "31", "25", "40")));
		assertTrue(list.findViewById(R.id.btn_recent).isSelected() && !list.findViewById(R.id.btn_like).isSelected());

		tap(list.findViewById(R.id.btn_pop));
		waitFor(() -> ListHelper.counts(grid).equals(byToday));
		// The menu button opens menu_layout; choosing month reorders by the larger totals and
		// closes the layout again, which the next waitFor confirms.
		tap(menu);
		assertEquals(View.VISIBLE, list.findViewById(R.id.menu_layout).getVisibility());
		tap(list.findViewById(R.id.menu_month));
		waitFor(() -> ListHelper.counts(grid).equals(Arrays.asList("40", "31", "25", "22", "13", "7")));
		waitFor(() -> list.findViewById(R.id.menu_layout).getVisibility() == View.GONE);
		tap(menu);
		assertEquals(View.VISIBLE, list.findViewById(R.id.menu_layout).getVisibility());
		// With this data the weekly order matches the daily one.
		tap(list.findViewById(R.id.menu_weekly));
		waitFor(() -> ListHelper.counts(grid).equals(byToday));

		// the menu is closed: back leaves the list
		a.onBackPressed();
		// Back returns to the same IconFragment instance, and the activity keeps running.
		waitFor(() -> top(a) == main);
		assertFalse(a.isFinishing());
	}

	@Test
	public void wallpaperCategoriesDrillDownAndBackClimbsUp() throws Exception {
		MainFragmentActivity a = launch();
		IconFragment main = top(a);
		tap(a.findViewById(R.id.layout_category));
		tap(a.findViewById(R.id.btn_wallpaper));
		View list = top(a).getView();
		GridView grid = (GridView) list.findViewById(R.id.gridView);
		// The wallpaper list starts with three items; btn_theme swaps the adapter for
		// ThemeCategoryAdatper with three category rows, the second showing "Simple" and "[1]".
		waitFor(() -> ListHelper.counts(grid).equals(Arrays.asList("5", "15", "18")));

		tap(list.findViewById(R.id.btn_theme));
		waitFor(() -> grid.getAdapter() instanceof ThemeCategoryAdatper && grid.getChildCount() == 3);
		assertEquals("Simple [1]", text(grid.getChildAt(1), R.id.title) + text(grid.getChildAt(1), R.id.count));
		tap(grid.getChildAt(0));	// Nature, a banner row
		waitFor(() -> ListHelper.counts(grid).equals(Arrays.asList("5", "15")));
		// Inside a category the theme button is hidden and recent is selected by default; popular
		// then reverses the two items.
		assertEquals(View.GONE, list.findViewById(R.id.btn_theme).getVisibility());
		assertTrue(list.findViewById(R.id.btn_recent).isSelected());
		tap(list.findViewById(R.id.btn_pop));
		waitFor(() -> ListHelper.counts(grid).equals(Arrays.asList("15", "5")));

		// The first back returns to the category rows with the theme tab selected, and the second
		// returns to the main fragment.
		a.onBackPressed();
		waitFor(() -> grid.getAdapter() instanceof ThemeCategoryAdatper && grid.getChildCount() == 3);
		assertTrue(list.findViewById(R.id.btn_theme).isSelected());
		a.onBackPressed();
		waitFor(() -> top(a) == main);
	}

	@Test
	public void aMakersListsShowTheirPageAndAskRequestMylistMoreForTheRest() throws Exception {
		// This like is posted before launch so that the maker's liked tab has an entry to show.
		send("sns", "req", "request_like", "theme_idx", "9", "sns_id", "mina@example.com");
		loginAs("jun@example.com");
		MainFragmentActivity a = launch();
		HorizontalListView makers = (HorizontalListView) a.findViewById(R.id.listview_pop_user);
		waitFor(() -> makers.getChildCount() > 0);
		ListHelper.tapAt(makers, 0);	// Mina
		View page = top(a).getView();
		View more = page.findViewById(R.id.recent_bg_title).findViewById(R.id.txt_more);
		// The more link becomes visible only after the page's data arrives; tapping it opens the
		// maker's full list with the theme tab hidden.
		waitFor(() -> more.getVisibility() == View.VISIBLE);
		tap(more);
		View list = top(a).getView();
		GridView grid = (GridView) list.findViewById(R.id.gridView);
		waitFor(() -> ListHelper.counts(grid).equals(Arrays.asList("5", "18")));
		assertEquals(View.GONE, list.findViewById(R.id.btn_theme).getVisibility());

		tap(list.findViewById(R.id.btn_pop));
		waitFor(() -> ListHelper.counts(grid).equals(Arrays.asList("18", "5")));
		// Unlike the home list, the popular tab of a maker's list shows no period menu button.
		assertEquals(View.GONE, list.findViewById(R.id.btn_menu).getVisibility());
		tap(list.findViewById(R.id.btn_like));
		waitFor(() -> ListHelper.counts(grid).equals(Arrays.asList("15")));
	}

	/**
	 * Reads the text of a TextView found by id inside a grid row.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
