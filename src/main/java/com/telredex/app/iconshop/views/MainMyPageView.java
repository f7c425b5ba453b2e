/*
 * Builds a profile page from a Response.ResponseMyList, showing the header texts, a follow or edit
 * button, two icon grids and a horizontal wallpaper strip. The three-argument constructor inflates
 * the layout and binds the views, so it must run before setResponseData touches them.
 * setResponseData caches the profile fields that the getters return, and resetView clears the
 * header and then feeds it a new empty response. Every tap ends at the single OnItemClickListener,
 * as a view id, a MORE_* constant or an item with its category.
 */
package com.telredex.app.iconshop.views;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telredex.app.iconshop.R;
import com.telredex.app.iconshop.adapter.ThemeDetailRecommandAdapter;
import com.telredex.app.iconshop.data.Pref;
import com.telredex.app.iconshop.viewhelper.HorizontalListView;
import com.telredex.app.util.ImageManager2;
import com.telredex.packet.pts.Response;
import com.telredex.packet.pts.ThemeItem;

/**
 * The view registers itself both as the click handler for its buttons and as the thumbnail
 * listener of the icon grid adapters, so every event reaches mClickListener through this class.
 */
public class MainMyPageView extends FrameLayout implements View.OnClickListener, ThemeDetailRecommandAdapter.OnThemeItemClickListener{
	/**
	 * mBtnEditProfile and mBtnFollow are TextViews used as buttons; they are bound once in the
	 * constructor and shown or hidden on each setResponseData.
	 */
	private TextView mTxtPost, mTxtFollowing, mTxtFollowers, mTxtIconPopBg, mTxtIconRecentBg, mTxtBgPopBg, mBtnEditProfile, mBtnFollow;
	
	/**
	 * These values are stored as tags on each section's txt_more view, and onClick passes them to
	 * onButtonClicked in place of the view id.
	 */
	public static final int MORE_POP_ICON = 1;
	public static final int MORE_RECENT_ICON = 2;
	public static final int MORE_RECENT_BG = 3;
	
	private ImageManager2 mImageManager;

	private Context mContext;
	
	private GridView mListPopIcon, mListRecentIcon;
	private HorizontalListView mListRecentBG;
	private String mCurrentLoginId;

	/**
	 * These are refilled on each setResponseData. mFollowState is written only for another user's
	 * page while someone is logged in; otherwise it keeps its earlier value.
	 */
	private String mUserName, mUserCountry, mUserHomePage, mUserProfile, mSnsId, mFollowState;
	
	/**
	 * Holds the last response passed in. The three list getters return null until the first
	 * setResponseData call.
	 */
	private Response.ResponseMyList mResponseData;
	
	public MainMyPageView(Context context) {
		this(context, null);
	}

	public MainMyPageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public String getUserName(){
		return mUserName;
	}
	
	public String getUserCountry(){
		return mUserCountry;
	}
	
	public String getUserHomePage(){
		return mUserHomePage;
	}
	
	public String getUserProfile(){
		return mUserProfile;
	}
	
	public String getUserSnsId(){
		return mSnsId;
	}
	
	public String getUserFollowState(){
		return mFollowState;
	}
	
	/**
	 * May be null; every forwarding path checks it before calling.
	 */
	private OnItemClickListener mClickListener;
	public void setOnItemClickListener(OnItemClickListener listener){
		this.mClickListener = listener;
	}
	
	public ThemeItem[] getPopIconList(){
		return mResponseData == null ? null : mResponseData.popIcon;
	}
	
	public ThemeItem[] getRecentIconList(){
		return mResponseData == null ? null : mResponseData.recentIcon;
	}
	
	public ThemeItem[] getRecentWallPaperList(){
		return mResponseData == null ? null : mResponseData.recentbg;
	}
	
	/**
	 * Clears the header texts and the homepage tag, then rebuilds the sections from a freshly
	 * constructed response.
	 */
	public void resetView() {
		((TextView) findViewById(R.id.makerName)).setText("");
		((TextView) findViewById(R.id.makerIntroduce)).setText("");
		((TextView) findViewById(R.id.makerHomepage)).setText("");
		((TextView) findViewById(R.id.makerHomepage)).setTag("");
		setResponseData(new Response.ResponseMyList());
	}
	
	public void setResponseData(Response.ResponseMyList res) {
		mResponseData = res;
		// If res.userProfile is null, reading its fields throws. The catch then sets empty strings
		// and a null mSnsId so the TextViews below still get a value.
		try {
			mUserName = res.userProfile.name;
			mUserCountry = res.userProfile.country;
			mUserHomePage = res.userProfile.homepage;
			mUserProfile = res.userProfile.imageUrl;
			mSnsId = res.userProfile.id;
		} catch (Exception e) {
			mUserName = "";
			mUserCountry = "";
			mUserHomePage = "";
			mUserProfile = "";
			mSnsId = null;
			Log.d("tag", "nullll");
		}
		
		((TextView) findViewById(R.id.makerName)).setText(mUserName);
		((TextView) findViewById(R.id.makerIntroduce)).setText(mUserCountry);
		((TextView) findViewById(R.id.makerHomepage)).setText(mUserHomePage);
		((TextView) findViewById(R.id.makerHomepage)).setTag(mUserHomePage);
		((TextView) findViewById(R.id.makerHomepage)).setOnClickListener(this);
		// btn_follow is the same view as mBtnFollow; it is hidden here, and the visitor branch
		// below makes it visible again.
		findViewById(R.id.btn_follow).setVisibility(View.GONE);
		
		mListPopIcon = (GridView) findViewById(R.id.gridview_pop);
		mListRecentIcon = (GridView) findViewById(R.id.gridview_recent);
		mListPopIcon.setVerticalScrollBarEnabled(false);
		mListRecentIcon.setVerticalScrollBarEnabled(false);
		
		mListRecentBG = (HorizontalListView) findViewById(R.id.gridview_bg_pop);

		// The stored login id is compared with the profile id. A match shows the owner layout
		// (edit button, notification frame); anything else, including a logged-out user, shows the
		// visitor layout.
		mCurrentLoginId = (String) Pref.load(mContext, "key_user_id");
		if(mCurrentLoginId != null && mCurrentLoginId.equals(res.userProfile.id)) {
			Log.d("tag", "접속정보가 일치함");
			mBtnEditProfile.setVisibility(View.VISIBLE);
			mBtnEditProfile.setOnClickListener(this);
			mBtnFollow.setVisibility(View.GONE);
			findViewById(R.id.layout_edit_noty_frame).setVisibility(View.VISIBLE);

			// The new marker shows when either server timestamp differs from the copy saved in
			// preferences. A missing saved copy counts as different, because equals(null) is
			// false. For example, if register_alarm is set and nothing is saved, the marker shows.
			boolean bShowAlarm = false;
			
			if(res.register_alarm != null) {
				String regist_time = (String) Pref.load(mContext, "key_str_content_noty_time");
				if(!res.register_alarm.equals(regist_time)) {
					bShowAlarm = true;
				}
			}
			
			if(res.user_alarm != null) {
				String userNoty = (String) Pref.load(mContext, "pref_regist_user_recent_noty_time");
				if(!res.user_alarm.equals(userNoty)) {
					bShowAlarm = true;
				}
			}
			
			if(bShowAlarm) {
				findViewById(R.id.img_new).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.img_new).setVisibility(View.GONE);
			}
		} else {
			mBtnEditProfile.setVisibility(View.GONE);
			mBtnFollow.setVisibility(View.VISIBLE);
			mBtnFollow.setOnClickListener(this);
			
			if(mCurrentLoginId != null) {
				// A ck_follow of "1" selects the following text, icon and green color; any other
				// value gives the follow style.
				if(res.userProfile.ck_follow.equals("1")) {
					mBtnFollow.setText(mContext.getResources().getText(R.string.following));
					mBtnFollow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_following, 0, 0, 0);
					mBtnFollow.setTextColor(mContext.getResources().getColor(R.color.text_green));
				} else {
					mBtnFollow.setText(mContext.getResources().getText(R.string.follow));
					mBtnFollow.setTextColor(mContext.getResources().getColor(R.color.text_white));
					mBtnFollow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_follow, 0, 0, 0);
				}
				
				mFollowState = res.userProfile.ck_follow;
			}
			
			findViewById(R.id.layout_edit_noty_frame).setVisibility(View.GONE);
			
			// Each of the three counters gets the same weight, so they split the row evenly in the
			// visitor layout.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.333f);
			
			mTxtPost.setLayoutParams(param);
			mTxtFollowing.setLayoutParams(param);
			mTxtFollowers.setLayoutParams(param);
		}
		
		// The grid height depends on the item count: fewer than 7 items gives 80dp and 7 or more
		// gives 140dp, so 6 items gives 80dp and 7 gives 140dp. An empty or null list also gives
		// 80dp, shows the placeholder text and hides the more link. The placeholder is made
		// INVISIBLE rather than GONE, so it keeps its space.
		if(res.popIcon != null && res.popIcon.length != 0){
			findViewById(R.id.txt_icon_pop_bg).setVisibility(View.INVISIBLE);
			ThemeDetailRecommandAdapter adapter = new ThemeDetailRecommandAdapter(getContext(), res.popIcon, "icon", 12, null);
			adapter.setOnItemClickListener(this);
			mListPopIcon.setAdapter(adapter);
			findViewById(R.id.pop_icon_title).findViewById(R.id.txt_more).setVisibility(View.VISIBLE);

			if(res.popIcon.length < 7) {
				resizeviewVertical(mListPopIcon, (int) PxFromDp(80), R.id.pop_icon_title);
			} else {
				resizeviewVertical(mListPopIcon, (int) PxFromDp(140), R.id.pop_icon_title);
			}
		} else {
			resizeviewVertical(mListPopIcon, (int) PxFromDp(80), R.id.pop_icon_title);
			
			findViewById(R.id.txt_icon_pop_bg).setVisibility(View.VISIBLE);
			findViewById(R.id.pop_icon_title).findViewById(R.id.txt_more).setVisibility(View.GONE);
		}
		
		if(res.recentIcon != null && res.recentIcon.length != 0){
			findViewById(R.id.txt_icon_recent_bg).setVisibility(View.INVISIBLE);
			ThemeDetailRecommandAdapter adapter = new ThemeDetailRecommandAdapter(getContext(), res.recentIcon, "icon", 12, null);
			adapter.setOnItemClickListener(this);
			mListRecentIcon.setAdapter(adapter);
			findViewById(R.id.recent_icon_title).findViewById(R.id.txt_more).setVisibility(View.VISIBLE);

			if(res.recentIcon.length < 7) {
				resizeviewVertical(mListRecentIcon, (int) PxFromDp(80), R.id.recent_icon_title);
			} else {
				resizeviewVertical(mListRecentIcon, (int) PxFromDp(140), R.id.recent_icon_title);
			}
		} else {
			resizeviewVertical(mListRecentIcon, (int) PxFromDp(80), R.id.recent_icon_title);
			
			findViewById(R.id.txt_icon_recent_bg).setVisibility(View.VISIBLE);
			findViewById(R.id.recent_icon_title).findViewById(R.id.txt_more).setVisibility(View.GONE);
		}
		
		// The wallpaper strip uses a plain AdapterView listener, not the adapter's thumbnail
		// callback, and always reports the category "bg". Its height is 150dp with items and 80dp
		// without. Passing -1 adds no BELOW rule.
		if(res.recentbg != null && res.recentbg.length != 0){
			final ThemeDetailRecommandAdapter adapter = new ThemeDetailRecommandAdapter(getContext(), res.recentbg, "bg", 10, null);
			mListRecentBG.setAdapter(adapter);
			mListRecentBG.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if(mClickListener != null){
						mClickListener.onItemClicked(adapter.getItem(position), "bg");
					}
				}
			});
			
			findViewById(R.id.txt_bg_pop_bg).setVisibility(View.INVISIBLE);
			findViewById(R.id.recent_bg_title).findViewById(R.id.txt_more).setVisibility(View.VISIBLE);
			
			resizeviewVertical(mListRecentBG, (int) PxFromDp(150), -1);
		} else {
			findViewById(R.id.recent_bg_title).findViewById(R.id.txt_more).setVisibility(View.GONE);
			findViewById(R.id.txt_bg_pop_bg).setVisibility(View.VISIBLE);
			
			resizeviewVertical(mListRecentBG, (int) PxFromDp(80), -1);
		}
		
		// A null count makes getSpannableText throw on count.length(). The catch below then shows
		// the plain labels and default photo.
		try {
			// A null introduce leaves the comment view with whatever text it already had. If the
			// catch runs, the default comment text replaces it.
			if(res.userProfile.introduce != null) {
				((TextView) findViewById(R.id.txt_comment)).setText(res.userProfile.introduce);
			}
		
			// A null or empty URL shows the default photo instead of loading an image.
			if(mUserProfile != null && mUserProfile.length() != 0){
				Log.d("tag", "profile " + mUserProfile);
				mImageManager.displayImage((ImageView) findViewById(R.id.maker_image), mUserProfile);
			} else {
				Log.d("tag", "profile null");
				((ImageView) findViewById(R.id.maker_image)).setImageResource(R.drawable.detail_photo_basic);
			}
			
			mTxtPost.setText(getSpannableText(res.userProfile.post_count, getResources().getText(R.string.post).toString()));
			mTxtFollowing.setText(getSpannableText(res.userProfile.following_count, getResources().getText(R.string.following).toString()));
			mTxtFollowers.setText(getSpannableText(res.userProfile.follower_count, getResources().getText(R.string.followers).toString()));
		} catch (Exception e) {
			((TextView) findViewById(R.id.txt_comment)).setText(R.string.input_comment);

			((ImageView) findViewById(R.id.maker_image)).setImageResource(R.drawable.detail_photo_basic);
			
			mTxtPost.setText(getResources().getText(R.string.post).toString());
			mTxtFollowing.setText(getResources().getText(R.string.following).toString());
			mTxtFollowers.setText(getResources().getText(R.string.followers).toString());
		}
	}
	
	/**
	 * Replaces the view's layout params with new RelativeLayout params: full width and a height of
	 * h pixels. Any earlier rules or margins are dropped, and belowId -1 means no BELOW rule is
	 * added.
	 */
	private void resizeviewVertical(View v, int h, int belowId){
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, h);
		if(belowId != -1)
		lp.addRule(RelativeLayout.BELOW, belowId);
		v.setLayoutParams(lp);
	}
	
	/**
	 * Inflating with this as the root makes the layout children of this view, so every later
	 * findViewById resolves. Each section header then gets its icon, its title and its MORE_* tag.
	 */
	public MainMyPageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mImageManager = ImageManager2.getInstance(context);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.main_mypage_view, this);
		
		mTxtPost = (TextView) findViewById(R.id.txt_post);
		mTxtFollowing = (TextView) findViewById(R.id.txt_following);
		mTxtFollowers = (TextView) findViewById(R.id.txt_followers);
		mTxtIconPopBg = (TextView) findViewById(R.id.txt_icon_pop_bg);
		mTxtIconRecentBg = (TextView) findViewById(R.id.txt_icon_recent_bg);
		mTxtBgPopBg = (TextView) findViewById(R.id.txt_bg_pop_bg);

		View popIconTitleView = findViewById(R.id.pop_icon_title);
		View recentIconTitleView = findViewById(R.id.recent_icon_title);
		View recentBgTitleView = findViewById(R.id.recent_bg_title);
		
		((ImageView) popIconTitleView.findViewById(R.id.img_content)).setImageResource(R.drawable.contents_title_icon_favorite);
		((TextView) popIconTitleView.findViewById(R.id.txt_content)).setText(R.string.pop_icon);
		popIconTitleView.findViewById(R.id.txt_more).setTag(MORE_POP_ICON);
		popIconTitleView.findViewById(R.id.txt_more).setOnClickListener(this);

		((ImageView) recentIconTitleView.findViewById(R.id.img_content)).setImageResource(R.drawable.contents_title_icon_recent);
		((TextView) recentIconTitleView.findViewById(R.id.txt_content)).setText(R.string.recent_icon);
		recentIconTitleView.findViewById(R.id.txt_more).setTag(MORE_RECENT_ICON);
		recentIconTitleView.findViewById(R.id.txt_more).setOnClickListener(this);
		
		((ImageView) recentBgTitleView.findViewById(R.id.img_content)).setImageResource(R.drawable.contents_title_icon_background);
		((TextView) recentBgTitleView.findViewById(R.id.txt_content)).setText(R.string.wallpaper);
		recentBgTitleView.findViewById(R.id.txt_more).setTag(MORE_RECENT_BG);
		recentBgTitleView.findViewById(R.id.txt_more).setOnClickListener(this);

		mBtnEditProfile = (TextView) findViewById(R.id.btn_edit_profile);
		mBtnFollow = (TextView) findViewById(R.id.btn_follow);
		findViewById(R.id.layout_comment).setOnClickListener(this);
		findViewById(R.id.layout_edit_noty).setOnClickListener(this);
		mTxtFollowing.setOnClickListener(this);
		mTxtFollowers.setOnClickListener(this);
	}
	
	/**
	 * onButtonClicked receives either a view id or a MORE_* value. onItemClicked receives the item
	 * with "bg" for the wallpaper strip, or the adapter's serverType for the icon grids.
	 */
	public interface OnItemClickListener{
		public void onButtonClicked(int viewId);
		public void onItemClicked(Object item, String category);
	}
	
	/**
	 * The first line is the count and the second is the label. With count = "12", the text is
	 * "12\nPosts", the mint span covers indexes 0 to 2 and the label's spans start at 3.
	 */
	public SpannableString getSpannableText(String count, String label) {
		String tempText = count + "\n" + label;

		SpannableString ss = new SpannableString(tempText);
		ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_mint)), 0, count.length(),
				0);
		// Both the gray color and the 0.75 size start just past the newline, at count.length() +
		// 1, so they apply only to the label line.
		ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_gray)), count.length() + 1,
				tempText.length(), 0);
		ss.setSpan(new RelativeSizeSpan(0.75f), count.length() + 1, tempText.length(), 0);
		
		return ss;
	}

	@Override
	public void onClick(View v) {
		// The listed ids forward their own view id. txt_more forwards its tag instead, because all
		// three sections share that id.
		switch(v.getId()) {
		case R.id.makerHomepage:
		case R.id.btn_edit_profile:
		case R.id.layout_edit_noty:
		case R.id.txt_following:
		case R.id.txt_followers:
		case R.id.layout_comment:
		case R.id.btn_noty:
		case R.id.btn_follow:
			if(mClickListener != null){
				mClickListener.onButtonClicked(v.getId());	
			}
			break;
		case R.id.txt_more:
			// the tag holds one of the MORE_* section constants
			int id = (Integer) v.getTag();
			if(mClickListener != null){
				mClickListener.onButtonClicked(id);	
			}
			break;
		}
	}

	@Override
	public void onThumbnailClicked(Object item, String serverType, String category) {
		if(mClickListener != null){
			mClickListener.onItemClicked(item, serverType);
		}
	}
	
	/**
	 * The result is dp times the display density; for example, 80dp at density 1.5 is 120 pixels.
	 * Callers cast to int, which drops any fraction.
	 */
	public float PxFromDp(float dp){
		return dp * mContext.getResources().getDisplayMetrics().density;
	}
}
