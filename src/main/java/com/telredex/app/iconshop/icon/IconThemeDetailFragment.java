/*
 * Shows the detail page of one theme of type "icon", "pack" or "bg", chosen by the themeId and
 * serverType arguments. onCreateView inflates a layout for that type, wires the buttons and sends
 * the item_detail_info request. mRequestResultHandler stores the reply in mDetailThemeInfo and
 * calls initProfile, which fills the maker profile, likes, related-item strips and replies. Most
 * click handlers read mDetailThemeInfo, so they depend on that reply having arrived first. Later
 * requests (like, follow, reply delete) each have their own Handler that updates the page. After
 * an install or a wallpaper chooser returns, mReplyPromptHandler opens ThemeReplyFragment, and the
 * reply list it returns is written back into mDetailThemeInfo and redrawn.
 */
package com.telredex.app.iconshop.icon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Session;
import com.facebook.SessionState;
import com.telredex.app.iconshop.R;
import com.telredex.app.iconshop.adapter.CommentReplyAdapter;
import com.telredex.app.iconshop.adapter.FacebookLikeAdapter;
import com.telredex.app.iconshop.adapter.ThemeDetailRecommandAdapter;
import com.telredex.app.iconshop.bg.ImageFullScreenFragment;
import com.telredex.app.iconshop.data.Pref;
import com.telredex.app.iconshop.fragment.IconFragment;
import com.telredex.app.iconshop.mypage.UserPageFragment;
import com.telredex.app.iconshop.viewhelper.HorizontalListView;
import com.telredex.app.iconshop.viewhelper.ImageViewRounded;
import com.telredex.app.iconshop.views.CustomDialog;
import com.telredex.app.iconshop.views.DialogHelper;
import com.telredex.app.network.ServerList;
import com.telredex.app.util.Analytics;
import com.telredex.app.util.BitmapHelper;
import com.telredex.app.util.BrowserUtil;
import com.telredex.app.util.ImageManager2;
import com.telredex.packet.pts.Response;
import com.telredex.packet.pts.SnsItem;
import com.telredex.packet.pts.ThemeItem;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

/**
 * Acts as the click listener for its own buttons. It also receives thumbnail taps from
 * ThemeDetailRecommandAdapter (onThumbnailClicked), comment actions from CommentReplyAdapter
 * (onDeleteComment and the others), and new replies from DialogHelper (onReplyAdd).
 */
public class IconThemeDetailFragment extends IconFragment implements View.OnClickListener,
		ThemeDetailRecommandAdapter.OnThemeItemClickListener, CommentReplyAdapter.OnSnsItemClickListener,
		DialogHelper.OnReplyAddListener {
	/**
	 * Request code for ThemeReplyFragment, started by mReplyPromptHandler. onFragmentResult
	 * matches it and reads the returned "reply" array.
	 */
	public static final int REQUEST_REPLY = 104;

	/**
	 * Request code for the system chooser opened by callAnotherAppForWallpaper. onActivityResult
	 * reacts to it whatever the result code is.
	 */
	private static final int REQUEST_SET_WALLPAPER = 105;

	private ViewGroup mThisView;
	private String mServerType;
	private ImageManager2 mImageManager;

	private boolean mResizeReplyList=false;

	private HorizontalListView mGridViewAnotherIcons;
	private GridView mGridViewLikeUser;
	private HorizontalListView mGridViewPackageIcon;
	private HorizontalListView mGridViewRecommandWallpaper;

	private ScrollView mScrollView;

	private ImageViewRounded mProfileThumb;

	private ImageView mLIkeitSymbol;
	private ImageView mIconThumb;

	private View mLikeLineView;

	private ListView mReplyListView;

	/**
	 * Stays null until mRequestResultHandler receives the detail reply. Its replyList is later
	 * replaced by each path that returns a new reply list: the delete handler, onFragmentResult
	 * and onReplyAdd.
	 */
	private Response.DetailThemeInfo mDetailThemeInfo = null;
	/**
	 * One request code is shared by InstallAppSelectorFragment and InstallIconAllAppsFragment, so
	 * onFragmentResult handles both installs the same way.
	 */
	private int RESULT_INSTALL_ICON = 103;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without arguments the id stays -1, and that value is what loadThemeDetailInfo sends as
		// the theme index.
		int themeId = -1;
		Bundle b = getArguments();
		if (b != null) {
			themeId = b.getInt("themeId");
			mServerType = b.getString("serverType");
		}

		mImageManager = ImageManager2.getInstance(this.getActivity());

		// Each type has its own layout. "icon" also sets up the maker's-other-icons header. "pack"
		// and "bg" only retitle the recommendation header, and only "bg" wires the
		// download-wallpaper button.
		if (mServerType.equals("icon")) {
			mThisView = (ViewGroup) inflater.inflate(
					R.layout.theme_icon_detail_info, null);
			mGridViewAnotherIcons = (HorizontalListView)mThisView.findViewById(R.id.gridview_another_make_icons);
			mThisView.findViewById(R.id.another_make_icons_title)
					.findViewById(R.id.txt_more).setVisibility(View.GONE);
			((ImageView) mThisView.findViewById(R.id.another_make_icons_title)
					.findViewById(R.id.img_content))
					.setImageResource(R.drawable.contents_title_icon_favorite);
			((TextView) mThisView.findViewById(R.id.another_make_icons_title)
					.findViewById(R.id.txt_content))
					.setText(R.string.maker_another_items);
			((TextView) mThisView.findViewById(R.id.recommand_wallpaper_title)
					.findViewById(R.id.txt_content))
					.setText(R.string.recommand_wallpaper);
		} else if (mServerType.equals("pack")) {
			mThisView = (ViewGroup) inflater.inflate(
					R.layout.theme_package_detail_info, null);
			((TextView) mThisView.findViewById(R.id.recommand_wallpaper_title)
					.findViewById(R.id.txt_content)).setText(R.string.user_another_make_package);			
		} else if (mServerType.equals("bg")) {
			mThisView = (ViewGroup) inflater.inflate(
					R.layout.theme_wallpaper_detail_info, null);
			// download wallpaper
			mThisView.findViewById(R.id.layout_download_wallpaper)
					.setOnClickListener(this);

			((TextView) mThisView.findViewById(R.id.recommand_wallpaper_title)
					.findViewById(R.id.txt_content)).setText(R.string.user_another_make_wallpaper);
		}
		
		// The views looked up from here on are read from whichever layout was inflated above, so
		// all three layouts need these ids.
		mScrollView = (ScrollView)mThisView.findViewById(R.id.scrollView);
		
		mIconThumb = (ImageView) mThisView.findViewById(R.id.thumb);
		mThisView.findViewById(R.id.txt_help).setVisibility(View.VISIBLE);
		mThisView.findViewById(R.id.txt_help).setOnClickListener(this);

		
		// The "more" links of these two headers stay hidden. The maker header's "more" link is
		// hidden in the icon branch above and shown again by initProfile only when the maker has
		// other items.
		mThisView.findViewById(R.id.package_icon_title)
				.findViewById(R.id.txt_more).setVisibility(View.GONE);
		mThisView.findViewById(R.id.recommand_wallpaper_title)
				.findViewById(R.id.txt_more).setVisibility(View.GONE);

		((ImageView) mThisView.findViewById(R.id.package_icon_title)
				.findViewById(R.id.img_content))
				.setImageResource(R.drawable.contents_title_icon_package);
		((ImageView) mThisView.findViewById(R.id.recommand_wallpaper_title)
				.findViewById(R.id.img_content))
				.setImageResource(R.drawable.contents_title_icon_background);

		((TextView) mThisView.findViewById(R.id.package_icon_title)
				.findViewById(R.id.txt_content)).setText(R.string.another_style_icon);
		
		mLikeLineView = mThisView.findViewById(R.id.likeuser_line);
		
		// Each of these routes to onClick, which dispatches on the view id. Most of its branches
		// read mDetailThemeInfo.
		mThisView.findViewById(R.id.layout_apply_apps).setOnClickListener(this);
		mThisView.findViewById(R.id.layout_likeit).setOnClickListener(this);
		mThisView.findViewById(R.id.layout_share).setOnClickListener(this);
		mThisView.findViewById(R.id.btn_report_icon).setOnClickListener(this);
		mThisView.findViewById(R.id.btn_reply).setOnClickListener(this);
		mThisView.findViewById(R.id.maker_image).setOnClickListener(this);


		mGridViewLikeUser = (GridView) mThisView
				.findViewById(R.id.gridview_likeuser);
		mGridViewPackageIcon = (HorizontalListView) mThisView
				.findViewById(R.id.gridview_package_icons);
		mGridViewRecommandWallpaper = (HorizontalListView) mThisView
				.findViewById(R.id.gridview_recommand_wallpaper);

		mProfileThumb = (ImageViewRounded) mThisView
				.findViewById(R.id.maker_image);

		mLIkeitSymbol = (ImageView) mThisView
				.findViewById(R.id.layout_likeit).findViewById(R.id.img_symbol);
		
		mReplyListView = (ListView)mThisView.findViewById(R.id.listview_reply);
		// The request goes out only after every view field is bound, because the reply handler
		// writes straight into these views.
		loadThemeDetailInfo(String.valueOf(themeId));
		return mThisView;
	}

	/**
	 * Sends the theme type, the theme index and the stored user id. The reply reaches
	 * mRequestResultHandler, which is bound to the looper of the thread that constructed the
	 * fragment.
	 */
	private void loadThemeDetailInfo(final String themeId) {
		com.telredex.packet.pts.Request req = new com.telredex.packet.pts.Request("sns");
		req.params.put("req", "item_detail_info");
		req.params.put("theme_type", mServerType);
		req.params.put("theme_idx", themeId);
		req.params.put("sns_id", (String)Pref.load(getActivity(), "key_user_id"));
		sendRequest(ServerList.SERVER_MAIN, req, mRequestResultHandler);
	}

	/**
	 * A null reply counts as a network or theme error: the handler shows a toast and leaves the
	 * page with onBackPressed. Otherwise the reply is kept and the whole page is filled by
	 * initProfile.
	 */
	private Handler mRequestResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Response.DetailThemeInfo res = (Response.DetailThemeInfo) msg.obj;
			if (res != null) {
				mDetailThemeInfo = res;
				if (mDetailThemeInfo != null) {
					initProfile();
				}
			} else {
				Toast.makeText(getActivity(),
						R.string.network_error_or_theme_error, Toast.LENGTH_SHORT)
						.show();
				getActivity().onBackPressed();
			}
		}
	};
	
	/**
	 * Handles the like request. Result "0" redraws the like strip in the liked state using the
	 * user list the server returns. "-201" is ignored silently, any other code shows a retry
	 * toast, and a null reply does nothing.
	 */
	private Handler mRequestLikeHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Response.ResponseSnsList res = (Response.ResponseSnsList)msg.obj;
			if(res != null) {
				if(res.result_set.equals("0")) {
					loadLikeList(true, res.sns_item);
				} else {
					if(res.result_set.equals("-201")) {
					} else {
						Toast.makeText(getActivity(), R.string.network_unstable_retry, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	};
	
	/**
	 * Handles the reply list returned after a comment delete. On "0" the stored replyList is
	 * replaced before the list and header are rebuilt, because resetReplyUI reads
	 * mDetailThemeInfo.replyList rather than the new array.
	 */
	private Handler mRequestThemeReplyHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Response.ResponseSnsList res = (Response.ResponseSnsList)msg.obj;
			if(res != null) {
				if(res.result_set.equals("0")) {
					mDetailThemeInfo.replyList = res.sns_item;
					loadReplyList(res.sns_item);
					resetReplyUI();
				} else {
					Toast.makeText(getActivity(), R.string.network_unstable_retry, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	/**
	 * This reply is a bare result string, not a response object. "0" sets mFollow and switches the
	 * button to the following icon, text and colour. A non-"0" or null reply shows a retry toast.
	 */
	private Handler mRequestThemeFollowHander = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String res = (String)msg.obj;
			if(res != null) {
				if(res.equals("0")) {
					mFollow = true;
					((TextView) mThisView.findViewById(R.id.btn_follow)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_following, 0, 0, 0);
					((TextView) mThisView.findViewById(R.id.btn_follow)).setText(
							getResources().getText(R.string.following));
					((TextView) mThisView.findViewById(R.id.btn_follow)).setTextColor(
							getResources()
							.getColor(R.color.text_green));
				} else {
					Toast.makeText(getActivity(), R.string.network_unstable_retry, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getActivity(), R.string.network_unstable_retry, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * When bILike is true the like symbol shows the "on" image and is disabled; otherwise it shows
	 * the "off" image and is enabled. The like line is made visible in both cases, since
	 * initProfile hides it when there are no likes.
	 */
	private void loadLikeList(boolean bILike, final SnsItem[] list) {
		if(bILike) {
			mLIkeitSymbol.setImageResource(R.drawable.icon_like_on);
			mLIkeitSymbol.setEnabled(false);
		} else {
			mLIkeitSymbol.setImageResource(R.drawable.icon_like_off);
			mLIkeitSymbol.setEnabled(true);
		}
		mLikeLineView.setVisibility(View.VISIBLE);
		
		FacebookLikeAdapter adapter = new FacebookLikeAdapter(getActivity(),
				list, 7);		
		// "More" passes the whole like array to LikeThemeDetailFragment. A tap on a user opens
		// their page, except when the id matches the stored user id.
		adapter.setOnItemClickListener(new FacebookLikeAdapter.OnFacebookItemClickListener() {
			@Override
			public void onMoreLikeUser() {
				Bundle b = new Bundle();
				b.putSerializable("snsItem", list);
				startFragment(LikeThemeDetailFragment.class, b);
			}
			
			@Override
			public void onMoveUserPage(String snsId) {
				String my_snsid = (String)Pref.load(getActivity(), "key_user_id");
					if(!snsId.equals(my_snsid)) {
						Bundle b = new Bundle();
						b.putString("sns_id", snsId);
						startFragment(UserPageFragment.class, b);
					}
			}
		});
		mGridViewLikeUser.setAdapter(adapter);
	}

	/**
	 * Builds the comment adapter in theme-reply mode with this fragment as its item listener.
	 */
	private void loadReplyList(final SnsItem[] snsItem) {
		final CommentReplyAdapter adapter = new CommentReplyAdapter(
				getActivity(), snsItem, 3,
				CommentReplyAdapter.MODE_THEME_REPLY);
		adapter.setOnSnsItemClickListener(IconThemeDetailFragment.this);
		mReplyListView.setAdapter(adapter);
		
		mResizeReplyList = false;
		// post() queues this runnable to run later, so the 2000 height set below is applied first.
		// After a 100 ms sleep the runnable replaces it with the height the adapter reports and
		// scrolls the page to the top. Any exception inside is swallowed, which leaves the 2000
		// height in place.
		mReplyListView.post(new Runnable() {
			@Override
			public void run() {
				try {
				Thread.sleep(100);
				ViewGroup.LayoutParams pp = mReplyListView.getLayoutParams();
				int height = adapter.getComentHeight();
				pp.height = height;
				mReplyListView.setLayoutParams(pp);
				mScrollView.scrollTo(0, 0);
				}catch (Exception e) {}
			}
		});
		ViewGroup.LayoutParams pp = mReplyListView.getLayoutParams();
		pp.height = 2000;
		mReplyListView.setLayoutParams(pp);
	} 

	/**
	 * Limits wallpaper applies for users who are not logged in; logged-in users pass and the
	 * counter is left untouched. Trace: stored count 2 is not greater than 2, so the call passes
	 * and saves 3; on the next call 3 is greater than 2, so the login dialog is shown and false is
	 * returned. The result is three applies before login is required.
	 */
	private boolean checkWallPaperCount() {
		String my_idx = (String)Pref.load(getActivity(), "key_user_id");
		if(my_idx == null || my_idx.length() == 0) {
			int count = (Integer)Pref.load(getActivity(), "key_bg_count");
			if(count > 2) {
				DialogHelper.showLoginCheckDialog(getActivity());
				return false;
			}
			count++;
			Pref.save(getActivity(), "key_bg_count", count);
		}
		return true;
	}
	
	/**
	 * Has a side effect: when no user id is stored it shows the login dialog before returning
	 * false, so callers only need to test the result.
	 */
	private boolean isLogined() {
		String my_idx = (String)Pref.load(getActivity(), "key_user_id");
		if(my_idx == null || my_idx.length() == 0) {
			DialogHelper.showLoginCheckDialog(getActivity());
			return false;
		}
		return true;
	}
	
	/**
	 * Set from followCk in initProfile and by the follow handler. While it is true, a tap on the
	 * follow button sends nothing.
	 */
	private boolean mFollow = false;
	@Override
	public void onClick(View view) {
		Bundle b = new Bundle();
		switch (view.getId()) {
		// initProfile sets this id as a click target only on the maker header's "more" link. The
		// tap opens the maker's user page.
		case R.id.txt_more:
			b.putString("sns_id", mDetailThemeInfo.userItem.id);
			startFragment(UserPageFragment.class, b);
			break;
		// Sends the follow request with the maker as the followed id and the stored user as the
		// follower. mRequestThemeFollowHander updates the button when the reply arrives.
		case R.id.btn_follow:
			if(!mFollow) {
				Analytics.send(getActivity(),"FOLLOW"," ");
				com.telredex.packet.pts.Request req = new com.telredex.packet.pts.Request("user");
				req.params.put("req", "request_following");
				req.params.put("following_sns_id", mDetailThemeInfo.userItem.id);		
				req.params.put("follower_sns_id", (String)Pref.load(getActivity(), "key_user_id"));
				req.params.put("follow_type", "theme");
				sendRequest(ServerList.SERVER_MAIN, req, mRequestThemeFollowHander);
			} else {
				
			}
			break;
		// Opens a manual page that matches the theme type; an unknown type opens nothing.
		case R.id.txt_help:
			if (mServerType
					.equals("icon"))
				BrowserUtil.openBrowser(getActivity(),
						"http://theme-portal.example:303/itheme_admin/notice.view?kind=manual_icon");
			else if (mServerType
					.equals("pack"))
				BrowserUtil.openBrowser(getActivity(),
						"http://theme-portal.example:303/itheme_admin/notice.view?kind=manual_pack");
			else if (mServerType.equals("bg"))
				BrowserUtil.openBrowser(getActivity(),
						"http://theme-portal.example:303/itheme_admin/notice.view?kind=manual_bg");
			break;
		case R.id.maker_image:
			// Pref.load returns an untyped value, so this is an equals comparison against the
			// stored user id. Tapping your own picture does nothing.
			if(!mDetailThemeInfo.userItem.id.equals(Pref.load(getActivity(), "key_user_id"))){
				b.putString("sns_id", mDetailThemeInfo.userItem.id);
				startFragment(UserPageFragment.class, b);
			}
			break;
		// The homepage URL is read from the view tag that initProfile set, not from the displayed
		// text.
		case R.id.makerHomepage:
			BrowserUtil.openBrowser(getActivity(),
					(String)view.getTag());
			break;
		case R.id.btn_report_icon:
			DialogHelper.showThemeReportDialog(getActivity(),
					String.valueOf(mDetailThemeInfo.item.id), mServerType);
			break;
		// "icon" passes the cached full image as a byte array to InstallAppSelectorFragment. "bg"
		// checks the anonymous limit, reports a download and opens the system chooser. "pack"
		// passes the other-style icons, plus the wallpaper when the detail has one, to
		// InstallIconAllAppsFragment.
		case R.id.layout_apply_apps:
			if (mServerType
					.equals("icon")) {
				Analytics.send(getActivity(),"APPLY_ICON"," ");
				b.putString("themeIdx", String.valueOf(mDetailThemeInfo.item.id));
				b.putString("serverType", mServerType);
				b.putString("themeTitle", mDetailThemeInfo.item.title);
				b.putByteArray(
						"image",
						BitmapHelper
								.bitmapToByteArray(mImageManager
										.getBitmap(mDetailThemeInfo.item.image1Url)));
				b.putInt("categoryId", mDetailThemeInfo.item.categoryId);
				startFragmentForResult(InstallAppSelectorFragment.class, b,
						RESULT_INSTALL_ICON);
			} else if (mServerType.equals("bg")) {
				if(checkWallPaperCount()) {
					Analytics.send(getActivity(),"APPLY_WALLPAPER"," ");
					updateDownloadCount();
					callAnotherAppForWallpaper();
				}
			} else if (mServerType
					.equals("pack")) {
				Analytics.send(getActivity(),"APPLY_PACK"," ");
				b.putString("themeIdx", String.valueOf(mDetailThemeInfo.item.id));
				b.putString("serverType", mServerType);
				b.putString("themeTitle", mDetailThemeInfo.item.title);
				b.putString("package_id", String.valueOf(mDetailThemeInfo.item.id));
				if(mDetailThemeInfo.wallPaperUrl != null  ) {
					b.putString("wallpaper", mDetailThemeInfo.wallPaperUrl);
					b.putString("wallpaper_id", mDetailThemeInfo.wallPaperId);
				}
				b.putSerializable("icon", mDetailThemeInfo.anotherStyleItem);
				startFragmentForResult(InstallIconAllAppsFragment.class, b, RESULT_INSTALL_ICON);
			}
			break;
		// Only icon pages show this button, and only when other-style items exist. The first
		// recommended item whose pkgName is "pack" supplies the wallpaper. For example, items with
		// pkgName null, "pack", "pack" give the second item's image and id.
		case R.id.layout_apply_allapps:
			Analytics.send(getActivity(),"APPLY_ICON_ALL_APPS"," ");
			b.putString("themeIdx", String.valueOf(mDetailThemeInfo.item.id));
			b.putString("serverType", mServerType);
			b.putString("themeTitle", mDetailThemeInfo.item.title);
			if(mDetailThemeInfo.recommandItem != null && mDetailThemeInfo.recommandItem.length != 0) {
				Log.d("tag", "package >> " + mDetailThemeInfo.recommandItem.length);
				for(ThemeItem item : mDetailThemeInfo.recommandItem) {
					if(item.pkgName != null && item.pkgName.equals("pack")) {
						b.putString("wallpaper", item.image1Url);
						b.putString("wallpaper_id", String.valueOf(item.id));
						break;
					}
				}
			}
			b.putSerializable("icon", mDetailThemeInfo.anotherStyleItem);
			startFragmentForResult(InstallIconAllAppsFragment.class, b, RESULT_INSTALL_ICON);
			break;
		// Like and share both need a logged-in user and an item whose visible flag is set.
		// Otherwise nothing is sent, apart from the analytics event and, when not logged in, the
		// login dialog.
		case R.id.layout_likeit:
			Analytics.send(getActivity(),"LIKE_THEME"," ");
			if(isLogined()) {
				if(mDetailThemeInfo.item.visible) {
				sendLike();		
				}
			}
			break;
		case R.id.layout_share:
			Analytics.send(getActivity(),"SHARE_CONTENT"," ");
			if(isLogined()) {
				if(mDetailThemeInfo.item.visible) {
				shareTheme();
				}
			}
			break;
		// resetReplyUI makes this header clickable only when there are at least three replies. It
		// opens the same reply dialog as btn_reply, but with true as the last argument instead of
		// false.
		case R.id.more_theme_reply_title:
			if(isLogined()) {
				if(mDetailThemeInfo.item.visible) {
					DialogHelper.setOnReplyAddListener(IconThemeDetailFragment.this);
					DialogHelper.showThemeReplyDialog(
							IconThemeDetailFragment.this,
							mServerType,
							String.valueOf(mDetailThemeInfo.item.id),
							mDetailThemeInfo.item.title,
							mDetailThemeInfo.replyList,
							true);
				}
			}
			break;
		case R.id.btn_reply:
			if(isLogined()) {
				DialogHelper.setOnReplyAddListener(IconThemeDetailFragment.this);
				DialogHelper.showThemeReplyDialog(
						IconThemeDetailFragment.this,
						mServerType,
						String.valueOf(mDetailThemeInfo.item.id),
						mDetailThemeInfo.item.title,
						mDetailThemeInfo.replyList,
						false);
			}
			break;
		// Only the "bg" layout wires this button. It saves the bitmap that ImageManager2 holds for
		// the full image URL.
		case R.id.layout_download_wallpaper:
			Analytics.send(getActivity(),"DOWNLOAD_WALLPAPER"," ");
			Bitmap bm = mImageManager.getBitmap(mDetailThemeInfo.item.image1Url);
			BitmapHelper.saveWallpaper(getActivity(), bm);
			break;
		}
	}

	/**
	 * Written by the share worker thread once a short link is obtained. postFacebookMessage later
	 * reads it as the post link.
	 */
	private String mshareUrl = "";

	/**
	 * Each button in the share popup starts the same flow: show a progress dialog, fetch a short
	 * link on a worker thread, then on the UI thread send the text through the channel that
	 * matches the tapped button's id.
	 */
	private void shareTheme() {
		CustomDialog dlg = new CustomDialog(getActivity(),
				R.layout.popup_share_apps);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ProgressDialog prog = new ProgressDialog(getActivity());
				prog.setMessage(getString(R.string.loading));
				prog.show();
				final StringBuilder sb = new StringBuilder();
				final Intent shareIntent = new Intent(Intent.ACTION_SEND)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The activity is captured on the UI thread so that the failure path can still
				// show its toast if getActivity() returns null later.
				final Activity activity = getActivity();
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							sb.append(getString(R.string.share_theme_detail));
							sb.append(" - ");
							// The detail page address is URL-encoded as UTF-8 because it becomes a
							// query parameter of the shortener request.
							String urls = URLEncoder
									.encode(String
											.format("http://theme-portal.example:303/itheme_admin/shareview.view?theme=%s&idx=%s",
													mServerType,
													String.valueOf(mDetailThemeInfo.item.id)),
											"utf-8");
							mshareUrl = ServerList.getServerText("http://shortlink.example/getshortenurl.php?url="
									+ urls);
							// A null short link is turned into an exception so that it takes the
							// same toast path as a network failure.
							if (mshareUrl == null)
								throw new Exception("no short link");
							sb.append(mshareUrl);
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
								prog.dismiss();
								if (v.getId() == R.id.btn_line) {
									shareLine(sb.toString());
								} else if (v.getId() == R.id.btn_fb) {
									// The Facebook path gets only the fixed share text. The short
									// link travels separately through mshareUrl.
									shareFacebook(getString(R.string.share_theme_detail));
								} else if (v.getId() == R.id.btn_twit) {
									shareTwitter(sb.toString());
								} else if (v.getId() == R.id.btn_sms) {
									sharemms(sb.toString());
								} else if (v.getId() == R.id.btn_cancel) {
									// The cancel button does not abort; it shares the text through
									// the general send chooser.
									shareAnotherApps(sb.toString());
								}
								}
							});
						} catch (Exception e) {
							// A failed short link, or a fragment no longer attached, shares nothing.
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									prog.dismiss();
									Toast.makeText(activity, R.string.network_unstable_retry, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}).start();
				// The popup closes straight away; the worker thread and the progress dialog carry
				// on without it.
				dlg.cancel();
			}
		};
		((TextView) dlg.findViewById(R.id.txt_title))
				.setText(R.string.share);
		dlg.findViewById(R.id.btn_line).setOnClickListener(listener);
		dlg.findViewById(R.id.btn_fb).setOnClickListener(listener);
		dlg.findViewById(R.id.btn_twit).setOnClickListener(listener);
		dlg.findViewById(R.id.btn_sms).setOnClickListener(listener);
		dlg.findViewById(R.id.btn_cancel).setOnClickListener(listener);
		dlg.findViewById(R.id.btn_ok).setOnClickListener(listener);
		dlg.show();

	}

	/**
	 * facebook 
	 */
	private String mSharedMessage = "";
	/**
	 * Application id used by Session.Builder in shareFacebook.
	 */
	private String strAppId = "YOUR_FACEBOOK_APP_ID";
	/**
	 * Passed to every session opened in shareFacebook, so login progress comes back through
	 * SessionStatusCallback.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();

	/**
	 * Posts once the session is open; the token update that a publish permission brings is posted
	 * by postFacebookShare's own callback. A failed login clears the stored token so that the next
	 * attempt starts over.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			if(state == SessionState.OPENED) {
				Log.d("tag", "Session is Open???");
				postFacebookShare(session);
			} else {
				if(session.isClosed()) {
					Log.d("tag", "Session closed");
				} else {
					Log.d("tag", "Session noOpened");
				}
			}
			if (state == SessionState.OPENED) {
				Log.d("tag","state opend");
			} else if (state == SessionState.OPENED_TOKEN_UPDATED) {
				Log.d("tag","state opend token");
			} else if (state == SessionState.CLOSED_LOGIN_FAILED) {
				session.closeAndClearTokenInformation();
			} else if (state == SessionState.CLOSED) {
				Log.d("tag","state closed");
			}
		}
	}

	/**
	 * Looks through the granted permissions for "publish_stream". If the session is open without
	 * it, a publish permission request is made and a callback is added that posts once the session
	 * reports back, and the method returns. Otherwise the post is made at once.
	 */
	private void postFacebookShare(Session session){
		List<String> PERMISSIONS = Arrays.asList("publish_stream");
		List<String> sessionPermission = session.getPermissions();
		boolean bFindPer = false;
		for(String s : sessionPermission) {
			if(s.equals("publish_stream")) {
				bFindPer = true;
			}
		}
		if(session.isOpened() || session.isClosed()) {
		} else {
			Log.d("tag","is open???");
		}
		if(session.isOpened() && !bFindPer && session != null) {
			Session.NewPermissionsRequest reauthRequest = new Session.NewPermissionsRequest(getActivity(), PERMISSIONS);
			session.requestNewPublishPermissions(reauthRequest);
			session.addCallback(new Session.StatusCallback() {
				@Override
				public void call(Session session, SessionState state, Exception exception) {
					try {
						postFacebookMessage(session, mSharedMessage, "http://bit.ly/1kiv6Qq", getResources().getText(R.string.facebook_app_share_desc).toString());
					} catch (Exception e) {}
				}
			});
			return;
		}
		if(session.isOpened()) {
			Log.d("tag","session opend");
		}
		postFacebookMessage(session, mSharedMessage, "http://bit.ly/1kiv6Qq", getResources().getText(R.string.facebook_app_share_desc).toString());
	}
	
	/**
	 * Builds a feed post with the message, mshareUrl as the link, the theme thumbnail and the
	 * description, and runs it as an async request. The success toast is shown as soon as the task
	 * starts, before any response, and requestCallback ignores the result.
	 */
	public void postFacebookMessage(Session session, String message, String link, String desc) {
		Bundle postParams = new Bundle();
		Log.d("tag", "thumb " + mDetailThemeInfo.item.thumbUrl);
		Log.d("tag", "mshareUrl " + mshareUrl);
		postParams.putString("message", message);
		postParams.putString("link", mshareUrl);
		postParams.putString("picture", mDetailThemeInfo.item.thumbUrl);
		postParams.putString("name","Icon Play");
		postParams.putString("caption", "");
		postParams.putString("description", desc);
		Request request = new Request(session, "me/feed", postParams, HttpMethod.POST, requestCallback);
		RequestAsyncTask requestAsyncTask = new RequestAsyncTask(request);
		requestAsyncTask.execute();
		Toast.makeText(getActivity(),R.string.shared_complete,Toast.LENGTH_SHORT).show();
	}

	/**
	 * Pre-fills an edit box with msg. Ok stores the edited text in mSharedMessage, creates a fresh
	 * session, makes it the active one and opens it for read; posting continues in
	 * SessionStatusCallback. Both buttons close the popup.
	 */
	private void shareFacebook(String msg) {
		CustomDialog dlg = new CustomDialog(getActivity(),R.layout.popup_share_item_message);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.btn_cancel) {

				} else if (v.getId() == R.id.btn_ok) {
					mSharedMessage = ((EditText) dlg.findViewById(R.id.edt_message)).getText().toString();

					Session session = new Session.Builder(
							getActivity())
							.setApplicationId(strAppId).build();
					
					// The session has to be active because onActivityResult forwards login results
					// only to Session.getActiveSession().
					Session.setActiveSession(session);
					session.openForRead(new Session.OpenRequest(
							IconThemeDetailFragment.this)
							.setCallback(statusCallback));
				}
				dlg.dismiss();
			}
		};
		((TextView) dlg.findViewById(R.id.txt_title))
				.setText(R.string.share);
		dlg.findViewById(R.id.btn_cancel)
				.setOnClickListener(listener);
		dlg.findViewById(R.id.btn_ok).setOnClickListener(listener);
		EditText edtText =((EditText) dlg.findViewById(R.id.edt_message));
		edtText.setText(msg);
		dlg.show();
	}

	/**
	 * The post result is discarded; success and failure are not told apart.
	 */
	Request.Callback requestCallback = new Request.Callback() {
		@Override
		public void onCompleted(com.facebook.Response response) {}
	};

	/**
	 * Hands the text to any app that accepts plain-text ACTION_SEND, through the system picker.
	 */
	private void shareAnotherApps(String msg) {
		Intent i = new Intent(android.content.Intent.ACTION_SEND)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.setType("text/plain");
		i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		i.putExtra(Intent.EXTRA_TEXT, msg);
		startActivity(i);
	}

	@SuppressLint("NewApi")
	private void sharemms(String msg) {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.putExtra("sms_body", msg);
			i.setType("vnd.android-dir/mms-sms");
			startActivity(i);
		} catch (Exception e) {
			try {
				Intent i = new Intent(Intent.ACTION_SENDTO);
				i.putExtra("sms_body", msg);
				startActivity(i);
			} catch (Exception e1) {
				Toast.makeText(getActivity(),
						R.string.not_found_processable_apps, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Aims the plain-text send at one fixed package. If that app is not installed, startActivity
	 * throws and the toast is shown instead.
	 */
	private void shareLine(String msg) {
		try {
			Intent i = new Intent(android.content.Intent.ACTION_SEND)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addCategory(Intent.CATEGORY_DEFAULT);
			i.setType("text/plain");
			i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			i.putExtra(Intent.EXTRA_TEXT, msg);
			i.setPackage("jp.naver.line.android");
			startActivity(i);
		} catch (Exception e) {
			Toast.makeText(getActivity(), R.string.not_found_processable_apps,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same send as shareLine but aimed at a different fixed package, with the same toast when no
	 * activity matches.
	 */
	private void shareTwitter(String msg) {
		try {
			Intent i = new Intent(android.content.Intent.ACTION_SEND)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addCategory(Intent.CATEGORY_DEFAULT);
			i.setType("text/plain");
			i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			i.putExtra(Intent.EXTRA_TEXT, msg);
			i.setPackage("com.twitter.android");
			startActivity(i);
		} catch (Exception e) {
			Toast.makeText(getActivity(), R.string.not_found_processable_apps,
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Sends the like with the login type stored in preferences as sns_type and the theme type as
	 * content. img stays null when passed to sendRequest, and the reply goes to
	 * mRequestLikeHandler.
	 */
	private void sendLike() {
		com.telredex.packet.pts.Request req = new com.telredex.packet.pts.Request("sns");
		req.params.put("req", "request_like");
		req.params.put("theme_idx", String.valueOf(mDetailThemeInfo.item.id));
		String type = (String)Pref.load(getActivity(), "key_login_type");
		String img = null;
		if(type.equals("iconshop")) {
		} else if(type.equals("facebook")) {
		} else if(type.equals("twitter")) {
		}
		req.params.put("content", mServerType);
		req.params.put("sns_id", (String)Pref.load(getActivity(), "key_user_id"));
		req.params.put("sns_type", type);
		req.params.put("title", mDetailThemeInfo.item.title);
		sendRequest(ServerList.SERVER_MAIN, req, mRequestLikeHandler, img);
	}

	/**
	 * The whole fill runs inside one try, so any exception (for example a missing field in the
	 * reply) shows the error toast and leaves the page. The sections run in a fixed order:
	 * profile, follow button, title, thumbnail, avatar, likes, style strip, recommendations,
	 * replies, and last the maker strip.
	 */
	private void initProfile() {
		try {
			((TextView) mThisView.findViewById(R.id.makerName)).setText(mDetailThemeInfo.userItem.name);
			((TextView) mThisView.findViewById(R.id.makerIntroduce)).setText(mDetailThemeInfo.userItem.country);
			
			((TextView) mThisView.findViewById(R.id.makerHomepage)).setText(mDetailThemeInfo.userItem.homepage);
			mThisView.findViewById(R.id.makerHomepage).setTag(mDetailThemeInfo.userItem.homepage);
			mThisView.findViewById(R.id.makerHomepage).setOnClickListener(this);
			// The follow button is shown only to a logged-in user who is not the maker. Its click
			// listener is attached only in that case.
			String my_idx = (String)Pref.load(getActivity(), "key_user_id");
			if(my_idx == null || my_idx.length() == 0) {
				mThisView.findViewById(R.id.btn_follow).setVisibility(View.GONE);
			} else {
				if(mDetailThemeInfo.userItem.id.equals(my_idx)) {
					mThisView.findViewById(R.id.btn_follow).setVisibility(View.GONE);
				} else {
					mThisView.findViewById(R.id.btn_follow).setVisibility(View.VISIBLE);
					mThisView.findViewById(R.id.btn_follow).setOnClickListener(this);
					// Boolean.valueOf gives true only for the string "true" in any case; null or
					// any other text counts as not followed.
					if(Boolean.valueOf(mDetailThemeInfo.followCk)) {
						mFollow = true;
						((TextView) mThisView.findViewById(R.id.btn_follow)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_following, 0, 0, 0);
						((TextView) mThisView.findViewById(R.id.btn_follow)).setText(
								getResources().getText(R.string.following));
						((TextView) mThisView.findViewById(R.id.btn_follow)).setTextColor(
								getResources()
								.getColor(R.color.text_green));
					} else {
						mFollow = false;
						((TextView) mThisView.findViewById(R.id.btn_follow)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_follow, 0, 0, 0);
						((TextView) mThisView.findViewById(R.id.btn_follow)).setText(
								getResources().getText(R.string.follow));
						((TextView) mThisView.findViewById(R.id.btn_follow)).setTextColor(
								getResources()
								.getColor(R.color.text_white));
					}
				}
			}
			
			((TextView) mThisView.findViewById(R.id.txt_title)).setText(mDetailThemeInfo.item.title);
			((TextView) mThisView.findViewById(R.id.download_count))
					.setText(String.valueOf(mDetailThemeInfo.item.downloadCount));

			// Icon and pack pages show the thumbnail. A wallpaper page shows the full image and
			// opens it full screen on tap, but only when ImageManager2 already holds that bitmap.
			if (mServerType
					.equals("icon")) {
				mImageManager.displayImage(mIconThumb, mDetailThemeInfo.item.thumbUrl);
			} else if (mServerType
					.equals("pack")) {
				mImageManager.displayImage(mIconThumb, mDetailThemeInfo.item.thumbUrl);
			} else {
				mImageManager.displayImage(mIconThumb, mDetailThemeInfo.item.image1Url, true);
				mIconThumb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Bitmap bm = mImageManager.getBitmap(mDetailThemeInfo.item.image1Url);
							if (bm != null) {
								Bundle b = new Bundle();
								b.putByteArray(
										"wallpaper",
										BitmapHelper.bitmapToByteArray(bm));
								startFragment(
										ImageFullScreenFragment.class, b);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}

			// An avatar URL of five characters or fewer counts as absent and the default photo is
			// shown.
			if (mDetailThemeInfo.userItem.imageUrl != null
					&& mDetailThemeInfo.userItem.imageUrl.length() > 5) {
				mImageManager.displayImage(mProfileThumb, mDetailThemeInfo.userItem.imageUrl);
			} else {
				mProfileThumb.setImageResource(R.drawable.detail_photo_basic);
			}
			
			// likeCk decides whether the strip opens in the liked state. With no like users the
			// whole like line is hidden.
			if(mDetailThemeInfo.likeUserList != null && mDetailThemeInfo.likeUserList.length != 0) {
					Log.d("tag", "mDetailThemeInfo.likeCk " +  mDetailThemeInfo.likeCk);
				Log.d("tag", "like " +  mDetailThemeInfo.likeUserList.length);
					loadLikeList(Boolean.valueOf(mDetailThemeInfo.likeCk), mDetailThemeInfo.likeUserList);		
			}else {
				// 등록된 좋아요가 없다.
				Log.d("tag", "no like");
				mLikeLineView.setVisibility(View.GONE);
			}
			
			// 패키지 
			if(mDetailThemeInfo.anotherStyleItem != null && mDetailThemeInfo.anotherStyleItem.length != 0) {
				// 다른 아이콘이 있는 경우
				mThisView.findViewById(R.id.layout_package_items).setVisibility(View.VISIBLE);
				// On icon pages the apply-to-all-apps button is shown and wired only when
				// other-style items exist. The else branch below hides it again.
				if (mServerType
						.equals("icon")) {
					mThisView.findViewById(R.id.layout_apply_allapps).setVisibility(View.VISIBLE);
					mThisView.findViewById(R.id.layout_apply_allapps).setOnClickListener(this);
				}
				
				ThemeDetailRecommandAdapter adapter;
				// Icon pages drop the current theme from its own style strip. For example, style
				// ids 10, 11, 12 on theme 11 show 10 and 12. Pack pages show the list unfiltered.
				if(mServerType.equals("icon")) {
					// 만약  현재 테마 번호가 해당 스타일 안에 있다면 버려야 한다.
					Log.d("tag", "해당 스타일의 다른 아이콘 존재");
					ArrayList<ThemeItem> itemList = new ArrayList<ThemeItem>();
					for(ThemeItem pack_item : mDetailThemeInfo.anotherStyleItem) {
						if(pack_item.id.intValue() != mDetailThemeInfo.item.id.intValue()) {
							itemList.add(pack_item);
						}
					}
					adapter = new ThemeDetailRecommandAdapter(getActivity(),
							itemList.toArray(new ThemeItem[itemList.size()]),
							"icon",-1, null);
				} else {
					adapter = new ThemeDetailRecommandAdapter(getActivity(),
							mDetailThemeInfo.anotherStyleItem,
							"icon",-1, null);
				}
				
				mGridViewPackageIcon.setAdapter(adapter);
				// Every item in this strip opens as an "icon" detail, whatever the page type.
				mGridViewPackageIcon
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								loadThemeDetail(
										adapter.getItem(position),
										"icon");
							}
						});
			}else {
				// 등록된 다른 아이콘이 없다.
				Log.d("tag", "해당 스타일의 다른 아이콘 존재 안함");
				mThisView.findViewById(R.id.layout_package_items).setVisibility(View.GONE);
				if (mServerType.equals("icon")) {
					mThisView.findViewById(R.id.layout_apply_allapps).setVisibility(View.GONE);
				}
			}
			
			// 추천 배경
			if(mDetailThemeInfo.recommandItem != null && mDetailThemeInfo.recommandItem.length != 0) {
				// 추천 배경이 있다. 
				mThisView.findViewById(R.id.layout_recommand_wallpaper).setVisibility(View.VISIBLE);
				// Which items the recommendation strip shows, and the type their taps open, depend
				// on the page type: icon pages list wallpapers, pack pages list packages, and
				// wallpaper pages list other wallpapers.
				if (mServerType
						.equals("icon")) {
					final ThemeDetailRecommandAdapter adapter = new ThemeDetailRecommandAdapter(getActivity(),
							mDetailThemeInfo.recommandItem,"bg",-1, null);
					mGridViewRecommandWallpaper.setAdapter(adapter);
					mGridViewRecommandWallpaper.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
									loadThemeDetail(adapter.getItem(position),"bg");
								}
							});
				} else if(mServerType
						.equals("pack")){
					
					final ThemeDetailRecommandAdapter adapter = new ThemeDetailRecommandAdapter(getActivity(),
							mDetailThemeInfo.recommandItem,"pack",-1, null);
					mGridViewRecommandWallpaper.setAdapter(adapter);
					mGridViewRecommandWallpaper.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
									loadThemeDetail(adapter.getItem(position),"pack");
								}
							});
					
				} else {
					// 만약  현재 테마 번호가 해당 스타일 안에 있다면 버려야 한다.
					ArrayList<ThemeItem> itemList = new ArrayList<ThemeItem>();
					// Drops the wallpaper being viewed. If it was the only recommendation, the
					// list ends up empty and the section is hidden.
					for(ThemeItem pack_item : mDetailThemeInfo.recommandItem) {
						if(pack_item.id.intValue() != mDetailThemeInfo.item.id.intValue()) {
							itemList.add(pack_item);
						}
					}
					if(itemList.size() == 0) {
						// 또 없다 버린다.
						mThisView.findViewById(R.id.layout_recommand_wallpaper).setVisibility(View.GONE);
					} else {
						final ThemeDetailRecommandAdapter adapter = new ThemeDetailRecommandAdapter(getActivity(),
								itemList.toArray(new ThemeItem[itemList.size()]),"bg", -1, null);
						mGridViewRecommandWallpaper.setAdapter(adapter);
						mGridViewRecommandWallpaper.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(AdapterView<?> parent,
												View view, int position, long id) {
										loadThemeDetail(adapter.getItem(position),
												"bg");
									}
								});
					}
				}
			} else {
				// 추천 배경이 없다. 버린다.
				Log.d("tag", "추천 배경 존재 안함");
				mThisView.findViewById(R.id.layout_recommand_wallpaper).setVisibility(View.GONE);
			}

			// With replies, the empty-reply background is hidden and the list is built. Without
			// them, the "more" header is dimmed to alpha 76 of 255 and is not made clickable.
			if(mDetailThemeInfo.replyList != null && mDetailThemeInfo.replyList.length != 0) {
				mThisView.findViewById(R.id.layout_reply_bg).setVisibility(View.GONE);
				loadReplyList(mDetailThemeInfo.replyList);
				resetReplyUI();
			} else {
				mThisView.findViewById(R.id.layout_reply_bg).setVisibility(View.VISIBLE);
				((ImageView) mThisView.findViewById(R.id.more_theme_reply_title).findViewById(R.id.img_content))
					.setAlpha(76);
				((TextView) mThisView.findViewById(R.id.more_theme_reply_title)
						.findViewById(R.id.txt_content))
						.setTextColor(getActivity().getResources().getColor(R.color.text_white_dim));
			}
			
			if (mServerType.equals("icon")) {
				// The maker strip leaves out the current theme and any item already shown in the
				// style strip. For example, maker ids 5, 7, 9 on theme 5, with 9 among the style
				// items, leave only 7.
				if (mDetailThemeInfo.makerAnotherItem != null && mDetailThemeInfo.makerAnotherItem.length != 0) {
					mThisView.findViewById(R.id.another_make_icons_title)
							.findViewById(R.id.txt_more).setVisibility(View.VISIBLE);
					mThisView.findViewById(R.id.another_make_icons_title)
							.findViewById(R.id.txt_more).setOnClickListener(this);
					mThisView.findViewById(R.id.layout_make_another_icon).setVisibility(View.VISIBLE);
					
					ArrayList<ThemeItem> itemList = new ArrayList<ThemeItem>();
					for(ThemeItem pack_item : mDetailThemeInfo.makerAnotherItem) {
						if(pack_item.id.intValue() != mDetailThemeInfo.item.id.intValue()) {
							if(mDetailThemeInfo.anotherStyleItem != null) {
								// 다른 스타일 목록에 이미 있는 아이템은 제외한다.
								boolean bFind = false;
								for(ThemeItem styleItem : mDetailThemeInfo.anotherStyleItem) {
									if(styleItem.id.intValue() == pack_item.id.intValue()) {
										bFind = true;
										break;
									}
								}
								if(!bFind)
								itemList.add(pack_item);
							} else {
								itemList.add(pack_item);
							}
						}
					}
					if(itemList.size() == 0) {
						// 또 없다 버린다.
						mThisView.findViewById(R.id.layout_make_another_icon).setVisibility(View.GONE);
						// Returning here is harmless only because this section comes last in the
						// try; any code added after it would be skipped whenever the maker list
						// filters down to empty.
						return;
					}
					ThemeDetailRecommandAdapter adapter = new ThemeDetailRecommandAdapter(getActivity(),
						itemList.toArray(new ThemeItem[itemList.size()]),mServerType,-1, null);
					mGridViewAnotherIcons.setAdapter(adapter);
					mGridViewAnotherIcons
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									loadThemeDetail(adapter.getItem(position),
											mServerType);
								}
							});
				}  else {
					Log.d("tag", "제작자의 다른 아이콘이 존재 하질 않아 ");
					mThisView.findViewById(R.id.layout_make_another_icon).setVisibility(View.GONE);
					mThisView.findViewById(R.id.another_make_icons_title)
					.findViewById(R.id.txt_more).setVisibility(View.GONE);
				}
			}
		}  catch(Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), R.string.network_error_or_theme_error, Toast.LENGTH_SHORT).show();
			getActivity().onBackPressed();
		}
	}
	
	/**
	 * Fewer than three replies leave the "more" header dimmed and without a listener; three or
	 * more give full brightness and a click listener. For example, two replies stay dimmed. An
	 * empty or null list brings back the empty-reply background.
	 */
	private void resetReplyUI() {
		if(mDetailThemeInfo.replyList != null && mDetailThemeInfo.replyList.length != 0) {
			mThisView.findViewById(R.id.layout_reply_bg).setVisibility(View.GONE);
			if(mDetailThemeInfo.replyList.length < 3) {
				((TextView) mThisView.findViewById(R.id.more_theme_reply_title)
					.findViewById(R.id.txt_content))
					.setTextColor(getActivity().getResources().getColor(R.color.text_white_dim));
				((ImageView) mThisView.findViewById(R.id.more_theme_reply_title).findViewById(R.id.img_content))
				.setAlpha(76);
			} else {
				((TextView) mThisView.findViewById(R.id.more_theme_reply_title)
						.findViewById(R.id.txt_content))
						.setTextColor(getActivity().getResources().getColor(R.color.text_white));
				((ImageView) mThisView.findViewById(R.id.more_theme_reply_title).findViewById(R.id.img_content))
				.setAlpha(255);
				mThisView.findViewById(R.id.more_theme_reply_title).setOnClickListener(this);
			}
		} else {
			mThisView.findViewById(R.id.layout_reply_bg).setVisibility(View.VISIBLE);	
		}
	}

	/**
	 * Opens a new instance of this fragment for the tapped item. obj has to be a ThemeItem, and
	 * category becomes that page's serverType.
	 */
	private void loadThemeDetail(Object obj, String category) {
		ThemeItem item = (ThemeItem) obj;
		Bundle b = new Bundle();
		b.putString("serverType", category);
		b.putInt("themeId", item.id);
		startFragment(IconThemeDetailFragment.class, b);
	}

	@Override
	public void onThumbnailClicked(Object obj, String category, String extra) {
		loadThemeDetail(obj, category);
	}

	/**
	 * Works on a worker thread. It saves the cached wallpaper bitmap either under external storage
	 * in data/<package>/wallpapers or, when storage is not mounted, in the app cache. It then
	 * registers the file in MediaStore and opens a chooser with ACTION_ATTACH_DATA on the new
	 * content URI.
	 */
	private void callAnotherAppForWallpaper() {
		final Activity activity = getActivity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String wallpaperPath;
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						File sdDir = Environment.getExternalStorageDirectory();
						wallpaperPath = new File(sdDir, "data/"
								+ getActivity().getPackageName() + "/wallpapers")
								.getAbsolutePath();
					} else
						wallpaperPath = getActivity().getCacheDir().getAbsolutePath();

					Bitmap bm = mImageManager.getBitmap(mDetailThemeInfo.item.image1Url);
					File wallpaper = mImageManager.saveBitmapAsFile(bm,
							wallpaperPath);
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setType("image/*");
					intent.putExtra("mimeType", "image/*");
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.DISPLAY_NAME,
							FilenameUtils.getName(wallpaper.getAbsolutePath()));
					values.put(MediaStore.Images.ImageColumns.DATE_ADDED,
							new Date().getTime());
					values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED,
							new Date().getTime());
					values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
					values.put("orientation", 0);
					values.put(MediaStore.Images.Media.DATA,
							wallpaper.getAbsolutePath());
					values.put(MediaStore.Images.Media.SIZE, wallpaper.length());
					values.put(MediaStore.Images.Media.WIDTH, bm.getWidth());
					values.put(MediaStore.Images.Media.HEIGHT, bm.getHeight());
					// The URI returned by this insert becomes the intent data, so apps in the
					// chooser read the image through MediaStore rather than through the file path.
					Uri u = getActivity()
							.getContentResolver()
							.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									values);
					intent.setData(u);
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							startActivityForResult(
									Intent.createChooser(intent, "Select"),
									REQUEST_SET_WALLPAPER);
						}
					});
				} catch (Exception e) {
					// Any failure in the steps above, whether saving, reading the bitmap or
					// inserting, ends with the same file-save toast and opens no chooser.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity, R.string.file_save_fail, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Sets the wallpaper directly through WallpaperManager on a background task, with a progress
	 * dialog shown while it runs.
	 */
	@SuppressLint("NewApi")
	public void setWallPaper() {
		AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
			private ProgressDialog mProgDlg;
	
			@SuppressLint("ServiceCast")
			@Override
			protected Integer doInBackground(Void... arg0) {
				try {
					Bitmap bm = mImageManager.getBitmap(mDetailThemeInfo.item.image1Url);
					if (bm == null)
						return RET_CODE_NOT_YET_WALLPAPER;
					WallpaperManager wm = (WallpaperManager) getActivity()
							.getSystemService(Context.WALLPAPER_SERVICE);
					DisplayMetrics dm = getResources().getDisplayMetrics();
					int hintWidth = dm.widthPixels;
					int hintHeight = dm.heightPixels;
					float sX = hintWidth / (float) bm.getWidth();
					float sY = hintHeight / (float) bm.getHeight();
					float scaledWidth, scaledHeight;
					float totalX, totalY;
					// Uses the larger of the two scale factors so the image covers the screen,
					// then centres the crop. Example: a 1080x1920 screen and a 1000x1000 bitmap
					// give sX 1.08 and sY 1.92. The image is scaled to 1920x1920 and cropped
					// 1080x1920 starting at x 420, y 0.
					if (sX > sY) {
						scaledWidth = sX * bm.getWidth();
						scaledHeight = sX * bm.getHeight();
						totalX = ((bm.getWidth() * sX) - hintWidth) / 2;
						totalY = ((bm.getHeight() * sX) - hintHeight) / 2;
					} else {
						scaledWidth = sY * bm.getWidth();
						scaledHeight = sY * bm.getHeight();
						totalX = ((bm.getWidth() * sY) - hintWidth) / 2;
						totalY = ((bm.getHeight() * sY) - hintHeight) / 2;
					}

					Bitmap b;
					Boolean bSetDesised = false;
					// When the launcher asks for a wider wallpaper than the screen, the
					// cover-scaled image is drawn centred on a canvas of the desired size. For
					// example, a desired width of 2160 on a 1080 screen puts it at x offset 540.
					if (wm.getDesiredMinimumWidth() > dm.widthPixels) {
						b = Bitmap.createBitmap(wm.getDesiredMinimumWidth(),
								wm.getDesiredMinimumHeight(), bm.getConfig());
						Canvas c = new Canvas(b);
						Bitmap scaled = Bitmap.createScaledBitmap(bm,
								(int) scaledWidth, (int) scaledHeight, false);
						float wX = (b.getWidth() - hintWidth) / 2.0F, wY = (b
								.getHeight() - hintHeight) / 2.0F;
						c.drawBitmap(scaled, wX, wY, new Paint());
						bSetDesised = true;
					} else {
						b = Bitmap.createBitmap(
								Bitmap.createScaledBitmap(bm, (int) scaledWidth,
										(int) scaledHeight, false), (int) totalX,
								(int) totalY, hintWidth, hintHeight);
					}

					// The screen size used as hints and a flag marking that the wallpaper was
					// changed here are saved before setBitmap is called.
					Pref.save(getActivity(), "pref_dimension_hint_w", hintWidth);
					Pref.save(getActivity(), "pref_dimension_hint_h", hintHeight);
					Pref.save(getActivity(), "pref_wallpaper_changed_at_here",true);
					wm.setBitmap(b);

					// The size hints are passed to the wallpaper manager only when the wider
					// desired-size canvas was used.
					if (bSetDesised)
						wm.suggestDesiredDimensions(hintWidth, hintHeight);

				} catch (Exception e) {
					e.printStackTrace();
					return RET_CODE_UNKNOWN_ERROR;
				}

				return RET_CODE_SUCCESS;
			}
	
			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
	
				if (mProgDlg != null && mProgDlg.isShowing())
					mProgDlg.dismiss();
	
				// Maps the task's result code to a toast. The progress dialog is dismissed first,
				// when it is showing.
				if (result == RET_CODE_SUCCESS)
					Toast.makeText(
							getActivity(),
							getResources().getString(
									R.string.set_wallpaper_successed),
							Toast.LENGTH_SHORT).show();
				else if (result == RET_CODE_ERROR_TOO_LARGE_WIDTH)
					Toast.makeText(getActivity(),
							getResources().getString(R.string.too_large_width),
							Toast.LENGTH_SHORT).show();
				else if (result == RET_CODE_NOT_YET_WALLPAPER) {
					Toast.makeText(
							getActivity(),
							getResources().getString(R.string.network_unstable_retry),
							Toast.LENGTH_SHORT).show();
				} else if (result == RET_CODE_UNKNOWN_ERROR)
					Toast.makeText(getActivity(), R.string.unknown_error, Toast.LENGTH_SHORT).show();
			}
	
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mProgDlg = new ProgressDialog(getActivity());
				mProgDlg.setMessage(getResources().getString(R.string.saving));
				try {
					mProgDlg.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	
			private final static int RET_CODE_ERROR_TOO_LARGE_WIDTH = 1;
			private final static int RET_CODE_SUCCESS = 0;
			private final static int RET_CODE_UNKNOWN_ERROR = -1;
			private final static int RET_CODE_NOT_YET_WALLPAPER = 3;
	
		};
		// Runs doInBackground on the AsyncTask worker thread, with onPreExecute and onPostExecute
		// on the UI thread.
		task.execute(new Void[] { null });
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Bundle b) {
		super.onFragmentResult(requestCode, resultCode, b);
		Log.d("tag", "on Fragment result" + requestCode + "res " + resultCode);
		// A successful install, and also a return from the wallpaper chooser, both lead to the
		// reply prompt through mReplyPromptHandler.
		if(requestCode == RESULT_INSTALL_ICON && resultCode == Activity.RESULT_OK) {
			mReplyPromptHandler.sendEmptyMessage(1);	
		} else if(requestCode == REQUEST_REPLY && b != null) {
			SnsItem[] items = (SnsItem[]) b.getSerializable("reply");
			if(items != null) {
				mDetailThemeInfo.replyList = items;
				loadReplyList(items);
				resetReplyUI();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Whatever the user picked in the chooser, returning from it opens the reply prompt.
		if (requestCode == REQUEST_SET_WALLPAPER) {
			mReplyPromptHandler.sendEmptyMessage(1);
		}
		
		// 페이스북 공유를 하지 않았으면 활성 세션이 없다.
		Session activeSession = Session.getActiveSession();
		// Passing the result on lets a Facebook login or permission flow opened by shareFacebook
		// finish and reach its status callbacks.
		if (activeSession != null) {
			activeSession.onActivityResult(getActivity(), requestCode,
	                resultCode, data);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
		

	}
	
	/**
	 * Reports one wallpaper download, with the theme id under the "bg" key of ditems. No handler
	 * is passed, so the reply is not read.
	 */
	private void updateDownloadCount() {
		com.telredex.packet.pts.Request req = new com.telredex.packet.pts.Request("sns");
		req.params.put("req", "update_download_count");
		String[] keys =  new String[1];
		keys[0] = String.valueOf(mDetailThemeInfo.item.id);
		req.ditems.put("bg", keys);
		sendRequest(ServerList.SERVER_MAIN, req, null);
	}

	/**
	 * Asks the server to delete one reply of this theme. mRequestThemeReplyHandler then replaces
	 * the stored list with the list the server returns.
	 */
	@Override
	public void onDeleteComment(String idx) {
		com.telredex.packet.pts.Request req = new com.telredex.packet.pts.Request("sns");
		req.params.put("req", "request_reply_delete");
		req.params.put("reply_idx", idx);
		req.params.put("theme_idx", String.valueOf(mDetailThemeInfo.item.id));
		req.params.put("content", mServerType);					
		sendRequest(ServerList.SERVER_MAIN, req, mRequestThemeReplyHandler);
	}

	@Override
	public void onShowCommentReply(String idx, String comment, String wDate) {
	}

	@Override
	public void onTranslateComment(String comment) {
		BrowserUtil.openTranslate(getActivity(), comment);
	}

	/**
	 * Opens the commenter's user page unless the commenter is the stored user.
	 */
	@Override
	public void onUserProfile(SnsItem snsItem) {
		String my_snsid = (String)Pref.load(getActivity(), "key_user_id");
			if(!snsItem.sns_id.equals(my_snsid)) {
				Bundle b = new Bundle();
				b.putString("sns_id", snsItem.sns_id);
				startFragment(UserPageFragment.class, b);
			}
	}


	/**
	 * Opens the report dialog for one comment, identified by its index and the theme type.
	 */
	@Override
	public void onReport(String idx) {
		DialogHelper.showReportDialog(getActivity(), idx, mServerType);
	}

	@Override
	public void onMention(SnsItem item) {}

	/**
	 * Triggered after an install or a wallpaper chooser returns. A logged-in user who is not the
	 * maker is sent to ThemeReplyFragment; anyone else gets nothing. The message's what value is
	 * not read.
	 */
	private Handler mReplyPromptHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String my_snsid = (String)Pref.load(getActivity(), "key_user_id");
			if(my_snsid == null || my_snsid.length() == 0) {
				Log.d("tag", "no id");
			}else {
				if(mDetailThemeInfo.userItem.id.equals(Pref.load(getActivity(), "key_user_id"))) {
				} else {
					Bundle bb = new Bundle();
					bb.putString("themeIdx", String.valueOf(mDetailThemeInfo.item.id));
					bb.putString("serverType", mServerType);
					bb.putString("themeTitle", mDetailThemeInfo.item.title);

					startFragmentForResult(ThemeReplyFragment.class, bb, REQUEST_REPLY);
				}
			}
		}	
	};

	/**
	 * Called through DialogHelper's listener once a reply is added. It stores the returned array
	 * before redrawing because resetReplyUI reads the stored list.
	 */
	@Override
	public void onReplyAdd(SnsItem[] items) {
		Log.d("tag", "onReply");
		mDetailThemeInfo.replyList = items;
		loadReplyList(items);
		resetReplyUI();
	}
}
