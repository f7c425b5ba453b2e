/*
 * Robolectric tests of the profile editor opened from my page. The first test saves a changed
 * name, country, homepage, gender, picture and password. The second covers the input checks and
 * server refusals that keep the form open. The third covers the editor shown to a first-time
 * Facebook user. openEditor logs in and waits for the page before opening the editor. Results are
 * checked both on the refreshed page and by asking the stub server directly through send.
 */
package com.telredex.app.iconshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListView;
import android.widget.RadioButton;

import com.telredex.app.iconshop.views.CustomDialog;
import com.telredex.packet.pts.Response;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** JOBS.md 25: the profile editor. */
public class ProfileEditTest extends PeopleTestCase {

	/**
	 * The test waits for the name to appear, so the page's reply is in before the edit button is
	 * tapped; the editor must then be on top.
	 */
	private MainFragmentActivity openEditor() throws Exception {
		loginAs("mina@example.com");
		MainFragmentActivity a = launch();
		tap(a.findViewById(R.id.layout_mypage));
		waitFor(() -> text(a.findViewById(R.id.makerName)).equals("Mina"));
		open(a, a.findViewById(R.id.btn_edit_profile));
		assertSame(ProfileEditFragment.class, top(a).getClass());
		return a;
	}

	/**
	 * Taps the country field and clicks the item in the resulting AlertDialog that equals country.
	 * A name not in the list clicks nothing and leaves the old country in place.
	 */
	private void pickCountry(MainFragmentActivity a, String country) throws Exception {
		tap(view(a, R.id.txt_country));
		ListView countries = ShadowAlertDialog.getLatestAlertDialog().getListView();
		for (int i = 0; i < countries.getAdapter().getCount(); i++)
			if (countries.getAdapter().getItem(i).equals(country))
				countries.performItemClick(null, i, i);
	}

	/**
	 * Asks the server for the user's list and returns the profile image URL; comparing it before
	 * and after a save shows whether the picture upload reached the server.
	 */
	private String picture() throws Exception {
		return ((Response.ResponseMyList) send("user", "req", "request_my_list_my", "sns_id", "mina@example.com")).userProfile.imageUrl;
	}

	@Test
	public void loadsTheProfileAndSavesEachChange() throws Exception {
		MainFragmentActivity a = openEditor();
		assertEquals("Mina", text(view(a, R.id.edt_name)));
		assertEquals("Korea", text(view(a, R.id.txt_country)));
		assertTrue(((RadioButton) view(a, R.id.female)).isChecked());
		// Read before any change, so that a new picture can be detected after saving.
		String picture = picture();

		type(view(a, R.id.edt_name), "Mina K");
		pickCountry(a, "Japan");
		type(view(a, R.id.edt_homepage), "http://mina.example/k");
		view(a, R.id.male).performClick();
		// Tapping the image starts an activity for a result. The test writes a 32 by 32 PNG into
		// the cache dir and answers that request with RESULT_OK and the file's path under
		// "profile", as a picker would.
		tap(view(a, R.id.img_profile));
		ShadowActivity host = shadowOf(a);
		File png = new File(a.getCacheDir(), "profile.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		host.receiveResult(host.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("profile", png.getPath()));
		type(view(a, R.id.edt_current_password), "mina1234");
		type(view(a, R.id.edt_password), "mina5678");
		type(view(a, R.id.edt_repeat_password), "mina5678");
		// On success the editor closes, shows the success toast and leaves MainFragment on top.
		// loaded() then waits for my page to refresh before its fields are read.
		open(a, view(a, R.id.btn_regist));
		assertToast(R.string.profile_edit_sucess);
		assertSame(MainFragment.class, top(a).getClass());
		loaded(a);
		assertEquals("Mina K", text(a.findViewById(R.id.makerName)));
		assertEquals("Japan", text(a.findViewById(R.id.makerIntroduce)));
		assertEquals("http://mina.example/k", text(a.findViewById(R.id.makerHomepage)));
		assertNotEquals(picture, picture());
		// Choosing the male radio button must be stored on the server as "m".
		assertEquals("m", ((Response.ResponseUserModifyView) send("user", "req", "request_user_modify_view", "sns_id", "mina@example.com")).gender);
		// A login reply of "0" with the new password shows that the password change reached the
		// server.
		assertEquals("0", send("user", "req", "request_user_login", "sns_id", "mina@example.com", "password", "mina5678"));
	}

	@Test
	public void theInputChecksAndTheServersErrorsKeepTheForm() throws Exception {
		MainFragmentActivity a = openEditor();
		// A one-letter name fails the local check before any request is sent, so tap is used here
		// rather than open.
		type(view(a, R.id.edt_name), "M");
		tap(view(a, R.id.btn_regist));
		assertToast(R.string.invalid_nick);

		// This name belongs to another user. It passes the local check, but the server refuses it
		// and the form stays open.
		type(view(a, R.id.edt_name), "Jun");
		open(a, view(a, R.id.btn_regist));
		assertToast(R.string.exist_nickname);

		type(view(a, R.id.edt_name), "Mina");
		type(view(a, R.id.edt_password), "mina5678");
		// A new password with an empty current password is refused locally. The next attempt fills
		// in the current password but mismatches the repeat, and gets the same toast.
		tap(view(a, R.id.btn_regist));
		assertToast(R.string.check_password);
		type(view(a, R.id.edt_current_password), "mina1234");
		type(view(a, R.id.edt_repeat_password), "mina5679");
		tap(view(a, R.id.btn_regist));
		assertToast(R.string.check_password);

		type(view(a, R.id.edt_current_password), "wrongpass");
		type(view(a, R.id.edt_repeat_password), "mina5678");
		// A wrong current password passes the local checks, but the server refuses it. The editor
		// stays on top, and the old password still logs in.
		open(a, view(a, R.id.btn_regist));
		assertToast(R.string.check_password);
		assertSame(ProfileEditFragment.class, top(a).getClass());
		assertEquals("0", send("user", "req", "request_user_login", "sns_id", "mina@example.com", "password", "mina1234"));
	}

	@Test
	public void aNewFacebookUserIsAskedForTheProfile() throws Exception {
		// The Facebook login is run with a new id and name. The finally block puts back the values
		// the other tests run with, even if an assertion fails.
		System.setProperty("facebook.stub.id", "100002");
		System.setProperty("facebook.stub.name", "Hana");
		try {
			MainFragmentActivity a = launch();
			tap(a.findViewById(R.id.btn_setting));
			tap(a.findViewById(R.id.more_account));
			ShadowActivity host = shadowOf(a);
			Intent login = host.getNextStartedActivityForResult().intent;
			// The login selector runs as its own activity from the captured intent. Its result
			// code and intent are then handed to the main activity through receiveResult, as the
			// system would.
			LoginSelectorActivity selector = run(LoginSelectorActivity.class, login);
			tap(selector.findViewById(R.id.btn_facebook));
			// The Facebook login completes asynchronously, so the test waits for the selector to
			// finish before reading its result.
			waitFor(selector::isFinishing);
			host.receiveResult(login, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
			CustomDialog ask = (CustomDialog) dialog();
			assertEquals(a.getString(R.string.detail_profile_set_title), text(ask.findViewById(R.id.txt_title)));
			tap(ask.findViewById(R.id.btn_ok));

			assertSame(ProfileEditFragment.class, top(a).getClass());
			// A Facebook account has no current password field, so the save below goes through
			// without one.
			assertNull(view(a, R.id.edt_current_password));
			type(view(a, R.id.edt_name), "Hana P");
			pickCountry(a, "South Korea");
			open(a, view(a, R.id.btn_regist));
			assertToast(R.string.profile_edit_sucess);
			// The stored profile is read back by the Facebook id, which shows the edit was saved
			// for that account.
			Response.ResponseUserModifyView stored = (Response.ResponseUserModifyView) send("user", "req", "request_user_modify_view", "sns_id", "100002");
			assertEquals("Hana P", stored.user_name);
			assertEquals("South Korea", stored.nation);
		} finally {
			System.setProperty("facebook.stub.id", "100001");
			System.setProperty("facebook.stub.name", "Sora");
		}
	}
}
