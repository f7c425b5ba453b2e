/*
 * Shows the users from the "snsItem" argument in a seven-column grid under a titled header.
 * onCreateView inflates a shared title-and-content layout, builds the GridView in code to fill the
 * content frame, and binds a FacebookLikeAdapter to the argument array.
 */
package com.telredex.app.iconshop.icon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.telredex.app.iconshop.R;
import com.telredex.app.iconshop.adapter.FacebookLikeAdapter;
import com.telredex.app.iconshop.fragment.IconFragment;
import com.telredex.packet.pts.SnsItem;

public class LikeThemeDetailFragment extends IconFragment {
	
	private View mThisView;
	private GridView mGridView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mThisView = inflater.inflate(R.layout.common_title_content, null);
		
		// The grid is created in code and added to the layout's content frame, filling it in both
		// directions.
		mGridView = new GridView(getActivity());
		FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mGridView.setLayoutParams(fp);
		// The column count is fixed at 7 whatever the screen width.
		mGridView.setNumColumns(7);
		
		FrameLayout contentContainer = (FrameLayout)mThisView.findViewById(R.id.layout_content);
		contentContainer.addView(mGridView);
		
		Bundle b = getArguments();
		// Without arguments only the title is shown and the grid has no adapter.
		if(b != null){
			SnsItem[] item = (SnsItem[])b.getSerializable("snsItem");
			FacebookLikeAdapter adapter = new FacebookLikeAdapter(getActivity(), item, -1);
			mGridView.setAdapter(adapter);
		}
		
		TextView title = (TextView)mThisView.findViewById(R.id.txt_title);
		title.setText(R.string.like_theme_user);
		
		return mThisView;
	}
}
