/*
 * Lists installed apps as rows with icon and label, with square icons sized from the screen width.
 * It keeps one selected ResolveInfo and highlights the box of the row showing it.
 * mCurrentSelectView remembers that box so a tap can move the highlight directly without rebinding
 * every row. A tap records the new selection, reports it to OnInstallAppItemClickListener, and
 * updates the highlight.
 */
package com.telredex.app.iconshop.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telredex.app.iconshop.R;

import java.util.List;

public class InstallAppAdapter extends BaseAdapter 
								implements View.OnClickListener {
	
	public interface OnInstallAppItemClickListener {
		void onAppIconClicked(ResolveInfo resolveInfo);
	}

	private PackageManager pm;
	private Context mContext;
	private RelativeLayout mCurrentSelectView;
	private OnInstallAppItemClickListener mClickListener;
	private List<ResolveInfo> mList;
	private ResolveInfo mSelectResolveInfo;
	private int mThumbHeight;
	private static final float DEFAULT_HDIP_DENSITY_SCALE = 1.5f;
	
	public InstallAppAdapter(Context context, List<ResolveInfo> appList, 
			PackageManager packageManager, ResolveInfo selectApp) {
		mContext = context;
		mList = appList;
		pm = packageManager;
		mSelectResolveInfo = selectApp;
		
		try{
			DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
			// Example at 1080 px wide with scaledDensity 3: (1080-48-10)/8 = 127 px. If anything
			// here throws, the size stays 0.
			mThumbHeight = (int) ((dm.widthPixels - (16 * dm.scaledDensity) - 10)/8);
		}catch(Exception e){}
		
	}

	public void setOnInstallAppItemClickListener(OnInstallAppItemClickListener listener) {
		mClickListener = listener;
	}

	@Override
	public int getCount() {
		return mList != null? mList.size() : 0;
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
			ret = LayoutInflater.from(mContext).inflate(R.layout.app_select_item, null);
			holder = new ViewHolder();
			holder.appImage = (ImageView)ret.findViewById(R.id.frame_app_img);
			holder.appName = (TextView)ret.findViewById(R.id.frame_app_text);
			holder.appBox = (RelativeLayout)ret.findViewById(R.id.frame_app_box);
			
			// The icon is made square, and this is set only on first inflation.
			holder.appImage.getLayoutParams().height = mThumbHeight;
			holder.appImage.getLayoutParams().width = mThumbHeight;
			
			ret.setTag(holder);
			
			ret.setOnClickListener(this);
		} else {
			holder = (ViewHolder) ret.getTag();
		}
		
		// A null entry skips binding, so a recycled view keeps whatever it last showed.
		ResolveInfo info = mList.get(position);
		holder.position = position;
		
		if(info != null){
			holder.appImage.setImageDrawable(info.activityInfo.loadIcon(pm));
			holder.appName.setText(info.loadLabel(pm).toString());
			
			// Every bound row resets its box's selected state, so recycled views cannot keep an
			// old highlight. The box matching the selection becomes mCurrentSelectView.
			if(mSelectResolveInfo != null){
				if(mSelectResolveInfo.equals(info)){
					holder.appBox.setSelected(true);
					mCurrentSelectView = holder.appBox;
					Log.d("tag","select appppp");
				}else{
					holder.appBox.setSelected(false);
				}
			}else{
				holder.appBox.setSelected(false);
			}
		}
		
		return ret;
	}

	@Override
	public void onClick(View v) {
		if (mClickListener != null) {
			ViewHolder holder = (ViewHolder) v.getTag();
			ResolveInfo info = mList.get(holder.position);
			// The selection is stored before the callback, so later binds highlight the tapped
			// app.
			mSelectResolveInfo = info;
			mClickListener.onAppIconClicked(info);
			
			// With a known previous box, only that box is cleared and the pointer moves to the
			// tapped box. Otherwise every row is rebound, and getView then records the box for the
			// new selection.
			if(mCurrentSelectView != null){
				mCurrentSelectView.setSelected(false);
				mCurrentSelectView = holder.appBox;
			}else{
				Log.d("tag","mCurrentSelectView null");
				notifyDataSetChanged();
			}
			holder.appBox.setSelected(true);
		}
		
	}
	
	private class ViewHolder {
		ImageView appImage;
		TextView appName;
		RelativeLayout appBox;
		int position;
	}

}
