/*
 * Drives the upload screens end to end under Robolectric. Each test logs in, opens an upload
 * screen from the main activity, and feeds pictures through the crop viewer by answering its
 * started intent with the path of a PNG it wrote. It then taps upload, reads the toast that
 * answers, and checks what the server stored through Stored.titles. The activity field is set by
 * open, or by launch in the guest test, and cropped, send and upload all act on it, so it must be
 * set before they run.
 */
package com.telredex.app.iconshop.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.telredex.app.iconshop.AppTestCase;
import com.telredex.app.iconshop.MainFragment;
import com.telredex.app.iconshop.MainFragmentActivity;
import com.telredex.app.iconshop.R;
import com.telredex.app.iconshop.maker.ProfileCropViewer;
import com.telredex.app.network.ServerList;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** JOBS.md 16: uploading a pack or a wallpaper (the edited icon's upload is in EditorTest). */
public class UploadTest extends AppTestCase {

	/**
	 * Set by open, or by launch in the guest test; cropped, send and upload read it, so they fail
	 * if it is still null.
	 */
	private MainFragmentActivity a;

	@Test
	public void uploadsAPackOfIconsWithItsWallpaper() throws Exception {
		View up = open("mina@example.com", R.id.btn_share_icon);
		pickIcons(up, 4, "sea");
		tap(up.findViewById(R.id.wallpaper_upload));
		cropped(png("sea", 720, 1280, Color.BLUE));
		((EditText) up.findViewById(R.id.edt_package)).setText("Sea");
		upload();

		// A successful upload leaves the main fragment on top again.
		assertTrue(top(a) instanceof MainFragment);
		// Pack, wallpaper and icon titles each begin with the package name typed above, and titles
		// come back newest first.
		assertEquals("Sea  package #0", Stored.titles("pack").get(0));
		assertEquals("Sea  WallPaper #2", Stored.titles("bg").get(0));
		assertEquals(Arrays.asList("Sea Instagram #10", "Sea Twitter #9", "Sea Facebook #8", "Sea LINE #7"), Stored.titles("icon").subList(0, 4));
	}

	@Test
	public void noIconsAreRefusedAndThreeIconsGoUpWithTheWallpaperButNoPack() throws Exception {
		View up = open("jun@example.com", R.id.btn_share_icon);
		// Tapping upload with nothing picked is refused with a toast.
		tap(up.findViewById(R.id.btn_upload));
		assertEquals("Please select the icons to upload.", ShadowToast.getTextOfLatestToast());

		pickIcons(up, 4, "night");
		tap(cell(up, 1));	// a picked icon tapped again is left out
		tap(up.findViewById(R.id.wallpaper_upload));
		cropped(png("moon", 180, 320, Color.BLACK));
		((EditText) up.findViewById(R.id.edt_package)).setText("Night");
		upload();
		// Only three icon titles are expected, because the second cell was deselected out of the
		// four picks.
		assertEquals(Arrays.asList("Night Instagram #10", "Night Twitter #9", "Night LINE #7"), Stored.titles("icon").subList(0, 3));
		assertEquals("Night  WallPaper #2", Stored.titles("bg").get(0));
		// The pack list still holds a single entry, so this upload added no pack.
		assertEquals(1, Stored.titles("pack").size());
	}

	@Test
	public void uploadsAWallpaperInItsCategoryOnceAndLinksTheStandard() throws Exception {
		View up = open("mina@example.com", R.id.btn_share_wallpaper);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());	// the categories have come
		tap(up.findViewById(R.id.txt_upload));
		// nextStarted yields the intent the help tap started, here a browser view of the upload
		// standard page.
		Intent help = nextStarted();
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		assertTrue(help.getDataString().endsWith("/itheme_admin/notice.view?kind=standard"));
		tap(up.findViewById(R.id.btn_upload));
		assertEquals("Please select a wallpaper.", ShadowToast.getTextOfLatestToast());

		String rain = png("rain", 180, 320, Color.GRAY);
		tap(up.findViewById(R.id.txt_wallpaper_category));
		// Item 2 of the category dialog becomes the label the screen shows, and the stored
		// wallpaper title ends in #3.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("Cute", ((TextView) up.findViewById(R.id.txt_wallpaper_category)).getText().toString());
		tap(up.findViewById(R.id.wallpaper_upload));
		cropped(rain);
		((EditText) up.findViewById(R.id.edt_package)).setText("Rain");
		upload();
		assertEquals("Rain  WallPaper #3", Stored.titles("bg").get(0));

		// the same picture again is refused as an overlap, and the screen stays
		tap(a.findViewById(R.id.btn_share_wallpaper));
		tap(top(a).getView().findViewById(R.id.wallpaper_upload));
		cropped(rain);
		// A duplicate gets the refusal toast and no success dialog, so send is called rather than
		// upload.
		assertEquals("This icon has already been uploaded.", send());
		assertTrue(top(a) instanceof IconUploadFragment);
	}

	@Test
	public void withoutTheCategoryListTheCategoryTapIsToldToRetry() throws Exception {
		// SERVER_MAIN is a static that every test shares, so finally puts it back even when a step
		// above throws.
		String server = ServerList.SERVER_MAIN;
		ServerList.SERVER_MAIN = "http://themeserver.example:303/down/";	// the category list does not come
		try {
			View up = open("mina@example.com", R.id.btn_share_wallpaper);
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			tap(up.findViewById(R.id.txt_wallpaper_category));
		} finally {
			ServerList.SERVER_MAIN = server;
		}
		// The toast was already shown before the restore, so it can be checked afterwards.
		assertEquals("The network is unstable. Please try again.", ShadowToast.getTextOfLatestToast());
		assertTrue(top(a) instanceof IconUploadFragment);
	}

	@Test
	public void aGuestIsAskedToLogInAndAnAccountTheServerDoesNotKnowFails() throws Exception {
		a = launch();
		// Each of the three entry buttons must show the same login prompt and leave the main
		// fragment on top once it is dismissed.
		for (int button : new int[] { R.id.btn_make_icon, R.id.btn_share_icon, R.id.btn_share_wallpaper }) {
			tap(a.findViewById(button));
			assertEquals("Please log in to make and upload your own icons.",
					((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
			ShadowDialog.getLatestDialog().dismiss();
			assertTrue(top(a) instanceof MainFragment);
		}

		loginAs("gone@example.com");
		tap(a.findViewById(R.id.btn_share_icon));
		pickIcons(top(a).getView(), 1, "gone");
		// An account the server has no record of gets the unstable-network toast on upload.
		assertEquals("The network is unstable. Please try again.", send());
		assertEquals(0, Stored.titles("icon").stream().filter(t -> t.startsWith(" LINE")).count());	// nothing was stored
	}

	/**
	 * Logs in before launching, so the activity starts as that user, and returns the root view of
	 * the fragment the button opened.
	 */
	private View open(String user, int button) throws Exception {
		loginAs(user);
		a = launch();
		tap(a.findViewById(button));
		return top(a).getView();
	}

	/**
	 * Waits until the grid has laid out the zero-based cell i, because its cells only appear once
	 * the grid's data has loaded.
	 */
	private View cell(View up, int i) throws Exception {
		GridView grid = (GridView) up.findViewById(R.id.icon_gridview);
		waitFor(() -> grid.getChildCount() > i);
		return grid.getChildAt(i);
	}

	/** Picks a picture through the crop viewer for each of the first n app categories. */
	private void pickIcons(View up, int n, String name) throws Exception {
		// Each pick gets its own file (the name plus the index) and its own red level, so the
		// pictures differ; for example, i = 2 gives rgb(80, 90, 200).
		for (int i = 0; i < n; i++) {
			tap(cell(up, i));
			cropped(png(name + i, 160, 160, Color.rgb(40 * i, 90, 200)));
		}
	}

	/** Plays the crop viewer: it was started, and hands back the path of the picture it saved. */
	private void cropped(String path) {
		// The crop viewer must be the next activity started, and its result is handed back under
		// the "profile" extra as if it had saved the picture.
		Intent crop = nextStarted();
		assertEquals(ProfileCropViewer.class.getName(), crop.getComponent().getClassName());
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("profile", path));
	}

	/** Taps upload and returns the toast that answers it. */
	private String send() throws Exception {
		// Clears the last toast first, so the wait below ends only on the answer to this tap.
		ShadowToast.reset();
		tap(top(a).getView().findViewById(R.id.btn_upload));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Sends the upload, which succeeds, and closes the success dialog. */
	private void upload() throws Exception {
		assertEquals("Uploaded.", send());
		// The success dialog must carry the "Upload complete" title, and tapping OK must close it.
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals("Upload complete", ((TextView) done.findViewById(R.id.txt_title)).getText().toString());
		tap(done.findViewById(R.id.btn_ok));
		assertFalse(done.isShowing());
	}

	/**
	 * Writes a solid w by h PNG at full quality into external storage and returns its path for the
	 * crop viewer's answer.
	 */
	private static String png(String name, int w, int h, int color) throws Exception {
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bm.eraseColor(color);
		// Pictures given the same name share a path, so a later one overwrites the earlier one.
		File f = new File(Environment.getExternalStorageDirectory(), name + ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getPath();
	}
}
