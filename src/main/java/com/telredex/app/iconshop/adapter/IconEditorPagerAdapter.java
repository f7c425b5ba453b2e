/*
 * Splits theme items for one category into ViewPager pages of 12, each page being a GridView
 * backed by its own EditorItemAdapter. In background and frame modes, a fixed first item is
 * prepended that carries drawable resource ids written as strings. getCount stores the page count
 * in mPageCount, and instantiateItem reads it to spot the last page, so getCount must have run
 * before pages are built. Clicks from every page's grid come back through this class and go to one
 * OnAppClickListener, with the current mode added for icon clicks.
 */
package com.telredex.app.iconshop.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.telredex.app.iconshop.R;
import com.telredex.packet.pts.ThemeItem;

import java.util.ArrayList;

/**
 * Implements EditorItemAdapter.OnFrameClickListener so that every page's grid reports to this one
 * object.
 */
public class IconEditorPagerAdapter extends PagerAdapter implements EditorItemAdapter.OnFrameClickListener {

	public interface OnAppClickListener {
		void onGalleryClicked();
		void onBaseFrameClicked();
		void onAppIconClicked(Bitmap bm,int iconMode);
	}
	
	public static final int MODE_APP = 0;
	public static final int MODE_BG = 1;
	public static final int MODE_STICKER = 2;
	public static final int MODE_FRAME = 3;
	
	private ArrayList<ThemeItem> mThemeItemList = new ArrayList<ThemeItem>();
	
	private Context mContext;
	public int mCurrentMode = MODE_APP;
	private int mPageCount=0;
	private EditorItemAdapter mAdapter;

	private OnAppClickListener mClickListener;
	
	/**
	 * The extra item is added before filtering, so in MODE_BG or MODE_FRAME it always sits at
	 * index 0 on the first page whatever the category.
	 */
	public IconEditorPagerAdapter(Context context, ThemeItem[] list,int categoryId,int mode) {
		mContext = context;
		mCurrentMode = mode;		
		
		// 백그라운드 일때와 프레임일때의 어뎁터를 변경작업
		if(mCurrentMode == MODE_BG){
			ThemeItem item = new ThemeItem();
			item.image1Url = String.valueOf(R.drawable.menu_setting_plus); // 검은색 갤러리
			item.image2Url = String.valueOf(R.drawable.circle_mint_nor);			
			mThemeItemList.add(item); 
		} else if(mCurrentMode == MODE_FRAME){
			ThemeItem item = new ThemeItem();
			item.image2Url = String.valueOf(R.drawable.frame_round);				
			mThemeItemList.add(item);
		}		
		
		for (ThemeItem item : list) {
			// Keeps only items whose categoryId equals the requested one, in the array's order.
			// Unboxing means a null categoryId would throw here.
			if (item.categoryId.intValue() == categoryId) {
				mThemeItemList.add(item);
			}
			
		}
		
	}
	
	public void setOnAppClickListener(OnAppClickListener listener) {
		mClickListener = listener;
	}

	@Override
	public int getCount() {
		if(mThemeItemList != null){
			// This is ceiling division: 25 items give 25/12 = 2 plus 1 for the remainder, so 3
			// pages. Exactly 24 items give 2 pages.
			mPageCount=mThemeItemList.size()/12;
			if(mThemeItemList.size()%12!=0){ // 나머지 값이 있을경우
				mPageCount+=1;
			}		
		}
		Log.d("tag","length "+mPageCount);
		return mPageCount;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Each call builds a fresh grid and adapter for one page; nothing is cached between calls.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		View v = LayoutInflater.from(mContext).inflate(R.layout.editor_item_gridview, null);
		GridView gridView = (GridView) v.findViewById(R.id.gridView);
		ArrayList<ThemeItem> arrayList = new ArrayList<ThemeItem>(); // 12개  추출  
		// The last page takes whatever remains. With 25 items, page 2 covers only index 24, while
		// other pages take exactly indexes position*12 to position*12+11.
		if(position == mPageCount-1){ // 마지막 페이지일경우
			Log.d("tag","last Page");
			for(int i=position*12; i<mThemeItemList.size();i++){
				ThemeItem item = mThemeItemList.get(i);
				arrayList.add(item);
			}
		}else{ // 마지막페이지가 아닐경우
			Log.d("tag"," no last Page");
			for(int i=(position*12); i<(position+1)*12;i++){
				ThemeItem item = mThemeItemList.get(i);
				arrayList.add(item);
			}
		}
		EditorItemAdapter adapter = new EditorItemAdapter(mContext, 
				arrayList.toArray(new ThemeItem[arrayList.size()]));
		adapter.setOnFrameClickListener(this);
		gridView.setAdapter(adapter);
		
		// The view is added to the container and returned as the page key, which is what
		// isViewFromObject's identity check and destroyItem's cast expect.
		container.addView(v);
	
		
		return v;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public void onFrameClicked() {
		if (mClickListener != null) {
			mClickListener.onBaseFrameClicked();
		}
	}

	@Override
	public void onGalleryClicked() {
		if (mClickListener != null) {
			mClickListener.onGalleryClicked();
		}
	}

	/**
	 * Adds mCurrentMode so the listener knows whether the bitmap came from the app, background,
	 * sticker or frame set.
	 */
	@Override
	public void onItemClicked(Bitmap bm) {
		if (mClickListener != null) {
			mClickListener.onAppIconClicked(bm, mCurrentMode);
		}
	}
}
