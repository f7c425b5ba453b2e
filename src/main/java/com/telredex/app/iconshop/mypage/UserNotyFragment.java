/*
 * Shows the viewer's activity log under two tabs: user notices (follows, memos and theme events)
 * and registered-theme notices. A single request_user_log call returns both lists. The handler
 * caches them in mNotyList and mThemeList, saves each list's first timestamp to preferences and
 * shows the list for the current tab. Tab clicks change mCurrentMode and call loadNotyData, which
 * either shows the cached list or sends the request again while that tab's list is still null.
 * Only entries on the notice tab respond to taps.
 */
package com.telredex.app.iconshop.mypage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telredex.app.iconshop.R;
import com.telredex.app.iconshop.adapter.UserNotyAdapter;
import com.telredex.app.iconshop.data.Pref;
import com.telredex.app.iconshop.fragment.IconFragment;
import com.telredex.app.iconshop.icon.IconThemeDetailFragment;
import com.telredex.app.network.ServerList;
import com.telredex.packet.pts.Request;
import com.telredex.packet.pts.Response;
import com.telredex.packet.pts.SnsItem;

public class UserNotyFragment extends IconFragment implements View.OnClickListener {
	
	private View mThisView;
	private ListView mListView;
	/**
	 * Tab codes compared against mCurrentMode; TAB_NOTY stays selected unless the "noty_type"
	 * argument is "theme".
	 */
	private int TAB_NOTY = 0;
	private int TAB_THEME = 1;
	private Button mBtnNoty, mBtnTheme;
	private int mCurrentMode = TAB_NOTY;
	private final String SNSTYPE_FOLLOW = "follow";
	private final String SNSTYPE_MEMO = "memo";
	private SnsItem[] mNotyList;
	private SnsItem[] mThemeList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {

		mThisView = inflater.inflate(R.layout.fragment_user_noty, null);
		
		((TextView) mThisView.findViewById(R.id.txt_title)).setText(R.string.user_noty_title);
		mListView = (ListView) mThisView.findViewById(R.id.listView);
		
		mBtnNoty = (Button) mThisView.findViewById(R.id.btn_noty);
		mBtnTheme = (Button) mThisView.findViewById(R.id.btn_regist_theme);
		mBtnNoty.setOnClickListener(this);
		mBtnTheme.setOnClickListener(this);
		
		Bundle b = getArguments();
		if (b != null) {
			String notyType = b.getString("noty_type");
			if (notyType != null ) 
				if (notyType.equals("theme")) {
					mCurrentMode = TAB_THEME;
					mBtnTheme.setSelected(true);
				} else mBtnNoty.setSelected(true);
			else mBtnNoty.setSelected(true);
		} else mBtnNoty.setSelected(true);

		loadNotyData();
		
		return mThisView;
	}
	
	private void loadNotyData() {
		// reuse the lists already loaded; request them only when missing
		if (mCurrentMode == TAB_NOTY) {
			if (mNotyList != null) {
				setNotyList(mNotyList);
				return;
			}
		} else {
			if (mThemeList != null) {
				setNotyList(mThemeList);
				return;
			}
		}
		
		// One request fills both caches, so after a reply, switching tabs sends nothing more
		// unless the server returned a null list for that tab.
		Request req = new Request("user");
		req.params.put("req", "request_user_log");
		req.params.put("sns_id", (String) Pref.load(getActivity(), "key_user_id"));
		sendRequest(ServerList.SERVER_MAIN, req, mRequestHandler);
	}
	
	private void setNotyList(SnsItem[] data) {
		final UserNotyAdapter adapter = new UserNotyAdapter(getActivity(), data);
		mListView.setAdapter(adapter);
		// The listener is replaced with each new adapter and captures it, so positions map to the
		// list currently shown.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps on the theme tab are ignored.
				if (mCurrentMode == TAB_NOTY) {
					SnsItem item = (SnsItem) adapter.getItem(position);
					if (item != null) {
						Bundle b = new Bundle();
						if (item.sns_type.equals(SNSTYPE_FOLLOW)) { // follow - go to user page
							b.putString("sns_id", item.sns_id);
							startFragment(UserPageFragment.class, b);
						} else if (item.sns_type.equals(SNSTYPE_MEMO)) { // memo - go to user board page
							b.putString("sns_id", item.sns_id);
							startFragment(UserBoardFragment.class, b);
						} else if (item.sns_type.equals("icon") || item.sns_type.equals("bg") || item.sns_type.equals("pack")) { // theme - go to detail theme page
							b.putString("serverType", item.sns_type);
							// idx must be decimal integer text, because parseInt throws
							// NumberFormatException otherwise; an sns_type other than follow,
							// memo, icon, bg or pack opens nothing.
							b.putInt("themeId", Integer.parseInt(item.idx));
							startFragment(IconThemeDetailFragment.class, b);
						}
					}
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Both buttons are cleared and only the clicked one is selected again, so exactly one tab
		// stays highlighted.
		mBtnNoty.setSelected(false);
		mBtnTheme.setSelected(false);
		
		// Any view other than mBtnNoty counts as the theme tab.
		if (v.equals(mBtnNoty))
			mCurrentMode = TAB_NOTY;
		else mCurrentMode = TAB_THEME;
		
		loadNotyData();
		
		v.setSelected(true);
	}
	
	private Handler mRequestHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Response.ResponseUserLog res = (Response.ResponseUserLog) msg.obj;
			if(res != null) {
				if(res.result_set.equals("0")) {
					mNotyList = res.user_alarm;
					mThemeList = res.register_alarm;
					
					// Only the first entry's wdate of each non-empty list is saved, each under its
					// own preference key; a null or empty list leaves its stored time unchanged.
					if (mNotyList != null) {
						if (mNotyList.length != 0)
							Pref.save(getActivity(), "pref_regist_user_recent_noty_time", mNotyList[0].wdate);
					}
					
					if (mThemeList != null) {
						if (mThemeList.length != 0) 
							Pref.save(getActivity(), "key_str_content_noty_time", mThemeList[0].wdate);
					}
					
					// Shows the list for whichever tab is current when the reply arrives, even if
					// the tab changed while the request was pending.
					if (mCurrentMode == TAB_NOTY)
						setNotyList(mNotyList);
					else setNotyList(mThemeList);
				} else {
					Toast.makeText(getActivity(), R.string.network_unstable_retry, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getActivity(), R.string.network_unstable_retry, Toast.LENGTH_SHORT).show();
			}
		}
	};
}
