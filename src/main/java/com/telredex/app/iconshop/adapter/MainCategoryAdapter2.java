/*
 * Lays out icon categories three to a row, so each list row holds a left, center and right slot
 * built from the same category cell layout. getCount rounds the item count up to whole rows, and
 * getView maps row p to items 3p, 3p+1 and 3p+2, hiding slots past the end of the array. Each slot
 * view carries its IconCategoryItem as its tag and has the adapter as click listener, so onClick
 * hands the tapped slot's item id to the registered listener.
 */
package com.telredex.app.iconshop.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telredex.app.iconshop.R;
import com.telredex.app.util.ImageManager2;
import com.telredex.packet.pts.IconCategoryItem;

public class MainCategoryAdapter2 extends BaseAdapter implements View.OnClickListener{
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
		public void onItemClicked(Integer categoryIdx);
	}


	/******************************************************************************/
	/* constructor                                                               */
	/******************************************************************************/
	public MainCategoryAdapter2(Context context, IconCategoryItem[] list) {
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
	@Override
	public int getCount() {
		int nCount = 0;
		if(mList==null) nCount = 0;
		else{
			// Rows are the item count divided by three, rounded up: 7 items give 2 full rows plus
			// 1 partial row, 3 in total, and 6 items give exactly 2.
			nCount = mList.length / 3;
			if((mList.length % 3)!=0){
				nCount = nCount + 1;
			}
		}
		return nCount;
		
	}
	@Override public Object getItem(int position) {
		return null;
	}
	@Override public long getItemId(int position) {
		return 0;
	}
	@Override public View getView(int position, View convertView, ViewGroup parent) {
		View ret = null;
		ViewHolder holder = null;
		
		if(convertView == null) {
			ret = LayoutInflater.from(mContext).inflate(R.layout.main_category_items, null);
			holder = new ViewHolder();
			// All three slots use the same child ids, so each lookup first finds the slot
			// container and then searches inside it.
			holder.thumb_left 		= (ImageView) ret.findViewById(R.id.left_item).findViewById(R.id.thumb);
			holder.title_left 		= (TextView) ret.findViewById(R.id.left_item).findViewById(R.id.category_title);
			
			holder.thumb_center 	= (ImageView) ret.findViewById(R.id.center_item).findViewById(R.id.thumb);
			holder.title_center		= (TextView) ret.findViewById(R.id.center_item).findViewById(R.id.category_title);
			
			holder.thumb_right 		= (ImageView) ret.findViewById(R.id.right_item).findViewById(R.id.thumb);
			holder.title_right		= (TextView) ret.findViewById(R.id.right_item).findViewById(R.id.category_title);
			
   		    DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            // Same third-of-width square as the single-cell grid; one LayoutParams object of width
            // by width is given to all three slots.
            int width = (int) ((dm.widthPixels / 3.0f) - (dm.scaledDensity * 6));            
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width);
			ret.findViewById(R.id.left_item).setLayoutParams(lp);
			ret.findViewById(R.id.center_item).setLayoutParams(lp);
			ret.findViewById(R.id.right_item).setLayoutParams(lp);
			
			// Listeners go on the slots, not the row, so the view passed to onClick is the slot
			// whose tag holds its item.
			ret.findViewById(R.id.left_item).setOnClickListener(this);
			ret.findViewById(R.id.center_item).setOnClickListener(this);
			ret.findViewById(R.id.right_item).setOnClickListener(this);
			
			ret.setTag(holder);
		}else{
			ret = convertView;
			holder = (ViewHolder) ret.getTag();
		}
		// the last row may be only partly filled
		IconCategoryItem itemLeft = mList[position*3];		
		// The left index always exists because the row count is rounded up; e.g. 7 items and row 2
		// give left index 6, while indexes 7 and 8 fail the bounds check and become null.
		IconCategoryItem itemCenter = (position*3+1 < mList.length) ? mList[position*3+1] : null;
		IconCategoryItem itemRight = (position*3+2 < mList.length) ? mList[position*3+2] : null;
		
		// Tags are rewritten on every bind so a recycled row never reports the item it showed
		// before.
		ret.findViewById(R.id.left_item).setTag(itemLeft);
		ret.findViewById(R.id.center_item).setTag(itemCenter);
		ret.findViewById(R.id.right_item).setTag(itemRight);
		// INVISIBLE rather than GONE keeps the empty slots' space, so a lone left item keeps its
		// width and position.
		ret.findViewById(R.id.center_item).setVisibility(itemCenter != null ? View.VISIBLE : View.INVISIBLE);
		ret.findViewById(R.id.right_item).setVisibility(itemRight != null ? View.VISIBLE : View.INVISIBLE);
		
		holder.thumb_left.setImageResource(itemLeft.imgRes);
		holder.title_left.setText(itemLeft.nameRes);
		// Empty slots keep their old image and text, which is harmless because the slot is hidden.
		if(itemCenter != null){
			holder.thumb_center.setImageResource(itemCenter.imgRes);
			holder.title_center.setText(itemCenter.nameRes);
		}
		if(itemRight != null){
			holder.thumb_right.setImageResource(itemRight.imgRes);
			holder.title_right.setText(itemRight.nameRes);
		}
				
		return ret;
	}
	
	@Override public void onClick(View v) {
		if (mClickListener != null) {
			// The tag set in getView is the item now shown in this slot.
			IconCategoryItem item = (IconCategoryItem) v.getTag();
			mClickListener.onItemClicked(item.id);
		}
	}
	
	private static final class ViewHolder {
		ImageView 		thumb_left;
		TextView		title_left;
		ImageView 		thumb_center;
		TextView		title_center;
		ImageView 		thumb_right;
		TextView		title_right;
		int 			categoryIdx_left;
		int 			categoryIdx_center;
		int 			categoryIdx_right;
	}
	

}
