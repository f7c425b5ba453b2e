/*
 * Shows one user's memo board: a profile header, a list of memos and, only for the board's owner,
 * an input box for posting a new memo. The arguments fill the profile fields and the owner check,
 * and then a list request is sent. Posting, deleting and listing all report to the same handler,
 * and a successful reply refreshes the header from any returned profile, clears the input and
 * rebuilds the list adapter. As a result, every action ends with the board redrawn from the
 * server's reply. Replies and mentions open a reply dialog through DialogHelper.
 */
package com.telredex.app.iconshop.mypage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telredex.app.iconshop.R;
import com.telredex.app.iconshop.adapter.CommentReplyAdapter;
import com.telredex.app.iconshop.data.Pref;
import com.telredex.app.iconshop.fragment.IconFragment;
import com.telredex.app.iconshop.views.DialogHelper;
import com.telredex.app.network.ServerList;
import com.telredex.app.util.BrowserUtil;
import com.telredex.app.util.ImageManager2;
import com.telredex.packet.pts.Request;
import com.telredex.packet.pts.Response;
import com.telredex.packet.pts.SnsItem;

public class UserBoardFragment extends IconFragment implements CommentReplyAdapter.OnSnsItemClickListener {

	private View mThisView;
	private EditText mEdtComment;
	private ListView mListView;
	private String mUserName;
	private String mUserCountry;
	private String mUserHomePage;
	private String mUserProfile;
	private String mUserId;
	/**
	 * Set by the owner check in onCreateView; it decides whether the input row is shown and which
	 * adapter mode the handler uses.
	 */
	private boolean mMyPage = false;
	private TextView mTxtUserNoty;
	private ImageManager2 mImageManager;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {
		mImageManager = ImageManager2.getInstance(getActivity());
		mThisView = inflater.inflate(R.layout.fragment_user_board, null);
		mEdtComment = (EditText) mThisView.findViewById(R.id.edt_comment);
		mTxtUserNoty = (TextView) mThisView.findViewById(R.id.txt_user_noty);
		mListView = (ListView) mThisView.findViewById(R.id.listView);
		
		mThisView.findViewById(R.id.btn_regist).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Input that is only whitespace trims to empty and shows an error toast instead of
				// sending anything.
				String comment = mEdtComment.getText().toString().trim();
				if(comment.length() == 0) {
					Toast.makeText(getActivity(), R.string.input_comment_error, Toast.LENGTH_SHORT).show();
				} else {
					Request req = new Request("user");
					req.params.put("req", "request_memo_posting");
					// The memo is posted under the stored viewer id rather than mUserId; the input
					// row is visible only when those two match.
					req.params.put("sns_id", (String) Pref.load(getActivity(), "key_user_id"));
					req.params.put("memo", comment);
					sendRequest(ServerList.SERVER_MAIN, req, mRequestResultHandler);
				}
			}
		});
		
		Bundle b = getArguments();
		if (b != null) {
			mUserName = b.getString("name");
			mUserCountry = b.getString("country");
			mUserHomePage = b.getString("homepage");
			mUserProfile = b.getString("profile");
			mUserId = b.getString("sns_id");
			setUserProfile();
			
			// only the owner of the board can post on it
			if (mUserId.equals(Pref.load(getActivity(), "key_user_id") )) {
				mEdtComment.setVisibility(View.VISIBLE);
				mThisView.findViewById(R.id.btn_regist).setVisibility(View.VISIBLE);
				mMyPage = true;
			} else {
				mEdtComment.setVisibility(View.GONE);
				mThisView.findViewById(R.id.btn_regist).setVisibility(View.GONE);
				mMyPage = false;
			}
		}
		
		// Loads the board of mUserId; a userProfile in the reply overwrites the header values
		// taken from the arguments.
		Request req = new Request("user");
		req.params.put("req", "request_memo_list");
		req.params.put("sns_id", mUserId);
		sendRequest(ServerList.SERVER_MAIN, req, mRequestResultHandler);
		
		return mThisView;
	}
	
	/**
	 * Fills the header from the four profile fields and skips each text view whose value is null,
	 * so that view keeps its earlier text.
	 */
	private void setUserProfile() {
		if (mUserName != null) {
			((TextView) mThisView.findViewById(R.id.makerName)).setText(mUserName);
		}
		
		if (mUserCountry != null)
			((TextView) mThisView.findViewById(R.id.makerIntroduce)).setText(mUserCountry);
		
		if (mUserHomePage != null)
			((TextView) mThisView.findViewById(R.id.makerHomepage)).setText(mUserHomePage);
		
		// A profile URL of five characters or fewer counts as absent; for example, an empty string
		// shows the default detail_photo_basic image.
		if (mUserProfile != null && mUserProfile.length() > 5)
			mImageManager.displayImage(((ImageView) mThisView.findViewById(R.id.maker_image)), mUserProfile);
		else
			((ImageView) mThisView.findViewById(R.id.maker_image)).setImageResource(R.drawable.detail_photo_basic);
		
		String title = String.format(getActivity().getResources().getText(R.string.user_board).toString(), mUserName);
		((TextView) mThisView.findViewById(R.id.txt_title)).setText(title);
		
		String userNotyBoard = String.format(getActivity().getResources().getText(R.string.user_board_noty).toString(), mUserName);
		mTxtUserNoty.setText(userNotyBoard);
	}
	
	@Override
	public void onDeleteComment(String idx) {
		Request req = new Request("user");
		req.params.put("req", "request_memo_delete");
		// Deletion, like posting, sends the stored viewer id, with idx naming the memo to remove.
		req.params.put("sns_id", (String) Pref.load(getActivity(), "key_user_id"));
		req.params.put("idx", idx);
		sendRequest(ServerList.SERVER_MAIN, req, mRequestResultHandler);
	}

	@Override
	public void onReport(String idx) {
	}

	@Override
	public void onTranslateComment(String comment) {
		BrowserUtil.openTranslate(getActivity(), comment);
	}
	
    @Override
    public void onShowCommentReply( String idx, String comment, String wDate) {
	    // The dialog header uses the board owner's name and picture together with the chosen
	    // memo's idx, text and date.
	    DialogHelper.showReplyDialog(this, mUserName, mUserProfile, idx,  comment, wDate);
    }

	@Override
	public void onUserProfile(SnsItem item) {
	}

	@Override
	public void onMention(SnsItem item) {
		Log.d("tag", "on Mention");
	    // Opens the same dialog as onShowCommentReply, filled from the item's idx, content and
	    // wdate.
	    DialogHelper.showReplyDialog(this, mUserName, mUserProfile, item.idx,  item.content, item.wdate);
	}

	private Handler mRequestResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Response.ResponseSnsList res = (Response.ResponseSnsList) msg.obj;
			if(res != null) {
				// A result_set of "0" means success for list, post and delete alike. "-201" shows
				// the comment_overlap toast, "-1" or a null reply shows the network-retry toast,
				// and any other code shows the unknown-error toast.
				if(res.result_set.equals("0")) {
					if (res.userProfile != null) {
						mUserName = res.userProfile.name;
						mUserCountry = res.userProfile.country;
						mUserHomePage = res.userProfile.homepage;
						mUserProfile = res.userProfile.imageUrl;
						setUserProfile();
					}
					// The input is cleared only on success, so a failed post leaves the text in
					// place to send again.
					mEdtComment.setText("");
					CommentReplyAdapter adapter; 
					// The owner gets MODE_MYPAGE_COMMENT and everyone else MODE_USERPAGE_COMMENT;
					// every successful reply builds a new adapter instead of updating the old one.
					if (mMyPage)
						adapter = new CommentReplyAdapter(getActivity(), mUserProfile, mUserName, res.sns_item, CommentReplyAdapter.MODE_MYPAGE_COMMENT);
					else
						adapter = new CommentReplyAdapter(getActivity(), mUserProfile, mUserName, res.sns_item, CommentReplyAdapter.MODE_USERPAGE_COMMENT);
					adapter.setOnSnsItemClickListener(UserBoardFragment.this);
					mListView.setAdapter(adapter);
				} else if(res.result_set.equals("-201")) {
					Toast.makeText(getActivity(), R.string.comment_overlap, Toast.LENGTH_SHORT).show();
				} else if(res.result_set.equals("-1")) {
					Toast.makeText(getActivity(), R.string.network_unstable_retry, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), R.string.unknown_error, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getActivity(), R.string.network_unstable_retry, Toast.LENGTH_SHORT).show();
			}
		}
	};

}
