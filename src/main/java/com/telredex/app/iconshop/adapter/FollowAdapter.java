/*
 * Lists users with a follow button that shows either the following or the follow look, based on
 * each item's ck_follow. getView tags the follow button and the thumbnail area with the SnsItem.
 * onClick reads that tag and sends the item to onUserPage or onFollow by view id. The button is
 * hidden on the row for the signed-in user's own id, passed in at construction.
 */
package com.telredex.app.iconshop.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telredex.app.iconshop.R;
import com.telredex.app.util.ImageManager2;
import com.telredex.packet.pts.SnsItem;

public class FollowAdapter extends BaseAdapter implements OnClickListener {
	private Context mContext;
	private SnsItem[] mList;
	private ImageManager2 mImageManager;
	private OnFollowClickListener mClickListener;
	/**
	 * Compared with each item's sns_id to hide the follow button on the user's own row.
	 */
	private String mCurrentLoginId;

	public FollowAdapter(Context context, SnsItem[] item,String UserId) {
		mContext = context;
		mList = item;
		mImageManager = ImageManager2.getInstance(context);
		mCurrentLoginId = UserId;
	}

	public void setOnFollowClickListener(OnFollowClickListener listener) {
		mClickListener = listener;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View ret = null;

		// Listeners are attached once per inflated row, and the per-row data travels in view tags
		// set below.
		if (convertView == null) {
			holder = new ViewHolder();
			ret = LayoutInflater.from(mContext).inflate(R.layout.follow_item, null);
			holder.thumbLayout = (RelativeLayout) ret.findViewById(R.id.layout_thumb);
			holder.thumb = (ImageView) ret.findViewById(R.id.thumb);
			holder.userName = (TextView) ret.findViewById(R.id.userName);
			holder.follow = (TextView) ret.findViewById(R.id.btn_follow);
			holder.follow.setOnClickListener(this);
			holder.thumbLayout.setOnClickListener(this);
			ret.setTag(holder);
		} else {
			ret = convertView;
			holder = (ViewHolder) ret.getTag();
		}

		SnsItem item = mList[position];
		holder.userName.setText(item.user_name);

		// Only the string "1" means already followed; any other value shows the follow look.
		// ck_follow must not be null.
		if (item.ck_follow.equals("1")) {
			holder.follow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_following, 0, 0, 0);
			holder.follow.setText(mContext.getResources().getText(R.string.following));
			holder.follow.setTextColor(mContext.getResources().getColor(R.color.text_green));
		} else {
			holder.follow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_follow, 0, 0, 0);
			holder.follow.setText(mContext.getResources().getText(R.string.follow));
			holder.follow.setTextColor(mContext.getResources().getColor(R.color.text_white));
		}

		// sns_id must not be null; the visibility is reset both ways because rows are recycled.
		if (item.sns_id.equals(mCurrentLoginId)) {
			holder.follow.setVisibility(View.GONE);
		} else {
			holder.follow.setVisibility(View.VISIBLE);
		}

		// Addresses of 5 or fewer characters use the default photo.
		if (item.img_url != null && item.img_url.length() > 5) {
			mImageManager.displayImage(holder.thumb, item.img_url);
		} else holder.thumb.setImageResource(R.drawable.detail_photo_basic);

		// Both tags are refreshed on every bind so a recycled row reports its current user.
		holder.follow.setTag(item);
		holder.thumbLayout.setTag(item);
		
		Log.d("tag", " follow");
		return ret;
	}

	@Override
	public void onClick(View v) {
		// Without a listener taps are ignored; any other view id falls through with no call.
		if (mClickListener != null) {
			SnsItem item = (SnsItem) v.getTag();
			switch (v.getId()) {
			case R.id.layout_thumb:
				mClickListener.onUserPage(item);
				break;
			case R.id.btn_follow:
				mClickListener.onFollow(item);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Receives the tapped row's SnsItem, either to open that user's page or to toggle following.
	 */
	public interface OnFollowClickListener {
		public void onUserPage(SnsItem item);

		public void onFollow(SnsItem item);
	}

	private static final class ViewHolder {
		RelativeLayout thumbLayout;
		ImageView thumb;
		TextView userName;
		TextView follow;
	}
}
