/*
 * Covers replies and reports on a theme detail, seen by a logged-in user who opens another user's
 * popular icon. openRepliedTheme posts a reply from that icon's maker to theme 1 through the
 * server before launch, so the reply lists start with one entry. The tests then post, delete,
 * report, translate and open writers, either in the reply dialog or in the detail's own reply
 * list. Replies posted through the screens are read back from the server with item_detail_info.
 * The last test registers a launcher app and a home app so that applying the icon can reach the
 * reply prompt.
 */
package com.telredex.app.iconshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListView;

import com.telredex.app.iconshop.icon.IconThemeDetailFragment;
import com.telredex.app.iconshop.icon.ThemeReplyFragment;
import com.telredex.app.iconshop.mypage.UserPageFragment;
import com.telredex.packet.pts.Response;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** JOBS.md 22 and 23: a theme's replies, and the theme and theme reply reports. */
public class ThemeReplyTest extends PeopleTestCase {

	/** Jun opens Mina's most popular icon, which Mina has replied to. */
	private MainFragmentActivity openRepliedTheme() throws Exception {
		// The detail opened from row 0 must be theme 1, since the later item_detail_info lookup
		// and the reply counts rely on that index.
		send("sns", "req", "request_reply", "sns_id", "mina@example.com", "theme_idx", "1", "reply", "Thanks all");
		loginAs("jun@example.com");
		MainFragmentActivity a = launch();
		open(a, row(a.findViewById(R.id.gridview_icon_pop), 0));
		assertSame(IconThemeDetailFragment.class, top(a).getClass());
		return a;
	}

	@Test
	public void repliesArePostedWithAMentionAndDeletedAndAnEmptyReplyIsRefused() throws Exception {
		MainFragmentActivity a = openRepliedTheme();
		tap(view(a, R.id.btn_reply));
		Dialog replies = dialog();
		ListView list = (ListView) replies.findViewById(R.id.listview);
		// OK with an empty edit box is refused with a toast, and the list keeps its single entry.
		tap(replies.findViewById(R.id.btn_ok));
		assertToast(R.string.input_comment_error);

		// Tapping a writer's name puts a mention into the edit box, and the typed text is appended
		// after it; the list shows the name without the at sign, while the server stores it with
		// the at sign and lists the name in replynames.
		tap(row(list, 0).findViewById(R.id.userName));
		View edit = replies.findViewById(R.id.edt_reply);
		type(edit, text(edit) + "so cute");
		tap(replies.findViewById(R.id.btn_ok));
		// The new reply is row 0, and both the dialog and the detail list now hold two replies.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("Mina so cute", text(row(list, 0).findViewById(R.id.userComment)));
		assertEquals(2, ((ListView) view(a, R.id.listview_reply)).getAdapter().getCount());
		Response.DetailThemeInfo stored = (Response.DetailThemeInfo) send("sns", "req", "item_detail_info", "theme_idx", "1");
		assertEquals("@Mina so cute", stored.replyList[0].content);
		assertEquals("Mina", stored.replyList[0].replynames[0]);

		// On the user's own reply the picture keeps the dialog open, and the delete button removes
		// the reply, leaving only the maker's.
		tap(row(list, 0).findViewById(R.id.thumb));
		assertTrue("the own page does not open", replies.isShowing());
		tap(row(list, 0).findViewById(R.id.btn_delete));
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("Thanks all", text(row(list, 0).findViewById(R.id.userComment)));
	}

	@Test
	public void onTheDetailTheOwnReplysPictureOpensNoPageAndAnothersOpensTheWriter() throws Exception {
		// The user's own reply is posted before the maker's reply in openRepliedTheme, so the
		// maker's reply is row 0 and the own reply row 1.
		send("sns", "req", "request_reply", "sns_id", "jun@example.com", "theme_idx", "1", "reply", "Mine");
		MainFragmentActivity a = openRepliedTheme();	// Mina's reply, then Jun's own
		ListView replies = (ListView) view(a, R.id.listview_reply);
		tap(row(replies, 1).findViewById(R.id.thumb));
		assertSame(IconThemeDetailFragment.class, top(a).getClass());
		tap(row(replies, 0).findViewById(R.id.thumb));
		assertSame(UserPageFragment.class, top(a).getClass());
	}

	@Test
	public void anotherUsersReplyIsReportedTranslatedAndOpensTheWriter() throws Exception {
		MainFragmentActivity a = openRepliedTheme();
		tap(view(a, R.id.btn_reply));
		Dialog replies = dialog();
		View mina = row(replies.findViewById(R.id.listview), 0);

		// On another user's reply btn_delete opens a report dialog instead of deleting.
		tap(mina.findViewById(R.id.btn_delete));
		Dialog report = dialog();
		tap(report.findViewById(R.id.btn_ok));
		waitFor(() -> !report.isShowing());
		assertToast(R.string.report_sucess);

		// btn_comment_right starts a translation intent whose data carries the reply text
		// form-encoded.
		tap(mina.findViewById(R.id.btn_comment_right));
		Intent translate = nextStarted();
		assertTrue(translate.getDataString().contains("text=Thanks+all"));

		// Opening the writer closes the reply dialog and shows that user's page.
		open(a, mina.findViewById(R.id.thumb));
		assertFalse(replies.isShowing());
		assertSame(UserPageFragment.class, top(a).getClass());
		assertEquals("Mina", text(view(a, R.id.makerName)));
	}

	@Test
	public void aThemeReportReachesTheServer() throws Exception {
		loginAs("jun@example.com");
		MainFragmentActivity a = launch();
		open(a, row(a.findViewById(R.id.gridview_icon_pop), 0));
		tap(view(a, R.id.btn_report_icon));
		Dialog report = dialog();
		// A reason is typed before confirming, and the dialog closes with a success toast once the
		// server answers.
		type(report.findViewById(R.id.edt_report_reason), "Copied");
		tap(report.findViewById(R.id.btn_ok));
		waitFor(() -> !report.isShowing());
		assertToast(R.string.report_sucess);
	}

	/** An app the user has, and the HOME launcher, installed on the phone. */
	private void install(String pkg, String cls, String label, String category) {
		// Builds a ResolveInfo and registers it with the shadow package manager for ACTION_MAIN
		// plus the given category, so queries for launcher or home apps find it under the given
		// label.
		ResolveInfo r = new ResolveInfo();
		r.activityInfo = new ActivityInfo();
		r.activityInfo.packageName = pkg;
		r.activityInfo.name = cls;
		r.activityInfo.applicationInfo = new ApplicationInfo();
		r.activityInfo.applicationInfo.packageName = pkg;
		r.nonLocalizedLabel = label;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(category), r);
	}

	@Test
	public void afterApplyingAnIconTheReplyPromptPostsTheReply() throws Exception {
		// One launcher app receives the shortcut, and one home app is listed in the launcher
		// choice.
		install("com.android.contacts", "com.android.contacts.activities.DialtactsActivity", "Phone", Intent.CATEGORY_LAUNCHER);
		install("com.example.home", "com.example.home.Home", "Home", Intent.CATEGORY_HOME);
		loginAs("jun@example.com");
		MainFragmentActivity a = launch();
		open(a, row(a.findViewById(R.id.gridview_icon_pop), 0));
		open(a, view(a, R.id.layout_apply_apps));
		tap(view(a, R.id.btn_install_shortcut));
		ListView launchers = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// The first launcher is chosen; after settle the apply has finished and the reply prompt
		// is on top.
		launchers.performItemClick(null, 0, 0);
		settle();
		assertSame(ThemeReplyFragment.class, top(a).getClass());

		// An empty reply is refused with a toast; a real one returns to the detail, where it shows
		// first in the reply list.
		type(view(a, R.id.edt_reply), "");
		tap(view(a, R.id.btn_regist_reply));
		assertToast(R.string.input_comment_error);
		type(view(a, R.id.edt_reply), "Lovely icon");
		tap(view(a, R.id.btn_regist_reply));
		waitFor(() -> top(a) instanceof IconThemeDetailFragment);
		ListView list = (ListView) view(a, R.id.listview_reply);
		assertEquals("Lovely icon", text(row(list, 0).findViewById(R.id.userComment)));
	}
}
