/*
 * Robolectric tests of the wallpaper screens, opening a wallpaper from the home screen's recent
 * list. They check that Apply hands the image to the host through a chooser wrapping an
 * ATTACH_DATA intent, that a guest gets three applies before the login dialog, that a signed-in
 * user coming back is asked for a reply, and that full screen and download work. MediaHost plays
 * the host's media store; it is registered afresh before each test and records every row the app
 * inserts and every path it asks to have scanned, and the tests read those lists back. The last
 * two tests apply a pack and read the system wallpaper the host was given.
 */
package com.telredex.app.iconshop.icon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telredex.app.iconshop.MainFragmentActivity;
import com.telredex.app.iconshop.R;
import com.telredex.app.iconshop.bg.ImageFullScreenFragment;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

/** JOBS.md 13: a wallpaper full screen, downloaded and scanned, handed to the host to set. */
public class WallpaperTest extends ThemeTestCase {

	/** The host's media provider: it keeps the rows inserted and the files scanned. */
	public static class MediaHost extends ContentProvider {
		/**
		 * Each insert appends here, and the list's new size becomes the row id, so the first
		 * insert's URI ends in id 1. CopyOnWriteArrayList lets the test thread read these lists
		 * while the app writes them.
		 */
		final List<ContentValues> rows = new CopyOnWriteArrayList<ContentValues>();
		final List<String> scanned = new CopyOnWriteArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			return ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Every call counts as a scan, whatever the method name: arg is kept as the scanned
			// path and handed back as a file URI under EXTRA_STREAM.
			scanned.add(arg);
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Queries find nothing here: a resolver query under this authority gets a null cursor.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	private MediaHost media;
	private Intent started;

	@Before
	public void addTheMediaProvider() {
		// The provider is registered under MediaStore.AUTHORITY before each test. The app's
		// media-store inserts and calls therefore reach a fresh MediaHost, and row indexes start
		// at 0 in every test.
		media = Robolectric.setupContentProvider(MediaHost.class, MediaStore.AUTHORITY);
	}

	/** Taps Apply and returns the chooser the app asked the host for. */
	private Intent applyChooser(View d) throws Exception {
		tap(d.findViewById(R.id.layout_apply_apps));
		// The intent is stored inside the condition, so the one the poll saw is returned instead
		// of being fetched a second time.
		waitFor(() -> (started = nextStarted()) != null);
		return started;
	}

	@Test
	public void aGuestHandsTheWallpaperToTheHostThreeTimesThenGetsTheLoginDialog() throws Exception {
		MainFragmentActivity a = launch();
		View d = openFromHome(a, R.id.listview_bg_recent).getView();	// id 10, 5 downloads
		// Each pass i adds media.rows.get(i), whose id is i + 1. For example, the third pass, i =
		// 2, must hand over EXTERNAL_CONTENT_URI with id 3.
		for (int i = 0; i < 3; i++) {
			Intent chooser = applyChooser(d);
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
			assertEquals("image/*", attach.getStringExtra("mimeType"));
			ContentValues row = media.rows.get(i);
			assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, i + 1), attach.getData());
			// The row's DATA path must name a file already written with content, not an empty one.
			assertTrue(new File(row.getAsString(MediaStore.Images.Media.DATA)).length() > 0);
			assertEquals(180, (int) row.getAsInteger(MediaStore.Images.Media.WIDTH));
		}
		// Five downloads before, plus the three applies, gives 8. Waiting for that count lets it
		// settle before the fourth tap.
		waitFor(() -> downloads(10) == 8);	// the app's update_download_count runs in the background
		tap(d.findViewById(R.id.layout_apply_apps));
		settle();
		// The fourth tap starts no chooser; the login dialog shows instead.
		assertNull(nextStarted());
		assertLoginDialog();
	}

	@Test
	public void aUserBackFromTheHostIsAskedForAReply() throws Exception {
		loginAs("jun@example.com");
		MainFragmentActivity a = launch();
		View d = openFromHome(a, R.id.listview_bg_recent).getView();
		Intent chooser = applyChooser(d);
		// Even a cancelled chooser counts as coming back from the host: the reply fragment still
		// follows.
		shadowOf(a).receiveResult(chooser, Activity.RESULT_CANCELED, null);
		waitFor(() -> top(a) instanceof ThemeReplyFragment);
		assertEquals(a.getString(R.string.theme_reply_bg_subtitle), ((TextView) top(a).getView().findViewById(R.id.txt_title)).getText().toString());
	}

	@Test
	public void aWallpaperOpensFullScreenAndIsSavedAsAnImageFileAndScanned() throws Exception {
		MainFragmentActivity a = launch();
		View d = openFromHome(a, R.id.listview_bg_recent).getView();	// "Sunset  WallPaper", 180x320
		tap(d.findViewById(R.id.thumb));
		assertTrue(top(a) instanceof ImageFullScreenFragment);
		// The full-size image is the first child of the first child of the fragment's root, so
		// this lookup breaks if that layout changes.
		ImageView full = (ImageView) ((ViewGroup) ((ViewGroup) top(a).getView()).getChildAt(0)).getChildAt(0);
		// 180 is the wallpaper's own width, so the bitmap shown full screen is not downsampled.
		assertEquals(180, ((BitmapDrawable) full.getDrawable()).getBitmap().getWidth());
		// Going back leaves the detail screen on top again, and its download button is tapped
		// next.
		a.onBackPressed();

		tap(d.findViewById(R.id.layout_download_wallpaper));
		// The download counts as done once MediaHost has seen its first scan call, whose argument
		// is the saved file's path.
		waitFor(() -> !media.scanned.isEmpty());
		File saved = new File(media.scanned.get(0));
		assertTrue(saved.getParent().endsWith("data/" + a.getPackageName() + "/wallpaper"));
		assertTrue(saved.getName().endsWith(".png") && saved.length() > 0);
		assertEquals(a.getString(R.string.file_save_success), ShadowToast.getTextOfLatestToast());
	}

	/** A home screen that scrolls: it asks for a wallpaper twice as wide as the 250x600 screen. */
	@Implements(WallpaperManager.class)
	public static class WideHome extends ShadowWallpaperManager {
		/**
		 * Only the desired size is replaced; every other WallpaperManager call still goes to
		 * ShadowWallpaperManager.
		 */
		@Implementation
		protected int getDesiredMinimumWidth() {
			return 500;
		}

		@Implementation
		protected int getDesiredMinimumHeight() {
			return 600;
		}
	}

	/** Applies the Pastel pack with its 180x320 wallpaper through the launcher; the wallpaper the host got. */
	private Bitmap packWallpaper() throws Exception {
		// Steps: install the launcher and apps, open a pack from the home screen's recent pack
		// list, tap Apply, tap the make-icon button on the screen that opens, and pick the
		// dialog's first item. Then wait until the detail screen is on top again before reading
		// the wallpaper.
		installLauncherAndApps();
		MainFragmentActivity a = launch();
		IconThemeDetailFragment detail = openFromHome(a, R.id.listview_pack_recent);
		tap(detail.getView().findViewById(R.id.layout_apply_apps));
		tap(top(a).getView().findViewById(R.id.btn_make_icon));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> top(a) == detail);
		// FLAG_SYSTEM reads the home-screen wallpaper the app set.
		return shadowOf(WallpaperManager.getInstance(a)).getBitmap(WallpaperManager.FLAG_SYSTEM);
	}

	@Test
	@Config(qualifiers = "w250dp-h400dp")
	public void aPacksWallpaperScaledToJustTheScreensWidthIsSet() throws Exception {
		Bitmap b = packWallpaper();	// 180 wide scales to 249.99
		// The bitmap that is set has exactly the screen's 250 by 400 size, so the 249.99 must come
		// out as the full width.
		assertEquals(250, b.getWidth());
		assertEquals(400, b.getHeight());
	}

	@Test
	@Config(qualifiers = "w250dp-h600dp", shadows = WideHome.class)
	public void aPacksWallpaperIsCentredOnTheScreensPartOfAWiderHome() throws Exception {
		// Scaling the picture's 320 height to the home's 600 gives 180 × 600 / 320 = 337.5, so 337
		// wide; centred in 500, it spans about x 81 to 419. Pixels at x 100 and 400 lie outside
		// the screen's 125 to 375 but inside the picture. Matching the centre there shows the
		// picture was scaled to the home's height, not cut to the screen. Reading x 400 also needs
		// a bitmap wider than 400.
		Bitmap b = packWallpaper();	// scaled to 337x600, the screen's part is x 125 to 375
		int centre = b.getPixel(250, 300);
		assertTrue(centre != 0);
		assertEquals(centre, b.getPixel(100, 300));
		assertEquals(centre, b.getPixel(400, 300));
	}
}
