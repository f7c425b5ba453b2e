/*
 * Shows every launchable app in a four-column grid and returns the tapped one to the fragment that
 * opened this screen. onCreateView builds the title, adds the grid to the content frame and calls
 * init. init asks the package manager for ACTION_MAIN / CATEGORY_LAUNCHER activities and hands
 * them to an InstallAppAdapter with this fragment as click listener. A tap puts the ResolveInfo
 * into a bundle under "resolve" and calls setResult, which leaves through the activity's back
 * handling.
 */
package com.telredex.app.iconshop.icon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telredex.app.iconshop.R;
import com.telredex.app.iconshop.adapter.InstallAppAdapter;
import com.telredex.app.iconshop.fragment.IconFragment;

import java.util.List;

public class AppIconSelectorFragment extends IconFragment implements InstallAppAdapter.OnInstallAppItemClickListener {

	private View mThisView;
	private PackageManager mPkgManager;
	private GridView mGridView;
	private FrameLayout mContentLayout;
	private TextView mSubtitle;
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mThisView = inflater.inflate(R.layout.common_title_subtitle_content, null);
		
		TextView txtTitle = (TextView) mThisView.findViewById(R.id.txt_title);
		txtTitle.setText(R.string.select_app_icon);
		
		mSubtitle = (TextView) mThisView.findViewById(R.id.txt_subtitle);

		mContentLayout = (FrameLayout) mThisView.findViewById(R.id.layout_content);
		
		// The grid is built in code and added to the shared layout's content frame, filling it in
		// both directions.
		mGridView = new GridView(getActivity());
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mContentLayout.addView(mGridView, lp);

		init();
		
		return mThisView;
	}

	private void init() {
		mGridView.setNumColumns(4);
		mPkgManager = getActivity().getApplicationContext().getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> appList = mPkgManager.queryIntentActivities(intent, 0);
		
		// Unlike InstallAppSelectorFragment, which passes its matched app as the last argument,
		// nothing is passed here.
		InstallAppAdapter adapter = new InstallAppAdapter(getActivity(), appList, mPkgManager, null);
		adapter.setOnInstallAppItemClickListener(this);
		mGridView.setAdapter(adapter);
	}

	@Override
	public void onAppIconClicked(ResolveInfo p) {
		final Bundle b = new Bundle();
		// ResolveInfo is Parcelable, so the whole entry goes back. The receiver must read it under
		// the key "resolve".
		b.putParcelable("resolve", p);
		setResult(Activity.RESULT_OK, b);
	}
}
