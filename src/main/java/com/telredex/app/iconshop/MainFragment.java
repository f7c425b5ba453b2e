/*
 * Runs the app's main screen: a three-page ViewPager (category, home, my page) with a bottom tab
 * bar kept in step with it, plus a slide-in settings menu behind a rotating button. init builds
 * the pages and wires their click callbacks, each of which opens another fragment with a Bundle.
 * Home data comes from a server request whose Handler fills MainHomeView and picks an exit banner;
 * my page is fetched only for a stored user id. The flags mLoadedHome and mLoadedMyPage decide
 * when those requests are sent again, and results from the opened screens reload my page. Back
 * first closes the menu, then returns to home, then shows the exit banner or finishes the
 * activity.
 */
package com.telredex.app.iconshop;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telredex.app.iconshop.adapter.MainSlideViewAdapter;
import com.telredex.app.iconshop.commontabs.CommonThemeTabFragment;
import com.telredex.app.iconshop.data.Pref;
import com.telredex.app.iconshop.editor.IconEditorFragment;
import com.telredex.app.iconshop.editor.IconUploadFragment;
import com.telredex.app.iconshop.fragment.IconFragment;
import com.telredex.app.iconshop.icon.IconThemeDetailFragment;
import com.telredex.app.iconshop.mypage.FollowListFragment;
import com.telredex.app.iconshop.mypage.UserBoardFragment;
import com.telredex.app.iconshop.mypage.UserNotyFragment;
import com.telredex.app.iconshop.mypage.UserPageFragment;
import com.telredex.app.iconshop.views.CustomDialog;
import com.telredex.app.iconshop.views.DialogHelper;
import com.telredex.app.iconshop.views.ExitBanner;
import com.telredex.app.iconshop.views.MainCategoryView;
import com.telredex.app.iconshop.views.MainHomeView;
import com.telredex.app.iconshop.views.MainMyPageView;
import com.telredex.app.network.ServerList;
import com.telredex.app.util.Analytics;
import com.telredex.app.util.BrowserUtil;
import com.telredex.packet.pts.IconCategoryItem;
import com.telredex.packet.pts.Request;
import com.telredex.packet.pts.Response;
import com.telredex.packet.pts.SnsItem;
import com.telredex.packet.pts.ThemeItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MainFragment extends IconFragment implements View.OnClickListener {
	/**
	 * REQUEST_PROFILE_EDIT and REQUEST_RELOAD_MYPAGE come back through onFragmentResult;
	 * REQUEST_LOGIN comes back through onActivityResult.
	 */
	private static final int REQUEST_PROFILE_EDIT = 102;
	/**
	 * Page indexes must match the order in which init adds the pages: category 0, home 1, my page
	 * 2.
	 */
	private static final int MAIN_CATEGORY = 0;
	private static final int MAIN_HOME = 1; 
	private static final int MAIN_MYPAGE = 2;
	private static final int REQUEST_LOGIN = 101;
	private static final int REQUEST_RELOAD_MYPAGE = 105;
	
	private LinearLayout mBtnCategory;
	private LinearLayout mBtnHome;
	private LinearLayout mBtnMypage;
	private Button mMenuBtn;
	private RelativeLayout mMenuLayout;
	/**
	 * True while the menu is open; the menu button toggles it and hideMenuFromAnimation clears it.
	 */
	private boolean mbShowMenu = false;
	/**
	 * Screen height in pixels, used as the slide distance so that menu rows start or end fully off
	 * screen.
	 */
	private float mDeviceH;
	private ViewPager mPager;
	/**
	 * Indexed by the MAIN_* constants; the result handlers and click callbacks cast entries back
	 * to their page view types.
	 */
	private ArrayList<FrameLayout> mContentViewContainerList;
	private View mThisView;
	
	private LinearLayout mLayoutAccount;
	private LinearLayout mLayoutNotice;
	private LinearLayout mLayoutFaq;
	private LinearLayout mLayoutBugReport;
	private LinearLayout mLayoutRate;
	private LinearLayout mLayoutShare;
	private LinearLayout mLayoutSetting;
	private LinearLayout mLayoutTutorial;
	private LinearLayout mLayoutEmail;
	private TextView mTxtAccount;
	
	/**
	 * Set only after a non-null home response, and loadHomeItem sends nothing while it is true, so
	 * home loads at most once per fragment instance.
	 */
	private boolean mLoadedHome = false;
	/**
	 * Cleared by any action that may change my-page data, so the next page selection or onResume
	 * fetches it again.
	 */
	private boolean mLoadedMyPage = false;
	
	/**
	 * Both are picked from the server's exit banner list; askForExit shows the banner dialog only
	 * when both are non-null.
	 */
	private String mExitBannerUrl;
	private String mExitBannerLink;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in a field because init, the badge helpers and the menu code all look up views
		// through it.
		mThisView = inflater.inflate(R.layout.fragment_main, null);
		
		mPager = (ViewPager)mThisView.findViewById(R.id.viewpager);
		
		DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
		mDeviceH = dm.heightPixels;
		// init needs mPager to be set already. It selects home before it attaches its page
		// listener, so no page callback runs while the tab buttons are still unassigned.
		init();
		
		mMenuLayout = (RelativeLayout)mThisView.findViewById(R.id.menu_layout);
		// The empty listener makes the dimmed menu layer consume taps, so they do not reach the
		// pager underneath.
		mMenuLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		mMenuLayout.setVisibility(View.GONE);
		mMenuBtn = (Button)mThisView.findViewById(R.id.btn_setting);
		mMenuBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening or closing the menu stores today's date, which hides the "new" badge
				// until the date changes.
				saveMenuBtnNotyTime();
				
				mbShowMenu = !mbShowMenu;
				
				if (mbShowMenu) {
					mMenuLayout.setVisibility(View.VISIBLE);
					// The button turns 45 degrees while the menu is open and back to 0 on close;
					// fillAfter holds the final angle.
					makeRotateAnimation(v, 0, 45);
					showMenuFromAnimation();
				} else {
					makeRotateAnimation(v, 45, 0);
					hideMenuFromAnimation(false);
				}
			}
		});
		
		mBtnHome = (LinearLayout)mThisView.findViewById(R.id.layout_home);
		mBtnCategory = (LinearLayout)mThisView.findViewById(R.id.layout_category);
		mBtnMypage = (LinearLayout)mThisView.findViewById(R.id.layout_mypage);
		
		mBtnHome.setOnClickListener(this);
		mBtnCategory.setOnClickListener(this);
		mBtnMypage.setOnClickListener(this);
		
		// Home is the first page shown, so its tab starts selected; later changes go through
		// onPageSelected.
		mBtnHome.setSelected(true);
		
		 mTxtAccount = (TextView) mMenuLayout.findViewById(R.id.txt_account);
	
		Bundle b = getArguments();
		// A restored MainFragment finds the screens its arguments opened restored too.
		if (b != null && savedInstanceState == null) {
			// A "noty" flag opens the notification list with the same arguments.
			boolean isNoty = b.getBoolean("noty", false);
			if (isNoty) {
				startFragment(UserNotyFragment.class, b);
			} else {
				String theme = b.getString("theme");
				// A "category" theme switches to the category page and opens the tab list the way
				// onThemeListItemClicked does. The title comes from serverType, and subcategory is
				// true only when a categoryId is given; for example, "icon" with categoryId "5"
				// gives the icon_all title, subcategory true and categoryId "5".
				if (theme != null && theme.equals("category")) {
					checkMenuBtnNoty();
					mPager.setCurrentItem(MAIN_CATEGORY);
					String serverType = b.getString("serverType");
					Bundle bb = new Bundle();
					if (serverType.equals("bg")) {
						bb.putString("title", getResources().getText(R.string.wallpaper).toString());
					} else if (serverType.equals("icon")) {
						bb.putString("title", getResources().getText(R.string.icon_all).toString());
					} else if (serverType.equals("pack")) {
						bb.putString("title", getResources().getText(R.string.pack).toString());
					}
					bb.putString("serverType", serverType);
					
					String categoryId = b.getString("categoryId");
					if (categoryId != null) {
						bb.putBoolean("subcategory", true);
						bb.putString("categoryId", categoryId);
					} else {
						bb.putBoolean("subcategory", false);
					}
					
					String tabPos = b.getString("tabPosition");
					if (tabPos != null) {
						// The position is read under "tabPosition" but stored under "tabPostion",
						// the key that every other CommonThemeTabFragment launch in this class
						// uses.
						bb.putString("tabPostion", tabPos);
					}
					
					startFragment(CommonThemeTabFragment.class, bb);
					// Returning here skips loadHomeItem, so home data is requested only when the
					// home page is next selected.
					return mThisView;
				}
				
				// Any other arguments are passed unchanged to the theme detail screen.
				startFragment(IconThemeDetailFragment.class, b);
			}
		}
		
		checkMenuBtnNoty();
		
		loadHomeItem();

		return mThisView;
	}
	
	/**
	 * Saves today as yyyyMMdd under "pref_menu_noty" and hides the badge. A failure while
	 * formatting or saving is swallowed, and the badge is still hidden.
	 */
	private void saveMenuBtnNotyTime() {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
			Date d = Calendar.getInstance().getTime();
			
			String today = sdf.format(d);
			
			Pref.save(getActivity(), "pref_menu_noty", today);
		} catch (Exception e) {
		}
		
		mThisView.findViewById(R.id.btn_menu_new).setVisibility(View.GONE);
	}
	
	/**
	 * Hides the badge only when the stored date string equals today's. A missing value, a
	 * different day or an exception leaves the badge visible.
	 */
	private void checkMenuBtnNoty() {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
			Date d = Calendar.getInstance().getTime();
			
			String today = sdf.format(d);
			
			String checkStr = (String) Pref.load(getActivity(), "pref_menu_noty");
			if (today.equals(checkStr)) {
				mThisView.findViewById(R.id.btn_menu_new).setVisibility(View.GONE);
				return;
			}
		} catch (Exception e) {
		}
		
		mThisView.findViewById(R.id.btn_menu_new).setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d("tag", "onResume");
		// Fetches my page again on resume when it is the current page and not yet loaded, such as
		// after login or after a click cleared the flag.
		if (!mLoadedMyPage && mPager.getCurrentItem() == MAIN_MYPAGE) {
			loadMyPageItem();
		}
	}
	
	private void showMenuFromAnimation() {
		// A non-empty stored user id means a user is logged in, so the account row offers logout;
		// otherwise it offers login.
		String id = (String) Pref.load(getActivity(), "key_user_id");
		if (id != null && id.length() != 0) {
			mTxtAccount.setText(R.string.menu_more_logout);
		} else {
			mTxtAccount.setText(R.string.login);
		}
		
		mMenuLayout.setBackgroundColor(getResources().getColor(R.color.default_dim_bg));
		// Each row slides from one screen height below up to its place with overshoot. Durations
		// from 810 to 1080 ms make the rows arrive staggered.
		makeAnimation(mDeviceH, 0, 1000, mLayoutAccount, false);
		makeAnimation(mDeviceH, 0, 1030, mLayoutNotice, false);
		makeAnimation(mDeviceH, 0, 1080, mLayoutTutorial, false);
		makeAnimation(mDeviceH, 0, 920, mLayoutFaq, false);
		makeAnimation(mDeviceH, 0, 870, mLayoutBugReport, false);
		makeAnimation(mDeviceH, 0, 1020, mLayoutRate, false);
		makeAnimation(mDeviceH, 0, 890, mLayoutShare, false);
		makeAnimation(mDeviceH, 0, 810, mLayoutSetting, false);
		makeAnimation(mDeviceH, 0, 980, mLayoutEmail, false);
	}

	/**
	 * With noAnimation the layout is hidden at once. Otherwise each row slides up off screen, and
	 * only the share row's animation hides the layout when it ends; at 600 ms it is the shortest
	 * of the nine.
	 */
	private void hideMenuFromAnimation(boolean noAnimation) {
		// Clearing the flag here keeps the toggle in step when the back or account path closes the
		// menu.
		mbShowMenu = false;
		if (noAnimation) {
			mMenuLayout.setVisibility(View.GONE);
		} else {
			mMenuLayout.setBackgroundColor(getResources().getColor(R.color.default_transparent));
			makeAnimation(0, -mDeviceH, 1000, mLayoutAccount, false);
			makeAnimation(0, -mDeviceH, 1030, mLayoutNotice, false);
			makeAnimation(0, -mDeviceH, 920, mLayoutFaq, false);
			makeAnimation(0, -mDeviceH, 830, mLayoutBugReport, false);
			makeAnimation(0, -mDeviceH, 750, mLayoutRate, false);
			makeAnimation(0, -mDeviceH, 600, mLayoutShare, true);
			makeAnimation(0, -mDeviceH, 780, mLayoutSetting, false);
			makeAnimation(0, -mDeviceH, 1080, mLayoutTutorial, false);
			makeAnimation(0, -mDeviceH, 800, mLayoutEmail, false);
		}
	}
	
	private void makeRotateAnimation(View v, float from, float to) {
		// Pivots around the view's centre. clearAnimation drops any running rotation, so the new
		// one starts from 'from'.
		RotateAnimation animation = new RotateAnimation(from, to, v.getWidth()/2f, v.getHeight()/2f);
		animation.setDuration(300);
		v.clearAnimation();
		animation.setFillAfter(true);
		v.setAnimation(animation);
	}
	
	/**
	 * When bHideMenu is true, the end callback hides the whole menu layout.
	 */
	private void makeAnimation(float fromY, float toY, int duration, LinearLayout layout, final boolean bHideMenu) {
		TranslateAnimation animation = new TranslateAnimation(0, 0, fromY, toY);
		animation.setDuration(duration);
		animation.setInterpolator(new OvershootInterpolator());
		layout.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if (bHideMenu) {
					mMenuLayout.setVisibility(View.GONE);
				}
			}
		});
	}
	
	private void loadHomeItem() {
		if (!mLoadedHome) {
			// The result arrives in mRequestResultMainHomeHandler.
			Request req = new Request("main");
			req.params.put("req", "app_main");

			sendRequest(ServerList.SERVER_MAIN, req, mRequestResultMainHomeHandler);
		}
	}

	/**
	 * msg.obj is expected to be a Response.MainInfo. A null result leaves mLoadedHome false, so
	 * the next home selection sends the request again.
	 */
	private Handler mRequestResultMainHomeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Response.MainInfo res = (Response.MainInfo) msg.obj;
			if (res != null) {
				if (res.exitbanner != null && res.exitbanner.length > 0) {
					// Picks one banner at random: Math.random() is in [0,1), so the index runs
					// from 0 to length-1. For example, with 3 banners a value of 0.7 gives index
					// 2.
					int num = (int) (Math.random() * res.exitbanner.length);
					mExitBannerUrl = res.exitbanner[num].image_url;
					mExitBannerLink = res.exitbanner[num].link;
				}
				
				// The home page is found by index, so this relies on the add order in init.
				MainHomeView mainHomeView = (MainHomeView)mContentViewContainerList.get(MAIN_HOME);
				mainHomeView.setMainInfo(res);
				
				mLoadedHome = true;
			} else {
				Log.d("tag", "null");
			}
		}
	};

	/**
	 * Guests send no request, so mLoadedMyPage stays false and each selection or resume checks
	 * again.
	 */
	private void loadMyPageItem() {
		String id = (String) Pref.load(getActivity(), "key_user_id");
		if (id != null && id.length() != 0) {
			Request req = new Request("user");
			req.params.put("req", "request_my_list_my");
			req.params.put("sns_id", id);
			
			sendRequest(ServerList.SERVER_MAIN, req, mRequestResultMyPageHandler);
		}
	}

	private Handler mRequestResultMyPageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Response.ResponseMyList res = (Response.ResponseMyList) msg.obj;

			if (res != null) {
				// Looked up by MAIN_MYPAGE, which relies on the add order in init.
				MainMyPageView v = (MainMyPageView)mContentViewContainerList.get(MAIN_MYPAGE);
				v.setResponseData(res);
				
				mLoadedMyPage = true;
			}
		}
	};

	/**
	 * Called once from onCreateView after mPager is found. Builds the three pages, attaches the
	 * adapter and page listener, finds and wires the menu rows, and sets each page's click
	 * callbacks.
	 */
	private void init() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);

		mContentViewContainerList = new ArrayList<FrameLayout>();
		MainHomeView mainHomeView = new MainHomeView(getActivity());
		MainCategoryView mainCategoryView = new MainCategoryView(getActivity());
		MainMyPageView mainMyPageView = new MainMyPageView(getActivity());

		// The add order fixes the page indexes that the MAIN_* constants refer to.
		mContentViewContainerList.add(mainCategoryView);
		mContentViewContainerList.add(mainHomeView);
		mContentViewContainerList.add(mainMyPageView);

		MainSlideViewAdapter adapter = new MainSlideViewAdapter(mContentViewContainerList);

		mPager.setAdapter(adapter);
		mPager.setCurrentItem(MAIN_HOME);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Each selection moves the tab highlight and logs an analytics event. Home and my
				// page also trigger their loads, and the home load does nothing once it has
				// succeeded.
				if (position == MAIN_CATEGORY) {
					mBtnCategory.setSelected(true);
					mBtnHome.setSelected(false);
					mBtnMypage.setSelected(false);
					Analytics.send(getActivity(), "MAIN_MENU", "MAIN_CATEGORY");
				} else if (position == MAIN_HOME) {
					mBtnCategory.setSelected(false);
					mBtnHome.setSelected(true);
					mBtnMypage.setSelected(false);
					Analytics.send(getActivity(), "MAIN_MENU", "MAIN_HOME");
					loadHomeItem();
				} else {
					mBtnCategory.setSelected(false);
					mBtnHome.setSelected(false);
					mBtnMypage.setSelected(true);
					Analytics.send(getActivity(), "MAIN_MENU", "MAIN_MYPAGE");
					loadMyPageItem();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}

		});
		
		mLayoutAccount = (LinearLayout) mThisView.findViewById(R.id.more_account);
		mLayoutNotice = (LinearLayout) mThisView.findViewById(R.id.more_notice);
		mLayoutFaq = (LinearLayout) mThisView.findViewById(R.id.more_faq);
		mLayoutBugReport = (LinearLayout) mThisView.findViewById(R.id.more_bugreport);
		mLayoutRate = (LinearLayout) mThisView.findViewById(R.id.more_rate);
		mLayoutShare = (LinearLayout) mThisView.findViewById(R.id.more_share);
		mLayoutSetting = (LinearLayout) mThisView.findViewById(R.id.more_setting);
		mLayoutTutorial = (LinearLayout) mThisView.findViewById(R.id.more_tutorial);
		mLayoutEmail = (LinearLayout) mThisView.findViewById(R.id.more_email);
		
		mLayoutAccount.setOnClickListener(this);
		mLayoutNotice.setOnClickListener(this);
		mLayoutFaq.setOnClickListener(this);
		mLayoutBugReport.setOnClickListener(this);
		mLayoutRate.setOnClickListener(this);
		mLayoutShare.setOnClickListener(this);
		mLayoutSetting.setOnClickListener(this);
		mLayoutTutorial.setOnClickListener(this);
		mLayoutEmail.setOnClickListener(this);

		mainHomeView.setOnItemClickListener(new MainHomeView.OnItemClickListener() {

			@Override
			public void onItemClicked(Object item, String serverType) {
				// A null serverType marks a user item (SnsItem) that opens that user's page. Any
				// other item is a ThemeItem, opened by its id.
				if (serverType == null) {	// ugc click
					Bundle b = new Bundle();
					b.putString("sns_id", ((SnsItem)item).sns_id);
					startFragment(UserPageFragment.class, b);
				} else {
					ThemeItem themeItem = (ThemeItem) item;
					Bundle b = new Bundle();

					b.putString("serverType", serverType);
					b.putInt("themeId", themeItem.id);
					startFragment(IconThemeDetailFragment.class, b);
				}
			}
			
			@Override
			public void onButtonClicked(int viewId) {
				Bundle b = new Bundle();
				if (viewId == R.id.btn_share_icon) {
					Analytics.send(getActivity(), "ICON_UPLOAD", " ");
					// Upload and editor screens need a login; for guests IsPossiblemakeIcon shows
					// a login dialog and returns false.
					if (IsPossiblemakeIcon()) {
						b.putBoolean("wallpapermode", false);
						startFragment(IconUploadFragment.class, b);
					}
				} else if (viewId == R.id.btn_share_wallpaper) {
					Analytics.send(getActivity(), "WALLPAPER_UPLOAD", " ");
					if (IsPossiblemakeIcon()) {
						b.putBoolean("wallpapermode", true);
						startFragment(IconUploadFragment.class, b);
					}
				} else if (viewId == R.id.btn_make_icon) {
					Analytics.send(getActivity(), "MAKE_ICON", " ");
					if (IsPossiblemakeIcon()) {
						startFragment(IconEditorFragment.class, null);
					}
				} else if (viewId == 1) {
					Analytics.send(getActivity(), "MAIN_POP_ICON_MORE", " ");
					b.putString("serverType", "icon");					
					b.putString("tabPostion", "0");
					b.putString("title", getResources().getText(R.string.pop_icon).toString());
					startFragment(CommonThemeTabFragment.class, b);
				} else if (viewId == 2) {
					Analytics.send(getActivity(), "MAIN_RECENT_ICON_MORE", " ");
					b.putString("serverType", "icon");
					b.putString("tabPostion", "1");						
					b.putString("title", getResources().getText(R.string.recent_icon).toString());
					startFragment(CommonThemeTabFragment.class, b);
				} else if (viewId == 3) {
					Analytics.send(getActivity(), "MAIN_RECENT_WALLPAPER_MORE", " ");
					b.putString("tabPostion", "1");
					b.putString("serverType", "bg");
					b.putString("title", getResources().getText(R.string.recent_wallpaper).toString());
					startFragment(CommonThemeTabFragment.class, b);
				} else if (viewId == 4) {
					Analytics.send(getActivity(), "MAIN_RECENT_PACK_MORE", " ");
					b.putString("tabPostion", "1");
					b.putString("serverType", "pack");
					b.putString("title", getResources().getText(R.string.recent_package).toString());
					startFragment(CommonThemeTabFragment.class, b);
				}
			}
		});

		mainCategoryView.setOnItemClickListener(new MainCategoryView.OnItemClickListener() {
			@Override
			public void onThemeListItemClicked(String serverType) {
				Bundle b = new Bundle();
				b.putString("serverType", serverType);
				b.putBoolean("subcategory", false);
				
				if (serverType.equals("bg")) {
					Analytics.send(getActivity(), "CATEGORY_BG", "ALL");
					b.putString("title", getResources().getText(R.string.wallpaper).toString());
				} else if (serverType.equals("icon")) {
					Analytics.send(getActivity(), "CATEGORY_ICON", "ALL");
					b.putString("title", getResources().getText(R.string.icon_all).toString());
				} else if (serverType.equals("pack")) {
					Analytics.send(getActivity(), "CATEGORY_PACK", "ALL");
					b.putString("title", getResources().getText(R.string.pack).toString());
				}
				startFragment(CommonThemeTabFragment.class, b);
			}

			@Override
			public void onIconCategoryItemClicked(int categoryId) {
				Analytics.send(getActivity(), "CATEGORY_ICON", String.valueOf(categoryId));
				
				Bundle b = new Bundle();
				b.putString("serverType", "icon");
				b.putString("categoryId", String.valueOf(categoryId));
				b.putBoolean("subcategory", true);
				b.putString("title", IconCategoryItem.getAppNameFromCategoryId(getActivity(), categoryId));
				startFragment(CommonThemeTabFragment.class, b);
			}
		});
		
		mainMyPageView.setOnItemClickListener(new MainMyPageView.OnItemClickListener() {
			@Override
			public void onItemClicked(Object item, String serverType) {
				// Any click marks my page stale, so it is fetched again on the next resume or
				// selection after the opened screen returns.
				mLoadedMyPage = false;
				if (serverType == null) {
					Log.d("tag", "server Type null");
				} else {
					ThemeItem themeItem = (ThemeItem) item;
					Bundle b = new Bundle();

					b.putString("serverType", serverType);
					b.putInt("themeId", themeItem.id);
					startFragment(IconThemeDetailFragment.class, b);
				}
			}

			@Override
			public void onButtonClicked(int viewId) {
				mLoadedMyPage = false;
				String id = (String) Pref.load(getActivity(), "key_user_id");
				// Guests get the login dialog. A logged-in user with no stored login type gets no
				// action.
				if (id != null && id.length() != 0) {
					String snsType = (String) Pref.load(getActivity(), "key_login_type");
					if (snsType != null) {
						Bundle b = new Bundle();
						MainMyPageView v = (MainMyPageView) mContentViewContainerList.get(MAIN_MYPAGE);

						// Cases 1 to 3 are plain numbers matched next to resource ids. They pass
						// the lists my page already fetched so the tab screen can show them.
						// Screens started with REQUEST_RELOAD_MYPAGE cause a reload when their
						// result arrives.
						switch (viewId) {
							case R.id.btn_edit_profile: {
								mLoadedMyPage = false;
								b.putString("snstype", snsType);
								b.putBoolean("newuser", false);
								b.putString("profile", v.getUserProfile());
								startFragmentForResult(ProfileEditFragment.class, b, REQUEST_PROFILE_EDIT);
							} break;
							
							case 1:
							{
								b.putString("serverType", "icon");						
								b.putString("tabPostion", "0");
								b.putString("id", (String) Pref.load(getActivity(), "key_user_id"));
								b.putSerializable("popTheme", v.getPopIconList());
								b.putSerializable("recentTheme", v.getRecentIconList());
								b.putString("title", getResources().getText(R.string.pop_icon).toString());
								startFragmentForResult(CommonThemeTabFragment.class, b, REQUEST_RELOAD_MYPAGE);
							} break;
							
							case 2:
							{
								b.putString("serverType", "icon");						
								b.putString("tabPostion", "1");	
								b.putString("id", (String) Pref.load(getActivity(), "key_user_id"));
								b.putSerializable("popTheme", v.getPopIconList());
								b.putSerializable("recentTheme", v.getRecentIconList());
								b.putString("title", getResources().getText(R.string.recent_icon).toString());
								startFragmentForResult(CommonThemeTabFragment.class, b, REQUEST_RELOAD_MYPAGE);
							} break;
							
							case 3:
							{
								b.putString("serverType", "bg");						
								b.putString("tabPostion", "1");
								b.putString("id", (String) Pref.load(getActivity(), "key_user_id"));
								b.putSerializable("recentTheme", v.getRecentWallPaperList());
								b.putString("title", getResources().getText(R.string.recent_wallpaper).toString());
								startFragmentForResult(CommonThemeTabFragment.class, b, REQUEST_RELOAD_MYPAGE);
							} break;
							
							case R.id.layout_comment:
							{
								b.putString("sns_id", (String) Pref.load(getActivity(), "key_user_id"));
								b.putString("name", v.getUserName());
								b.putString("country", v.getUserCountry());
								b.putString("homepage", v.getUserHomePage());
								b.putString("profile", v.getUserProfile());
								startFragmentForResult(UserBoardFragment.class, b, REQUEST_RELOAD_MYPAGE);
							} break;
							
							case R.id.txt_following:
							{
								b.putString("id", (String) Pref.load(getActivity(), "key_user_id"));
								b.putString("type", "following");
								b.putString("title", getActivity().getResources().getText(R.string.following).toString());
								startFragmentForResult(FollowListFragment.class, b, REQUEST_RELOAD_MYPAGE);
							} break;
							
							case R.id.txt_followers:
							{
								b.putString("id", (String) Pref.load(getActivity(), "key_user_id"));
								b.putString("type", "followers");
								b.putString("title", getActivity().getResources().getText(R.string.followers).toString());
								startFragmentForResult(FollowListFragment.class, b, REQUEST_RELOAD_MYPAGE);
							} break;
							
							// Both the button and the layout open the notification list.
							case R.id.btn_noty:
							case R.id.layout_edit_noty: {
								startFragmentForResult(UserNotyFragment.class, null, REQUEST_RELOAD_MYPAGE);
							} break;

							case R.id.makerHomepage: {
								BrowserUtil.openBrowser(getActivity(), v.getUserHomePage());
							} break;
						}
					}
				} else {
					DialogHelper.showLoginCheckDialog(getActivity());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The tab buttons only move the pager; the page listener handles the highlight and the
		// loading.
		switch (v.getId()) {
			case R.id.layout_category:
				mPager.setCurrentItem(MAIN_CATEGORY);
				break;

			case R.id.layout_home:
				mPager.setCurrentItem(MAIN_HOME);
				break;

			case R.id.layout_mypage:
				mPager.setCurrentItem(MAIN_MYPAGE);
				break;
				
			case R.id.more_bugreport:
				Analytics.send(getActivity(), "MAIN_MENU_BUTTON", "bug_report");
				BrowserUtil.openBrowser(getActivity(), "http://support.example:303/itheme_admin/report.view");
				break;
				
			case R.id.more_faq:
				Analytics.send(getActivity(), "MAIN_MENU_BUTTON", "faq");
				BrowserUtil.openBrowser(getActivity(), "http://support.example:303/itheme_admin/notice.view?kind=faq");
				break;
				
			case R.id.more_rate: {
				Analytics.send(getActivity(), "MAIN_MENU_BUTTON", "rate");
				String market = "market://details?id=" + getActivity().getPackageName();
				BrowserUtil.openBrowser(getActivity(), market);
			} break;
			
			case R.id.more_tutorial: {
				Analytics.send(getActivity(), "MAIN_MENU_BUTTON", "tutorial");
				startActivity(new Intent(getActivity(), TutorialActivity.class));
			} break;
			
			// When logged in, clearing the stored id logs the user out and resets the my-page
			// view; otherwise login starts under REQUEST_LOGIN. Either way the menu closes without
			// animation and my page is marked stale.
			case R.id.more_account: {
				Analytics.send(getActivity(), "MAIN_MENU_BUTTON", "ACCOUNT");
				String id = (String) Pref.load(getActivity(), "key_user_id");
				
				if (id != null && id.length() != 0) {
					Pref.save(getActivity(), "key_user_id", null);
					
					MainMyPageView vv = (MainMyPageView) mContentViewContainerList.get(MAIN_MYPAGE);
					vv.resetView();
				} else {
					startActivityForResult(new Intent(getActivity(), LoginSelectorActivity.class), REQUEST_LOGIN);
				}
				
				makeRotateAnimation(mMenuBtn, 45, 0);
				hideMenuFromAnimation(true);
				mLoadedMyPage = false;
			} break;
			
			case R.id.more_notice: {
				Analytics.send(getActivity(), "MAIN_MENU_BUTTON", "Notice");
				BrowserUtil.openBrowser(getActivity(), "http://support.example:303/itheme_admin/notice.view?kind=notice");
			} break;
			
			case R.id.more_email: {
				Analytics.send(getActivity(), "MAIN_MENU_BUTTON", "send_email");
				Intent contact = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:help@support.example"));
				contact.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.send_question));
				contact.putExtra(Intent.EXTRA_TEXT, "");
				startActivity(Intent.createChooser(contact, getResources().getText(R.string.send_question)));
			} break;
			
			case R.id.more_share: {
				Analytics.send(getActivity(), "MAIN_MENU_BUTTON", "share_apps");
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.addCategory(Intent.CATEGORY_DEFAULT);
				sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_this_app_text) + " http://bit.ly/1fVodRg");
				sharingIntent.setType("text/plain");
				sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(Intent.createChooser(sharingIntent, getString(R.string.share)));
			} break;
			
			case R.id.more_setting: {
				Analytics.send(getActivity(), "MAIN_MENU_BUTTON", "more_setting");
				Intent i = new Intent(getActivity(), SettingsActivity.class);
				startActivity(i);
			} break;
			
			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Only login results are handled here. When LoginSelectorActivity reports a new SNS user,
		// a dialog asks the user to set up a profile; a result code equal to REQUEST_PROFILE_EDIT
		// is skipped.
		if (requestCode == REQUEST_LOGIN) {
			if (REQUEST_PROFILE_EDIT != resultCode) {
				if (LoginSelectorActivity.RESULT_NEW_SNS_USER == resultCode) {
				
					showNeedProfileEditDialog(data);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onFragmentResult(int requestCode, int resultCode, Bundle b) {
		// Both codes reload my page. The action that started the screen has already cleared
		// mLoadedMyPage.
		if (requestCode == REQUEST_PROFILE_EDIT) {
			loadMyPageItem();
		} else if (requestCode == REQUEST_RELOAD_MYPAGE) {
			loadMyPageItem();
		}
		super.onFragmentResult(requestCode, resultCode, b);
	}
	
	/**
	 * data must carry "snstype". OK opens profile editing as a new user under
	 * REQUEST_PROFILE_EDIT, so onFragmentResult reloads my page afterwards.
	 */
	private void showNeedProfileEditDialog(final Intent data) {
		final CustomDialog dlg = new CustomDialog(getActivity());
		dlg.setTitle(R.string.detail_profile_set_title);
		dlg.setContent(R.string.detail_profile_set_desc);
		dlg.show();
		dlg.setOnClickListener(new CustomDialog.OnClickListener() {
			@Override
			public void onOk() {
				mLoadedMyPage = false;
				
				Bundle b = new Bundle();
				b.putString("snstype", data.getStringExtra("snstype"));
				b.putBoolean("newuser", true);
				
				startFragmentForResult(ProfileEditFragment.class, b, REQUEST_PROFILE_EDIT);
				dlg.cancel();
			}
			
			@Override
			public void onCancel() {
				dlg.cancel();
			}
		});
	}
	
	@Override
	public boolean handleOnBackPressed() {
		if (mbShowMenu) {
			makeRotateAnimation(mMenuBtn, 45, 0);
			hideMenuFromAnimation(true);
		} else {
			askForExit();
		}
		
		return true;
	}
	
	private void askForExit() {
		// Back from another page goes to home. From home it shows the exit banner dialog if a
		// banner was received, or else finishes at once.
		if (mPager.getCurrentItem() != MAIN_HOME) {
			mPager.setCurrentItem(MAIN_HOME);
		} else {
			if (mExitBannerUrl == null || mExitBannerLink == null) {
				getActivity().finish();
				return;
			}

			final Dialog dlg = new Dialog(getActivity(), R.style.CustomBlankDialog);
			dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			Button.OnClickListener listener = new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					int id = v.getId();
					switch (id) {
						case R.id.btn_cancel:
							dlg.dismiss();
							break;
						
						case R.id.btn_ok:
							getActivity().finish();
							break;
					}
				}
			};
			
			// The buttons are looked up through the dialog after setContentView, so the ExitBanner
			// view must contain btn_cancel and btn_ok. Cancel dismisses the dialog and OK finishes
			// the activity.
			dlg.setContentView(new ExitBanner(getActivity(), mExitBannerUrl, mExitBannerLink));
			dlg.findViewById(R.id.btn_cancel).setOnClickListener(listener);
			dlg.findViewById(R.id.btn_ok).setOnClickListener(listener);
			dlg.show();
		}
	}

	/**
	 * Returns true when a non-empty user id is stored. Otherwise it shows the login dialog with
	 * the guest message and returns false.
	 */
	private boolean IsPossiblemakeIcon() {
		String id = (String) Pref.load(getActivity(), "key_user_id");
		if (id == null || id.length() == 0) {
			//login check
			DialogHelper.showLoginCheckDialog(getActivity(), getResources().getText(R.string.guest_noty_title).toString(),
					getResources().getText(R.string.guest_mode_make_icon).toString());
			return false;
		}
		
		return true;
	}
}
