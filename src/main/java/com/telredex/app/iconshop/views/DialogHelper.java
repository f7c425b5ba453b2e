/*
 * Builds the app's popup dialogs for account withdrawal, login prompts, report forms, theme and
 * memo reply threads, and password recovery, and sends each dialog's server request through one
 * shared helper. sendRequest runs a request on an AsyncTask, cancels whichever request was still
 * pending, and hands the response data to a Handler that updates the dialog on that Handler's
 * thread. The reply and password dialogs store their dialog, context, list, input view and ids in
 * static fields, because the static result handlers read them after the response arrives. So the
 * matching show method must run before its handler gets a message, and opening another such dialog
 * points those handlers at the new one.
 */
package com.telredex.app.iconshop.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telredex.app.iconshop.LoginSelectorActivity;
import com.telredex.app.iconshop.R;
import com.telredex.app.iconshop.adapter.CommentReplyAdapter;
import com.telredex.app.iconshop.adapter.CommentReplyAdapter.OnSnsItemClickListener;
import com.telredex.app.iconshop.data.Pref;
import com.telredex.app.iconshop.fragment.IconFragment;
import com.telredex.app.iconshop.mypage.UserPageFragment;
import com.telredex.app.network.PTSSession;
import com.telredex.app.network.ServerList;
import com.telredex.app.util.BrowserUtil;
import com.telredex.app.util.ImageManager2;
import com.telredex.packet.pts.DeviceInfo;
import com.telredex.packet.pts.Packet;
import com.telredex.packet.pts.Request;
import com.telredex.packet.pts.Response;
import com.telredex.packet.pts.SnsItem;

public class DialogHelper {

	/**
	 * Dialog of the open reply or password flow, whose views the static handlers toggle and which
	 * they dismiss; replaced by each showThemeReplyDialog, showReplyDialog and
	 * showFindPassWordDialog call.
	 */
	static Dialog mCurrentDlg;
	/**
	 * Context the static handlers use for toasts, preferences and adapters, taken from the
	 * fragment's activity or the given context when a reply or password dialog opens.
	 */
	static Context mContext;
	/**
	 * Fragment used to open a user page when a profile is tapped in a list rebuilt by a result
	 * handler.
	 */
	static IconFragment mIconFragment;
	/**
	 * List view of the open reply dialog; each successful result replaces its adapter with one
	 * built from the returned items.
	 */
	static ListView mListView;
	/**
	 * Theme idx of the open theme reply dialog, sent again with deletes made from a list rebuilt
	 * by the handler.
	 */
	static String mThemeIdx;
	/**
	 * Memo idx of the open memo reply dialog, sent with its posts and deletes.
	 */
	static String mReplyIdx;
	/**
	 * Content type of the open theme reply dialog, used for deletes and as the report type passed
	 * to showReportDialog.
	 */
	static String mContentType;
	/**
	 * Reply input of the open dialog; it supplies the typed text and mention target, and the
	 * handlers clear it after a successful result.
	 */
	static EditTextCursorWatcher mEditWatcher;
	/**
	 * Request code handed to startActivityForResult for the login screen, so the calling
	 * activity's onActivityResult receives it.
	 */
	private static final int REQUEST_LOGIN = 101;

	/**
	 * Report reasons whose int value is sent as a string: the first option sends "0", the second
	 * "1", the third "2".
	 */
	private static final int REPORT_TYPE1 = 0;
	private static final int REPORT_TYPE2 = 1;
	private static final int REPORT_TYPE3 = 2;
	/**
	 * Option picked in the open report dialog, read when OK is pressed.
	 */
	private static int mReportType = REPORT_TYPE1;

	/**
	 * Latest task started by sendRequest; starting another cancels it, so a response still pending
	 * at that moment is dropped.
	 */
	private static AsyncTask<?, ?, ?> mCurrentSentTask;

	/**
	 * Receives the new item array after a successful theme reply request; only
	 * mRequestResultThemeReplyHandler calls it.
	 */
	static OnReplyAddListener mListener;

	public interface OnReplyAddListener {
		public void onReplyAdd(SnsItem[] items);
	}

	public static void setOnReplyAddListener(OnReplyAddListener listener) {
		DialogHelper.mListener = listener;
	}

	/**
	 * Confirms account deletion, but only for a user with a stored, non-empty id whose stored
	 * login type is iconshop; anyone else gets a toast and no dialog.
	 */
	public static void showUserwithdrawDialog(final Context context) {

		final String userId = (String) Pref.load(context, "key_user_id");

		if (userId == null || userId.length() == 0) {
			Toast.makeText(context, R.string.widhdraw_login_error,
					Toast.LENGTH_SHORT).show();
			return;
		}

		String type = (String) Pref.load(context, "key_login_type");
		if (type == null || !type.equals("iconshop")) {
			Toast.makeText(context, R.string.witherror_sns_user,
					Toast.LENGTH_SHORT).show();
			return;
		}

		final CustomDialog dlg = new CustomDialog(context);

		dlg.setTitle(context.getResources().getText(R.string.delete_account)
				.toString());
		dlg.setContent(context.getResources()
				.getText(R.string.delete_account_desc).toString());
		dlg.setPositiveButtnTitle(context.getResources()
				.getText(R.string.withdraw_ok).toString());
		dlg.show();

		// The response here is a result string. "0" clears the stored id and login type, so a
		// second withdraw attempt stops at the login check above; anything else, including null
		// after a network failure, shows the failure toast. The dialog closes in both cases.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String resultSet = (String) msg.obj;
				if ("0".equals(resultSet)) {
					Pref.save(context, "key_user_id", null);
					Pref.save(context, "key_login_type", null);
					Toast.makeText(context, R.string.sucess_withdraw,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, R.string.faild_withdraw,
							Toast.LENGTH_SHORT).show();
				}
				dlg.cancel();
			}
		};
		dlg.setOnClickListener(new CustomDialog.OnClickListener() {
			@Override
			public void onOk() {
				// Sends the stored user id and this device's id; the dialog stays open until the
				// handler answers.
				Request req = new Request("user");
				req.params.put("req", "request_user_withdrawal");
				req.params.put("sns_id", userId);
				req.params
						.put("device_id", DeviceInfo.getDeviceID(context));
				sendRequest(ServerList.SERVER_MAIN, req, handler);
			}

			@Override
			public void onCancel() {
				dlg.cancel();
			}
		});
	}

	/**
	 * Login prompt with caller-supplied text; OK opens LoginSelectorActivity for a result and
	 * closes the prompt.
	 */
	public static void showLoginCheckDialog(final Activity activity,
			String title, String content) {

		final CustomDialog dlg = new CustomDialog(activity);

		dlg.setTitle(title);
		dlg.setContent(content);
		dlg.setPositiveButtnTitle(activity.getResources()
				.getText(R.string.login).toString());
		dlg.show();

		dlg.setOnClickListener(new CustomDialog.OnClickListener() {
			@Override
			public void onOk() {
				Intent intent = new Intent(activity,
						LoginSelectorActivity.class);
				activity.startActivityForResult(intent, REQUEST_LOGIN);
				dlg.cancel();
			}

			@Override
			public void onCancel() {
				dlg.cancel();
			}
		});
	}

	/**
	 * Same prompt with fixed login title and text, and no positive button title set here.
	 */
	public static void showLoginCheckDialog(final Activity activity) {

		final CustomDialog dlg = new CustomDialog(activity);

		dlg.setTitle(R.string.login);
		dlg.setContent(R.string.move_to_login_page);
		dlg.show();

		dlg.setOnClickListener(new CustomDialog.OnClickListener() {
			@Override
			public void onOk() {
				Intent intent = new Intent(activity,
						LoginSelectorActivity.class);
				activity.startActivityForResult(intent, REQUEST_LOGIN);
				dlg.cancel();
			}

			@Override
			public void onCancel() {
				dlg.cancel();
			}
		});
	}

	/**
	 * Report form for a theme: the two free-text fields go out as reason and reason_etc, with the
	 * theme idx, its type as content and the stored user id.
	 */
	public static void showThemeReportDialog(final Context context,
			final String idx, final String themeType) {

		final Dialog dlg = new Dialog(context, R.style.CustomBlankDialog);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(R.layout.popup_theme_report);

		TextView tv = (TextView) dlg.findViewById(R.id.txt_title);
		tv.setText(R.string.report_title);

		// Theme report
		final EditText edtReason = (EditText) dlg
				.findViewById(R.id.edt_report_reason);
		final EditText edtReasonEtc = (EditText) dlg
				.findViewById(R.id.edt_report_reason_url);

		dlg.findViewById(R.id.btn_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.cancel();
					}
				});

		// A null result means the request threw or returned no data; it and any result other than
		// "0" ask the user to retry, and the form closes either way.
		final Handler report = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String resultSet = (String) msg.obj;
				if (resultSet != null) {
					if (resultSet.equals("0")) {
						Toast.makeText(context, R.string.report_sucess,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context,
								R.string.network_unstable_retry,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, R.string.network_unstable_retry,
							Toast.LENGTH_SHORT).show();
				}
				dlg.cancel();
			}
		};
		dlg.findViewById(R.id.btn_ok).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {

						Request req = new Request("sns");
						req.params.put("req", "request_report_theme");
						req.params.put("content", themeType);
						req.params.put("theme_idx", idx);
						req.params.put("report_sns_id",
								(String) Pref.load(context, "key_user_id"));
						req.params.put("reason", edtReason.getText()
								.toString());
						req.params.put("reason_etc", edtReasonEtc.getText()
								.toString());

						sendRequest(ServerList.SERVER_MAIN, req, report);
					}
				});

		dlg.show();
	}

	/**
	 * Report form for a single reply. A null serverType marks a memo reply, reported through the
	 * user service with the pick as report_type; otherwise the reply is reported through the sns
	 * service with serverType as content and the pick as reason.
	 */
	public static void showReportDialog(final Context context,
			final String idx, final String serverType) {
		final Dialog dlg = new Dialog(context, R.style.CustomBlankDialog);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(R.layout.popup_report);

		TextView tv = (TextView) dlg.findViewById(R.id.txt_title);
		tv.setText(R.string.report_title);

		final TextView reportType1 = (TextView) dlg
				.findViewById(R.id.report_type1);
		final TextView reportType2 = (TextView) dlg
				.findViewById(R.id.report_type2);
		final TextView reportType3 = (TextView) dlg
				.findViewById(R.id.report_type3);
		// mReportType is static and shared between openings, so it is reset here to match the
		// preselected first option.
		mReportType = REPORT_TYPE1;

		OnClickListener selectListener = new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Clears all three first, then selects the tapped one, so only one option shows as
				// selected.
				reportType1.setSelected(false);
				reportType2.setSelected(false);
				reportType3.setSelected(false);

				if (v.getId() == R.id.report_type1) {
					reportType1.setSelected(true);
					mReportType = REPORT_TYPE1;
				} else if (v.getId() == R.id.report_type2) {
					reportType2.setSelected(true);
					mReportType = REPORT_TYPE2;
				} else if (v.getId() == R.id.report_type3) {
					reportType3.setSelected(true);
					mReportType = REPORT_TYPE3;
				}
			}
		};

		reportType1.setOnClickListener(selectListener);
		reportType2.setOnClickListener(selectListener);
		reportType3.setOnClickListener(selectListener);

		reportType1.setSelected(true);

		dlg.findViewById(R.id.btn_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.cancel();
					}
				});

		final Handler report = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String resultSet = (String) msg.obj;
				if (resultSet != null) {
					if (resultSet.equals("0")) {
						Toast.makeText(context, R.string.report_sucess,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context,
								R.string.network_unstable_retry,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, R.string.network_unstable_retry,
							Toast.LENGTH_SHORT).show();
				}
				dlg.cancel();
			}
		};
		dlg.findViewById(R.id.btn_ok).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {

						Request req;

						if (serverType == null) {
							req = new Request("user");
							req.params.put("req", "request_memo_reply_report");

							req.params.put("idx", idx);
							req.params
									.put("sns_id",
											(String) Pref.load(context,
													"key_user_id"));
							// Example: tapping the third option and pressing OK sends report_type
							// "2".
							req.params.put("report_type",
									String.valueOf(mReportType));
						} else {
							req = new Request("sns");
							req.params.put("req", "request_reply_report");
							req.params.put("idx", idx);
							req.params.put("content", serverType);
							req.params
									.put("sns_id",
											(String) Pref.load(context,
													"key_user_id"));
							req.params.put("reason",
									String.valueOf(mReportType));
						}
						sendRequest(ServerList.SERVER_MAIN, req, report);
					}
				});

		dlg.show();
	}

	/**
	 * Handles the list returned after posting or deleting a theme reply. On "0" it notifies
	 * mListener, clears the input, shows the empty background when no items came back, and
	 * rebuilds the list with an adapter whose delete action returns here; "-201" and "-1" show
	 * their messages, and other codes change nothing.
	 */
	static Handler mRequestResultThemeReplyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Response.ResponseSnsList res = (Response.ResponseSnsList) msg.obj;

			if (res == null) {
				Toast.makeText(mContext, R.string.network_unstable_retry,
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (res.result_set.equals("0")) {
				// Errors thrown by the listener are caught so the dialog still refreshes.
				try {
					if (mListener != null) {
						Log.d("tag", "no reply");
						mListener.onReplyAdd(res.sns_item);
					} else {
						Log.d("tag", "no reply adfasdf");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The server accepted the change, so the typed text and mention target are
				// cleared.
				mEditWatcher.resetInputData();
				if (res.sns_item == null || res.sns_item.length == 0) {
					mCurrentDlg.findViewById(R.id.layout_reply_bg)
							.setVisibility(View.VISIBLE);
				} else {
					mCurrentDlg.findViewById(R.id.layout_reply_bg)
							.setVisibility(View.GONE);
				}
				CommentReplyAdapter adapter = new CommentReplyAdapter(mContext,
						res.sns_item, -1, CommentReplyAdapter.MODE_THEME_REPLY);
				adapter.setOnSnsItemClickListener(new OnSnsItemClickListener() {
					@Override
					public void onMention(SnsItem item) {
						mEditWatcher.inputReplyUserData(item.idx,
								item.user_name);
					}

					@Override
					public void onUserProfile(SnsItem item) {
						String userId = (String) Pref.load(mContext,
								"key_user_id");
						// Tapping one's own profile does nothing; another user's page opens after
						// the dialog is dismissed.
						if (item.sns_id.equals(userId) == false) {
							mCurrentDlg.dismiss();
							Bundle b = new Bundle();
							b.putString("sns_id", item.sns_id);
							mIconFragment.startFragment(UserPageFragment.class,
									b);
						}
					}

					@Override
					public void onReport(String idx) {
						// A non-null content type sends showReportDialog down its sns branch.
						DialogHelper.showReportDialog(mContext, idx,
								mContentType);
					}

					@Override
					public void onDeleteComment(String reply_idx) {
						// The delete response comes back to this same handler, which rebuilds the
						// list from it.
						Request req = new Request("sns");
						req.params
								.put("req", "request_reply_delete");
						req.params.put("reply_idx", reply_idx);
						req.params.put("content", mContentType);
						req.params.put("theme_idx", mThemeIdx);
						sendRequest(ServerList.SERVER_MAIN, req,
								mRequestResultThemeReplyHandler);
					}

					@Override
					public void onShowCommentReply(String idx, String comment,
							String wDate) {

					}
					@Override
					public void onTranslateComment(String text) {
						BrowserUtil.openTranslate(mContext, text);
					}
				});
				mListView.setAdapter(adapter);
			} else if (res.result_set.equals("-201")) {
				Toast.makeText(mContext, R.string.comment_overlap,
						Toast.LENGTH_SHORT).show();
			} else if (res.result_set.equals("-1")) {
				Toast.makeText(mContext, R.string.unknown_error,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Same flow as mRequestResultThemeReplyHandler for memo replies, without notifying mListener;
	 * it also handles the initial list load made by showReplyDialog.
	 */
	static Handler mRequestResultReplyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Response.ResponseSnsList res = (Response.ResponseSnsList) msg.obj;

			if (res == null) {
				Toast.makeText(mContext, R.string.network_unstable_retry,
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (res.result_set.equals("0")) {

				mEditWatcher.resetInputData();
				if (res.sns_item == null || res.sns_item.length == 0) {
					mCurrentDlg.findViewById(R.id.layout_reply_bg)
							.setVisibility(View.VISIBLE);
				} else {
					mCurrentDlg.findViewById(R.id.layout_reply_bg)
							.setVisibility(View.GONE);
				}
				CommentReplyAdapter adapter = new CommentReplyAdapter(mContext,
						res.sns_item, -1, CommentReplyAdapter.MODE_COMMENT_REPLY);
				adapter.setOnSnsItemClickListener(new OnSnsItemClickListener() {
					@Override
					public void onMention(SnsItem item) {
						mEditWatcher.inputReplyUserData(item.idx,
								item.user_name);
					}

					@Override
					public void onUserProfile(SnsItem item) {
						String userId = (String) Pref.load(mContext,
								"key_user_id");
						if (item.sns_id.equals(userId) == false) {
							mCurrentDlg.dismiss();
							Bundle b = new Bundle();
							b.putString("sns_id", item.sns_id);
							mIconFragment.startFragment(UserPageFragment.class,
									b);
						}
					}

					@Override
					public void onReport(String idx) {
						// A null type routes showReportDialog to the memo reply report.
						DialogHelper.showReportDialog(mContext, idx, null);
					}

					@Override
					public void onDeleteComment(String reply_idx) {
						// Carries the reply idx and the open memo's idx from mReplyIdx.
						Request req = new Request("user");
						req.params.put("req", "request_memo_reply_delete");
						req.params.put("idx", reply_idx);
						req.params.put("memo_idx", mReplyIdx);
						sendRequest(ServerList.SERVER_MAIN, req,
								mRequestResultReplyHandler);
					}

					@Override
					public void onShowCommentReply(String idx, String comment,
							String wDate) {
					}

					@Override
					public void onTranslateComment(String text) {
						BrowserUtil.openTranslate(mContext, text);
					}
				});
				mListView.setAdapter(adapter);
			} else if (res.result_set.equals("-201")) {
				Toast.makeText(mContext, R.string.comment_overlap,
						Toast.LENGTH_SHORT).show();
			} else if (res.result_set.equals("-1")) {
				Toast.makeText(mContext, R.string.unknown_error,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Shows a theme's reply thread with an input box. The given replyList fills the list at once,
	 * so no load request is made here; later posts and deletes replace it through
	 * mRequestResultThemeReplyHandler.
	 */
	public static void showThemeReplyDialog(final IconFragment fragment,
			final String contentType, final String themeIdx,
			final String themeTitle, SnsItem[] replyList,
			boolean isHideKeyboard) {

		mContext = fragment.getActivity();
		final Dialog dlg = new Dialog(fragment.getActivity(),
				R.style.CustomBlankDialog);
		// Saved statically before any request can be sent, since the adapter callbacks and result
		// handler read them after this call returns.
		mThemeIdx = themeIdx;
		mContentType = contentType;
		mCurrentDlg = dlg;
		mIconFragment = fragment;

		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(R.layout.popup_theme_reply);

		TextView tv = (TextView) dlg.findViewById(R.id.txt_title);
		tv.setText(R.string.reply_title);
		ImageView img = (ImageView) dlg.findViewById(R.id.img_popup_title);
		img.setImageResource(R.drawable.comment_icon_new);

		mListView = (ListView) dlg.findViewById(R.id.listview);
		mEditWatcher = (EditTextCursorWatcher) dlg.findViewById(R.id.edt_reply);

		// A null or empty list leaves the list view without an adapter and shows the empty
		// background instead.
		if (replyList == null || replyList.length == 0) {
			dlg.findViewById(R.id.layout_reply_bg)
					.setVisibility(View.VISIBLE);
		} else {
			CommentReplyAdapter adapter = new CommentReplyAdapter(mContext,
					replyList, -1, CommentReplyAdapter.MODE_THEME_REPLY);
			adapter.setOnSnsItemClickListener(new OnSnsItemClickListener() {
				@Override
				public void onMention(SnsItem item) {
					mEditWatcher.inputReplyUserData(item.idx, item.user_name);
				}

				@Override
				public void onUserProfile(SnsItem item) {
					String userId = (String) Pref.load(mContext,
							"key_user_id");
					if (item.sns_id.equals(userId) == false) {
						// Uses the local dlg and fragment, while the handler's copy of this code
						// uses mCurrentDlg and mIconFragment; both refer to the same objects until
						// another reply dialog opens.
						dlg.dismiss();
						Bundle b = new Bundle();
						b.putString("sns_id", item.sns_id);
						fragment.startFragment(UserPageFragment.class, b);
					}
				}

				@Override
				public void onReport(String idx) {
					DialogHelper.showReportDialog(mContext, idx, mContentType);
				}

				@Override
				public void onDeleteComment(String reply_idx) {
					Request req = new Request("sns");
					req.params
							.put("req", "request_reply_delete");
					req.params.put("reply_idx", reply_idx);
					req.params.put("content", mContentType);
					req.params.put("theme_idx", mThemeIdx);
					sendRequest(ServerList.SERVER_MAIN, req,
							mRequestResultThemeReplyHandler);
				}

				@Override
				public void onShowCommentReply(String idx, String comment,
						String wDate) {

				}
				@Override
				public void onTranslateComment(String text) {
					BrowserUtil.openTranslate(mContext, text);
				}
			});
			// INVISIBLE hides the background but keeps its space in the layout.
			dlg.findViewById(R.id.layout_reply_bg).setVisibility(View.INVISIBLE);
			mListView.setAdapter(adapter);
		}

		dlg.findViewById(R.id.btn_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Example: with nothing typed, getWriteData has length 0, so only the
						// toast appears and no request goes out.
						if (mEditWatcher.getWriteData().length() < 1) {
							Toast.makeText(mContext,
									R.string.input_comment_error,
									Toast.LENGTH_SHORT).show();
							return;
						}

						Request req = new Request("sns");
						req.params.put("req", "request_reply");
						req.params
								.put("sns_id",
										(String) Pref.load(mContext,
												"key_user_id"));
						req.params.put("reply", mEditWatcher.getWriteData());
						req.params.put("theme_idx", themeIdx);
						req.params.put("content", contentType);
						req.params.put("title", themeTitle);
						// The mention target picked through onMention travels on the request's
						// replyIdx and replyName fields, not in params.
						req.replyIdx = mEditWatcher.getReplyIdx();
						req.replyName = mEditWatcher.getReplyName();
						sendRequest(ServerList.SERVER_MAIN, req,
								mRequestResultThemeReplyHandler);
					}
				});
		// When asked, the soft keyboard stays hidden as the dialog opens.
		if (isHideKeyboard) {
			dlg.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
		dlg.show();
	}

	/**
	 * Shows one memo comment with its author, picture, text and date above its replies. The
	 * replies are not passed in: they are requested on open and filled in by
	 * mRequestResultReplyHandler, which shows the empty background if none come back.
	 */
	public static void showReplyDialog(final IconFragment fragment,
			String userName, String userProfile, final String idx,
			String comment, String wDate) {
		mContext = fragment.getActivity();
		final Dialog dlg = new Dialog(mContext, R.style.CustomBlankDialog);
		mReplyIdx = idx;
		mCurrentDlg = dlg;
		mIconFragment = fragment;

		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(R.layout.popup_reply);

		TextView tv = (TextView) dlg.findViewById(R.id.txt_title);
		tv.setText(R.string.reply_title);
		ImageView img = (ImageView) dlg.findViewById(R.id.img_popup_title);
		img.setImageResource(R.drawable.comment_icon_new);

		ImageManager2 imageManager = ImageManager2.getInstance(mContext);
		imageManager.displayImage(((ImageView) dlg.findViewById(R.id.thumb)),
				userProfile);
		((TextView) dlg.findViewById(R.id.userName)).setText(userName);
		((TextView) dlg.findViewById(R.id.userComment)).setText(comment);
		((TextView) dlg.findViewById(R.id.writeDate)).setText(wDate);

		mListView = (ListView) dlg.findViewById(R.id.listview);
		mEditWatcher = (EditTextCursorWatcher) dlg.findViewById(R.id.edt_reply);

		((TextView) dlg.findViewById(R.id.userName))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Sets the mention target to the name shown and the stored key_user_id.
						mEditWatcher.inputReplyUserData(
								(String) Pref.load(mContext, "key_user_id"),
								((TextView) v).getText().toString());
					}
				});

		dlg.findViewById(R.id.btn_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Same empty-input check as in the theme reply dialog.
						if (mEditWatcher.getWriteData().length() < 1) {
							Toast.makeText(mContext,
									R.string.input_comment_error,
									Toast.LENGTH_SHORT).show();
							return;
						}

						Request req = new Request("user");
						req.params.put("req", "request_memo_reply_posting");
						req.params
								.put("sns_id",
										(String) Pref.load(mContext,
												"key_user_id"));
						req.params.put("reply", mEditWatcher.getWriteData());
						req.params.put("memo_idx", mReplyIdx);
						// The mention target rides on replyIdx and replyName, as with theme
						// replies.
						req.replyIdx = mEditWatcher.getReplyIdx();
						req.replyName = mEditWatcher.getReplyName();
						sendRequest(ServerList.SERVER_MAIN, req,
								mRequestResultReplyHandler);
					}
				});

		// Because sendRequest cancels the pending task, this load also drops any earlier request
		// still running.
		Request req = new Request("user");
		req.params.put("memo_idx", idx);
		req.params.put("req", "request_memo_reply_list");
		sendRequest(ServerList.SERVER_MAIN, req, mRequestResultReplyHandler);

		dlg.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		dlg.show();
	}

	
	/**
	 * cancel(true) may interrupt the background thread; a cancelled AsyncTask runs onCancelled
	 * instead of onPostExecute, so its handler gets no message.
	 */
	public static void cancelSentRequest() {
		if (mCurrentSentTask != null) {
			mCurrentSentTask.cancel(true);
		}
	}

	// Cancels the pending request, then posts the response data (null on error) to resultHandler.
	public synchronized static void sendRequest(final String serverUrl,
			final Object req, final Handler resultHandler) {

		// The method holds the class lock, so two callers cannot both start a task between this
		// cancel and the assignment of mCurrentSentTask.
		cancelSentRequest();

		// The result is typed Object because its shape depends on the request: handlers here read
		// either a String result code or a Response.ResponseSnsList.
		AsyncTask<Void, Void, Object> task = new AsyncTask<Void, Void, Object>() {
			@Override
			protected void onCancelled() {
				super.onCancelled();
			}

			@SuppressWarnings("unchecked")
			@Override
			protected Object doInBackground(Void... v) {

				Object data = null;
				try {
					// Any exception, including a null packet from sendPacket failing at getData,
					// leaves data null.
					Packet<?> result = PTSSession.sendPacket(serverUrl,
							new Packet<Object>(req));
					data = result.getData();
				} catch (Exception e) {
					Log.d("tag", "error");
				}
				return data;
			}

			@Override
			protected void onPostExecute(Object result) {
				// Guards against posting from a task cancelled after its background work ended.
				if (isCancelled() == false) {
					if (resultHandler != null) {
						// The message is handled on the handler's Looper thread, where the dialog
						// views are changed.
						Message msg = resultHandler.obtainMessage();
						msg.obj = result;
						resultHandler.sendMessage(msg);
					}
				}
				
			}
		};
		// Recorded before execute so the next sendRequest or cancelSentRequest can cancel it.
		mCurrentSentTask = task;
		task.execute((Void) null);
	}

	/**
	 * Password recovery form: checks the typed email, swaps the form for a loading indicator and
	 * sends the request, and mRequestResultFindPassWordHandler restores the form and reports the
	 * outcome. mCurrentDlg and mContext are set because that handler reads them.
	 */
	public static void showFindPassWordDialog(final Context context) {
		final Dialog dlg = new Dialog(context, R.style.CustomBlankDialog);
		mCurrentDlg = dlg;
		mContext = context;

		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(R.layout.popup_find_password);

		ImageView img = (ImageView) dlg.findViewById(R.id.img_popup_title);
		img.setImageResource(R.drawable.iconedit_app_nor);

		TextView tv = (TextView) dlg.findViewById(R.id.txt_title);
		tv.setText(R.string.find_password_title);

		dlg.findViewById(R.id.btn_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.cancel();
					}
				});

		dlg.findViewById(R.id.btn_ok).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						EditText edtText = (EditText) dlg
								.findViewById(R.id.edt_email);
						// Trimmed first, so leading or trailing spaces pass, while a space inside
						// the address fails the check below.
						String id = edtText.getText().toString().trim();

						if (Patterns.EMAIL_ADDRESS.matcher(id).matches() == false
								|| id.contains(" ")) {
							Toast.makeText(context, R.string.invalid_id,
									Toast.LENGTH_SHORT).show();
						} else {

							// Form views stay hidden while the request runs; the handler shows
							// them again when any result, even null, arrives.
							dlg.findViewById(R.id.edt_email).setVisibility(View.GONE);
							dlg.findViewById(R.id.text_findpassword_desc).setVisibility(View.GONE);
							dlg.findViewById(R.id.sub_title).setVisibility(View.GONE);
							dlg.findViewById(R.id.loading_indicator).setVisibility(View.VISIBLE);
							
							Request req = new Request("user");
							req.params.put("req", "request_user_pw_find");
							req.params.put("sns_id", id);
							req.params.put("device_id", DeviceInfo
									.getDeviceID(context));
							sendRequest(ServerList.SERVER_MAIN, req,
									mRequestResultFindPassWordHandler);
						}
					}
				});
		dlg.show();
	}

	/**
	 * Restores the form before reading the result, so the user can retry after a failure. "0"
	 * shows success and closes the dialog; "-103", "-101" and "-1" show their own messages, null
	 * asks to retry, and any other code only restores the form.
	 */
	private static Handler mRequestResultFindPassWordHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			mCurrentDlg.findViewById(R.id.edt_email).setVisibility(View.VISIBLE);
			mCurrentDlg.findViewById(R.id.text_findpassword_desc).setVisibility(View.VISIBLE);
			mCurrentDlg.findViewById(R.id.sub_title).setVisibility(View.VISIBLE);
			mCurrentDlg.findViewById(R.id.loading_indicator).setVisibility(View.GONE);

			String resultSet = (String) msg.obj;
			if (resultSet != null) {
				if (resultSet.equals("0")) {
					Toast.makeText(mContext, R.string.sucess_find_password,
							Toast.LENGTH_SHORT).show();
					mCurrentDlg.cancel();
				} else if (resultSet.equals("-103")) {
					Toast.makeText(mContext, R.string.not_match_device,
							Toast.LENGTH_SHORT).show();
				} else if (resultSet.equals("-101")) {
					Toast.makeText(mContext, R.string.not_match_id,
							Toast.LENGTH_SHORT).show();
				} else if (resultSet.equals("-1")) {
					Toast.makeText(mContext, R.string.network_unstable_retry,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(mContext, R.string.network_unstable_retry,
						Toast.LENGTH_SHORT).show();
			}
		}
	};
}
