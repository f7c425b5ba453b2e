/*
 * Exercises sign-up end to end. sign() reaches SignActivity from the home screen through settings,
 * account and the login selector; fill() types the four required fields and presses register;
 * ask() queries the server directly to confirm what was stored. One test also fills the optional
 * country, gender, homepage and profile photo and expects success. The others submit invalid or
 * already taken values and expect the matching toast while the activity stays open. The same
 * SignActivity is refilled between attempts, and each fill overwrites all four required fields.
 */
package com.telredex.app.iconshop;

import static com.telredex.app.iconshop.LoginTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.telredex.app.iconshop.data.Pref;
import com.telredex.app.iconshop.maker.ProfileCropViewer;
import com.telredex.app.network.ServerList;
import com.telredex.packet.pts.Request;
import com.telredex.packet.pts.Response;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** JOBS.md 28: sign up. */
public class SignTest extends AppTestCase {

	/**
	 * Each tap starts the next screen as an intent, which nextStarted returns and run turns into
	 * the next activity whose views can be tapped.
	 */
	private SignActivity sign() throws Exception {
		MainFragmentActivity main = launch();
		tap(main.findViewById(R.id.btn_setting));
		tap(main.findViewById(R.id.more_account));
		LoginSelectorActivity selector = run(LoginSelectorActivity.class, nextStarted());
		tap(selector.findViewById(R.id.btn_sign));
		return run(SignActivity.class, nextStarted());
	}

	/**
	 * Only the four required fields are set, so optional fields keep whatever was entered before.
	 */
	private void fill(SignActivity a, String email, String pw, String repeat, String name) throws Exception {
		((EditText) a.findViewById(R.id.edt_email)).setText(email);
		((EditText) a.findViewById(R.id.edt_password)).setText(pw);
		((EditText) a.findViewById(R.id.edt_repeat_password)).setText(repeat);
		((EditText) a.findViewById(R.id.edt_name)).setText(name);
		tap(a.findViewById(R.id.btn_regist));
	}

	/**
	 * Builds a "user" request with the given req name and sns_id, sends it to SERVER_MAIN and
	 * returns the raw response for the caller to cast to the type it expects.
	 */
	private Object ask(String req, String id) throws Exception {
		Request r = new Request("user");
		r.params.put("req", req);
		r.params.put("sns_id", id);
		return PushTest.send(ServerList.SERVER_MAIN, r);
	}

	@Test
	public void signUpSendsTheFormWithCountryGenderAndPhoto() throws Exception {
		SignActivity a = sign();
		tap(a.findViewById(R.id.txt_country));
		// Item 2 of the country list must be the country asserted on the next line.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("Algeria", ((TextView) a.findViewById(R.id.txt_country)).getText().toString());
		a.findViewById(R.id.female).performClick();
		((EditText) a.findViewById(R.id.edt_homepage)).setText("http://hana.example");

		tap(a.findViewById(R.id.img_profile));
		Intent crop = nextStarted();
		assertEquals(ProfileCropViewer.class.getName(), crop.getComponent().getClassName());
		// The crop screen's result is faked: an 8 by 8 PNG is written to the cache directory and
		// its path is returned under the "profile" extra with RESULT_OK.
		File photo = new File(a.getCacheDir(), "profile.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("profile", photo.getPath()));

		fill(a, " hana@example.com ", "hana1234", "hana1234", "Hana");	// kept and sent trimmed
		// Success finishes the activity with RESULT_OK and saves the trimmed email as the user id.
		waitFor(a::isFinishing);
		toast(this, R.string.regist_sucess);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("hana@example.com", Pref.load(a, Pref.KEY_USER_ID));

		Response.ResponseUserModifyView stored = (Response.ResponseUserModifyView) ask("request_user_modify_view", "hana@example.com");
		// The stored profile is joined into one string so that a mismatch shows every field; "f"
		// is the gender value the female choice sends.
		assertEquals("Hana Algeria f http://hana.example", stored.user_name + " " + stored.nation + " " + stored.gender + " " + stored.home_page);
		// A non-null image URL in the user's own list shows the photo was uploaded with the form.
		assertNotNull(((Response.ResponseMyList) ask("request_my_list_my", "hana@example.com")).userProfile.imageUrl);
	}

	@Test
	public void signUpChecksPasswordEmailAndName() throws Exception {
		SignActivity a = sign();
		// Each attempt breaks one rule: a mismatched repeat and a password with a space fail the
		// password check, an address without a domain fails the id check, and names of one letter,
		// with a space, or of thirteen characters fail the nickname check.
		fill(a, "hana@example.com", "hana1234", "hana1235", "Hana");
		toast(this, R.string.check_pw);
		fill(a, "hana@example.com", "hana 123", "hana 123", "Hana");
		toast(this, R.string.check_pw);
		fill(a, "hana@", "hana1234", "hana1234", "Hana");
		toast(this, R.string.invalid_id);
		fill(a, "hana@example.com", "hana1234", "hana1234", "H");
		toast(this, R.string.invalid_nick);
		fill(a, "hana@example.com", "hana1234", "hana1234", "Hana Hanako");
		toast(this, R.string.invalid_nick);
		fill(a, "hana@example.com", "hana1234", "hana1234", "HanaHanaHana1");
		toast(this, R.string.invalid_nick);
		assertFalse(a.isFinishing());
	}

	@Test
	public void signUpTellsATakenEmailNameOrDevice() throws Exception {
		SignActivity a = sign();
		// The first two attempts reuse an email and a name the server already holds, and each is
		// reported with its own toast.
		fill(a, "mina@example.com", "hana1234", "hana1234", "Hana");
		toast(this, R.string.exist_email);
		fill(a, "hana@example.com", "hana1234", "hana1234", "Mina");
		toast(this, R.string.exist_nickname);
		// Email and name are now free, but ANDROID_ID is set to a device the server already knows,
		// so the device check is what refuses the third attempt.
		Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, "device-of-jun");
		fill(a, "hana@example.com", "hana1234", "hana1234", "Hana");
		toast(this, R.string.exist_device);
		assertFalse(a.isFinishing());
	}
}
