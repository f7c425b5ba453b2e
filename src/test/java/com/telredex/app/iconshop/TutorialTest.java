/*
 * Checks the tutorial: six pages each with a dot, the selected dot following the pager, and the
 * close button on the last page finishing it so it does not open on the next launch. The login and
 * sign-up buttons start their screens for a guest, while a logged-in user only gets a toast.
 */
package com.telredex.app.iconshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** JOBS.md 3: the tutorial. */
public class TutorialTest extends AppTestCase {

	@Test
	public void sixPagesWithADotEachTheLastClosesAndItIsNotShownAgain() throws Exception {
		Robolectric.buildActivity(MainFragmentActivity.class).setup();
		TutorialActivity t = run(TutorialActivity.class, nextStarted());
		ViewPager pager = (ViewPager) t.findViewById(R.id.pager);
		ViewGroup dots = (ViewGroup) t.findViewById(R.id.minidot_container);
		assertEquals(6, pager.getAdapter().getCount());
		assertEquals(6, dots.getChildCount());
		assertTrue(dots.getChildAt(0).isSelected());

		// Pages are set one at a time, as swiping would; afterwards only the sixth dot is
		// selected.
		for (int page = 1; page < 6; page++)
			pager.setCurrentItem(page);	// swiped page by page
		for (int i = 0; i < 6; i++)
			assertEquals(i == 5, dots.getChildAt(i).isSelected());
		tap(pager.findViewById(R.id.btn_close));
		assertTrue(t.isFinishing());

		// A second setup of the main activity starts nothing, so the closed tutorial is
		// remembered.
		Robolectric.buildActivity(MainFragmentActivity.class).setup();
		assertNull(nextStarted());
	}

	@Test
	public void loginAndSignUpOpenTheirScreensUnlessAlreadyLoggedIn() throws Exception {
		// Run with a null intent, the tutorial is started directly rather than from the main
		// activity.
		TutorialActivity t = run(TutorialActivity.class, null);
		tap(t.findViewById(R.id.btn_login));
		assertEquals(LoginSelectorActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Login finishes the tutorial; for sign-up only the started screen is checked.
		assertTrue(t.isFinishing());
		t = run(TutorialActivity.class, null);
		tap(t.findViewById(R.id.btn_sign));
		assertEquals(SignActivity.class.getName(), nextStarted().getComponent().getClassName());

		// With a user logged in, both buttons toast (already_login for login, two toasts in all),
		// nothing starts and the tutorial stays open.
		loginAs("mina@example.com");
		t = run(TutorialActivity.class, null);
		tap(t.findViewById(R.id.btn_login));
		assertEquals(t.getString(R.string.already_login), ShadowToast.getTextOfLatestToast());
		tap(t.findViewById(R.id.btn_sign));
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(nextStarted());
		assertFalse(t.isFinishing());
	}
}
