/*
 * Inflates the follow-list layout without a parent and keeps its ListView; no adapter or data is
 * attached to it by this fragment, so the list shows whatever the layout alone provides.
 */
package com.telredex.app.iconshop.commontabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telredex.app.iconshop.R;
import com.telredex.app.iconshop.fragment.IconFragment;

public class CommonUserFollowFragment extends IconFragment{

	private ViewGroup mThisView;
	
	private ListView mListView;
	
	public CommonUserFollowFragment(){
		
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mThisView = (ViewGroup)inflater.inflate(R.layout.common_user_follow_list, null);
		
		mListView = (ListView) mThisView.findViewById(R.id.listView);
		return mThisView;
	}
}
