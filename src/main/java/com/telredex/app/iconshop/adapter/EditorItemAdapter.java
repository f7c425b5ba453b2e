/*
 * Shows ThemeItem entries as editor_item_thumb cells and reports taps through
 * OnFrameClickListener. Items with a thumbUrl load through ImageManager2, while items without one
 * carry drawable resource ids as strings in image1Url and image2Url. A tap on a loaded thumbnail
 * passes its bitmap to onItemClicked. A tap on a resource item goes to onGalleryClicked when
 * image1Url is set, and to onFrameClicked otherwise.
 */
package com.telredex.app.iconshop.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telredex.app.iconshop.R;
import com.telredex.app.util.ImageManager2;
import com.telredex.packet.pts.ThemeItem;

import java.util.ArrayList;

public class EditorItemAdapter extends BaseAdapter {
	private Context mContext;
	private ThemeItem[] mList;
	private ArrayList<Integer> mDrawableShapeIds ;
	private ImageManager2 mImageManager;
	private OnFrameClickListener mListener;
	
	/**
	 * Leaves mList null, so getCount falls back to the size of mDrawableShapeIds.
	 */
	public EditorItemAdapter(Context context) {
		mContext = context;
		mDrawableShapeIds = new ArrayList<Integer>();
	}
	
	public EditorItemAdapter(Context context,ThemeItem[] list) {
		mContext = context;
		mList = list;
		mImageManager = ImageManager2.getInstance(context);
	}
	
	public void setOnFrameClickListener(OnFrameClickListener listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		int size = 0;
		if( mList != null ) {
			Log.d("tag", "editor size "+mList.length);
			size = mList.length;
		}
		else size = mDrawableShapeIds.size() ;
		
		return size;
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
		View ret = null;
		ViewHolder holder = null;
		if (convertView == null) {
			ret = LayoutInflater.from(mContext).inflate(R.layout.editor_item_thumb, null);
			holder = new ViewHolder();
			holder.thumb = (ImageView) ret.findViewById(R.id.thumb);
			ret.setTag(holder);
		} else {
			ret = convertView;
			holder = (ViewHolder) ret.getTag();
		}
		// holder.item is rebound on every call, so the click handler acts on whatever item the
		// cell shows now.
		ThemeItem item = mList[position];
		holder.item = item;

		// A non-numeric id makes Integer.parseInt throw NumberFormatException. image2Url becomes
		// the background when both ids are set, and must be set when image1Url is null. Any other
		// item has no background, so a recycled view drops the one it had.
		holder.thumb.setBackgroundResource(0);
		if(item.thumbUrl == null ){
			if(item.image1Url != null){
				holder.thumb.setImageResource(Integer.parseInt(item.image1Url)) ;
				if(item.image2Url != null ) holder.thumb.setBackgroundResource(Integer.parseInt(item.image2Url));
			}else{ 
				holder.thumb.setImageResource(Integer.parseInt(item.image2Url)) ;
					Log.d("tag", "보여줌?");
			}
		}else {
			mImageManager.displayImage(holder.thumb, item.thumbUrl);	
		}

		// Replaced on each bind; it finds the holder through the thumbnail's parent, the inflated
		// root that carries the tag.
		holder.thumb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					ViewHolder holder = (ViewHolder) ((View) v.getParent()).getTag();
					if( holder.item.thumbUrl == null ){
						if( holder.item.image1Url != null ) {
							mListener.onGalleryClicked(); 
						}else{
						  Log.d("tag", "onFrame");
						  mListener.onFrameClicked() ;
						}
					}else{
						// Expects the loaded drawable to be a BitmapDrawable, or the cast fails.
						Bitmap bitmap = ((BitmapDrawable) holder.thumb.getDrawable()).getBitmap();
						mListener.onItemClicked(bitmap);
					}
				}
			}
		});
		return ret;
	}
	public interface OnFrameClickListener {
		public void onItemClicked(Bitmap bitmap);
		public void onGalleryClicked();
		public void onFrameClicked();
	}
	
	private static final class ViewHolder {
		ImageView thumb;
		ThemeItem item;
	}
}
