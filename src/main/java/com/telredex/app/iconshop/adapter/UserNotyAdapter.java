/*
 * Lists user notifications from an array of SnsItems, each row showing the content text, the date
 * and either the related image loaded from its URL or a fixed notification icon. getView caches
 * the row's child views in a ViewHolder on first inflation and rebinds them on every call. The
 * adapter has no click handling; getItem gives callers the raw SnsItem for a position.
 */
package com.telredex.app.iconshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telredex.app.iconshop.R;
import com.telredex.app.iconshop.viewhelper.ImageViewRounded;
import com.telredex.app.util.ImageManager2;
import com.telredex.packet.pts.SnsItem;

public class UserNotyAdapter extends BaseAdapter {

    private Context mContext;
    private SnsItem[] mSnsList = null; 
    private ImageManager2 mImageManager;
    
    /**********************************************************************/
    /** Constructor                                                      */
    /**********************************************************************/
    public UserNotyAdapter( Context context, SnsItem[] list ) {
    	mContext = context;
    	mSnsList = list;
    	mImageManager = ImageManager2.getInstance(context);
    }
    
    /**********************************************************************/
    /** Adapter interface                                                */
    /**********************************************************************/
	@Override public int getCount() {
		// A null array yields an empty list.
		return (mSnsList != null) ? mSnsList.length : 0;
	}
	
	@Override public Object getItem(int position) {
		// Unlike getCount this does not check for a null array, so it is only valid for positions
		// below getCount.
		return mSnsList[position];
	}
	
	@Override public long getItemId(int position) {
		return 0;
	}
	
	@Override public View getView(int position, View convertView, ViewGroup parent) {
		View ret = null;
		ViewHolder holder = null;
		
		if(convertView == null) {
			ret = LayoutInflater.from(mContext).inflate(R.layout.user_noty_item, null);
			holder = new ViewHolder();
			holder.thumb = (ImageViewRounded) ret.findViewById(R.id.thumb);
			holder.noty = (ImageView) ret.findViewById(R.id.img_noty);
			holder.content = (TextView) ret.findViewById(R.id.txt_noty);
			holder.wDate = (TextView) ret.findViewById(R.id.txt_date);
			ret.setTag(holder);
		}else {
			ret = convertView;
			holder = (ViewHolder) ret.getTag();
		}
		
		SnsItem item = mSnsList[position];		
		holder.content.setText(item.content);
		holder.wDate.setText(item.wdate);
		
		// Only null selects the icon; an empty or short URL still goes to the image loader.
		if(item.img_url == null){
			// Both visibilities are set on every bind because a recycled row may have shown the
			// other form.
			holder.noty.setVisibility(View.VISIBLE);
			holder.thumb.setVisibility(View.GONE);
		}else{
			holder.noty.setVisibility(View.GONE);
			holder.thumb.setVisibility(View.VISIBLE);
			mImageManager.displayImage(holder.thumb, item.img_url);
		}
		
		return ret;
	}
	
	private static final class ViewHolder {
		ImageViewRounded thumb;
		ImageView 	noty;
		TextView 	content;
		TextView 	wDate;
	}


}
