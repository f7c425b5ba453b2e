/*
 * Shows a grid of theme thumbnails loaded from their URLs, each with its download count, and
 * reports taps with the server type and the tapped ThemeItem. The server type picks the layout and
 * size: "icon" gives square thumbs, anything else gives tall wallpaper thumbs scaled with FIT_XY.
 * The constructor computes the thumb height, getView applies it at inflation and stores the bound
 * item in the holder, and onClick walks up from the tapped thumbnail to the view whose tag holds
 * that holder. getView and onClick call equals on the server type, so it must not be null.
 */
package com.telredex.app.iconshop.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telredex.app.iconshop.R;
import com.telredex.app.util.ImageManager2;
import com.telredex.packet.pts.ThemeItem;

import java.util.Calendar;
import java.util.Date;

public class ThemeThumbnailAdapter extends BaseAdapter implements View.OnClickListener{
	private static final float DEFAULT_HDIP_DENSITY_SCALE = 1.5f; // HDPI ref.
	
    private Context mContext;
    private ThemeItem[] mList = null;
    private ImageManager2 mImageManager;
    private String mServerType;
    
    private Date mNow;
    private Calendar mCalendar;
    private int mThumbHeight;
    /**
     * Applied only to wallpaper thumbnails; icon thumbs keep the layout's scale type.
     */
    private ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_XY;
    
	/******************************************************************************/
	/* fields                                                                    */
	/******************************************************************************/
	private OnThemeItemClickListener mClickListener;
	
	/******************************************************************************/
	/* events                                                                    */
	/******************************************************************************/
	public interface OnThemeItemClickListener {
		public void onThumbnailClicked(String serverType, ThemeItem item);
	}

	/******************************************************************************/
	/* constructor                                                               */
	/******************************************************************************/
	public ThemeThumbnailAdapter(Context context, String serverType, ThemeItem[] list) {
		mContext = context;
		mServerType = serverType;
		mList = list;
		mNow = new Date();
    	mCalendar = Calendar.getInstance();
		mImageManager = ImageManager2.getInstance(context);
    	
    	try{
	        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
	        if(mServerType.equals("icon")){
	        	// Six square icons across, e.g. 1080 px and scaledDensity 3 give (1080 - 36) / 6 =
	        	// 174 px.
	        	mThumbHeight = (int) ((dm.widthPixels - dm.scaledDensity * 12) / 6);
	        }else{
	        	// Three 9:16 wallpapers across, e.g. (1080 - 27) / 3 = 351 px wide gives 351 * 16
	        	// / 9 = 624 px high.
	        	mThumbHeight = (int)((dm.widthPixels - dm.scaledDensity * 9) / 3 * 16 / 9) ;
	        }
    	}catch(Exception e){}
    	
	}
	public void setOnThemeItemClickListener(OnThemeItemClickListener listener) {
		mClickListener = listener;
	}
	
	public void setThumbHeightDip( int height ) {
    	DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
    	float div = dm.widthPixels / 300.0f;
    	// Scales against a 300 px reference width, e.g. 50 on a 1080 px screen gives 50 * 3.6 =
    	// 180 px; it changes only thumbs inflated afterwards.
    	mThumbHeight = (int)(height * div);
    }
    
    public int DPFromPixel( int pixel ) { // HDPI ref.
    	float scale = mContext.getResources().getDisplayMetrics().density;
        // Converts a size meant for a 1.5 density screen to this screen, e.g. 30 at density 3.0
        // gives 30 / 1.5 * 3 = 60.
        return (int)(pixel / DEFAULT_HDIP_DENSITY_SCALE * scale);
    }

	/******************************************************************************/
	/* Adapter interface                                                         */
	/******************************************************************************/
	@Override public int getCount() {
		return (mList != null) ? mList.length : 0;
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
			holder = new ViewHolder();
			if(mServerType.equals("icon")){
				ret = LayoutInflater.from(mContext).inflate(R.layout.theme_thumbnail, null);			
				holder.thumb = (ImageView) ret.findViewById(R.id.thumb);
				holder.thumb.getLayoutParams().height = mThumbHeight;
				holder.thumb.getLayoutParams().width = mThumbHeight;				
			}else{
				ret = LayoutInflater.from(mContext).inflate(R.layout.wallpaper_thumbnail, null);
				holder.thumb = (ImageView) ret.findViewById(R.id.thumb);
				// Only the height is set for wallpapers; the width comes from the layout.
				holder.thumb.getLayoutParams().height = mThumbHeight;	
				holder.thumb.setScaleType(mScaleType);
			}
			// The listener is on the thumbnail, not the row, so onClick must climb to the row view
			// that carries the holder tag.
			holder.thumb.setOnClickListener(this);
			holder.count = (TextView) ret.findViewById(R.id.download_count);
			
			ret.setTag(holder);
		}else{
			ret = convertView;
			holder = (ViewHolder) ret.getTag();
		}
		
		ThemeItem item = mList[position];
		// Refreshed on every bind so a recycled row reports its current item when tapped.
		holder.item = item;
		
		mImageManager.displayImage(holder.thumb, item.thumbUrl, true);
		
		// Converted to a String because setText with an int would treat it as a resource id.
		holder.count.setText(String.valueOf(item.downloadCount));
		
		return ret;
	}
	
	@Override public void onClick(View v) {
		if (mClickListener != null) {
			ViewHolder holder;
			if(mServerType.equals("icon")){
				// In the icon layout the holder sits two levels above the thumbnail, in the
				// wallpaper layout one level above.
				holder = (ViewHolder) ((View)v.getParent().getParent()).getTag();
			}else{
				holder = (ViewHolder) ((View)v.getParent()).getTag();
				}
			mClickListener.onThumbnailClicked(mServerType, holder.item);
		}
	}
	
	private static final class ViewHolder {
		int				position;
		ImageView 		thumb;
		TextView 	count;
		ThemeItem 		item;
	}

}
