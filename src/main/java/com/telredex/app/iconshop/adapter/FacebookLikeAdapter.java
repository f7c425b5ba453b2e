/*
 * Shows a strip of rounded liker thumbnails, capped by a limit, with one extra "more" cell at
 * index limit when there are more likers than that. The constructor derives a square cell size
 * from the screen width, which each new cell's layout params use. Taps on a liker send its sns_id
 * to onMoveUserPage, and a tap on the "more" cell calls onMoreLikeUser.
 */
package com.telredex.app.iconshop.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telredex.app.iconshop.R;
import com.telredex.app.iconshop.viewhelper.ImageViewRounded;
import com.telredex.app.util.ImageManager2;
import com.telredex.packet.pts.SnsItem;

public class FacebookLikeAdapter extends BaseAdapter {
	private Context mContext;
	private SnsItem[] mList;
	private OnFacebookItemClickListener mClickListener;
	private ImageManager2 mImageManager = null;
	private int mImageSize = 0;
	
	private int mLimit = -1;
	
	public FacebookLikeAdapter(Context context, SnsItem[] list, int limit) {
		mContext = context;
		mList = list;
		mImageManager = ImageManager2.getInstance(context);
		
		// A limit of 0 or less keeps mLimit at -1, so every liker is shown and no position equals
		// mLimit.
		if(  limit > 0 )
			mLimit = limit;
	
		
		try{
			DisplayMetrics dm = mContext.getResources().getDisplayMetrics();			
			// Roughly a ninth of the screen width: 1080 px wide at scaledDensity 3 gives (1080 -
			// (3 - 10)) / 9 = 120 px. On any exception the size stays 0.
			mImageSize = (int)( (dm.widthPixels - (dm.scaledDensity - 10)) / 9 ) ;
		}
		catch(Exception e){}
	}
	
	public void setOnItemClickListener(OnFacebookItemClickListener listener) {
		mClickListener = listener;
	}

	@Override
	public int getCount() {
		if (mList != null){
			
			if(mLimit > 0){
				// With limit 8 and 12 likers this returns 9: eight thumbnails plus the "more" cell
				// at position 8; with 8 or fewer likers every one is shown.
				if( mList.length > mLimit )
					return ( mLimit+1 );
			}
			
			return mList.length;
		}else
			return 0 ;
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
		ViewHolder holder = null;
		View ret = null;
		if (convertView == null) {
			ret = LayoutInflater.from(mContext).inflate(R.layout.facebook_like_thumb, null);
			holder = new ViewHolder(); 
			holder.thumb = (ImageViewRounded) ret.findViewById(R.id.thumb) ;
			holder.thumb.getLayoutParams().width = mImageSize;
			holder.thumb.getLayoutParams().height = mImageSize;
			
			holder.thumb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {  
					ViewHolder holder = (ViewHolder) ((View) v.getParent()).getTag();
					// The "more" cell is the one whose holder shows no item, wherever it was
					// inflated.
					if ( holder.item == null) {
						if (mClickListener != null) mClickListener.onMoreLikeUser();
					}else{
						if (mClickListener != null) mClickListener.onMoveUserPage(holder.item.sns_id);
					} 
				}
			});
			ret.setTag(holder);
		} else {
			ret = convertView;
			holder = (ViewHolder) ret.getTag();
		}
		// At position mLimit the array still has an entry there, because the extra cell exists
		// only when length exceeds the limit.
		SnsItem item = mList[position];
		
		// The "more" cell clears holder.item, which tells its tap from a liker's.
		if(position == mLimit){
			holder.item = null;
			holder.thumb.setImageResource(R.drawable.detail_photolist);
		}else{
			holder.item = item;
			if (item.img_url != null && item.img_url.length() > 5) {
				// Addresses of 5 or fewer characters get the default photo instead of a network
				// load.
				mImageManager.displayImage(holder.thumb, item.img_url, false, true);
			} else holder.thumb.setImageResource(R.drawable.detail_photo_basic);
		}
	
		return ret;
	}

	public interface OnFacebookItemClickListener {
		public void onMoveUserPage(String sns_id);
		public void onMoreLikeUser();
	}

	private static final class ViewHolder {
		ImageViewRounded thumb;
		SnsItem item;
	}
}
