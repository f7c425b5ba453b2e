/*
 * Drives the icon editor from picking sources to uploading, and checks the work area by drawing it
 * into a bitmap and reading single pixels. The editor and work fields are set at the start of the
 * test and used by pick and pixel; pick waits for a pager item's picture before tapping, so the
 * tap uses a loaded image. Tabs are switched through TabHost, and the palette and the hue,
 * saturation and brightness bars are driven by synthetic touches. The upload screen is checked for
 * the missing category toast before the stored title is read back. Native graphics mode is
 * requested so that real pixels are drawn.
 */
package com.telredex.app.iconshop.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;

import com.telredex.app.iconshop.AppTestCase;
import com.telredex.app.iconshop.MainFragment;
import com.telredex.app.iconshop.MainFragmentActivity;
import com.telredex.app.iconshop.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** JOBS.md 15: the icon editor, from the server's sources to the upload of the made icon. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest extends AppTestCase {
	/**
	 * Expected pixel colours of the editor sources in the fixture data.
	 */
	private static final int LINE_GREEN = 0xff00c300, FACEBOOK_BLUE = 0xff3b5998, MINT = 0xff7fe0c8, STAR_YELLOW = 0xffffc107;

	/**
	 * Assigned at the start of the test, before pick or pixel is called; pick searches editor, and
	 * pixel reads work.
	 */
	private View editor, work;

	@Test
	public void makesAnIconFromTheServersSourcesAndUploadsIt() throws Exception {
		loginAs("mina@example.com");
		MainFragmentActivity a = launch();
		tap(a.findViewById(R.id.btn_make_icon));
		editor = top(a).getView();
		work = editor.findViewById(R.id.img_work);
		TabHost tabs = (TabHost) editor.findViewById(R.id.tabhost);	// Robolectric keeps no tab views to tap: tabs are chosen here

		pick(0);	// the app icon of the first category shown, LINE
		// Point (90, 90) lies on the app icon, while (90, 10) and (2, 2) sample the background and
		// the frame edge.
		assertEquals(LINE_GREEN, pixel(90, 90));
		tap(editor.findViewById(R.id.btn_reset));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
		// Reset asks for confirmation, then clears the work area to transparent.
		assertEquals(Color.TRANSPARENT, pixel(90, 90));

		tap(((ViewGroup) editor.findViewById(R.id.gridview_icon_category)).getChildAt(1));
		pick(0);	// the app icon of the second category, Facebook
		assertEquals(FACEBOOK_BLUE, pixel(90, 90));
		tabs.setCurrentTab(1);
		pick(1);	// after the gallery entry: the mint background, inside the round base frame
		assertEquals(MINT, pixel(90, 10));
		assertEquals(Color.TRANSPARENT, pixel(2, 2));
		View palette = editor.findViewById(R.id.pallete_view);
		touch(palette, 196.5f, 10);	// on this tab the palette colours the background
		int background = pixel(90, 10);
		assertNotEquals(MINT, background);
		assertEquals(pixel(palette, 196, 10), background);	// in the colour drawn under the finger (pixel 196 lies inside one bar)
		tabs.setCurrentTab(3);
		pick(1);	// the black square frame
		// The square frame is drawn in the background colour chosen from the palette.
		assertEquals(background, pixel(2, 2));
		tabs.setCurrentTab(2);
		pick(0);	// the star sticker, over the app icon
		assertEquals(STAR_YELLOW, pixel(90, 90));

		tabs.setCurrentTab(0);
		// Touching (40, 40) selects the app icon, so the next palette touch recolours it rather
		// than the sticker.
		touch(work, 40, 40);	// selects the app icon beside the sticker
		touch(editor.findViewById(R.id.pallete_view), 200, 10);
		assertNotEquals(FACEBOOK_BLUE, pixel(40, 40));
		tabs.setCurrentTab(4);
		View hue = editor.findViewById(R.id.seek_hue);
		// Hue at mid bar changes the sticker colour; saturation at 0 makes it grey, with equal
		// red, green and blue; brightness at mid bar makes it lighter than that grey.
		touch(hue, hue.getWidth() / 2, 5);
		assertNotEquals(STAR_YELLOW, pixel(90, 90));
		touch(editor.findViewById(R.id.seek_sat), 0, 5);
		int grey = pixel(90, 90);
		assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));
		View bright = editor.findViewById(R.id.seek_bright);
		touch(bright, bright.getWidth() / 2, 5);
		assertTrue(Color.red(pixel(90, 90)) > Color.red(grey));

		tap(editor.findViewById(R.id.btn_upload));
		View up = top(a).getView();
		assertNotNull(((ImageView) up.findViewById(R.id.thumb)).getDrawable());
		((EditText) up.findViewById(R.id.edt_package)).setText("Star");
		tap(up.findViewById(R.id.btn_upload));
		// Upload without a category is refused with a toast; after item 1 is chosen it succeeds,
		// the dialog returns to the visible main fragment and the new title is first among the
		// stored icon titles.
		assertEquals("Select a category", ShadowToast.getTextOfLatestToast());
		tap(up.findViewById(R.id.txt_wallpaper_category));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		tap(up.findViewById(R.id.btn_upload));
		waitFor(() -> "Uploaded.".equals(ShadowToast.getTextOfLatestToast()));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
		assertTrue(top(a) instanceof MainFragment && top(a).isVisible());
		assertEquals("Star #8", Stored.titles("icon").get(0));
	}

	/** Taps an item of the pager's first page once its picture is shown. */
	private void pick(int i) throws Exception {
		ViewPager pager = (ViewPager) editor.findViewById(R.id.icon_viewpager);
		// The pager page and its grid fill later, so both are waited on before item i is read.
		waitFor(() -> pager.getChildCount() > 0 && ((GridView) pager.getChildAt(0).findViewById(R.id.gridView)).getChildCount() > i);
		ImageView item = (ImageView) ((GridView) pager.getChildAt(0).findViewById(R.id.gridView)).getChildAt(i).findViewById(R.id.thumb);
		waitFor(() -> item.getDrawable() instanceof BitmapDrawable);
		tap(item);
	}

	private int pixel(int x, int y) {
		return pixel(work, x, y);
	}

	/**
	 * Draws the whole view into a new ARGB bitmap of its size and reads one pixel, so the result
	 * includes everything the view draws at that moment; x and y must lie inside the view or
	 * getPixel throws.
	 */
	private static int pixel(View v, int x, int y) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b.getPixel(x, y);
	}

	/**
	 * Sends a down and then an up at the same point and time, recycling each event, then idles the
	 * main looper so work posted by the touch runs before the caller reads pixels.
	 */
	private static void touch(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
