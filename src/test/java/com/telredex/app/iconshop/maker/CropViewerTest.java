/*
 * Robolectric tests of ProfileCropViewer, reached from the icon editor's background tab and from
 * the wallpaper upload screen. Each test takes the crop intent the app started and runs the viewer
 * with it. It then answers the viewer's ACTION_PICK with a picture that picture() puts in the
 * media store, and idles the main looper before looking at the result. The first test drags and
 * pinches the picture, building events with touch() and reading scale and offset with matrix().
 * Both tests press done and hand the viewer's result back to the activity that asked for it.
 */
package com.telredex.app.iconshop.maker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;

import com.telredex.app.iconshop.AppTestCase;
import com.telredex.app.iconshop.MainFragmentActivity;
import com.telredex.app.iconshop.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;

/** JOBS.md 17: the crop viewer, as the icon editor's background tab opens it for a gallery picture. */
public class CropViewerTest extends AppTestCase {
	/**
	 * The picture is one colour, so any pixel the crop keeps must be ORANGE, however the picture
	 * was moved or scaled.
	 */
	private static final int ORANGE = Color.rgb(255, 140, 0);

	@Test
	public void cropsADraggedAndPinchedGalleryPictureIntoASavedPng() throws Exception {
		loginAs("mina@example.com");
		MainFragmentActivity a = launch();
		tap(a.findViewById(R.id.btn_make_icon));
		View editor = top(a).getView();
		ViewPager pager = (ViewPager) editor.findViewById(R.id.icon_viewpager);
		waitFor(() -> pager.getChildCount() > 0);	// the sources have come
		((TabHost) editor.findViewById(R.id.tabhost)).setCurrentTab(1);
		// After the tab switch, the wait is for the first page's grid to have a cell, not just for
		// the pager to have a page.
		waitFor(() -> pager.getChildCount() > 0 && ((GridView) pager.getChildAt(0).findViewById(R.id.gridView)).getChildCount() > 0);
		tap(((GridView) pager.getChildAt(0).findViewById(R.id.gridView)).getChildAt(0).findViewById(R.id.thumb));	// the gallery entry
		Intent cropIntent = nextStarted();
		ProfileCropViewer crop = run(ProfileCropViewer.class, cropIntent);

		// the gallery: the user picks a 400 x 300 picture
		Intent pick = shadowOf(crop).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture(crop)));
		// Idling the main looper runs whatever the pick result left queued there before the image
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();

		// it covers the 260 x 260 frame, centred; a drag moves it, a pinch to twice the spread doubles it
		ImageView img = (ImageView) crop.findViewById(R.id.img_profile);
		assertTrue(img.isShown());
		// A 400 x 300 picture covers the 260 frame by its shorter side. The scale is 260 / 300 ≈
		// 0.867, so the width becomes 400 × 0.867 ≈ 346.7. An x offset of −(346.7 − 260) / 2 ≈
		// −43.3 centres it, and y stays 0.
		assertArrayEquals(new float[] { 260 / 300f, -(400 * 260 / 300f - 260) / 2, 0 }, matrix(img), 0.01f);
		touch(img, MotionEvent.ACTION_DOWN, 100, 100);
		touch(img, MotionEvent.ACTION_MOVE, 130, 120);
		touch(img, MotionEvent.ACTION_UP, 130, 120);
		// The drag from (100, 100) to (130, 120) adds 30 and 20 to the offsets, giving x ≈ −13.3
		// and y = 20. Nothing pulls the top edge back to the frame.
		assertArrayEquals(new float[] { 260 / 300f, -(400 * 260 / 300f - 260) / 2 + 30, 20 }, matrix(img), 0.01f);
		touch(img, MotionEvent.ACTION_DOWN, 100, 130);
		// A second pointer, index 1 in the action's pointer-index bits, joins at (200, 130), so
		// the spread is 100. Moving the fingers to 50 and 250 makes it 200, so the scale doubles
		// to 2 × 0.867 ≈ 1.733.
		touch(img, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 130, 200, 130);
		touch(img, MotionEvent.ACTION_MOVE, 50, 130, 250, 130);
		touch(img, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 130, 250, 130);
		touch(img, MotionEvent.ACTION_UP, 50, 130);
		assertEquals(2 * 260 / 300f, matrix(img)[0], 0.01f);

		// done saves the frame as a 160 x 160 PNG and hands its path back to the editor
		tap(crop.findViewById(R.id.btn_done));
		assertTrue(crop.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		String path = shadowOf(crop).getResultIntent().getStringExtra("profile");
		// Adding "/" to the parent must give TEMP_CAPTURE_IMAGE_PATH, so that constant is a folder
		// ending in a slash, and the file sits directly in it.
		assertEquals(ProfileCropViewer.TEMP_CAPTURE_IMAGE_PATH, new File(path).getParent() + "/");
		Bitmap saved = BitmapFactory.decodeFile(path);
		assertEquals(160, saved.getWidth());
		assertEquals(ORANGE, saved.getPixel(80, 80));
		// The editor gets the result under the intent that started the viewer. Nothing is asserted
		// afterwards, so its handling only has to not throw.
		shadowOf(a).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
	}

	@Test
	public void aCancelledPickClosesItAndAWallpaperIsCroppedTo720x1280() throws Exception {
		loginAs("mina@example.com");
		MainFragmentActivity a = launch();
		tap(a.findViewById(R.id.btn_share_wallpaper));
		View up = top(a).getView();
		tap(up.findViewById(R.id.wallpaper_upload));
		ProfileCropViewer crop = run(ProfileCropViewer.class, nextStarted());
		// A cancelled pick closes the viewer at once with RESULT_CANCELED, and nothing is cropped.
		shadowOf(crop).receiveResult(shadowOf(crop).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(crop.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());

		// A new tap starts a fresh viewer; the finished one is not reused.
		tap(up.findViewById(R.id.wallpaper_upload));
		Intent cropIntent = nextStarted();
		crop = run(ProfileCropViewer.class, cropIntent);
		Intent pick = shadowOf(crop).getNextStartedActivityForResult().intent;
		shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture(crop)));
		shadowOf(Looper.getMainLooper()).idle();
		tap(crop.findViewById(R.id.btn_done));
		Bitmap saved = BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getStringExtra("profile"));
		// With no drag, a 400 x 300 picture still gives a 720 x 1280 wallpaper crop.
		assertEquals(720, saved.getWidth());
		assertEquals(1280, saved.getHeight());
		shadowOf(a).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
		// The upload screen then shows the cropped bitmap in wallpapaer_bg at its 720 width.
		assertEquals(720, ((BitmapDrawable) ((ImageView) up.findViewById(R.id.wallpapaer_bg)).getDrawable()).getBitmap().getWidth());
	}

	/** The gallery's part: the picture's row in the media store, and its file. */
	private static Uri picture(Activity a) throws Exception {
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DISPLAY_NAME, "orange.png");
		v.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		// The resolver returns the new row's URI. Its DATA column gives the file path the provider
		// chose, and the PNG is written there.
		Uri uri = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		File file;
		try (Cursor c = a.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			c.moveToFirst();
			file = new File(c.getString(0));
		}
		// The folder may not exist yet, and FileOutputStream fails when the folder is missing.
		file.getParentFile().mkdirs();
		Bitmap bm = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bm.eraseColor(ORANGE);
		try (OutputStream out = new FileOutputStream(file)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return uri;
	}

	/** Scale, x and y translation of the picture as shown. */
	private static float[] matrix(ImageView v) {
		float[] m = new float[9];
		v.getImageMatrix().getValues(m);
		// Scale y is not returned, so the tests never check it.
		return new float[] { m[Matrix.MSCALE_X], m[Matrix.MTRANS_X], m[Matrix.MTRANS_Y] };
	}

	private static void touch(View v, int action, float... xy) {
		// xy holds x, y pairs, one per pointer; an odd last value is dropped.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			// Pointer ids follow the pair order, so the same finger keeps the same id across all
			// of the pinch's events.
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long t = SystemClock.uptimeMillis();
		// Down time equals event time for every event. The trailing zeros and ones are meta state,
		// button state, x and y precision, device id, edge flags, source and flags.
		MotionEvent e = MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		v.dispatchTouchEvent(e);
		// recycle returns the event to the pool once it has been dispatched, so it must not be
		// touched after this.
		e.recycle();
	}
}
