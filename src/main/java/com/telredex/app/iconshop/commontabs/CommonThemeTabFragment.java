/*
 * Shows a grid of theme thumbnails for one server type, switched between popular, recent, like and
 * category tabs. Each tab either sends a request, whose answer arrives on one of three Handlers
 * that rebuild the grid adapter, or reuses item arrays already held in fields. The arguments read
 * in onCreateView choose the starting tab, the column count and whether the screen lists one
 * user's items (id set) or the catalogue. A pop-up period menu picks day, week or total for the
 * popular list and is animated in and out. Clicking a thumbnail opens the detail fragment, and
 * choosing a "bg" category enters category sub-tab mode, which a back press undoes.
 */
package com.telredex.app.iconshop.commontabs;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telredex.app.iconshop.R;
import com.telredex.app.iconshop.adapter.ThemeCategoryAdatper;
import com.telredex.app.iconshop.adapter.ThemeThumbnailAdapter;
import com.telredex.app.iconshop.fragment.IconFragment;
import com.telredex.app.iconshop.icon.IconThemeDetailFragment;
import com.telredex.app.network.ServerList;
import com.telredex.app.util.Analytics;
import com.telredex.packet.pts.CategoryItem;
import com.telredex.packet.pts.Request;
import com.telredex.packet.pts.Response;
import com.telredex.packet.pts.ThemeItem;

public class CommonThemeTabFragment extends IconFragment
		implements View.OnClickListener,
		        ThemeThumbnailAdapter.OnThemeItemClickListener, ThemeCategoryAdatper.OnCategoryItemClickListener {

	private ViewGroup mThisView;

	private String mServerType;
	private String mCategoryId;
	/**
	 * When non-null, the screen works from the cached per-tab arrays or fetches them with
	 * loadUserThemeItem, and the category button and period menu are hidden.
	 */
	private String mSnsId;			// 좋아요 & 팔로워 화면에서 유저 정보

	private Button mBtnPop;
	private Button mBtnRecent;
	private Button mBtnLike;
	private Button mBtnTheme;		// 테마(카테고리)

	private GridView mGridView;

	private Button mBtnMenu;
	private RelativeLayout mLayoutDay;
	private RelativeLayout mLayoutWeek;
	private RelativeLayout mLayoutMonth;
	private RelativeLayout mLayoutMenu;

	private boolean mShowMenu = false;

	/**
	 * Used only when mSnsId is set: they start from the arguments and are replaced by non-null
	 * arrays from the user-list response.
	 */
	private ThemeItem[] mPopThemeItems;
	private ThemeItem[] mRecentThemeItems;
	private ThemeItem[] mLikeThemeItems;
	
	
	// 카테고리 별 결과 출력 화면.
	private boolean mCategorySubTabMode = false;

	/**
	 * Values kept in mCurrentTab; the user-list handler reads it after a response to decide which
	 * cached array to show.
	 */
	private final int TAB_POP = 0;
	private final int TAB_RECENT = 1;
	private final int TAB_CATEGORY = 2;
	private final int TAB_LIKE = 3;
	
	
	/**
	 * Period index read by loadPopThemeItems to pick the daily, weekly or total request name.
	 */
	private final int POP_MENU_DAY = 0;
	private final int POP_MENU_WEEK = 1;
	private final int POP_MENU_TOTAL = 2;
	private int mCurrentPopMenu = POP_MENU_DAY;

	/**
	 * Screen height in pixels, used as the off-screen offset from which the period rows slide in
	 * and to which they slide out.
	 */
	private float mDeviceH;
	private int mCurrentTab;

	public CommonThemeTabFragment() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mThisView = (ViewGroup) inflater.inflate(R.layout.common_theme_tabs,
				null);

		mGridView = (GridView) mThisView.findViewById(R.id.gridView);

		mGridView.setSelector(android.R.color.transparent);

		DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
		mDeviceH = dm.heightPixels;

		Bundle b = getArguments();
		String tabPos = null;

		if (b != null) {
			String title = b.getString("title");

			if (title != null)
				((TextView) mThisView.findViewById(R.id.txt_title)).setText(title);

			mServerType = b.getString("serverType");
			mCategoryId = b.getString("categoryId");

			mCategorySubTabMode = b.getBoolean("subcategory", false);

			mSnsId = b.getString("id");


			// With a user id, icon screens use 5 columns with pop and recent arrays, bg screens
			// use 3 with only recent; a null array later triggers a user-list request in
			// loadThemeitem.
			if (mSnsId != null) {
				if (mServerType.equals("icon")) {
					mPopThemeItems = (ThemeItem[]) b.getSerializable("popTheme");
					mRecentThemeItems = (ThemeItem[]) b
							.getSerializable("recentTheme");
					mGridView.setNumColumns(5);
				} else if (mServerType.equals("bg")) {
					mRecentThemeItems = (ThemeItem[]) b
							.getSerializable("recentTheme");
					mGridView.setNumColumns(3);
				}
			}

			// The key spelled "tabPostion" is read as it stands; its value picks the starting tab.
			tabPos = b.getString("tabPostion");
		}

		mBtnPop = (Button) mThisView.findViewById(R.id.btn_pop);
		mBtnRecent = (Button) mThisView.findViewById(R.id.btn_recent);
		mBtnLike = (Button) mThisView.findViewById(R.id.btn_like);

		mBtnTheme = (Button) mThisView.findViewById(R.id.btn_theme);

		mBtnMenu = (Button) mThisView.findViewById(R.id.btn_menu);
		mLayoutDay = (RelativeLayout) mThisView.findViewById(R.id.menu_day);
		mLayoutWeek = (RelativeLayout) mThisView.findViewById(R.id.menu_weekly);
		mLayoutMonth = (RelativeLayout) mThisView.findViewById(R.id.menu_month);
		mLayoutMenu = (RelativeLayout) mThisView.findViewById(R.id.menu_layout);

		mLayoutDay.setOnClickListener(this);
		mLayoutWeek.setOnClickListener(this);
		mLayoutMonth.setOnClickListener(this);
		mLayoutMenu.setOnClickListener(this);

		mBtnPop.setOnClickListener(this);
		mBtnRecent.setOnClickListener(this);
		mBtnLike.setOnClickListener(this);
		mBtnTheme.setOnClickListener(this);
		mBtnMenu.setOnClickListener(this);


		// Runs after all buttons are found and wired, because getRequestTypeFromTabPos calls
		// selectBtn, which touches every tab button.
		init(getRequestTypeFromTabPos(tabPos));

		return mThisView;
	}

	/**
	 * Maps "0", "1" and "3" to the pop-daily, recent and like request names, using the category
	 * variant in sub-tab mode; for example "3" in sub-tab mode gives
	 * "item_list_category_like_free". Null selects the recent tab and returns null so init falls
	 * back to its default request. "2" sets the category tab without selecting a button and
	 * returns null, and any other string leaves mCurrentTab as it was and returns null.
	 */
	private String getRequestTypeFromTabPos(String tab) {
		String reqType = null;

		if (tab == null) {
			Log.d("tag", "recent select");
			mCurrentTab = TAB_RECENT;
			selectBtn(mBtnRecent);
		} else if (tab.equals("0")){
			mCurrentTab = TAB_POP;
			selectBtn(mBtnPop);
			if(mCategorySubTabMode)
				reqType = "item_list_category_pop_daily";
			else
				reqType = "item_list_pop_daily";
		} else if (tab.equals("1")) {
			mCurrentTab = TAB_RECENT;
			selectBtn(mBtnRecent);
			if(mCategorySubTabMode)
				reqType = "item_list_category_recent_free";
			else
				reqType = "item_list_recent_free";
		} else if (tab.equals("2")) {
			mCurrentTab = TAB_CATEGORY;
		} else if (tab.equals("3")) {
			mCurrentTab = TAB_LIKE;
			selectBtn(mBtnLike);
			if(mCategorySubTabMode)
				reqType = "item_list_category_like_free";
			else
				reqType = "item_list_like_free";
		}
		return reqType;
	}

	private void init(String tab) {

		// 좋아요 & 팔로워 화면에서 넘어온 id가 있을 경우 = 해당 아이디의 좋아요 & 피드를 출력하는 화면
		if (mSnsId != null) {
			// 카테고리 버튼 Visible = false
			mBtnTheme.setVisibility(View.GONE);

			// 하위 버튼의 TAB소스를 이용해서 뷰를 Load
			if (mServerType.equals("icon")) {
				// Only the exact name "item_list_pop_daily" shows the pop array; any other value,
				// including null or the category daily name, shows the recent array.
				if ("item_list_pop_daily".equals(tab)) {
					loadThemeitem(mPopThemeItems);
				} else {
					loadThemeitem(mRecentThemeItems);
				}
			} else {

				loadThemeitem(mRecentThemeItems);
			}

			mLayoutMenu.setVisibility(View.GONE);
		} else {
			// Pack and icon screens always hide the category button. Other types show it only when
			// no tab was requested and sub-tab mode is off. A null tab falls back to a recent
			// request.
			if (mServerType.equals("pack")) {
				mBtnTheme.setVisibility(View.GONE);
				mGridView.setNumColumns(3);
				if(tab != null)
					loadThemeItem(tab, mCategoryId);
				else
					loadThemeItem("item_list_recent_free", mCategoryId);


			} else if (mServerType.equals("icon")) {
				mBtnTheme.setVisibility(View.GONE);
				mGridView.setNumColumns(5);
				if(tab != null)
					loadThemeItem(tab, mCategoryId);
				else if(mCategorySubTabMode)
					loadThemeItem("item_list_category_recent_free", mCategoryId);
				else
					loadThemeItem("item_list_recent_free", mCategoryId);


			} else {
				mGridView.setNumColumns(3);
				if(tab != null)
					loadThemeItem(tab, mCategoryId);
				else if(mCategorySubTabMode) {
					mBtnTheme.setVisibility(View.GONE);
					loadThemeItem("item_list_category_recent_free", mCategoryId);
				}
				else {
					mBtnTheme.setVisibility(View.VISIBLE);

					loadThemeItem("item_list_recent_free", mCategoryId);
				}
			}

			mLayoutMenu.setVisibility(View.GONE);
		}
	}

	// 테마 그리드 리스트 Request
	private void loadThemeItem(String reqType, String categoryId) {

		// 1. 서버 타입과 요청할 패킷 종류를 이용해서 Request 객체를 생성

		Request req = new Request(mServerType);

		// 2. 파라미터에 req_type, categoryId 정보를 Setting 한다.
		req.params.put("req", reqType);


		// The value sent is the mCategoryId field; every caller passes that same field, so it
		// matches the argument.
		if (categoryId != null) {
			req.params.put("categoryId", mCategoryId);

			Log.d("tag", "cate " + categoryId);
		}

		// 3. 요청
		sendRequest(ServerList.SERVER_MAIN, req, mRequestResultThemeItemHandler);
	}

	/**
	 * The answer goes to the category handler, which switches the grid to one column.
	 */
	private void loadCategoryList(String categoryType) {
		Request req = new Request(mServerType);

		req.params.put("req", categoryType);
		sendRequest(ServerList.SERVER_MAIN, req, mRequestResultCategoryItemHander);

	}

	/**
	 * A null array means that list has not been loaded yet. The user's lists are then fetched, and
	 * the user-list handler shows whichever one matches mCurrentTab.
	 */
	private void loadThemeitem(ThemeItem[] items) {
		if (items == null) {
			loadUserThemeItem();
		} else {

			ThemeThumbnailAdapter adapter = new ThemeThumbnailAdapter(getActivity(),
					mServerType, items);
			adapter.setOnThemeItemClickListener(this);
			mGridView.setAdapter(adapter);
		}
	}

	private void loadUserThemeItem() {

		// Sent to the "user" server type, with the screen's own type carried in set_type.
		Request req = new Request("user");
		req.params.put("req",
				"request_mylist_more");
		req.params.put("set_type", mServerType);
		req.params.put("sns_id", mSnsId);

		sendRequest(ServerList.SERVER_MAIN, req,  mRequestResultUserThemeItemHandler);
	}

	/**
	 * Leaves exactly one of the four tab buttons selected. The period menu button is visible only
	 * for the pop tab outside user mode.
	 */
	private void selectBtn(View v) {
		mBtnPop.setSelected(false);
		mBtnRecent.setSelected(false);
		mBtnLike.setSelected(false);
		mBtnTheme.setSelected(false);
		v.setSelected(true);
		if (mBtnPop.equals(v)) {
			if (mSnsId != null) {
				mBtnMenu.setVisibility(View.GONE);
			} else {
				mBtnMenu.setVisibility(View.VISIBLE);
			}
		} else {
			mBtnMenu.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		v.setSelected(true);
		if (v.getId() == R.id.btn_pop) {

			Analytics.send(getActivity(), "CATEGORY_BTN_"+mServerType, "pop");
			mCurrentTab = TAB_POP;

			selectBtn(v);
			if (mSnsId != null) {
				loadThemeitem(mPopThemeItems);
			} else {
				loadPopThemeItems();
			}
		} else if (v.getId() == R.id.btn_recent) {
			Analytics.send(getActivity(), "CATEGORY_BTN_"+mServerType, "recent");
			mCurrentTab = TAB_RECENT;
			mShowMenu = false;
			selectBtn(v);
			if (mSnsId != null) {
				loadThemeitem(mRecentThemeItems);
			} else {
				if(mCategorySubTabMode){
					Log.d("tag", "카테고리 서브");
					loadThemeItem("item_list_category_recent_free", mCategoryId);
					
				}else{
					Log.d("tag", "카테고리 아님");
					loadThemeItem("item_list_recent_free", mCategoryId);
				}
			}
		} else if (v.getId() == R.id.btn_like) {
			Analytics.send(getActivity(), "CATEGORY_BTN_"+mServerType, "like");
			mCurrentTab = TAB_LIKE;
			mShowMenu = false;
			selectBtn(v);
			if (mSnsId != null) {
				
				loadThemeitem(mLikeThemeItems);
			} else {
				if(mCategorySubTabMode){
					Log.d("tag", "카테고리 서브");
					loadThemeItem("item_list_category_like_free", mCategoryId);
				}else{
					Log.d("tag", "카테고리 아님");
					loadThemeItem("item_list_like_free", mCategoryId);
				}
			}
		} else if (v.getId() == R.id.btn_theme) {
			Analytics.send(getActivity(), "CATEGORY_BTN_CATEGORY"+mServerType, "category");
			mCurrentTab = TAB_CATEGORY;
			mShowMenu = false;
			selectBtn(v);
			loadCategoryList("category_list");
		} else if (v.getId() == R.id.btn_menu) {
			// Toggles the menu. Showing makes the layout visible first so the slide-in can be
			// seen, while hiding leaves the layout visible until the hide animation ends.
			mShowMenu = mShowMenu ? false : true;

			if (mShowMenu) {
				mLayoutMenu.setVisibility(View.VISIBLE);
				showMenuAnimation();
			} else {
				hideMenuAnimation();
			}

		} else if (v.getId() == R.id.menu_day) {
			Analytics.send(getActivity(), "CATEGORY_BTN_POP_"+mServerType, "day");
			hideMenuAnimation();
			mCurrentPopMenu = POP_MENU_DAY;
			loadPopThemeItems();
		} else if (v.getId() == R.id.menu_weekly) {
			Analytics.send(getActivity(), "CATEGORY_BTN_POP_"+mServerType, "week");
			hideMenuAnimation();
			mCurrentPopMenu = POP_MENU_WEEK;
			loadPopThemeItems();
		} else if (v.getId() == R.id.menu_month) {
			Analytics.send(getActivity(), "CATEGORY_BTN_POP_"+mServerType, "month");
			hideMenuAnimation();
			mCurrentPopMenu = POP_MENU_TOTAL;
			loadPopThemeItems();
		}

		// In user mode the period button is hidden again after every click, whichever view was
		// clicked.
		if (mSnsId != null) {
			mBtnMenu.setVisibility(View.GONE);
		}

	}

	/**
	 * For example, POP_MENU_WEEK in sub-tab mode sends "item_list_category_pop_weekly"; any value
	 * other than day or week sends the total variant.
	 */
	private void loadPopThemeItems() {

		if (mCurrentPopMenu == POP_MENU_DAY) {
			if(mCategorySubTabMode){
				Log.d("tag", "카테고리 인기 일간");
				loadThemeItem("item_list_category_pop_daily", mCategoryId);
			}else{
				Log.d("tag", "카테고리 전체 일간");
				loadThemeItem("item_list_pop_daily", mCategoryId);
			}
		} else if (mCurrentPopMenu == POP_MENU_WEEK) {
			if(mCategorySubTabMode){
				Log.d("tag", "카테고리 인기 주간");
				loadThemeItem("item_list_category_pop_weekly", mCategoryId);
			}else{
				Log.d("tag", "카테고리 전체 주간");
				loadThemeItem("item_list_pop_weekly", mCategoryId);
			}
		} else {
			
			if(mCategorySubTabMode){
				Log.d("tag", "카테고리 인기 전체");
				loadThemeItem("item_list_category_pop_total", mCategoryId);
			}else{
				Log.d("tag", "카테고리 전체 토탈");
				loadThemeItem("item_list_pop_total", mCategoryId);
			}
			

		}
	}

	/**
	 * Dims the background and slides the three rows up from one screen height below into place,
	 * with staggered 1000, 1030 and 1080 ms overshoot animations.
	 */
	private void showMenuAnimation() {
		mLayoutMenu.setBackgroundColor(getResources().getColor(
				R.color.default_dim_bg));
		makeAnimation(mDeviceH, 0.0f, 1000, mLayoutDay, false);
		makeAnimation(mDeviceH, 0.0f, 1030, mLayoutWeek, false);
		makeAnimation(mDeviceH, 0.0f, 1080, mLayoutMonth, false);
	}

	private void hideMenuAnimation() {
		// Clearing the flag here keeps the period rows, the menu button and back in sync.
		mShowMenu = false;
		mLayoutMenu.setBackgroundColor(getResources().getColor(
				R.color.default_transparent));
		makeAnimation(0f, -mDeviceH, 1000, mLayoutDay, false);
		makeAnimation(0f, -mDeviceH, 1030, mLayoutWeek, false);
		// Only this row passes hide, so the whole menu layout becomes GONE when its 920 ms slide
		// ends.
		makeAnimation(0f, -mDeviceH, 920, mLayoutMonth, true);
	}

	private void makeAnimation(float from, float to, int duration,
			RelativeLayout layout, boolean hide) {
		// A vertical-only translation in absolute pixels, from the from offset to the to offset.
		TranslateAnimation animation = new TranslateAnimation(0, 0, from, to);
		animation.setDuration(duration);
		animation.setInterpolator(new OvershootInterpolator());
		layout.startAnimation(animation);

		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				if (hide)
					mLayoutMenu.setVisibility(View.GONE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});
	}

	/**
	 * Passes the server type and the item id to the detail fragment.
	 */
	@Override
	public void onThumbnailClicked(String serverType, ThemeItem item) {

		Bundle b = new Bundle();

		b.putString("serverType", serverType);
		b.putInt("themeId", item.id);

		startFragment(IconThemeDetailFragment.class, b);

	}

	/**
	 * A null result is only logged and the grid keeps its previous adapter.
	 */
	private Handler mRequestResultCategoryItemHander = new Handler() {
		public void handleMessage(Message msg) {

			CategoryItem[] items = (CategoryItem[]) msg.obj;
			
			if (items != null) {
				mGridView.setNumColumns(1);
				Log.d("tag", "category not null");
				ThemeCategoryAdatper adapter = new ThemeCategoryAdatper(getActivity(), items, mServerType);
	
				   adapter.setOnCategoryItemClickListener(CommonThemeTabFragment.this);
	
				mGridView.setAdapter(adapter);
	
			} else {
				Log.d("tag", "category Null");
			}
	
		}
	};

	
	/**
	 * Restores the column count for the type, because the category handler sets it to one.
	 */
	private Handler mRequestResultThemeItemHandler = new Handler() {
		public void handleMessage(Message msg) {

			if (mServerType.equals("icon")) {
				mGridView.setNumColumns(5);
			} else {
				mGridView.setNumColumns(3);
			}
			
			ThemeItem[] items = (ThemeItem[]) msg.obj;

			if (items != null) {

				Log.d("tag", "items " + items.length);
				ThemeThumbnailAdapter adapter = new ThemeThumbnailAdapter(
						getActivity(), mServerType, items);
				adapter.setOnThemeItemClickListener(CommonThemeTabFragment.this);
				mGridView.setAdapter(adapter);
			} else {
				Log.d("tag", "null");
			}

		}
	};
	/**
	 * A result_set of "0" counts as success. Non-null arrays replace the cached ones while null
	 * keeps the previous array. The list for the current tab is then shown, and the category tab
	 * shows nothing. A null or failed response shows a retry toast.
	 */
	private Handler mRequestResultUserThemeItemHandler = new Handler() {
		public void handleMessage(Message msg) {
			Response.ResponseMyListMore userItems = (Response.ResponseMyListMore) msg
					.obj;
	
			if (userItems != null) {
	
				if (userItems.result_set.equals("0")) {
					if (userItems.popTheme != null)
						mPopThemeItems = userItems.popTheme;
					if (userItems.recentTheme != null)
						mRecentThemeItems = userItems.recentTheme;
					if (userItems.likeTheme != null)
						mLikeThemeItems = userItems.likeTheme;
	
					if (mCurrentTab == TAB_POP) {
						if (mPopThemeItems != null)
							loadThemeitem(mPopThemeItems);
					} else if (mCurrentTab == TAB_RECENT) {
						if (mRecentThemeItems != null)
							loadThemeitem(mRecentThemeItems);
					} else if (mCurrentTab == TAB_LIKE) {
						if (mLikeThemeItems != null)
							loadThemeitem(mLikeThemeItems);
					}
	
				} else {
					Toast.makeText(getActivity(), R.string.network_unstable_retry,Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getActivity(), R.string.network_unstable_retry,Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	
	/**
	 * Only bg categories respond. They enter sub-tab mode for the chosen id, hide the category
	 * button and load that category's recent list.
	 */
	@Override
	public void onClicked(CategoryItem item) {
		Log.d("tag", " onCategory Clicked");
		if (mServerType.equals("bg")) {
			mCategorySubTabMode = true;
			mCategoryId =  String.valueOf(item.id);
			mBtnTheme.setVisibility(View.GONE);
			selectBtn(mBtnRecent);
			loadThemeItem("item_list_category_recent_free", mCategoryId);


			Analytics.send(getActivity(), "CATEGORY_BG", mCategoryId);
		}
	}
	
	/**
	 * Back first closes an open period menu, then leaves bg category sub-tab mode by clearing the
	 * id and reloading the category list, and otherwise defers to the parent. Returning true marks
	 * the press as handled.
	 */
	@Override
	public boolean handleOnBackPressed() {
		if (mShowMenu){
			hideMenuAnimation();
			mShowMenu = false;
		}else{
			if(mServerType.equals("bg") && mCategorySubTabMode){
				
				mCategorySubTabMode = false;
				mCategoryId = null;
				 mBtnTheme.setVisibility(View.VISIBLE);

				 selectBtn(mBtnTheme);
				 loadCategoryList("category_list");
			}else{
				return super.handleOnBackPressed();
			}
		}

		return true;
	}
}
