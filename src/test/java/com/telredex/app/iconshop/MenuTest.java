/*
 * Robolectric tests of the main menu behind the settings button. Tapping the button shows the menu
 * and rotates the button, and each entry is checked by the intent it starts. A second tap or a
 * back press hides the menu again. opened() turns every started intent into one comparable string,
 * unwrapping a chooser first. The badge test relies on a stored day preference, so a later launch
 * in the same process sees what an earlier launch saved.
 */
package com.telredex.app.iconshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.animation.RotateAnimation;

import com.telredex.app.iconshop.data.Pref;

import java.time.Duration;

import org.junit.Test;

/** JOBS.md 30: the main menu. */
public class MenuTest extends AppTestCase {

	/**
	 * Taps a menu entry and describes what it started. An explicit component gives its short class
	 * name, such as ".SettingsActivity". Anything else gives the action, a space and the data
	 * string, so a share intent without data reads "android.intent.action.SEND null".
	 */
	private String opened(MainFragmentActivity main, int entry) throws Exception {
		tap(main.findViewById(entry));
		// A chooser carries the real intent in EXTRA_INTENT, so it is unwrapped; otherwise the
		// assertion would see ACTION_CHOOSER instead of the target's action and data.
		Intent i = nextStarted();
		if (Intent.ACTION_CHOOSER.equals(i.getAction()))
			i = i.getParcelableExtra(Intent.EXTRA_INTENT);
		return i.getComponent() != null ? i.getComponent().getShortClassName() : i.getAction() + " " + i.getDataString();
	}

	@Test
	public void theMenuSlidesInAndEachEntryOpensItsPage() throws Exception {
		MainFragmentActivity main = launch();
		View menu = main.findViewById(R.id.menu_layout);
		tap(main.findViewById(R.id.btn_setting));
		assertEquals(View.VISIBLE, menu.getVisibility());
		// Only the animation's type is checked, as the visible sign that the slide-in ran; its
		// angles and duration are not.
		assertTrue(main.findViewById(R.id.btn_setting).getAnimation() instanceof RotateAnimation);

		assertEquals("android.intent.action.VIEW http://support.example:303/itheme_admin/notice.view?kind=notice", opened(main, R.id.more_notice));
		assertEquals("android.intent.action.VIEW http://support.example:303/itheme_admin/notice.view?kind=faq", opened(main, R.id.more_faq));
		assertEquals("android.intent.action.VIEW http://support.example:303/itheme_admin/report.view", opened(main, R.id.more_bugreport));
		assertEquals("android.intent.action.VIEW market://details?id=" + main.getPackageName(), opened(main, R.id.more_rate));
		assertEquals("android.intent.action.SENDTO mailto:help@support.example", opened(main, R.id.more_email));
		assertEquals("android.intent.action.SEND null", opened(main, R.id.more_share));
		assertEquals(".SettingsActivity", opened(main, R.id.more_setting));
		assertEquals(".TutorialActivity", opened(main, R.id.more_tutorial));

		tap(main.findViewById(R.id.btn_setting));
		// Hiding waits for an animation, so the main looper is advanced two seconds; without this
		// the menu would still read VISIBLE.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.GONE, menu.getVisibility());
		// The menu is reopened so that the back press below must close it, with no looper idling
		// in between.
		tap(main.findViewById(R.id.btn_setting));
		main.onBackPressed();
		assertEquals(View.GONE, menu.getVisibility());
	}

	@Test
	public void theNewBadgeShowsUntilTheMenuIsOpenedThatDay() throws Exception {
		MainFragmentActivity main = launch();
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_menu_new).getVisibility());
		tap(main.findViewById(R.id.btn_setting));
		assertEquals(View.GONE, main.findViewById(R.id.btn_menu_new).getVisibility());
		// A fresh launch reads the day saved by the first one, so the badge stays hidden for the
		// rest of that day.
		assertEquals(View.GONE, launch().findViewById(R.id.btn_menu_new).getVisibility());

		// Storing an earlier day under the menu key makes the stored day differ from today, so the
		// next launch shows the badge again.
		Pref.save(main, Pref.KEY_STR_MENU_NOTY, "20240101");
		assertEquals(View.VISIBLE, launch().findViewById(R.id.btn_menu_new).getVisibility());
	}
}
