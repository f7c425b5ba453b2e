/*
 * Checks the category page. Its wallpaper, icon and pack buttons each push a
 * CommonThemeTabFragment whose grid shows the seed themes in a fixed order, and back pops it to
 * the same page. An app category cell opens a list of only that category's icons, sorted by recent
 * or by popularity. Grids are compared by the download counts ListHelper.counts reads, which tell
 * the themes and their order apart.
 */
package com.telredex.app.iconshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.telredex.app.iconshop.commontabs.CommonThemeTabFragment;
import com.telredex.app.iconshop.fragment.IconFragment;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** JOBS.md 5: the category page. */
public class CategoryTest extends AppTestCase {

	@Test
	public void theWallpaperIconAndPackButtonsOpenTheirLists() throws Exception {
		MainFragmentActivity a = launch();
		tap(a.findViewById(R.id.layout_category));
		IconFragment main = top(a);
		openAndBack(a, R.id.btn_wallpaper, R.string.wallpaper, Arrays.asList("5", "15", "18"));
		openAndBack(a, R.id.btn_icon, R.string.icon_all, Arrays.asList("7", "22", "12", "31", "25", "40"));
		openAndBack(a, R.id.btn_package, R.string.pack, Arrays.asList("9"));
		assertEquals(main, top(a));
		// After the three round trips the pager is still on its first page.
		assertEquals(0, ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());
	}

	@Test
	public void anAppCategoryListsOnlyTheIconsOfThatCategory() throws Exception {
		MainFragmentActivity a = launch();
		tap(a.findViewById(R.id.layout_category));
		tap(cell((ListView) a.findViewById(R.id.listView), a.getString(R.string.call)));
		View list = top(a).getView();
		GridView grid = (GridView) list.findViewById(R.id.gridView);
		assertEquals(a.getString(R.string.call), ((TextView) list.findViewById(R.id.txt_title)).getText().toString());
		assertTrue(list.findViewById(R.id.btn_recent).isSelected());
		waitFor(() -> ListHelper.counts(grid).equals(Arrays.asList("22", "40")));	// Night call, then the older Pastel call

		// Recent is preselected, and switching to popular swaps the two icons by download count.
		tap(list.findViewById(R.id.btn_pop));
		waitFor(() -> ListHelper.counts(grid).equals(Arrays.asList("40", "22")));
	}

	/** Taps a header button of the category page; the list opened shows these counts; back returns. */
	private void openAndBack(MainFragmentActivity a, int button, int title, List<String> counts) throws Exception {
		// The current top is kept to check that back returns to this same instance.
		IconFragment main = top(a);
		tap(a.findViewById(button));
		IconFragment list = top(a);
		assertTrue(list instanceof CommonThemeTabFragment);
		assertEquals(a.getString(title), ((TextView) list.getView().findViewById(R.id.txt_title)).getText().toString());
		GridView grid = (GridView) list.getView().findViewById(R.id.gridView);
		waitFor(() -> ListHelper.counts(grid).equals(counts));
		// Both the top and the list's isAdded are awaited rather than asserted at once.
		a.onBackPressed();
		waitFor(() -> top(a) == main && !list.isAdded());
	}

	/** The cell of the icon category list titled so. */
	private View cell(ListView categories, String title) {
		// Starts at child 1, skipping child 0. Each row holds three cells: left, center and right.
		// If no title matches, it throws so a missing category fails here.
		for (int i = 1; i < categories.getChildCount(); i++)
			for (int id : new int[] { R.id.left_item, R.id.center_item, R.id.right_item }) {
				View cell = categories.getChildAt(i).findViewById(id);
				if (((TextView) cell.findViewById(R.id.category_title)).getText().toString().equals(title))
					return cell;
			}
		throw new AssertionError("no category " + title);
	}
}
