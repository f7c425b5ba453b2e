/*
 * Shows a row of category thumbnails and tracks which one is highlighted. getView tints the
 * selected row mint at full opacity and dims the others. Each row keeps its category id and list
 * position in a ViewHolder stored as the view's tag. A tap reads that tag, reports the category id
 * to the OnItemClickListener, and then moves the highlight by redrawing every row.
 */
package com.telredex.app.iconshop.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telredex.app.iconshop.R;
import com.telredex.packet.pts.IconCategoryItem;

public class IconEditorAppCategoryAdapter extends BaseAdapter 
						implements View.OnClickListener{
	
	/**
	 * Receives the clicked item's IconCategoryItem.id, boxed from the int kept in the holder, not
	 * the list position.
	 */
	public interface OnItemClickListener {
		void onItemClicked(Integer categoryIdx);
	}
	
	private Context mContext;
	private IconCategoryItem[] mList;
	private OnItemClickListener mClickListener;
	
	public IconEditorAppCategoryAdapter(Context context, IconCategoryItem[] items) {
		mContext = context;
		mList = items;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mClickListener = listener;
	}

	@Override
	public int getCount() {
		// A null array gives an empty list rather than an exception.
		return mList != null? mList.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Starting at 0 means the first category is highlighted before any tap.
	 */
	private int mSelectedPosition = 0;
	/**
	 * Rebinds every visible row, because getView decides the highlight purely by comparing each
	 * position with this field.
	 */
	public void setSelectPosition(int position) {
		mSelectedPosition = position;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View ret = convertView;
		ViewHolder holder = null;
		// A view is inflated and wired once, and later reuses get its holder back from the tag.
		// Only views built here get the click listener, which the adapter's own onClick relies on.
		if (convertView == null) {
			ret = LayoutInflater.from(mContext).inflate(R.layout.icon_editor_app_item, null);
			holder = new ViewHolder();
			holder.thumb = (ImageView) ret.findViewById(R.id.thumb);
			ret.setTag(holder);
			/// control event //////////////////////////////////////
			ret.setOnClickListener(this);
		} else {
			holder = (ViewHolder) ret.getTag();
		}
		
		// Both branches reset the colour filter and the alpha, because recycled views would
		// otherwise keep a previous row's highlight. Unselected rows get alpha 100 of 255, about
		// 39% opacity.
		if(position == mSelectedPosition) {
			holder.thumb.setColorFilter(mContext.getResources()
						.getColor(R.color.text_mint), PorterDuff.Mode.MULTIPLY);
			holder.thumb.setAlpha(255);
		} else {
			holder.thumb.setColorFilter(null);
			holder.thumb.setAlpha(100);
		}
		
		IconCategoryItem item = mList[position];
		
		// These fields are refreshed on every bind so a recycled view reports its current item
		// when tapped, not the item it was first inflated for.
		holder.categoryIdx = item.id;
		holder.position = position;
		
		holder.thumb.setImageResource(item.imgRes);
		
		return ret;
	}

	@Override
	public void onClick(View v) {
		// Without a listener, taps are ignored entirely and the highlight does not move either.
		if (mClickListener != null) {
			ViewHolder holder = (ViewHolder) v.getTag();
			mClickListener.onItemClicked(holder.categoryIdx);
			
			// Called after the callback, so the listener fires before the rows are redrawn with
			// the new highlight.
			setSelectPosition(holder.position);
		}
	}

	private static final class ViewHolder {
		ImageView thumb;
		int categoryIdx;
		int position;
	}
}
