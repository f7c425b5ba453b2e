/*
 * Runs the icon editor screen: a tab bar picks which kind of asset a paged grid shows, and tapping
 * an asset, a palette color or a color slider edits the picture held by the ImageWorkView.
 * onCreateView wires the views, builds the tabs and asks the server once for an asset list. The
 * handler stores that list in mAppIconList, and only after that can loadIconSource build a pager
 * from it for a given mode and category. Tab changes, category clicks and the list's arrival all
 * rebuild the pager and its row of dots, which page swipes keep in step. Reset, gallery picks and
 * upload all act on the same work view, and a successful upload result triggers the activity's
 * back handling.
 */
package com.telredex.app.iconshop.editor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.telredex.app.iconshop.R;
import com.telredex.app.iconshop.adapter.IconEditorAppCategoryAdapter;
import com.telredex.app.iconshop.adapter.IconEditorPagerAdapter;
import com.telredex.app.iconshop.fragment.IconFragment;
import com.telredex.app.iconshop.maker.ProfileCropViewer;
import com.telredex.app.iconshop.viewhelper.HorizontalListView;
import com.telredex.app.iconshop.views.CustomDialog;
import com.telredex.app.iconshop.views.ImagePaletteSelectLayout;
import com.telredex.app.network.ServerList;
import com.telredex.app.util.Analytics;
import com.telredex.app.util.BitmapHelper;
import com.telredex.packet.pts.IconCategoryItem;
import com.telredex.packet.pts.Request;
import com.telredex.packet.pts.ThemeItem;

import java.io.File;

public class IconEditorFragment extends IconFragment implements TabHost.OnTabChangeListener, IconEditorAppCategoryAdapter.OnItemClickListener,
		IconEditorPagerAdapter.OnAppClickListener, ImagePaletteSelectLayout.OnPaletteClickListener, ViewPager.OnPageChangeListener {

	private HorizontalListView mListAppIconCategory;
	private LinearLayout mAppCategoryLayout;
	private ViewPager mViewPager;
	private TabHost mTab;
	private LinearLayout mMinidotContainer, mLayouColor;
	private SeekBar mSeekHue, mSeekSat, mSeekBrightness;
	/**
	 * Latest slider readings, stored on every move but sent to the work view only when a drag
	 * ends; all three start at 0.
	 */
	private float mHueValue, mSatValue, mBrightValue;
	private ImagePaletteSelectLayout mImagePaletteSelectLayout;
	private ImageWorkView mImageWorkPanel;
	private DisplayMetrics mDisplayMetrics;
	private ViewGroup mThisView;

	/**
	 * Request codes: RESULT_GET_WALLPAPER is matched in onActivityResult and REQEUST_UPLOAD_ICON
	 * in onFragmentResult.
	 */
	private static final int RESULT_GET_WALLPAPER = 102;
	private static final int RESULT_GET_APPICON = 103;
	private static final int REQEUST_UPLOAD_ICON = 105;

	private static final String TAB_ICON = "tabIcon";
	private static final String TAB_BG = "tabbg";
	private static final String TAB_FRAME = "tabframe";
	private static final String TAB_DECO = "tabdeco";
	private static final String TAB_COLOR = "tabcolor";

	/**
	 * Category ids handed to IconEditorPagerAdapter for the background, frame and sticker tabs;
	 * the icon tab uses mCurrentIconSelector instead.
	 */
	private static final int CATEGORY_BG = 20;
	private static final int CATEGORY_FRAME = 21;
	private static final int CATEGORY_STICKER = 22;

	/**
	 * Tab indices compared with mTab.getCurrentTab(). They match the positions of TAB_ICON and
	 * TAB_BG in mTabId, so reordering mTabId changes which tabs the palette and the arriving list
	 * act on.
	 */
	private static final int TAB_POS_APPICON = 0;
	private static final int TAB_POS_BG = 1;

	
	/**
	 * These arrays are index-aligned with mTabId.
	 */
	private int[] mTabTextId = new int[] { R.string.tab_icon, R.string.tab_wallpaper, R.string.tab_deco, R.string.tab_frame, R.string.tab_color };
	private int[] mTabImgId = new int[] { R.drawable.selector_btn_edit_icon, R.drawable.selector_btn_edit_wallpaper, R.drawable.selector_btn_edit_sticker,
			R.drawable.selector_btn_edit_frame, R.drawable.selector_btn_edit_color };
	private String[] mTabId = new String[] { TAB_ICON, TAB_BG, TAB_DECO, TAB_FRAME, TAB_COLOR };
	/**
	 * Asset list from the server, null until mResultRequestIconHandler receives a non-null list;
	 * every pager is built from it.
	 */
	private ThemeItem[] mAppIconList;

	

	/**
	 * Views are looked up before initTabs because adding the first tab can fire onTabChanged,
	 * which touches the category, dot, color and palette views. loadAppIconList comes last, so
	 * mTab exists by the time the reply is handled.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mThisView = (ViewGroup) inflater.inflate(R.layout.fragment_icon_editor, null);

		// consumes clicks so they do not reach views underneath
		mThisView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

			}
		});

		mDisplayMetrics = this.getResources().getDisplayMetrics();

		mAppCategoryLayout = (LinearLayout) mThisView.findViewById(R.id.layout_icon_category);
		mMinidotContainer = (LinearLayout) mThisView.findViewById(R.id.minidot_container);
		mLayouColor = (LinearLayout) mThisView.findViewById(R.id.layout_color_adj);

		mViewPager = (ViewPager) mThisView.findViewById(R.id.icon_viewpager);
		mViewPager.setOnPageChangeListener(this);

		mListAppIconCategory = (HorizontalListView) mThisView.findViewById(R.id.gridview_icon_category);
		IconEditorAppCategoryAdapter category = new IconEditorAppCategoryAdapter(getActivity(), IconCategoryItem.getIconCategoryItem());
		category.setOnItemClickListener(this);
		mListAppIconCategory.setAdapter(category);

		// HUE
		mSeekHue = (SeekBar) mThisView.findViewById(R.id.seek_hue);
		mSeekHue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
				// The value is applied on release only, so dragging does not reprocess the image
				// at each step.
				mImageWorkPanel.adjHue((int) mHueValue);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Maps progress to degrees: a progress of 50 gives 0.5 × 360 = 180, and the int
				// cast in onStopTrackingTouch drops any fraction.
				mHueValue = (progress / 100f) * 360f;
			}
		});

		// Saturation
		mSeekSat = (SeekBar) mThisView.findViewById(R.id.seek_sat);
		mSeekSat.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
				mImageWorkPanel.adjSat(mSatValue);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// A progress of 50 becomes 0.5; the brightness slider below uses the same scale.
				mSatValue = progress / 100f;
			}
		});

		// Brightness
		mSeekBrightness = (SeekBar) mThisView.findViewById(R.id.seek_bright);
		mSeekBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
				mImageWorkPanel.adjBright(mBrightValue);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				mBrightValue = progress / 100f;
			}
		});

		mImagePaletteSelectLayout = (ImagePaletteSelectLayout) mThisView.findViewById(R.id.palette_select_view);
		mImagePaletteSelectLayout.setOnPalleteSelectClickListener(this);

		mImageWorkPanel = (ImageWorkView) mThisView.findViewById(R.id.img_work);
		// Returning false leaves the touch unconsumed, so the work view's own touch handling still
		// runs.
		mImageWorkPanel.setOnTouchListener(new View.OnTouchListener() {			
			public boolean onTouch(View v, MotionEvent event) {
				Log.d("tag", "touch?");				
				return false;
			}
		});

		mThisView.findViewById(R.id.btn_reset).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Analytics.send(getActivity(), "ICON_MAKE_IN", "reset");
				showResetDialog();
			}
		});

		mThisView.findViewById(R.id.btn_upload).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Analytics.send(getActivity(), "ICON_MAKE_IN", "upload");
				Log.d("tag", "upload");
				
				Bundle b = new Bundle();
				// The composed image is flattened to bytes under the "bitmap" key for
				// IconUploadFragment, and REQEUST_UPLOAD_ICON routes its answer back to
				// onFragmentResult.
				b.putByteArray("bitmap", BitmapHelper.bitmapToByteArray(mImageWorkPanel.saveScreenshot()));
			    startFragmentForResult(IconUploadFragment.class, b, REQEUST_UPLOAD_ICON);
			}

		});

		initTabs(inflater);
		loadAppIconList();
		
		return mThisView;
	}

	/**
	 * Receives the icon list requested by loadAppIconList. Until it arrives every loadIconSource
	 * call does nothing, so the first pager is built here, for the tab shown and, on the icon tab,
	 * the category last chosen (7 until one is picked).
	 */
	private Handler mResultRequestIconHandler = new Handler() {
		// A null obj leaves mAppIconList as it was, so with no earlier list every pager stays
		// empty. On a tab other than the icon tab, calling onTabChanged here also resends that
		// tab's analytics event.
		public void handleMessage(Message msg) {
			ThemeItem[] list = (ThemeItem[])msg.obj;
			if(list != null) {
				mAppIconList = list;
				Log.d("tag", "not null " + mAppIconList.length);
				if (mTab.getCurrentTab() == TAB_POS_APPICON) onItemClicked(mCurrentIconSelector);
				else onTabChanged(mTab.getCurrentTabTag());
			} else {
				Log.d("tag", "null icon ");
			}
		}
	};
	
	private void showResetDialog() {
	    // The dialog is shown before its listener is set; both buttons close it, and only OK
	    // clears the work view.
	    final CustomDialog dlg = new CustomDialog(getActivity());
		dlg.setTitle(R.string.warning);
		dlg.setContent(R.string.reset_icon_editor);
		dlg.show();

		dlg.setOnClickListener(new CustomDialog.OnClickListener() {

			public void onOk() {
				dlg.cancel();
				mImageWorkPanel.reset();
			}

			public void onCancel() {
				dlg.cancel();
			}
		});    
	}
	
	private void loadAppIconList() {
		// One request fetches the assets for every tab; each tab passes this same list to the
		// adapter with a different mode and category.
		Request req = new Request("iconsource");
		req.params.put("req", "item_list_recent_free");
		sendRequest(ServerList.SERVER_MAIN, req, mResultRequestIconHandler);
	}

	private void initTabs(LayoutInflater inflater) {
		mTab = (TabHost) mThisView.findViewById(R.id.tabhost);
		mTab.setup();
		mTab.setOnTabChangedListener(this);

		for (int i = 0; i < mTabId.length; i++) {
			TabHost.TabSpec spec = mTab.newTabSpec(mTabId[i]);
			spec.setIndicator(createTabTextView(inflater, mTabTextId[i], mTabImgId[i]));
			// All tabs share R.id.layout_color_adj as content, so switching tabs swaps no content
			// view by itself; onTabChanged sets the visibilities instead.
			spec.setContent(R.id.layout_color_adj);
			mTab.addTab(spec);
		}
	}

	private View createTabTextView(LayoutInflater inflater, int textid, int iconid) {
		View v = inflater.inflate(R.layout.tab_indicator, null);
		TextView textView = (TextView) v.findViewById(R.id.text);
		ImageView img = (ImageView) v.findViewById(R.id.tab_image);
		textView.setText(textid);
		img.setImageResource(iconid);
		return v;
	}

	/**
	 * First hides the color panel and category row and shows the dots and pager, then each branch
	 * re-shows what its tab needs; this reset is what brings the pager back when leaving the color
	 * tab.
	 */
	public void onTabChanged(String tabId) {

		// TO HIDE COLOR ADJUSTMENT LAYOUT
		mLayouColor.setVisibility(View.INVISIBLE);
		mAppCategoryLayout.setVisibility(View.INVISIBLE);
		mMinidotContainer.setVisibility(View.VISIBLE);

		mViewPager.setVisibility(View.VISIBLE);

		// modes: 0 app icon, 1 background, 2 decoration, 3 frame
		if (tabId.equals(TAB_ICON)) {
			Analytics.send(getActivity(), "ICON_MAKE_IN", "tab_icon");
			mListAppIconCategory.setVisibility(View.VISIBLE);
			mImagePaletteSelectLayout.setVisibility(View.VISIBLE);
			mAppCategoryLayout.setVisibility(View.VISIBLE);
			// The icon tab reopens the category chosen last, kept in mCurrentIconSelector.
			loadIconSource(IconEditorPagerAdapter.MODE_APP, mCurrentIconSelector);
		} else if (tabId.equals(TAB_BG)) {
			Analytics.send(getActivity(), "ICON_MAKE_IN", "tab_bg");
			mAppCategoryLayout.setVisibility(View.GONE);
			mListAppIconCategory.setVisibility(View.GONE);
			mImagePaletteSelectLayout.setVisibility(View.VISIBLE);
			loadIconSource(IconEditorPagerAdapter.MODE_BG, CATEGORY_BG);
		} else if (tabId.equals(TAB_DECO)) {
			Analytics.send(getActivity(), "ICON_MAKE_IN", "tab_deco");
			mListAppIconCategory.setVisibility(View.INVISIBLE);
			mImagePaletteSelectLayout.setVisibility(View.INVISIBLE);
			loadIconSource(IconEditorPagerAdapter.MODE_STICKER, CATEGORY_STICKER);

		} else if (tabId.equals(TAB_FRAME)) {
			Analytics.send(getActivity(), "ICON_MAKE_IN", "tab_frame");
			mListAppIconCategory.setVisibility(View.INVISIBLE);
			mImagePaletteSelectLayout.setVisibility(View.INVISIBLE);
			loadIconSource(IconEditorPagerAdapter.MODE_FRAME, CATEGORY_FRAME);
		} else if (tabId.equals(TAB_COLOR)) {
			Analytics.send(getActivity(), "ICON_MAKE_IN", "tab_color");
			mListAppIconCategory.setVisibility(View.INVISIBLE);
			mImagePaletteSelectLayout.setVisibility(View.INVISIBLE);

			// The color tab is the only one that builds no pager; it swaps the pager and dots for
			// the sliders, and the previous adapter stays set but hidden.
			mLayouColor.setVisibility(View.VISIBLE);
			mViewPager.setVisibility(View.INVISIBLE);
			mMinidotContainer.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * With no list yet nothing changes and the pager keeps any earlier adapter. The dots are
	 * rebuilt before setAdapter, so the first dot, marked selected, matches page 0 of the new
	 * adapter.
	 */
	private void loadIconSource(int type, int categoryID) {

		if (mAppIconList != null) {

			IconEditorPagerAdapter adapter = new IconEditorPagerAdapter(getActivity(), mAppIconList, categoryID, type);
			adapter.setOnAppClickListener(this);
			initPageDot(adapter.getCount());
			mViewPager.setAdapter(adapter);
			mViewPager.setVisibility(View.VISIBLE);
		}
	}

	private void initPageDot(int size) {

		// Any exception stops the dot row wherever it got to, without reaching the caller.
		try {
			mMinidotContainer.removeAllViews();

			// Dots are 6 dp square with 5 dp on each side; at density 2.0 each dot is 12 px with
			// 10 px margins, so neighbours sit 20 px apart. All dots share this one params object.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (mDisplayMetrics.density * 6), (int) (mDisplayMetrics.density * 6));
			params.rightMargin = (int) (mDisplayMetrics.density * 5);
			params.leftMargin = (int) (mDisplayMetrics.density * 5);
			for (int i = 0; i < size; i++) {
				View dot = new View(getActivity());
				dot.setBackgroundResource(R.drawable.selector_dot);
				dot.setSelected((i == 0));
				mMinidotContainer.addView(dot, params);
			}
		} catch (Exception e) {

		}
		
	}

	/**
	 * Clears every dot, then selects the one at position. A position past the last dot leaves none
	 * selected, and before onCreateView has run the call does nothing.
	 */
	public void setSelectMinidot(int position) {
		
		if (mMinidotContainer != null) {
			int count = mMinidotContainer.getChildCount();
			for (int i = 0; i < count; i++) {
				mMinidotContainer.getChildAt(i).setSelected(false);
			}
			if (mMinidotContainer.getChildAt(position) != null) {
				mMinidotContainer.getChildAt(position).setSelected(true);
			}
		}
	}

	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled results and results without data are ignored.
		if (resultCode == Activity.RESULT_OK && data != null) {
			// Only the gallery crop request is handled: the "profile" extra carries a file path,
			// and if the file exists its decoded image becomes the work view's background.
			if (requestCode == RESULT_GET_WALLPAPER) {
				String profileFileName = data.getStringExtra("profile");
				if (profileFileName != null) {

					File profileFile = new File(profileFileName);
					if (profileFile.exists() == true) {
						Bitmap bitmap = BitmapFactory.decodeFile(profileFile.getAbsolutePath());
						mImageWorkPanel.setBackGround(bitmap);
					}

				}

			} 
		}
		
		// The superclass still sees every result, including the one handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Updated by onItemClicked, so tab switches and the list reply reopen the category the user
	 * last picked.
	 */
	private int mCurrentIconSelector = 7;

	public void onItemClicked(Integer index) {
		mCurrentIconSelector = index;
		loadIconSource(IconEditorPagerAdapter.MODE_APP, index);
	}


	/**
	 * Routes a tapped asset by the mode of the pager it came from. App icons and stickers both go
	 * to addSticker and differ only in the boolean flag, while backgrounds and frames go to
	 * setBackGround and setFrame; any other mode is ignored.
	 */
	public void onAppIconClicked(Bitmap bm, int type) {
		Log.d("tag", "app Selected");
		if (type == IconEditorPagerAdapter.MODE_APP) {
			mImageWorkPanel.addSticker(bm, true, null);
		} else if (type == IconEditorPagerAdapter.MODE_BG) {
			mImageWorkPanel.setBackGround(bm);
		} else if (type == IconEditorPagerAdapter.MODE_FRAME) {
			mImageWorkPanel.setFrame(bm);
		} else if (type == IconEditorPagerAdapter.MODE_STICKER) {
			mImageWorkPanel.addSticker(bm, false, null);
		}
		
	}


	public void onGalleryClicked() {		
		// The crop screen's result comes back through onActivityResult under RESULT_GET_WALLPAPER.
		Intent i = new Intent(getActivity(), ProfileCropViewer.class);
		startActivityForResult(i, RESULT_GET_WALLPAPER);
		
	}

	public void onBaseFrameClicked() {
		mImageWorkPanel.resetBaseFrame();		
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Keeps the row of dots in step with the visible page.
	 */
	public void onPageSelected(final int position) {

		setSelectMinidot(position);

	}




	/**
	 * The palette acts only on the icon tab, where it recolors the app icon only if one is
	 * selected, and on the background tab; on every other tab the color is dropped.
	 */
	public void onPaletteSelected(int color) {

		if (mTab.getCurrentTab() == TAB_POS_APPICON) {

			if (mImageWorkPanel.isAppIconSelected() == true) {
				mImageWorkPanel.setAppIconColor(color);
			}

		} else if (mTab.getCurrentTab() == TAB_POS_BG) {

			mImageWorkPanel.setBackGroundColor(color);
		}

	}

	public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
		// Other result codes and request codes are ignored.
		if(resultCode == Activity.RESULT_OK && requestCode == REQEUST_UPLOAD_ICON) {
			getActivity().onBackPressed();
		}
	}
	

}
