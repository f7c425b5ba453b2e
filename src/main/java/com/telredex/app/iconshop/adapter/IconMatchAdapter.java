/*
 * Lists MakeIconItem rows that pair an icon with an installed app. Rows whose makeApps flag is set
 * are shown first, followed by the rest. Each item's position string is parsed as its index into
 * mList. sortIconData splits those strings into the selected and unselected lists that getView
 * uses to map a row to an item, so it must run again after any makeApps change. Taps either ask
 * the OnAppIconClicked listener to choose an app, with the result coming back through
 * setInstallIconResove, or toggle the row's selection. getSelectIconList collects the chosen pairs
 * in display order.
 */
package com.telredex.app.iconshop.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telredex.app.iconshop.R;
import com.telredex.app.util.ImageManager2;
import com.telredex.packet.pts.MakeIconItem;

import java.util.ArrayList;

public class IconMatchAdapter extends BaseAdapter implements
		View.OnClickListener {

	public interface OnAppIconClicked {
		/**
		 * Receives the item's position string, that is its mList index as text, not the row index
		 * on screen.
		 */
		void onItemClicked(String position);
	}

	private Context mContext;
	private MakeIconItem[] mList;
	private OnAppIconClicked mClickListener;
	private ImageManager2 mImageManager;
	private PackageManager pm;
	private ArrayList<String> mSelectArrayList = new ArrayList<String>();

	private ArrayList<String> mUnSelectArrayList = new ArrayList<String>();

	/**
	 * One watcher is created per item in the constructor and is looked up by row index in getView.
	 */
	private ArrayList<AppNameTextWatcher> mTextWatcherList = new ArrayList<IconMatchAdapter.AppNameTextWatcher>();

	public IconMatchAdapter(Context context, MakeIconItem[] list,PackageManager pm) {
		this.mContext = context;
		this.mList = list;
		this.pm =pm;
		mImageManager = ImageManager2.getInstance(mContext);

		for (int i = 0; i < mList.length; i++) {
			AppNameTextWatcher watcher = new AppNameTextWatcher();
			mTextWatcherList.add(watcher);
		}

		sortIconData();
	}

	public void setOnAppIconClickListener(OnAppIconClicked listener) {
		this.mClickListener = listener;
	}

	/**
	 * Keeps each group in mList order. Example: flags for items 0 to 4 of false, true, false,
	 * true, false give selected ["1","3"] and unselected ["0","2","4"].
	 */
	private void sortIconData() {
		mSelectArrayList.clear();
		mUnSelectArrayList.clear();
		for (MakeIconItem item : mList) {
			String position = item.position;
			if (item.makeApps)
				mSelectArrayList.add(position);
			else
				mUnSelectArrayList.add(position);
		}

	}

	/**
	 * Stores the chosen app and its label and marks the row selected, then re-sorts so the item
	 * moves up into the selected block at the top.
	 */
	public void setInstallIconResove(int position, ResolveInfo resolveInfo) {
		mList[position].resolveInfo = resolveInfo;
		mList[position].appName = resolveInfo.loadLabel(pm).toString();
		mList[position].makeApps = true;
		sortIconData();
		
		notifyDataSetChanged();
		
	}

	/**
	 * Builds new MakeIconItem objects copying only resolveInfo, appName, IconUrl and idx, in the
	 * order of the selected list. The flags and position of the source items are not copied.
	 */
	public MakeIconItem[] getSelectIconList() {
		ArrayList<MakeIconItem> makeItemArray = new ArrayList<MakeIconItem>();
		for (String s : mSelectArrayList) {		
			MakeIconItem items = new MakeIconItem();
			items.resolveInfo=mList[Integer.valueOf(s)].resolveInfo;
			items.appName=mList[Integer.valueOf(s)].appName;
			items.IconUrl=mList[Integer.valueOf(s)].IconUrl;
			items.idx=mList[Integer.valueOf(s)].idx;
			
			makeItemArray.add(items);
		}
		
		return makeItemArray
				.toArray(new MakeIconItem[makeItemArray.size()]);
	}

	@Override
	public int getCount() {
		return mList != null ? mList.length : 0;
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
	 * Inflation and listener wiring happen once per view. The app name field is made
	 * non-focusable, so a tap reaches onClick instead of starting text entry.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View ret = convertView;
		ViewHolder holder = null;
		if (convertView == null) {
			ret = LayoutInflater.from(mContext).inflate(
					R.layout.app_icon_match_item, null);
			holder = new ViewHolder();

			holder.iconLayout = (RelativeLayout) ret
					.findViewById(R.id.frame_icon_box);
			holder.appLayout = (RelativeLayout) ret
					.findViewById(R.id.frame_app_box);

			holder.iconImage = (ImageView) ret.findViewById(R.id.frame_icon_img);
			holder.appImage = (ImageView) ret.findViewById(R.id.frame_app_img);
			holder.appName = (EditText) ret.findViewById(R.id.appName);
			holder.makeIcon = (Button) ret.findViewById(R.id.btn_select_icon);

			holder.makeIcon.setOnClickListener(this);
			holder.appImage.setOnClickListener(this);
			holder.appName.setOnClickListener(this);
			holder.appName.setFocusable(false);

			ret.setTag(holder);
		} else {
			holder = (ViewHolder) ret.getTag();
		}

		// 选择完应用后 和没有选择应用的情况 
		
		String posString="";
		
		// Rows below the selected count come from the selected list, and the rest are offset into
		// the unselected list. With selected ["1","3"], row 1 gives "3" and row 3 gives unselected
		// index 1, which is "2".
		if (mSelectArrayList.size() > position) {
			posString = mSelectArrayList.get(position);
		} else {
			posString = mUnSelectArrayList.get(position- mSelectArrayList.size());
		}	
	    mTextWatcherList.get(position).setPosition(Integer.valueOf(posString));
		Log.d("tag","pos to "+position+" to "+posString);
		
		MakeIconItem item = mList[Integer.valueOf(posString)];
		// 当选择项中存在相应的值
		if (item.resolveInfo != null) {
			holder.appImage.setImageDrawable(item.resolveInfo.loadIcon(pm));
			holder.appImage.setTag(posString);
			if (item.makeApps) {
				holder.makeIcon.setBackgroundResource(R.drawable.app_setting_delete);

			} else {
				holder.makeIcon.setBackgroundResource(R.drawable.app_setting_add);
			}
			holder.appName.setText(item.appName);
		} else {
			holder.makeIcon.setBackgroundResource(R.drawable.app_setting_add);
			holder.appImage.setTag(posString);
			holder.appImage.setImageResource(R.drawable.app_none);
			holder.appName.setText(R.string.select_match_app);
		
		}
		
		// All three tappable views are tagged with the item index string, so onClick resolves the
		// item without knowing the row.
		holder.appName.setTag(posString);
		holder.makeIcon.setTag(posString);
		mImageManager.displayImage(holder.iconImage, item.IconUrl);
		return ret;
	}

	@Override
	public void onClick(View v) {
		// The select button has three cases: with no app attached, it asks the listener to choose
		// one; with a selected app, it drops both the flag and the app; with an unselected app, it
		// marks it selected again. Re-sorting afterwards moves the row between the two blocks.
		if (v.getId() == R.id.btn_select_icon) { // app selected button
			int position = Integer.valueOf((String) v.getTag());
			Log.d("tag", "clicked " + position);

			if (mList[position].resolveInfo == null) {
				mClickListener.onItemClicked((String) v.getTag());
			}else if (mList[position].makeApps) { // 如果需要取消选择
				mList[position].makeApps = false;
				mList[position].resolveInfo = null;
			} else {
				mList[position].makeApps = true;
			}

			sortIconData();
			notifyDataSetChanged();

		} else if (v.getId() == R.id.frame_app_img) { // 안드로이드 아이콘
			if (mClickListener != null) {
				String pos = (String) v.getTag();
				mClickListener.onItemClicked(pos);
			}
		} else if (v.getId() == R.id.appName) { // edittext
			String pos = (String) v.getTag();
			int position = Integer.valueOf(pos);
			{
				// Tapping the name opens the chooser only for rows that are not selected.
				if (!mList[position].makeApps) {
					mClickListener.onItemClicked(pos);
				}
			}
		}

	}

	class AppNameTextWatcher implements TextWatcher {

		private boolean isPossible = false;
		private int position;

		public void setPosition(int position) {
			this.position = position;
		}

		/**
		 * Sets isPossible only when the item has an app and the text about to change equals its
		 * stored name, ignoring case.
		 */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
										int after) {
			Log.d("tag", "before " + s + position);
			if (mList[position].resolveInfo != null) {
				if (mList[position].appName.equalsIgnoreCase(s.toString())) { // 用来记最初的值
					Log.d("tag", "true11 " + mList[position].appName);
					Log.d("tag", "true22  " + s.toString());
					isPossible = true;
				} else {
					isPossible = false;
				}
			} else {
				isPossible = false;
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
									int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	}

	private class ViewHolder {
		RelativeLayout iconLayout, appLayout;
		Button makeIcon;
		ImageView iconImage, appImage;
		EditText appName;

	}
}
