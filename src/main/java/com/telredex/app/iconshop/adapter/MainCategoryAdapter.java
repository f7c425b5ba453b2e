/*
 * Turns a fixed array of icon categories into grid cells, each showing the item's image and name
 * resources and reporting the item's id to one registered listener when tapped. getView inflates a
 * cell once, caches its child views in a ViewHolder stored as the cell's tag, and on every bind
 * writes the current item's id into that holder. The adapter is itself the click listener of each
 * cell, so onClick reads the id back from the tapped cell's tag instead of tracking positions.
 */
package com.telredex.app.iconshop.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telredex.app.iconshop.R;
import com.telredex.app.util.ImageManager2;
import com.telredex.packet.pts.IconCategoryItem;

public class MainCategoryAdapter extends BaseAdapter implements View.OnClickListener{
	private Context mContext;
	private IconCategoryItem[] mList = null;
    private ImageManager2 mImageManager;
    
	/******************************************************************************/
	/* fields                                                                    */
	/******************************************************************************/
	private OnItemClickListener mClickListener;

	
	/******************************************************************************/
	/* events                                                                    */
	/******************************************************************************/
	public interface OnItemClickListener {
		/**
		 * Receives the category's own id field boxed as an Integer, not the adapter position.
		 */
		void onItemClicked(Integer categoryIdx);
	}


	/******************************************************************************/
	/* constructor                                                               */
	/******************************************************************************/
	public MainCategoryAdapter(Context context, IconCategoryItem[] list) {
		mContext = context;
		mList = list;
		mImageManager = ImageManager2.getInstance(context);

	}
	public void setOnItemClickListener(OnItemClickListener listener) {
		mClickListener = listener;
	}

	/******************************************************************************/
	/* Adapter interface                                                         */
	/******************************************************************************/
	@Override public int getCount() {
		// A null array yields an empty grid instead of an exception.
		return (mList != null) ? mList.length : 0;
	}
	@Override public Object getItem(int position) {
		// Items are not exposed through the adapter; the only way callers learn which category was
		// chosen is the click listener.
		return null;
	}
	@Override public long getItemId(int position) {
		return 0;
	}
	@Override public View getView(int position, View convertView, ViewGroup parent) {
		View ret = null;
		ViewHolder holder = null;
		
		if(convertView == null) {
			ret = LayoutInflater.from(mContext).inflate(R.layout.category_icon_item, null);
			holder = new ViewHolder();
			holder.thumb 		= (ImageView) ret.findViewById(R.id.thumb);
			holder.title 		= (TextView) ret.findViewById(R.id.category_title);
			
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            // Makes each cell a square of about a third of the screen width less a margin, e.g.
            // 1080 px wide and scaledDensity 3 give 360 - 18 = 342 px per side.
            int width = (int) ((dm.widthPixels / 3.0f) - (dm.scaledDensity * 6));            
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width, width);
			ret.setLayoutParams(lp);			
			ret.setTag(holder);
			// Set only at inflation because recycled cells keep their listener.
			ret.setOnClickListener(this);
		}else{
			ret = convertView;
			holder = (ViewHolder) ret.getTag();
		}
		IconCategoryItem item = mList[position];
		// Rewritten on every bind, since a recycled cell still holds the id of whatever it showed
		// before.
		holder.categoryIdx = item.id;
		holder.thumb.setImageResource(item.imgRes);
		holder.title.setText(item.nameRes);		
		return ret;
	}
	
	@Override public void onClick(View v) {
		if (mClickListener != null) {
			ViewHolder holder = (ViewHolder) v.getTag();
			// The id comes from the holder refreshed in getView, so it always matches what the
			// cell currently shows; with no listener registered taps are ignored.
			mClickListener.onItemClicked(holder.categoryIdx);
		}
	}
	
	private static final class ViewHolder {
		ImageView 		thumb;
		TextView		title;
		int 			categoryIdx;
	}
	

}
