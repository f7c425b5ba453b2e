/*
 * Checks back on the main screen. From another tab, back first returns to the home page without a
 * dialog. On home it shows an exit dialog with a banner picture: cancel keeps the activity and OK
 * finishes it. When no banner has been answered yet, back on home finishes at once.
 */
package com.telredex.app.iconshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.telredex.app.network.PTSSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** JOBS.md 10: exit. */
public class ExitTest extends AppTestCase {

	@Test
	public void backReturnsHomeThenAsksWithTheExitBannerCancelStaysOkExits() throws Exception {
		MainFragmentActivity a = launch();
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
		waitFor(() -> ((GridView) a.findViewById(R.id.gridview_icon_pop)).getChildCount() > 0);
		Dialog loading = ShadowDialog.getLatestDialog();
		tap(a.findViewById(R.id.layout_category));
		a.onBackPressed();
		// Back from the category tab lands on pager page 1, the home page.
		assertEquals(1, pager.getCurrentItem());
		// The latest dialog is still the earlier one, so this back showed no new dialog.
		assertEquals(loading, ShadowDialog.getLatestDialog());

		a.onBackPressed();
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		assertEquals(a.getString(R.string.exit_title), ((TextView) exit.findViewById(R.id.txt_title)).getText().toString());
		waitFor(() -> exit.findViewById(R.id.image).getVisibility() == View.VISIBLE);	// the banner's picture
		tap(exit.findViewById(R.id.btn_cancel));
		assertFalse(exit.isShowing());
		assertFalse(a.isFinishing());

		a.onBackPressed();
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
		assertTrue(a.isFinishing());
	}

	@Test
	public void withoutAnExitBannerBackOnHomeFinishes() throws Exception {
		synchronized (PTSSession.class) {	// holds the app's requests, so app_main can't answer first
			MainFragmentActivity a = launch();
			// With no banner known, back on home finishes rather than showing a dialog.
			a.onBackPressed();
			assertTrue(a.isFinishing());
		}
	}
}
