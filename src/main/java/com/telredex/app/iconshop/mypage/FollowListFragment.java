/*
 * Shows either the followers or the followed accounts of one user in a list, and lets the viewer
 * follow or unfollow entries in it. onCreateView reads the list type, title and page owner id from
 * the arguments and sends the list request. Each follow toggle from the adapter sends another
 * request to the same handler, which replaces the adapter with one built from whatever item list
 * comes back. onFollow reuses mbFollowers and mPageSnsId, so it depends on onCreateView having run
 * first.
 */
package com.telredex.app.iconshop.mypage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telredex.app.iconshop.R;
import com.telredex.app.iconshop.adapter.FollowAdapter;
import com.telredex.app.iconshop.data.Pref;
import com.telredex.app.iconshop.fragment.IconFragment;
import com.telredex.app.network.ServerList;
import com.telredex.app.util.Analytics;
import com.telredex.packet.pts.Request;
import com.telredex.packet.pts.Response;
import com.telredex.packet.pts.SnsItem;

public class FollowListFragment extends IconFragment implements FollowAdapter.OnFollowClickListener {
	
	private View mThisView;
	private ListView mListView;
	/**
	 * True only when the "type" argument equals "followers"; any other value, or none, selects the
	 * following list.
	 */
	private boolean mbFollowers = false;
	private String mPageSnsId;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {
		mThisView = inflater.inflate(R.layout.fragment_follow_list, null);
		mListView = (ListView) mThisView.findViewById(R.id.listView);
		
		Bundle b = getArguments();
		mbFollowers = false;
		if (b != null) {
			String type = b.getString("type");
			if (type != null)
				if (type.equals("followers")) {
					mbFollowers = true;
				}
			
			String title = b.getString("title");
			if (title != null ) {
				((TextView) mThisView.findViewById(R.id.txt_title)).setText(title);
			}
		}
		
		Request req = new Request("user");
		if (mbFollowers)
			req.params.put("req", "request_follower_list");
		else
			req.params.put("req", "request_following_list");
		
		mPageSnsId = b.getString("id");
		req.params.put("sns_id", b.getString("id"));
		req.params.put("follower_sns_id", (String) Pref.load(getActivity(), "key_user_id"));
		sendRequest(ServerList.SERVER_MAIN, req, mRequestResultHandler);
		
		return mThisView;
	}
	
	@Override
	public void onFollow(SnsItem item) {
		Log.d("tag", "follow ch "+item.ck_follow);
		Request req = new Request("user");
		// A ck_follow of "1" sends a cancel request and any other value sends a follow request;
		// the tapped item's id goes out as the following side and the stored viewer id as the
		// follower side.
		if (item.ck_follow.equals("1")) {
			req.params.put("req", "request_following_cancel");
			Analytics.send(getActivity(), "FOLLOWER", " ");
		}
		else {
			req.params.put("req", "request_following");
			Analytics.send(getActivity(), "FOLLOW", " ");
		}
		req.params.put("following_sns_id", item.sns_id);
		req.params.put("follower_sns_id", (String) Pref.load(getActivity(), "key_user_id"));
		req.params.put("my_sns_id", mPageSnsId);
		if (mbFollowers)
			req.params.put("follow_type", "follower");
		else
			req.params.put("follow_type", "following");
		sendRequest(ServerList.SERVER_MAIN, req, mRequestResultHandler);
	}
	
	@Override
	public void onUserPage(SnsItem item) {
		// Tapping your own entry does nothing; only other users open a UserPageFragment.
		if (!item.sns_id.equals(Pref.load(getActivity(), "key_user_id"))) {
			Bundle b = new Bundle();
			b.putString("sns_id", item.sns_id);
			startFragment(UserPageFragment.class, b);
		}
	}

	private Handler mRequestResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Response.ResponseSnsList res = (Response.ResponseSnsList) msg.obj;
			if(res != null) {
				try {
					// A message whose obj is null leaves the list as it was; otherwise the adapter
					// gets the stored viewer id along with the items.
					FollowAdapter adapter = new FollowAdapter(getActivity(), res.sns_item, (String) Pref.load(getActivity(), "key_user_id"));
					adapter.setOnFollowClickListener(FollowListFragment.this);
					mListView.setAdapter(adapter);
				} catch(Exception e) {
				}
			}
		}
	};
}
