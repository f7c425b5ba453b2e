package com.telredex.app.iconshop.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telredex.app.iconshop.R;
import com.telredex.packet.pts.IconCategoryItem;

/**
 * Configures the BaseAdapter for a grid of category cards, each with a square thumbnail and a
 * title.
 */
public class IconUploadAdapter extends BaseAdapter 
								implements View.OnClickListener {
	
	/**
	 * Receives the list index of the tapped card.
	 */
	public interface OnItemClickListener {
		void onItemClicked(int position);
	}
	
	private Context mContext;
	private IconCategoryItem[] mList;
	private OnItemClickListener mClickListener;
	private int mWidth;
	
	public IconUploadAdapter(Context context, IconCategoryItem[] items) {
		mContext = context;
		mList = items;
		
		// Sizes the thumbnails from the screen width. Example at 1080 px wide with density 3: gap
		// 12, content 1056, cell 1056*24/404 = 62, guide 1056-124 = 932, then (932-90)/5 = 168 px.
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		int mGapWidth = (int) PxFromDp(4.0f);
		int mContentWidth = dm.widthPixels - mGapWidth * 2;
		int mCellSize = (mContentWidth * 24)/404;
		int mGuideWidth = mContentWidth - mCellSize *2;
		// five thumbnails per row
		mWidth = (int) ((mGuideWidth - PxFromDp(30.0f)) / 5.0f);
	}
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		mClickListener = listener;
	}

	@Override
	public int getCount() {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View ret = convertView;
		ViewHolder holder = null;
		if (convertView == null) {
			ret = LayoutInflater.from(mContext).inflate(R.layout.icon_upload_item, null);
			holder = new ViewHolder();
			holder.frame = (LinearLayout) ret.findViewById(R.id.layout_frame);
			holder.thumb = (ImageView) ret.findViewById(R.id.thumb);
			// The size is set only when a view is inflated; recycled views keep it.
			holder.thumb.getLayoutParams().width = mWidth;
			holder.thumb.getLayoutParams().height = mWidth;
			holder.title = (TextView) ret.findViewById(R.id.category_title);
			ret.setTag(holder);
			/// control event //////////////////////////////////////
			holder.frame.setOnClickListener(this);
		} else {
			holder = (ViewHolder) ret.getTag();
		}
		
		IconCategoryItem item = mList[position];
		holder.position = position;
		// A selected card shows its picture file scaled to 140x140 px, falling back to imgRes when
		// it has no path, and it marks the row view selected. Unselected cards always show imgRes.
		if (item.getSelected()) {
			if (item.picturePath != null) {
				// The file is decoded again on every bind of a selected card.
				Bitmap bm = BitmapFactory.decodeFile(item.picturePath);
				Bitmap scaled = Bitmap.createScaledBitmap(bm, 140, 140, false);
				holder.thumb.setImageBitmap(scaled);
				ret.setSelected(true);
			} else {
				holder.thumb.setImageResource(item.imgRes);
				ret.setSelected(true);
			}
			System.gc();
		} else {
			ret.setSelected(false);
			holder.thumb.setImageResource(item.imgRes);
		}
		// nameRes is unboxed and used as a string resource id.
		holder.title.setText(item.nameRes.intValue());
		
		return ret;
	}

	@Override
	public void onClick(View v) {
		// The holder is read from the clicked view's tag, and its position was refreshed during
		// the last bind.
		if (mClickListener != null) {
			ViewHolder holder = (ViewHolder) v.getTag();
			mClickListener.onItemClicked(holder.position);
		}
	}
	
	/**
	 * Multiplies by the display density, so 4 dp at density 3 gives 12 px.
	 */
	public float PxFromDp(final float dp) 
	{
	    return dp * mContext.getResources().getDisplayMetrics().density;
	}

	private static final class ViewHolder {
		LinearLayout frame;
		ImageView thumb;
		TextView title;
		int position;
	}
}
