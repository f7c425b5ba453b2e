/*
 * Drives the settings screen through its preference keys and checks both the saved preferences and
 * the visible results: toasts, summaries and the intents started. The first test toggles the three
 * notification switches and the dimension hint, empties the cache and follows the share and
 * introduction entries. The second compares the installed version name with what the screen
 * reports and expects a store link only when the installed version is older. Each test gets its
 * own SettingsActivity from AccountTest.settings.
 */
package com.telredex.app.iconshop;

import static com.telredex.app.iconshop.AccountTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;

import com.telredex.app.iconshop.data.Pref;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** JOBS.md 31: settings. */
public class SettingsTest extends AppTestCase {

	@Test
	public void theSettingsSaveTheSwitchesClearTheCacheAndReachTheHost() throws Exception {
		SettingsActivity a = AccountTest.settings(this);
		click(a, "key_content_noty");
		click(a, "key_user_noty");
		click(a, "key_app_noty");
		// A single click on each switch must leave all three stored values false; joining them
		// into one string lets one assertion report all three at once.
		assertEquals("false false false", Pref.load(a, Pref.KEY_BOOL_CONTENT_NOTY) + " " + Pref.load(a, Pref.KEY_BOOL_USER_NOTY) + " " + Pref.load(a, Pref.KEY_BOOL_APP_NOTY));

		click(a, "key_enable_update_dimension");
		assertEquals(true, Pref.load(a, Pref.KEY_BOOL_SET_LATEST_DIMENSION_HINT));
		// Resetting clears the stored hint flag and also unchecks the checkbox, so the toast, the
		// preference value and the widget are all asserted.
		click(a, "key_reset_dimension_hint");
		assertEquals(a.getString(R.string.reset_dimension_successed), ShadowToast.getTextOfLatestToast());
		assertEquals(false, Pref.load(a, Pref.KEY_BOOL_SET_LATEST_DIMENSION_HINT));
		assertFalse(((CheckBoxPreference) a.findPreference("key_enable_update_dimension")).isChecked());

		// The cache summary first shows the checking text and is filled in later; the size pattern
		// only means something once that text has gone.
		waitFor(() -> !a.findPreference("key_delete_cache").getSummary().equals(a.getString(R.string.checking)));
		assertTrue(a.findPreference("key_delete_cache").getSummary().toString().matches("Cache size: \\d+ bytes"));
		click(a, "key_delete_cache");
		waitFor(() -> a.getString(R.string.cache_deleted).equals(ShadowToast.getTextOfLatestToast()));
		// After deletion the summary is rebuilt from the cache_size format with "0 bytes", so it
		// must equal that format applied to the same text.
		assertEquals(String.format(a.getString(R.string.cache_size), "0 bytes"), a.findPreference("key_delete_cache").getSummary());

		click(a, "key_share_apps");
		// The share entry wraps an ACTION_SEND intent in a chooser, so the inner intent is read
		// from EXTRA_INTENT.
		Intent share = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		click(a, "key_introduce_company");
		assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
	}

	@Test
	public void theStorePageOpensOnlyWhenANewerVersionExists() throws Exception {
		SettingsActivity a = AccountTest.settings(this);
		// With the version name as installed, the summary says latest and a click only toasts;
		// nextStarted returning null shows no store page was opened.
		assertTrue(a.findPreference("key_version_info").getSummary().toString().contains(a.getString(R.string.version_latest)));
		click(a, "key_version_info");
		assertEquals(a.getString(R.string.version_latest), ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());

		// Lowering the package's versionName to "0.9" makes the installed version older, and a new
		// SettingsActivity is started so its summary is computed against the lowered name.
		shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).versionName = "0.9";
		SettingsActivity older = run(SettingsActivity.class, new Intent(a, SettingsActivity.class));
		assertTrue(older.findPreference("key_version_info").getSummary().toString().contains(a.getString(R.string.version_new_available)));
		click(older, "key_version_info");
		// The store link uses the market scheme with the app's own package name.
		assertEquals("market://details?id=" + a.getPackageName(), nextStarted().getDataString());
	}
}
