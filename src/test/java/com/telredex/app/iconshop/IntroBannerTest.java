/*
 * Checks IntroBanner, which shows the page named by its url extra in a WebView. The page is
 * loaded, and its jsi_pts script interface reports a version, shows toasts and starts an activity
 * by class name. Links open a browser, while the pts close scheme finishes the activity. The two
 * close buttons differ: a plain close only finishes, while the do-not-show-today one makes later
 * starts finish at once while the saved day matches.
 */
package com.telredex.app.iconshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.telredex.app.iconshop.data.Pref;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** JOBS.md 34: the intro banner. */
public class IntroBannerTest extends AppTestCase {
	private static final String PAGE = "http://themeserver.example:303/itheme_admin/notice.view?kind=notice";

	private IntroBanner banner() {
		return run(IntroBanner.class, new Intent(RuntimeEnvironment.getApplication(), IntroBanner.class).putExtra("url", PAGE));
	}

	@Test
	public void theBannerShowsThePageAndItsScriptTalksToTheApp() throws Exception {
		IntroBanner a = banner();
		WebView web = (WebView) a.findViewById(R.id.intro_banner_webview);
		assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());

		IntroBanner.MyJavaScriptInterface jsi = (IntroBanner.MyJavaScriptInterface) shadowOf(web).getJavascriptInterface("jsi_pts");
		assertEquals("1.0", jsi.getVersion());
		jsi.toastMsg("Hello");
		waitFor(() -> "Hello".equals(ShadowToast.getTextOfLatestToast()));

		// Returning true means the app handles the link itself, here by starting a view intent for
		// it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://shop.example/"));
		assertEquals("http://shop.example/", nextStarted().getDataString());
		jsi.startActivity(SettingsActivity.class.getName());
		waitFor(a::isFinishing);
		assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());

		IntroBanner b = banner();
		shadowOf(web = (WebView) b.findViewById(R.id.intro_banner_webview)).getWebViewClient().shouldOverrideUrlLoading(web, "pts://close");
		assertTrue(b.isFinishing());
	}

	@Test
	public void dontShowTodayClosesLaterStartsTheSameDay() throws Exception {
		IntroBanner a = banner();
		tap(a.findViewById(R.id.intro_banner_close));
		assertTrue(a.isFinishing());
		// A plain close leaves the next start showing the banner.
		assertFalse(banner().isFinishing());

		IntroBanner b = banner();
		tap(b.findViewById(R.id.intro_banner_dont_show_while_a_day));
		assertTrue(b.isFinishing());
		assertTrue(banner().isFinishing());

		// Overwriting the saved day makes the banner show again, so the skip is tied to that
		// stored day.
		Pref.save(b, Pref.KEY_STR_TODAY, "20240101");
		assertFalse(banner().isFinishing());
	}
}
