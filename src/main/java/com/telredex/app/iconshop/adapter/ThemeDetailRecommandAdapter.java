/*
 * Shows a strip of small thumbnails in one of two modes fixed by the constructor: theme items with
 * an optional display limit, or SNS users' pictures. Each constructor fills only one of the two
 * arrays, and getCount, getItem, getView and onClick all test which array is non-null to decide
 * the mode. Thumbnail sizes are computed once, in the constructor or setThumbHeightDip, and
 * applied only when a view is inflated. The holder stores the bound position, and onClick uses it
 * to index the active array before calling the listener.
 */
package com.telredex.app.iconshop.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telredex.app.iconshop.R;
import com.telredex.app.iconshop.viewhelper.ImageViewRounded;
import com.telredex.app.util.ImageManager2;
import com.telredex.packet.pts.SnsItem;
import com.telredex.packet.pts.ThemeItem;

public class ThemeDetailRecommandAdapter extends BaseAdapter implements View.OnClickListener {
	private static final float DEFAULT_HDIP_DENSITY_SCALE = 1.5f; // HDPI ref.
	
    private Context mContext;
    private ThemeItem[] mList = null; 
    private SnsItem[] mSnsList = null; //SNS 
    private String mServerType;
    private String mCategory;
    /**
     * -1 means no limit; any other value caps how many theme items are shown.
     */
    private int mLimitCount = -1;
    private int mThumbHeight;
    private int mThumbWidth;
    private ImageManager2 mImageManager;
    
    /******************************************************************************/
    /* fields                                                                    */
    /******************************************************************************/
    private OnThemeItemClickListener mClickListener;
    
    /******************************************************************************/
    /* events                                                                    */
    /******************************************************************************/
    public interface OnThemeItemClickListener {
    	public void onThumbnailClicked(Object item, String serverType ,String category);
    }
    
    /**********************************************************************/
    /** Constructor                                                      */
    /**********************************************************************/
    //테마
    public ThemeDetailRecommandAdapter( Context context, ThemeItem[] list, String serverType, int limit, String category ) {
    	mContext = context;
    	mList = list;
    	Log.d("tag", "another theme count "+mList.length);
    	mServerType = serverType;
    	mLimitCount = limit;
    	mCategory = category;
    	try{
	        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
	        
	        if(mServerType.equals("icon")){
	        	// Icon mode fits seven square thumbs across, e.g. 1080 px and scaledDensity 3 give
	        	// (1080 - 36 - 10) / 7 = 147 px per side.
	        	mThumbHeight = (int) ((dm.widthPixels - dm.scaledDensity * 12 - 10) / 7);
	        	mThumbWidth = mThumbHeight;
	        }else{
	        	// Other types get tall 9:16 thumbs; 1080 px gives 1080 / 9 * 16 = 1920, then / 4.5
	        	// = 426 px high and 426 / 16 * 9 = 239 px wide after truncation.
	        	mThumbHeight = (int)(dm.widthPixels / 9*16 /4.5) ;
    			mThumbWidth = (int) (mThumbHeight / 16.0f * 9);
	        }
    	}catch(Exception e){}
    	mImageManager = ImageManager2.getInstance(context);
        
    }
    //SNS 사용자
    public ThemeDetailRecommandAdapter( Context context, SnsItem[] list, String category ) {
    	mContext = context;
    	mSnsList = list;
        mImageManager = ImageManager2.getInstance(context);
        
    	mCategory = category;
		// Forty units scaled against a 300 px reference width, e.g. 40 * 1080 / 300 = 144 px, used
		// for both sides so avatars are square.
		setThumbHeightDip(40);
		mThumbWidth = mThumbHeight;
    }
    
    public void setThumbHeightDip( int height ) {
    	DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
    	// Scales by screen width relative to 300 px, not by display density.
    	float div = dm.widthPixels / 300.0f;
    	mThumbHeight = (int)(height * div);
    }
    
    public void setOnItemClickListener( OnThemeItemClickListener listener ) {
    	mClickListener = listener;
    }
    
    /**********************************************************************/
    /** Adapter interface                                                */
    /**********************************************************************/
	@Override public int getCount() {
		if(mList != null){
			// The limit only ever shortens the list: limit 4 with 10 items shows 4, limit 20 with
			// 10 items shows all 10.
			return ((mLimitCount != -1) && (mLimitCount < mList.length)) ? mLimitCount : mList.length;
		}else if(mSnsList != null) {
			return mSnsList.length;
		} else {
			return 0;
		}
	}
	
	@Override public Object getItem(int position) {
		if(mList != null){
			return mList[position];
		}else if(mSnsList != null){
			return mSnsList[position];
		}else
			return null;
	}
	
	@Override public long getItemId(int position) {
		return 0;
	}
	
	@Override public View getView(int position, View convertView, ViewGroup parent) {
		View ret = null;
		ViewHolder holder = null;
		
		if(convertView == null) {
			// The SNS constructor never sets a server type, so SNS mode always uses the thumbnail
			// layout.
			if((mServerType != null) && (mServerType.equals("icon"))){
				ret = LayoutInflater.from(mContext).inflate(R.layout.content_with_shadow, null);
			}else
				ret = LayoutInflater.from(mContext).inflate(R.layout.theme_detail_recommand_thumbnail, null);
			holder = new ViewHolder();
			holder.thumb = (ImageViewRounded) ret.findViewById(R.id.thumb);
			// Sizes are applied only at inflation, so later calls to setThumbHeightDip affect only
			// views created afterwards.
			holder.thumb.getLayoutParams().height = mThumbHeight;
			holder.thumb.getLayoutParams().width = mThumbWidth;
			// Views inflated before a listener is registered never get a click listener, so
			// register it before the list is first shown.
			if(mClickListener != null){
				ret.setOnClickListener(this);
			}
			ret.setTag(holder);
		}else{
			ret = convertView;
			holder = (ViewHolder) ret.getTag();
		}
		// Refreshed on every bind because onClick indexes the array with it.
		holder.position = position;
		
		// A null server type, as in SNS mode, gives rounded avatars; any type gives
		// square-cornered thumbs.
		if(mServerType == null){
			holder.thumb.setRounded(true);
		}else{
			holder.thumb.setRounded(false);
		}
		if(mList != null){
			ThemeItem item = mList[position];
	        mImageManager.displayImage(holder.thumb, item.thumbUrl, false, true);
		}
		if(mSnsList != null){
			SnsItem item = mSnsList[position];
			// A URL that is null or shorter than five characters gets the default photo drawable
			// instead of a download.
			if((item.img_url == null) || (item.img_url.length() < 5)){
				holder.thumb.setImageResource(R.drawable.detail_photo_basic);
			}else
				mImageManager.displayImage(holder.thumb, item.img_url, false, true);
		}
		return ret;
	}
	
	@Override public void onClick(View v) {
		if (mClickListener != null) {
			ViewHolder holder = (ViewHolder) v.getTag();
			if(mList != null){
				// Theme clicks pass the adapter's server type; SNS clicks pass null for it.
				mClickListener.onThumbnailClicked(mList[holder.position], mServerType, mCategory);
			}
			if(mSnsList != null){
				mClickListener.onThumbnailClicked(mSnsList[holder.position], null , mCategory);
			}
		}
	}
	
	private static final class ViewHolder {
		int				position;
		ImageViewRounded thumb;
	}
	



}
