/*
 * Tests applying many icons at once through the launcher dialog. The pack screen lists the pack's
 * icons and matches installed apps by category. An icon with no match can be given an app through
 * the app selector, and then everything is applied along with the wallpaper. The guest test
 * applies all icons from an icon theme twice with the wallpaper unticked. Its third try is blocked
 * by the login dialog, and after a login the launcher dialog opens.
 */
package com.telredex.app.iconshop.icon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.telredex.app.iconshop.MainFragmentActivity;
import com.telredex.app.iconshop.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** JOBS.md 12: apply a pack / all icons through the chosen launcher, with the wallpaper; the guest quota. */
public class ApplyPackTest extends ThemeTestCase {

	/**
	 * Taps this screen's apply button (id btn_make_icon) and returns the latest alert dialog; if
	 * none opened, that is an older one.
	 */
	private AlertDialog applyAll(MainFragmentActivity a) throws Exception {
		tap(top(a).getView().findViewById(R.id.btn_make_icon));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aPackAppliesTheMatchedAndThePickedIconsAndItsWallpaper() throws Exception {
		installLauncherAndApps();
		MainFragmentActivity a = launch();
		IconThemeDetailFragment detail = openFromHome(a, R.id.listview_pack_recent);	// "Pastel  package", id 6
		tap(detail.getView().findViewById(R.id.layout_apply_apps));
		assertTrue(top(a) instanceof InstallIconAllAppsFragment);
		GridView icons = (GridView) top(a).getView().findViewById(R.id.gridView);
		assertEquals(4, icons.getAdapter().getCount());	// the pack's icons 1 to 4
		// cell throws when no cell shows the text, so this call on its own asserts the match.
		cell(icons, "Phone");	// icon 1 (call) matched by category
		assertEquals(View.VISIBLE, top(a).getView().findViewById(R.id.btn_change_wallpaper).getVisibility());

		tap(cell(icons, a.getString(R.string.select_match_app)).findViewById(R.id.btn_select_icon));	// icon 2 (sms)
		assertTrue(top(a) instanceof AppIconSelectorFragment);
		ViewGroup content = (ViewGroup) top(a).getView().findViewById(R.id.layout_content);
		// Picking Cam in the selector returns to the pack screen, where the sms icon's cell now
		// shows Cam.
		tap(cell((GridView) content.getChildAt(0), "Cam"));
		assertTrue(top(a) instanceof InstallIconAllAppsFragment);
		cell(icons, "Cam");

		AlertDialog launchers = applyAll(a);
		ListView items = launchers.getListView();
		assertEquals(1, items.getAdapter().getCount());	// filled on first use
		assertEquals("Sky Home", items.getAdapter().getItem(0));
		shadowOf(launchers).clickOnItem(0);
		waitFor(() -> top(a) == detail);

		List<Intent> sent = broadcasts();
		// Two applied icons give two uninstall and install pairs: Phone first, then Cam. The
		// pack's other two icons have no app and send nothing.
		assertEquals(4, sent.size());
		assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", sent.get(0).getAction());
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sent.get(3).getAction());
		assertEquals("com.example.home", sent.get(3).getPackage());
		assertEquals("Phone", sent.get(1).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertEquals("Cam", sent.get(3).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertNotNull(sent.get(3).getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
		// Applying the pack also set the system wallpaper.
		assertNotNull(shadowOf(WallpaperManager.getInstance(a)).getBitmap(WallpaperManager.FLAG_SYSTEM));
		int[][] counts = { { 6, 10 }, { 1, 41 }, { 2, 26 }, { 3, 31 }, { 5, 19 } };	// theme, downloads
		// Theme 6 is the pack. Theme 1 reaches 41, one above the 40 its detail shows, and the
		// other counts are compared as given.
		for (int[] c : counts)
			assertEquals(c[1], downloads(c[0]));
	}

	@Test
	public void aGuestAppliesAllIconsTwiceThenGetsTheLoginDialogAndAUserGoesOn() throws Exception {
		installLauncherAndApps();
		MainFragmentActivity a = launch();
		IconThemeDetailFragment detail = openFromHome(a, R.id.gridview_icon_pop);	// "Pastel call"
		for (int i = 0; i < 2; i++) {
			tap(detail.getView().findViewById(R.id.layout_apply_allapps));
			TextView wallpaperToo = (TextView) top(a).getView().findViewById(R.id.btn_change_wallpaper);
			assertEquals(View.VISIBLE, wallpaperToo.getVisibility());	// the pack's wallpaper
			tap(wallpaperToo);	// unticked
			shadowOf(applyAll(a)).clickOnItem(0);
			waitFor(() -> top(a) == detail);
		}
		// Two applies of the one matched Phone icon make two pairs, four broadcasts in all.
		assertEquals(4, broadcasts().size());
		// With the box unticked, no wallpaper was set.
		assertNull(shadowOf(WallpaperManager.getInstance(a)).getBitmap(WallpaperManager.FLAG_SYSTEM));
		// Theme 5 stays at 18 here, against 19 in the pack test where the wallpaper was applied;
		// theme 1 has gained one per apply.
		assertEquals(18, downloads(5));
		assertEquals(42, downloads(1));

		tap(detail.getView().findViewById(R.id.layout_apply_allapps));
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		tap(top(a).getView().findViewById(R.id.btn_make_icon));
		// No launcher dialog opens on the third try: the latest alert is still the one from before
		// the tap.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == before);
		assertLoginDialog();

		loginAs("jun@example.com");
		// Once logged in, the same button opens the launcher dialog with its one launcher.
		assertEquals(1, applyAll(a).getListView().getAdapter().getCount());
	}
}
