/*
 * Covers the login choice and the own login. It tests login through the stub that reads the
 * facebook.stub.id and facebook.stub.name system properties. It also tests the own login's input
 * checks and server answers, and finding a lost id or password, which depends on the device's
 * ANDROID_ID. Activities the app starts are run by hand, and results are handed back with
 * receiveResult. The @After method restores the default stub user so a changed property never
 * reaches the next test.
 */
package com.telredex.app.iconshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telredex.app.iconshop.data.Pref;
import com.telredex.app.iconshop.views.CustomDialog;
import com.telredex.app.iconshop.views.MainMyPageView;
import com.telredex.packet.pts.Response;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** JOBS.md 26, 27: the login choice and the login. */
public class LoginTest extends AppTestCase {

	/**
	 * Runs after every test, and is also called directly to switch the stub back to its default
	 * user.
	 */
	@After
	public void sora() {
		System.setProperty("facebook.stub.id", "100001");
		System.setProperty("facebook.stub.name", "Sora");
	}

	/**
	 * Opens the login choice from the menu's account entry while logged out.
	 */
	private LoginSelectorActivity choice() throws Exception {
		MainFragmentActivity main = launch();
		tap(main.findViewById(R.id.btn_setting));
		tap(main.findViewById(R.id.more_account));
		return run(LoginSelectorActivity.class, nextStarted());
	}

	private LoginActivity login(LoginSelectorActivity selector) throws Exception {
		tap(selector.findViewById(R.id.btn_login));
		// The selector starts the login screen, so its intent is read from the selector's shadow
		// rather than the application's.
		return run(LoginActivity.class, shadowOf(selector).getNextStartedActivity());
	}

	private void type(Activity a, String email, String password) throws Exception {
		((EditText) a.findViewById(R.id.edt_email)).setText(email);
		((EditText) a.findViewById(R.id.edt_password)).setText(password);
		tap(a.findViewById(R.id.btn_login));
	}

	/** Waits for this text's toast. */
	static void toast(AppTestCase t, int text) throws Exception {
		// Only the latest toast is compared with the resource text, so an older toast with other
		// text keeps this waiting until timeout.
		t.waitFor(() -> RuntimeEnvironment.getApplication().getString(text).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aNewFacebookUserIsLoggedInAndAskedForTheProfile() throws Exception {
		System.setProperty("facebook.stub.id", "100002");
		System.setProperty("facebook.stub.name", "Hana");
		MainFragmentActivity main = launch();
		tap(main.findViewById(R.id.btn_setting));
		tap(main.findViewById(R.id.more_account));
		Intent started = nextStarted();
		LoginSelectorActivity selector = run(LoginSelectorActivity.class, started);
		tap(selector.findViewById(R.id.btn_facebook));
		waitFor(selector::isFinishing);
		// A new user's selector finishes with result code 103; a known user's finishes with
		// RESULT_OK.
		assertEquals(103, shadowOf(selector).getResultCode());
		assertEquals("100002", Pref.load(main, Pref.KEY_USER_ID));

		// Handing the result to main makes it ask whether to set up the profile.
		shadowOf(main).receiveResult(started, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.detail_profile_set_title), ((TextView) ask.findViewById(R.id.txt_title)).getText().toString());
		tap(ask.findViewById(R.id.btn_ok));
		assertTrue(top(main) instanceof ProfileEditFragment);
		// OK opens ProfileEditFragment with the newuser argument set.
		assertTrue(top(main).getArguments().getBoolean("newuser"));

		// the picture address resolved to the picture that the Facebook stand-in serves, which my page shows
		String picture = ((Response.ResponseMyList) send("user", "req", "request_my_list_my", "sns_id", "100002")).userProfile.imageUrl;
		assertTrue(picture, picture.startsWith("http://themeserver.example:303/icontheme/image/"));
		main.onBackPressed();
		tap(main.findViewById(R.id.layout_mypage));
		ImageView photo = (ImageView) ListHelper.find(top(main).getView(), MainMyPageView.class).findViewById(R.id.maker_image);
		// Waits for a decoded bitmap and compares its first pixel with the stub picture's colour.
		waitFor(() -> photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(0, 0) == 0xff3b5998);
	}

	@Test
	public void aKnownFacebookUserIsLoggedInAndAFailedFacebookLoginIsTold() throws Exception {
		LoginSelectorActivity selector = choice();
		// With the id cleared the stub login fails, so the selector shows an error toast and stays
		// open.
		System.clearProperty("facebook.stub.id");
		tap(selector.findViewById(R.id.btn_facebook));
		toast(this, R.string.unknown_error);
		assertFalse(selector.isFinishing());

		// sora restores the default stub user, which the server already knows, so this login
		// succeeds.
		sora();
		tap(selector.findViewById(R.id.btn_facebook));
		waitFor(selector::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
		assertEquals(Pref.TYPE_LOGIN_FACEBOOK, Pref.load(selector, Pref.KEY_LOGIN_TYPE));
	}

	@Test
	public void ownLoginLogsInAndTheChoiceHandsTheResultOn() throws Exception {
		LoginSelectorActivity selector = choice();
		tap(selector.findViewById(R.id.btn_login));
		Intent loginIntent = shadowOf(selector).getNextStartedActivity();
		LoginActivity login = run(LoginActivity.class, loginIntent);
		// The spaces around the address are trimmed: the stored id has none.
		type(login, " mina@example.com ", "mina1234");
		waitFor(login::isFinishing);
		assertEquals(login.getString(R.string.login_sucess), ShadowToast.getTextOfLatestToast());
		assertEquals("mina@example.com", Pref.load(login, Pref.KEY_USER_ID));

		// Handing the login's result to the selector makes it finish with RESULT_OK too.
		shadowOf(selector).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertTrue(selector.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
	}

	@Test
	public void loginRefusesABadPasswordOrEmailBeforeAsking() throws Exception {
		LoginActivity login = login(choice());
		// Passwords of seven and of thirty-three characters are both refused, and so is an address
		// without an at sign.
		type(login, "mina@example.com", "mina123");
		toast(this, R.string.check_pw);
		type(login, "mina@example.com", "mina1234mina1234mina1234mina12345");
		toast(this, R.string.check_pw);
		type(login, "mina.example.com", "mina1234");
		toast(this, R.string.invalid_id);
		assertFalse(login.isFinishing());
	}

	@Test
	public void loginTellsAnUnknownEmailFromAWrongPassword() throws Exception {
		LoginActivity login = login(choice());
		// An unknown address and a wrong password for a known one give different toasts.
		type(login, "nobody@example.com", "mina1234");
		toast(this, R.string.check_email);
		type(login, "mina@example.com", "jun12345");
		toast(this, R.string.check_password);
		assertFalse(login.isFinishing());
	}

	@Test
	public void findMyIdShowsTheIdJoinedOnThisDevice() throws Exception {
		LoginActivity login = login(choice());
		tap(login.findViewById(R.id.btn_find_id));
		// Before ANDROID_ID is set here, no id matches this device.
		toast(this, R.string.not_match_id);

		// With ANDROID_ID set to this value, the lookup finds the account tied to it.
		Settings.Secure.putString(login.getContentResolver(), Settings.Secure.ANDROID_ID, "device-of-jun");
		tap(login.findViewById(R.id.btn_find_id));
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		TextView content = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content);
		assertEquals(String.format(login.getString(R.string.find_id_desc), "jun@example.com"), content.getText().toString());
		Spanned text = (Spanned) content.getText();
		ForegroundColorSpan id = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
		assertEquals("jun@example.com", text.subSequence(text.getSpanStart(id), text.getSpanEnd(id)).toString());	// the id stands out
	}

	@Test
	public void findPasswordChecksTheAddressAndTheDevice() throws Exception {
		// ANDROID_ID is set before the screens open.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-of-jun");
		LoginActivity login = login(choice());
		tap(login.findViewById(R.id.btn_find_password));
		Dialog dlg = ShadowDialog.getLatestDialog();
		EditText email = (EditText) dlg.findViewById(R.id.edt_email);
		// The inputs walk the checks in order: a malformed address, an unknown one, a known one
		// tied to another device, and finally the one tied to this device.
		email.setText("jun");
		tap(dlg.findViewById(R.id.btn_ok));
		toast(this, R.string.invalid_id);
		email.setText("nobody@example.com");
		tap(dlg.findViewById(R.id.btn_ok));
		toast(this, R.string.not_match_id);
		email.setText("mina@example.com");
		tap(dlg.findViewById(R.id.btn_ok));
		toast(this, R.string.not_match_device);
		// A refusal keeps the dialog open for another try.
		assertTrue(dlg.isShowing());
		email.setText("jun@example.com");
		tap(dlg.findViewById(R.id.btn_ok));
		toast(this, R.string.sucess_find_password);
		// Success closes the dialog.
		assertFalse(dlg.isShowing());
	}
}
