/*
 * Tests applying one icon of a theme as a launcher shortcut. A test opens the first popular icon
 * theme from Home, taps Apply, picks the single installed launcher from the dialog, and checks the
 * uninstall and install shortcut broadcasts and the server's download count. A guest may apply
 * three times and then gets the login dialog. A logged-in user is never capped and is taken to the
 * reply screen after each apply.
 */
package com.telredex.app.iconshop.icon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.telredex.app.iconshop.MainFragmentActivity;
import com.telredex.app.iconshop.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** JOBS.md 11: apply one icon through the chosen launcher; the guest quota; the reply prompt. */
public class ApplyIconTest extends ThemeTestCase {

	/** Taps Apply on the app selector and returns the launcher dialog. */
	private AlertDialog applyDialog(MainFragmentActivity a) throws Exception {
		tap(top(a).getView().findViewById(R.id.btn_install_shortcut));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aGuestPicksAnAppAndTheLauncherThreeTimesThenGetsTheLoginDialog() throws Exception {
		installLauncherAndApps();
		MainFragmentActivity a = launch();
		IconThemeDetailFragment detail = openFromHome(a, R.id.gridview_icon_pop);	// "Pastel call", id 1
		for (int i = 0; i < 3; i++) {
			tap(detail.getView().findViewById(R.id.layout_apply_apps));
			View selector = top(a).getView();
			assertTrue(top(a) instanceof InstallAppSelectorFragment);
			EditText name = (EditText) selector.findViewById(R.id.edt_icon_name);
			assertEquals("Phone", name.getText().toString());	// the call app, matched by category
			if (i == 0) {
				tap(cell((GridView) selector.findViewById(R.id.gridView), "Cam"));
				assertEquals("Cam", name.getText().toString());
			}
			AlertDialog launchers = applyDialog(a);
			ListView items = launchers.getListView();
			assertEquals(1, items.getAdapter().getCount());	// on first use too
			assertEquals("Sky Home", items.getAdapter().getItem(0));
			shadowOf(launchers).clickOnItem(0);
			// Picking the launcher brings back the very same detail fragment object.
			assertTrue(top(a) == detail);
		}
		List<Intent> sent = broadcasts();
		// Each apply sends two broadcasts, an uninstall and then an install, so three applies make
		// six. The first pair carries the Cam pick, and the later pairs carry the matched Phone.
		assertEquals(6, sent.size());
		Intent remove = sent.get(0), install = sent.get(1);
		assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", remove.getAction());
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
		assertEquals("com.example.home", install.getPackage());
		assertEquals("Cam", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertEquals("com.example.cam.Cam", ((Intent) install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
		assertNotNull((Bitmap) install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
		assertEquals("Phone", sent.get(5).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		// One count per apply: 43 here, against the 40 a freshly opened detail shows in
		// ThemeDetailTest. The wait lets the count requests finish.
		waitFor(() -> downloads(1) == 43);

		tap(detail.getView().findViewById(R.id.layout_apply_apps));
		// The fourth apply is blocked by the login dialog, and no broadcast goes out, so the total
		// stays at six.
		tap(top(a).getView().findViewById(R.id.btn_install_shortcut));
		assertLoginDialog();
		assertEquals(6, broadcasts().size());
	}

	@Test
	public void aUserIsNotCountedAndIsAskedForAReplyAfterEachApply() throws Exception {
		installLauncherAndApps();
		loginAs("jun@example.com");
		MainFragmentActivity a = launch();
		IconThemeDetailFragment detail = openFromHome(a, R.id.gridview_icon_pop);
		// Four applies, backing out of the reply screen after the first three, go one past the
		// guest's limit of three.
		for (int i = 0; i < 4; i++) {
			tap(detail.getView().findViewById(R.id.layout_apply_apps));
			shadowOf(applyDialog(a)).clickOnItem(0);
			waitFor(() -> top(a) instanceof ThemeReplyFragment);
			if (i < 3)
				a.onBackPressed();
		}
		// Four applies at two broadcasts each make eight.
		assertEquals(8, broadcasts().size());

		EditText reply = (EditText) top(a).getView().findViewById(R.id.edt_reply);
		reply.setText("Lovely call icon");
		tap(top(a).getView().findViewById(R.id.btn_regist_reply));
		// Sending the reply returns to the detail, which then lists it and hides layout_reply_bg.
		waitFor(() -> top(a) == detail);
		ListView replies = (ListView) detail.getView().findViewById(R.id.listview_reply);
		assertEquals(1, replies.getAdapter().getCount());
		assertEquals(View.GONE, detail.getView().findViewById(R.id.layout_reply_bg).getVisibility());
	}
}
