/*
 * Checks the launch: the main activity opens on pager page 1 with the popular grid filled from the
 * server, the three bottom tabs move the pager to pages 0, 2 and 1, and a first launch starts
 * TutorialActivity.
 */
package com.telredex.app.iconshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** JOBS.md 1: the launch. */
public class StartTest extends AppTestCase {

	@Test
	public void opensOnHomeFilledFromTheServerAndTheTabsSwitchPages() throws Exception {
		MainFragmentActivity a = launch();
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
		// Home is page 1, between category at 0 and my page at 2.
		assertEquals(1, pager.getCurrentItem());
		GridView popular = (GridView) a.findViewById(R.id.gridview_icon_pop);
		waitFor(() -> popular.getAdapter() != null && popular.getAdapter().getCount() > 0);

		tap(a.findViewById(R.id.layout_category));
		assertEquals(0, pager.getCurrentItem());
		tap(a.findViewById(R.id.layout_mypage));
		assertEquals(2, pager.getCurrentItem());
		tap(a.findViewById(R.id.layout_home));
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void theVeryFirstLaunchOpensTheTutorialOverIt() throws Exception {
		// A bare setup of the main activity, with no earlier run recorded, starts the tutorial as
		// its first intent.
		Robolectric.buildActivity(MainFragmentActivity.class).setup();
		Intent started = nextStarted();
		assertEquals(TutorialActivity.class.getName(), started.getComponent().getClassName());
	}
}
