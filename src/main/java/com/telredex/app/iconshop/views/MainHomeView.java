/*
 * A home-screen panel that inflates its layout, sets up the section title rows and buttons, and
 * fills six sections (icon grids, horizontal lists and two banners) from a server MainInfo
 * response. The constructor builds only the fixed UI. setMainInfo must be called afterwards to
 * attach adapters and banner images. Item and button clicks go out through one
 * OnItemClickListener. Grid thumbnails arrive through onThumbnailClicked, which also sends
 * analytics, while list items use per-list listeners. Buttons and "more" links reach
 * onButtonClicked, and banner taps open the banner link in a browser instead.
 */
package com.telredex.app.iconshop.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telredex.app.iconshop.R;
import com.telredex.app.iconshop.adapter.ThemeDetailRecommandAdapter;
import com.telredex.app.iconshop.viewhelper.HorizontalListView;
import com.telredex.app.util.Analytics;
import com.telredex.app.util.BrowserUtil;
import com.telredex.app.util.ImageManager2;
import com.telredex.packet.pts.BannerItem;
import com.telredex.packet.pts.Response;

public class MainHomeView extends FrameLayout implements View.OnClickListener,
		ThemeDetailRecommandAdapter.OnThemeItemClickListener {
	
	/**
	 * Tags stored on the "more" text views. onClick passes them to onButtonClicked in place of the
	 * view id, so the receiver can tell which section's "more" was tapped.
	 */
	public static final int MORE_POP_ICON = 1;
	public static final int MORE_RECENT_ICON = 2;
	public static final int MORE_RECENT_BG = 3;
	public static final int MORE_RECENT_PACK = 4;

	/**
	 * May stay null. Every dispatch path checks it before calling, so clicks without a listener
	 * are dropped, apart from the analytics send.
	 */
	private OnItemClickListener mClickListener;

	private Context mContext;

	/* UI elements */

	private GridView mGridPopIcon, mGridRecentIcon;

	private HorizontalListView mListRecentPack;
	private HorizontalListView mListRecentBG;
	private HorizontalListView mListRecentUser;
	private HorizontalListView mListPopUser;

	private ImageManager2 mImageManager;
	/**
	 * Stays null until setMainInfo. init dereferences it without a check, so it must only run from
	 * setMainInfo.
	 */
	private Response.MainInfo mMainInfo = null;
	
	private ImageView mBannerImage1, mBannerImage2;
	/** The banners the two banner views show, kept when a later call brings fewer than two. */
	private BannerItem[] mBanners;

	public MainHomeView(Context context) {
		this(context, null);
	}

	public MainHomeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * All title rows reuse the same child ids (img_content, txt_content, txt_more). Each lookup
	 * therefore finds the title container first and then searches inside it, since a direct
	 * findViewById on this would return only the first match.
	 */
	public MainHomeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mContext = context;

		mImageManager = ImageManager2.getInstance(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.main_home_view, this);
		
		findViewById(R.id.btn_share_icon).setOnClickListener(this);
		findViewById(R.id.btn_share_wallpaper).setOnClickListener(this);
		findViewById(R.id.btn_make_icon).setOnClickListener(this);
		
		mGridPopIcon = (GridView) findViewById(R.id.gridview_icon_pop);
		mGridRecentIcon = (GridView) findViewById(R.id.gridview_icon_recent);
		mListRecentBG = (HorizontalListView) findViewById(R.id.listview_bg_recent);
		mListRecentPack = (HorizontalListView) findViewById(R.id.listview_pack_recent);
		mListPopUser = (HorizontalListView) findViewById(R.id.listview_pop_user);
		mListRecentUser = (HorizontalListView) findViewById(R.id.listview_recent_user);

		((ImageView)findViewById(R.id.pop_icon_title).findViewById(R.id.img_content)).setImageResource(R.drawable.contents_title_icon_favorite);
		((TextView)findViewById(R.id.pop_icon_title).findViewById(R.id.txt_content)).setText(R.string.pop_icon);
		// The MORE_* value set here is what onClick reads back and unboxes; any txt_more given
		// this listener needs such a tag.
		findViewById(R.id.pop_icon_title).findViewById(R.id.txt_more).setTag(MORE_POP_ICON);
		findViewById(R.id.pop_icon_title).findViewById(R.id.txt_more).setOnClickListener(this);
		
		((ImageView)findViewById(R.id.recent_icon_title).findViewById(R.id.img_content)).setImageResource(R.drawable.contents_title_icon_recent);
		((TextView)findViewById(R.id.recent_icon_title).findViewById(R.id.txt_content)).setText(R.string.recent_icon);
		findViewById(R.id.recent_icon_title).findViewById(R.id.txt_more).setTag(MORE_RECENT_ICON);
		findViewById(R.id.recent_icon_title).findViewById(R.id.txt_more).setOnClickListener(this);
		
		((ImageView)findViewById(R.id.recent_bg_title).findViewById(R.id.img_content)).setImageResource(R.drawable.contents_title_icon_background);
		((TextView)findViewById(R.id.recent_bg_title).findViewById(R.id.txt_content)).setText(R.string.recent_wallpaper);
		findViewById(R.id.recent_bg_title).findViewById(R.id.txt_more).setTag(MORE_RECENT_BG);
		findViewById(R.id.recent_bg_title).findViewById(R.id.txt_more).setOnClickListener(this);
		
		((ImageView)findViewById(R.id.recent_pack_title).findViewById(R.id.img_content)).setImageResource(R.drawable.contents_title_icon_background);
		((TextView)findViewById(R.id.recent_pack_title).findViewById(R.id.txt_content)).setText(R.string.recent_package);
		findViewById(R.id.recent_pack_title).findViewById(R.id.txt_more).setTag(MORE_RECENT_PACK);
		findViewById(R.id.recent_pack_title).findViewById(R.id.txt_more).setOnClickListener(this);
		
		((ImageView)findViewById(R.id.pop_user_title).findViewById(R.id.img_content)).setImageResource(R.drawable.contents_title_icon_favorite);
		((TextView)findViewById(R.id.pop_user_title).findViewById(R.id.txt_content)).setText(R.string.pop_maker);
		// The maker sections have no "more" action. INVISIBLE hides the link but keeps its space,
		// so these title rows line up with the others.
		findViewById(R.id.pop_user_title).findViewById(R.id.txt_more).setVisibility(View.INVISIBLE);
		
		((ImageView)findViewById(R.id.recent_user_title).findViewById(R.id.img_content)).setImageResource(R.drawable.contents_title_icon_favorite);
		((TextView)findViewById(R.id.recent_user_title).findViewById(R.id.txt_content)).setText(R.string.recent_maker);
		findViewById(R.id.recent_user_title).findViewById(R.id.txt_more).setVisibility(View.INVISIBLE);
	}

	/**
	 * Can be set before or after setMainInfo, because the list listeners read mClickListener at
	 * click time rather than capturing it.
	 */
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.mClickListener = listener;

	}

	/**
	 * Each call rebuilds adapters for the sections present in the new data. A section whose array
	 * is null keeps whatever adapter an earlier call set.
	 */
	public void setMainInfo(Response.MainInfo mainInfo) {
		this.mMainInfo = mainInfo;
		init();
	}

	private void init() {
		
		// Banners appear only when at least two exist, and only the first two are used. With one
		// banner, this block is skipped: the images get no click listener and mBanners keeps its
		// earlier value.
		if(mMainInfo.banner != null && mMainInfo.banner.length > 1){
			mBannerImage1 = (ImageView) findViewById(R.id.img_banner1);
			mBannerImage2 = (ImageView) findViewById(R.id.img_banner2);
			mBannerImage1.setOnClickListener(this);
			mBannerImage2.setOnClickListener(this);
			mBanners = mMainInfo.banner;
			mImageManager.displayImage(mBannerImage1, mMainInfo.banner[0].image_url, true);
			mImageManager.displayImage(mBannerImage2, mMainInfo.banner[1].image_url, true);
		}

		if (mMainInfo.popIcon != null) {
			// Passing this as the adapter's listener routes grid thumbnail taps to
			// onThumbnailClicked, together with the adapter's server type and category.
			ThemeDetailRecommandAdapter adapter = new ThemeDetailRecommandAdapter(
					getContext(), mMainInfo.popIcon, "icon",
					12, "pop");
			adapter.setOnItemClickListener(this);
			mGridPopIcon.setAdapter(adapter);
		}
		if (mMainInfo.recentIcon != null) {
			ThemeDetailRecommandAdapter adapter = new ThemeDetailRecommandAdapter(
					getContext(), mMainInfo.recentIcon, "icon",
					12, "recent");
			adapter.setOnItemClickListener(this);
			mGridRecentIcon.setAdapter(adapter);
		}

		if (mMainInfo.recentBg != null) {
			// The horizontal lists use the AdapterView item listener instead of the adapter's
			// listener. The item is looked up by position and sent with a fixed server type, here
			// "bg". The adapter is final so the anonymous listener can capture it.
			final ThemeDetailRecommandAdapter adapter = new ThemeDetailRecommandAdapter(
					getContext(), mMainInfo.recentBg, "bg", -1,
					"recent");
			mListRecentBG.setAdapter(adapter);
			mListRecentBG.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (mClickListener != null) {
						mClickListener.onItemClicked(
								adapter.getItem(position), "bg");
					}
				}
			});

		}

		if (mMainInfo.recentPack != null) {
			final ThemeDetailRecommandAdapter adapter = new ThemeDetailRecommandAdapter(
					getContext(), mMainInfo.recentPack, "pack", -1,
					"recent");
			mListRecentPack.setAdapter(adapter);

			mListRecentPack.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (mClickListener != null) {
						mClickListener.onItemClicked(
								adapter.getItem(position), "pack");
					}
				}
			});

		}

		if (mMainInfo.popUser != null) {
			Log.d("tag", "인기 작가 존재");
			// Maker lists use the shorter adapter constructor. Their clicks report a null server
			// type, which the receiver must accept.
			final ThemeDetailRecommandAdapter adapter = new ThemeDetailRecommandAdapter(
					getContext(), mMainInfo.popUser, "pop");

			mListPopUser.setAdapter(adapter);

			mListPopUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (mClickListener != null) {
						mClickListener.onItemClicked(
								adapter.getItem(position), null);
					}
				}
			});

		}
		if (mMainInfo.recentUser != null) {
			Log.d("tag", "신규 작가 존재");
			final ThemeDetailRecommandAdapter adapter = new ThemeDetailRecommandAdapter(
					getContext(), mMainInfo.recentUser, "recent");

			mListRecentUser.setAdapter(adapter);

			mListRecentUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (mClickListener != null) {
						mClickListener.onItemClicked(
								adapter.getItem(position), null);
					}
				}
			});
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// There is no break here on purpose: after the id is swapped for the tag, control falls
		// through to the button cases. Tapping the recent-wallpaper "more", for example, ends as
		// onButtonClicked(3).
		case R.id.txt_more:
			// "more" buttons report their section tag (MORE_*) instead of the view id
			id = (Integer) v.getTag();
		case R.id.btn_share_icon:
		case R.id.btn_share_wallpaper:
		case R.id.btn_make_icon:
			if (null != mClickListener)
				mClickListener.onButtonClicked(id);
			break;
		// The banner views get this listener only in init when at least two banners exist, and
		// mBanners holds those, so indexes 0 and 1 are in range here.
		case R.id.img_banner1:
			BrowserUtil.openBrowser(mContext, mBanners[0].link);
			break;
		case R.id.img_banner2:
			BrowserUtil.openBrowser(mContext, mBanners[1].link);
			break;
		}

	}

	@Override
	public void onThumbnailClicked(Object item, String serverType, String category) {

		// A null server type is logged with the "maker_" prefix. Otherwise the label is serverType
		// joined to category, e.g. "icon" and "pop" give "icon_pop".
		if(serverType == null)
		{
			Analytics.send(mContext, "MAIN_HOME", "maker_"+category);
		}
		else
		{
			Analytics.send(mContext, "MAIN_HOME", serverType+"_"+category);
		}
		
		// Analytics is sent before this check, so the event is recorded even when no listener is
		// set.
		if (mClickListener != null) {
			mClickListener.onItemClicked(item, serverType);
		}

	}

	/**
	 * One callback for item taps (item plus server type, possibly null) and one for button taps,
	 * which receive either a view id or a MORE_* tag.
	 */
	public interface OnItemClickListener {
		public void onItemClicked(Object item, String serverType);

		public void onButtonClicked(int id);
	}

}
