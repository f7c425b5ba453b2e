/*
 * Exercises a user's board of memos. It covers the owner posting and deleting memos, refusal of
 * empty and repeated memos, and a memo containing an at sign. It also covers the reply dialog with
 * mentions, deleting and reporting a reply, and a visitor's board without input, where a memo's
 * action opens a translation page. Seed memos and replies are posted straight to the server with
 * send before the board opens, so its first load already holds them. text, view, row, type, open,
 * dialog and assertToast are inherited from PeopleTestCase.
 */
package com.telredex.app.iconshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.telredex.app.iconshop.mypage.UserBoardFragment;
import com.telredex.packet.pts.Response;

import org.junit.Test;

/** JOBS.md 21: the board and a memo's replies (with 23's memo reply report). */
public class BoardTest extends PeopleTestCase {

	/**
	 * Logs in as the board owner, opens my page and waits for the maker name to load before
	 * opening the board.
	 */
	private MainFragmentActivity openOwnBoard() throws Exception {
		loginAs("mina@example.com");
		MainFragmentActivity a = launch();
		tap(a.findViewById(R.id.layout_mypage));
		waitFor(() -> text(a.findViewById(R.id.makerName)).equals("Mina"));
		open(a, a.findViewById(R.id.layout_comment));
		assertSame(UserBoardFragment.class, top(a).getClass());
		return a;
	}

	@Test
	public void theOwnerPostsAndDeletesMemosAndAnEmptyOrRepeatedMemoIsRefused() throws Exception {
		MainFragmentActivity a = openOwnBoard();
		ListView list = (ListView) view(a, R.id.listView);
		tap(view(a, R.id.btn_regist));
		// An empty memo gives the input error at once.
		assertToast(R.string.input_comment_error);

		type(view(a, R.id.edt_comment), "Hello board");
		open(a, view(a, R.id.btn_regist));
		assertEquals("Hello board", text(row(list, 0).findViewById(R.id.userComment)));
		// A posted memo clears the input box. Posting the same text again is then refused as a
		// duplicate.
		assertEquals("", text(view(a, R.id.edt_comment)));
		type(view(a, R.id.edt_comment), "Hello board");
		open(a, view(a, R.id.btn_regist));
		assertToast(R.string.comment_overlap);

		open(a, row(list, 0).findViewById(R.id.btn_delete));
		// Deleting the only memo leaves the adapter empty.
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void aMemoWithAnAtSignButNoMentionIsShownWhole() throws Exception {
		send("user", "req", "request_memo_posting", "sns_id", "mina@example.com", "memo", "Mail me at mina@example.com");
		MainFragmentActivity a = openOwnBoard();
		// The at sign inside an address is not taken as a mention, so the whole text is shown.
		assertEquals("Mail me at mina@example.com", text(row(view(a, R.id.listView), 0).findViewById(R.id.userComment)));
	}

	@Test
	public void aMemosRepliesArePostedWithAMentionDeletedAndReported() throws Exception {
		send("user", "req", "request_memo_posting", "sns_id", "mina@example.com", "memo", "New pack soon");
		send("user", "req", "request_memo_reply_posting", "sns_id", "jun@example.com", "memo_idx", "1", "reply", "Can't wait");
		MainFragmentActivity a = openOwnBoard();
		tap(row(view(a, R.id.listView), 0).findViewById(R.id.btn_comment_right));
		Dialog replies = dialog();
		ListView list = (ListView) replies.findViewById(R.id.listview);
		assertEquals("Can't wait", text(row(list, 0).findViewById(R.id.userComment)));

		tap(replies.findViewById(R.id.btn_ok));
		assertToast(R.string.input_comment_error);
		// Tapping a reply's author name fills the reply box with a mention, and the test appends
		// to that text.
		tap(row(list, 0).findViewById(R.id.userName));
		View edit = replies.findViewById(R.id.edt_reply);
		type(edit, text(edit) + "thanks!");
		tap(replies.findViewById(R.id.btn_ok));
		waitFor(() -> list.getAdapter().getCount() == 2);
		// The new reply is at row 0, ahead of the seeded one. The list shows the mention without
		// its at sign, while the server stores it with the at sign and keeps the name in
		// replynames.
		assertEquals("Jun thanks!", text(row(list, 0).findViewById(R.id.userComment)));
		Response.ResponseSnsList stored = (Response.ResponseSnsList) send("user", "req", "request_memo_reply_list", "memo_idx", "1");
		assertEquals("@Jun thanks!", stored.sns_item[0].content);
		assertEquals("Jun", stored.sns_item[0].replynames[0]);

		tap(row(list, 0).findViewById(R.id.btn_delete));
		waitFor(() -> list.getAdapter().getCount() == 1);

		// On a reply row this button opens the report dialog, where report type 2 is chosen before
		// OK.
		tap(row(list, 0).findViewById(R.id.btn_comment_right));
		Dialog report = dialog();
		tap(report.findViewById(R.id.report_type2));
		tap(report.findViewById(R.id.btn_ok));
		waitFor(() -> !report.isShowing());
		assertToast(R.string.report_sucess);
	}

	@Test
	public void anotherUsersBoardHasNoInputAndTranslatesAMemo() throws Exception {
		send("user", "req", "request_memo_posting", "sns_id", "mina@example.com", "memo", "New pack soon");
		loginAs("jun@example.com");
		MainFragmentActivity a = launch();
		openPopularMaker(a);
		open(a, view(a, R.id.layout_comment));
		assertSame(UserBoardFragment.class, top(a).getClass());
		// A visitor gets no memo input box.
		assertEquals(View.GONE, view(a, R.id.edt_comment).getVisibility());
		tap(row(view(a, R.id.listView), 0).findViewById(R.id.btn_comment_right));
		Intent translate = nextStarted();
		assertEquals(Intent.ACTION_VIEW, translate.getAction());
		// The translation is an ACTION_VIEW intent whose data carries the memo form-encoded, with
		// spaces as plus signs.
		assertTrue(translate.getDataString().contains("text=New+pack+soon"));
	}
}
