/*
 * Drives logout and account withdrawal through the real menu and settings screens under
 * Robolectric. It then checks the user id stored in Pref and, after a withdrawal, that the main
 * server rejects a login with the old credentials. The settings helper walks from the main
 * activity's menu to SettingsActivity. The click helper finds a preference's row in the list
 * adapter and performs its item click, so tests reach the same handlers a tap would.
 */
package com.telredex.app.iconshop;

import static com.telredex.app.iconshop.LoginTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telredex.app.iconshop.data.Pref;
import com.telredex.app.network.ServerList;
import com.telredex.packet.pts.Request;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** JOBS.md 29: logout and withdraw. */
public class AccountTest extends AppTestCase {

	/**
	 * Taps the menu button and then the more-settings entry. Robolectric only records the started
	 * intent, so run builds SettingsActivity from it.
	 */
	static SettingsActivity settings(AppTestCase t) throws Exception {
		MainFragmentActivity main = t.launch();
		t.tap(main.findViewById(R.id.btn_setting));
		t.tap(main.findViewById(R.id.more_setting));
		return t.run(SettingsActivity.class, t.nextStarted());
	}

	/** Taps the setting with this key in the list. */
	static void click(SettingsActivity a, String key) {
		ListView list = a.getListView();
		ListAdapter items = list.getAdapter();
		// Rows are matched by identity with the Preference found under the key. If no row matches,
		// nothing is clicked.
		for (int i = 0; i < items.getCount(); i++)
			if (items.getItem(i) == a.findPreference(key))
				list.performItemClick(items.getView(i, null, list), i, items.getItemId(i));
		// Idling runs whatever the click posted to the main looper, such as a dialog or a toast,
		// before the caller checks for it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theMenusAccountEntryLogsOut() throws Exception {
		loginAs("mina@example.com");
		MainFragmentActivity main = launch();
		tap(main.findViewById(R.id.btn_setting));
		TextView account = (TextView) main.findViewById(R.id.txt_account);
		assertEquals(main.getString(R.string.menu_more_logout), account.getText().toString());
		tap(main.findViewById(R.id.more_account));
		// Logging out clears the stored user id, and reopening the menu shows the login label in
		// the same TextView.
		assertNull(Pref.load(main, Pref.KEY_USER_ID));
		tap(main.findViewById(R.id.btn_setting));
		assertEquals(main.getString(R.string.login), account.getText().toString());
	}

	@Test
	public void deleteAccountWithdrawsAnOwnLoginUser() throws Exception {
		loginAs("mina@example.com");
		SettingsActivity a = settings(this);
		click(a, "key_delete_account");
		Dialog dlg = ShadowDialog.getLatestDialog();
		tap(dlg.findViewById(R.id.btn_ok));
		toast(this, R.string.sucess_withdraw);
		assertNull(Pref.load(a, Pref.KEY_USER_ID));
		Request login = new Request("user");
		login.params.put("req", "request_user_login");
		login.params.put("sns_id", "mina@example.com");
		login.params.put("password", "mina1234");
		// A fresh login with the withdrawn account's credentials now gets "-101" from the main
		// server.
		assertEquals("-101", PushTest.send(ServerList.SERVER_MAIN, login));
	}

	@Test
	public void deleteAccountIsRefusedToSnsUsersAndGuestsAndFailsFromAnotherDevice() throws Exception {
		SettingsActivity a = settings(this);
		click(a, "key_delete_account");
		// With no user id saved, delete is refused with a toast and no confirm dialog.
		toast(this, R.string.widhdraw_login_error);
		Pref.save(a, Pref.KEY_USER_ID, "100001");
		Pref.save(a, Pref.KEY_LOGIN_TYPE, Pref.TYPE_LOGIN_FACEBOOK);
		click(a, "key_delete_account");
		toast(this, R.string.witherror_sns_user);

		// For this second own-login user the confirm dialog appears but the withdrawal fails, and
		// the saved id is kept.
		loginAs("jun@example.com");
		click(a, "key_delete_account");
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
		toast(this, R.string.faild_withdraw);
		assertEquals("jun@example.com", Pref.load(a, Pref.KEY_USER_ID));
	}
}
