/*
 * Serves a fixed list of ready-made page views to a ViewPager. instantiateItem attaches the view
 * at the given position and returns that view as the page key. isViewFromObject matches pages by
 * identity, and destroyItem only detaches the view, so nothing here inflates or discards a page.
 */
package com.telredex.app.iconshop.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Pages of the main screen. The views are made once by MainFragment and shown in list order, so a
 * page keeps its content while the pager removes and adds it again.
 */
public class MainSlideViewAdapter extends PagerAdapter {

	/**
	 * The list is held, not copied; getCount follows its size, but the pager learns of a change
	 * only through notifyDataSetChanged.
	 */
	private ArrayList<FrameLayout> mViewList;

	public MainSlideViewAdapter(ArrayList<FrameLayout> list) {
		mViewList = list;
	}

	@Override
	public int getCount() {
		return mViewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity is enough because instantiateItem returns the view itself as the key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = mViewList.get(position);
		// The view must not already have a parent; destroyItem removes it before the pager asks
		// for it again.
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
