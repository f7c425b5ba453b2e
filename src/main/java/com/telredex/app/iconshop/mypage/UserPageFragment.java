/*
 * Shows another user's creator page. It reads the profile's sns_id from the fragment arguments,
 * embeds a MainMyPageView, and asks the main server for that user's list data. Replies arrive on
 * mRequestHandler, which hands them to the view. Button clicks from the view first require a
 * stored user id. They then send a follow or unfollow request through the same handler, or open
 * follow lists, theme tabs or the comment board with bundles filled from the view's getters. Item
 * clicks open a theme detail page.
 */
package com.telredex.app.iconshop.mypage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telredex.app.iconshop.R;
import com.telredex.app.iconshop.commontabs.CommonThemeTabFragment;
import com.telredex.app.iconshop.data.Pref;
import com.telredex.app.iconshop.fragment.IconFragment;
import com.telredex.app.iconshop.icon.IconThemeDetailFragment;
import com.telredex.app.iconshop.views.DialogHelper;
import com.telredex.app.iconshop.views.MainMyPageView;
import com.telredex.app.network.ServerList;
import com.telredex.app.util.Analytics;
import com.telredex.packet.pts.Request;
import com.telredex.packet.pts.Response;
import com.telredex.packet.pts.ThemeItem;

public class UserPageFragment extends IconFragment {

	private View mThisView;
	private FrameLayout mContentLayout;
	private MainMyPageView myPageView;
	private String mUserSnsId;

	/**
	 * Receives the reply to every request this fragment sends: the initial list load and each
	 * follow toggle. A null obj is ignored, so the view keeps its previous data. The cast assumes
	 * each reply is a ResponseMyList.
	 */
	private Handler mRequestHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Response.ResponseMyList res = (Response.ResponseMyList) msg.obj;

			if (res != null) {
				myPageView.setResponseData(res);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mThisView = inflater.inflate(R.layout.common_title_content, null);

		TextView mTextTitle = (TextView) mThisView.findViewById(R.id.txt_title);
		mTextTitle.setText(R.string.creator_page);

		mContentLayout = (FrameLayout) mThisView.findViewById(R.id.layout_content);

		Bundle b = this.getArguments();

		if (b != null) {
			// With no arguments, mUserSnsId stays null, and that null is then put into every
			// request and bundle below.
			mUserSnsId = b.getString("sns_id");
		}

		myPageView = new MainMyPageView(getActivity());

		myPageView.setOnItemClickListener(new MainMyPageView.OnItemClickListener() {

			@Override	
			public void onButtonClicked(int viewId) {
				Bundle b = new Bundle();

				String id = (String)Pref.load(getActivity(), "key_user_id");

				// every button on this page requires a logged-in user
				if(id==null || id.length() == 0){
					DialogHelper.showLoginCheckDialog(getActivity());
					return;
				}

				switch (viewId) {
				case R.id.btn_follow:
					Request req = new Request("user");

					// A follow state of "1" is treated as already following, so the click sends a
					// cancel. Any other value, including null, sends a follow request.
					if("1".equals(myPageView.getUserFollowState())){
						Analytics.send(getActivity(), "FOLLOWER", " ");						
						req.params.put("req", "request_following_cancel");
					}
					else {
						Analytics.send(getActivity(), "FOLLOW", " ");
						req.params.put("req", "request_following");
					}
					req.params.put("following_sns_id", mUserSnsId);		
					req.params.put("my_sns_id", mUserSnsId);		

					req.params.put("follower_sns_id", (String)Pref.load(getActivity(), "key_user_id"));
					req.params.put("follow_type", "mylist");		

					// The reply goes to mRequestHandler, so a non-null ResponseMyList refreshes
					// the view just like the initial load does.
					sendRequest(ServerList.SERVER_MAIN, req, mRequestHandler);		
					break;
				case R.id.txt_following:
					b.putString("id", myPageView.getUserSnsId());
					b.putString("type", "following");
					b.putString("title", getActivity().getResources().getText(R.string.following).toString());
					startFragment(FollowListFragment.class, b);
					break;
				case R.id.txt_followers:
					b.putString("id", myPageView.getUserSnsId());
					b.putString("type", "followers");
					b.putString("title", getActivity().getResources().getText(R.string.followers).toString());
					startFragment(FollowListFragment.class, b);
					break;
				// Cases 1, 2 and 3 are plain ints from the view, not resource ids. Cases 1 and 2
				// open the icon tabs at tab "0" and "1" with both the popular and recent lists.
				// Case 3 opens the wallpaper tabs at tab "1" with only the recent wallpaper list.
				case 1 :
					b.putString("serverType","icon");
					b.putString("tabPostion","0");
					b.putString("id",mUserSnsId);
					b.putSerializable("popTheme", myPageView.getPopIconList());
					b.putSerializable("recentTheme",myPageView.getRecentIconList());
					b.putString("title", getResources().getText(R.string.pop_icon).toString());
					startFragment(CommonThemeTabFragment.class, b);
					break;
				case 2 :
					b.putString("serverType","icon");
					b.putString("tabPostion","1");
					b.putString("id",mUserSnsId);
					b.putSerializable("popTheme", myPageView.getPopIconList());
					b.putSerializable("recentTheme",myPageView.getRecentIconList());
					b.putString("title", getResources().getText(R.string.recent_icon).toString());
					startFragment(CommonThemeTabFragment.class, b);
					break;
				case 3 :
					b.putString("serverType","bg");
					b.putString("tabPostion","1");
					b.putString("id",mUserSnsId);
					b.putSerializable("recentTheme",myPageView.getRecentWallPaperList());
					b.putString("title", getResources().getText(R.string.recent_wallpaper).toString());
					startFragment(CommonThemeTabFragment.class, b);
					break;


				// The board page gets the profile fields from the view as currently loaded, so
				// they are null or stale if the list reply has not arrived yet.
				case R.id.layout_comment:
					b.putString("sns_id", mUserSnsId);
					b.putString("name", myPageView.getUserName());
					b.putString("country", myPageView.getUserCountry());
					b.putString("homepage", myPageView.getUserHomePage());
					b.putString("profile", myPageView.getUserProfile());
					startFragment(UserBoardFragment.class, b);
					break;
				}
			}

			@Override
			public void onItemClicked(Object item, String serverType) {
				// A null serverType only logs. Otherwise the item is cast to ThemeItem, so the
				// view must pass ThemeItem instances, and only its id is forwarded.
				if(serverType == null){
					Log.d("tag","server Type null");
				}else{
					ThemeItem themeItem = (ThemeItem) item;
					Bundle b = new Bundle();
					b.putString("serverType",serverType);					
					b.putInt("themeId", themeItem.id);
					startFragment(IconThemeDetailFragment.class, b);	
				}				
			}

		});

		mContentLayout.addView(myPageView);

		// The initial load sends the viewed profile's sns_id together with the viewer's stored id
		// as follower_sns_id. The stored id is sent even when empty, because the login check
		// applies only to button clicks.
		Request req = new Request("user");
		req.params.put("req", "request_my_list");		
		req.params.put("sns_id", mUserSnsId);		
		req.params.put("follower_sns_id", (String)Pref.load(getActivity(), "key_user_id"));		
		sendRequest(ServerList.SERVER_MAIN, req, mRequestHandler);

		return mThisView;
	}
}
