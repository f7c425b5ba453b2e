/*
 * Lists theme categories, drawing each row either as a banner image loaded from a URL or as a text
 * row with the category name and a bracketed item count. getView picks the form per item and
 * toggles the visibility of both forms on every bind, because a recycled row may have shown the
 * other form last. The bound CategoryItem is kept in the row's ViewHolder, and onClick passes that
 * whole item to the registered listener.
 */
package com.telredex.app.iconshop.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telredex.app.iconshop.R;
import com.telredex.app.util.ImageManager2;
import com.telredex.packet.pts.CategoryItem;

public class ThemeCategoryAdatper extends BaseAdapter implements View.OnClickListener {
	
    private Context mContext;
    private CategoryItem[] mList = null;
    private String mServerType;
    private ImageManager2 mImageManager;
    
    /******************************************************************************/
    /* fields                                                                    */
    /******************************************************************************/
    private OnCategoryItemClickListener mClickListener;
    /**
     * Not read anywhere in this adapter's drawing code.
     */
    private boolean mDrawCategoryIcon = true;
    /**
     * Decides whether text rows show the bracketed item count; starts true.
     */
    private boolean mDrawCategoryItemCount = true;
    
    /******************************************************************************/
    /* events                                                                    */
    /******************************************************************************/
    public interface OnCategoryItemClickListener {
    	public void onClicked(CategoryItem item);
    }

    public ThemeCategoryAdatper( Context context, CategoryItem[] list, String serverType ) {
    	mContext = context;
    	mList = list;
    	mServerType = serverType;
        mImageManager = ImageManager2.getInstance(context);
    }
    
    public void setOnCategoryItemClickListener( OnCategoryItemClickListener listener ) {
    	mClickListener = listener;
    }

    //////////////////////////////////////////////////////////
    // Adapter interface
    //////////////////////////////////////////////////////////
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
			ret = LayoutInflater.from(mContext).inflate(R.layout.theme_category_list_item, null);
			holder = new ViewHolder();
			holder.typeBanner 	= (ImageView) ret.findViewById(R.id.type_banner);
			holder.typeIcon 	= (LinearLayout) ret.findViewById(R.id.type_icon);
			holder.image 	= (ImageView) ret.findViewById(R.id.image);
			holder.title 	= (TextView) ret.findViewById(R.id.title);
			holder.count 	= (TextView) ret.findViewById(R.id.count);
			
			ret.setOnClickListener(this);
			ret.setTag(holder);
		}else {
			ret = convertView;
			holder = (ViewHolder) ret.getTag();
		}
		
		CategoryItem item = mList[position];
		// Both conditions are needed for the banner form; a banner category with no thumbUrl falls
		// back to the text row, and calling equals on the literal tolerates a null categoryType.
		if ("banner".equals(item.categoryType) && item.thumbUrl != null) {
			holder.typeBanner.setVisibility(View.VISIBLE);
			holder.typeIcon.setVisibility(View.GONE);
			
			mImageManager.displayImage(holder.typeBanner, item.thumbUrl, true);
		}else {
			holder.typeBanner.setVisibility(View.GONE);
			holder.typeIcon.setVisibility(View.VISIBLE);
			// The image view inside the text form is hidden in every text row.
			holder.image.setVisibility(View.GONE);
			holder.title.setText(item.name);
			if (mDrawCategoryItemCount == true) {
				holder.count.setVisibility(View.VISIBLE);
				// An itemCount of 12 is shown as " [12]" after the name.
				holder.count.setText(" [" + item.itemCount + "]");
			}else{
				holder.count.setVisibility(View.GONE);
			}
		}
		// Set after either branch so the click handler sees the item now bound to this recycled
		// row.
		holder.item = item;
		
		Log.d("tag", " urls "+item.thumbUrl);
		
		return ret;
	}
	
	@Override public void onClick(View v) {
		if (mClickListener != null) {
			ViewHolder h = (ViewHolder) v.getTag();
			// The listener receives the full CategoryItem rather than an id or position.
			mClickListener.onClicked(h.item);
		}
	}
	
	private static final class ViewHolder {
		ImageView 		typeBanner;
		LinearLayout 	typeIcon;
		ImageView 		image;
		TextView 		title;
		TextView 		count;
		CategoryItem 	item;
	}

}
