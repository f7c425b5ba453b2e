/*
 * Builds a grid that pairs each themed icon passed in the arguments with an installed app, lets
 * the user swap the matched app, and on confirmation replaces home-screen shortcuts with themed
 * ones. onCreateView reads the "icon" ThemeItem array and optional wallpaper data, matches each
 * item's category to launcher activities through IconCategoryItem, and hands the result to
 * IconMatchAdapter. A cell tap reaches onItemClicked, which opens AppIconSelectorFragment, and
 * onFragmentResult writes the chosen ResolveInfo back at the remembered position. The apply button
 * checks a quota, reports download counts and asks which home app to target. A worker thread then
 * optionally sets the wallpaper, removes and re-adds each shortcut, and reports through
 * mRequestResultHandler.
 */
package com.telredex.app.iconshop.icon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telredex.app.iconshop.R;
import com.telredex.app.iconshop.adapter.IconMatchAdapter;
import com.telredex.app.iconshop.data.Pref;
import com.telredex.app.iconshop.fragment.IconFragment;
import com.telredex.app.iconshop.views.DialogHelper;
import com.telredex.app.network.ServerList;
import com.telredex.app.util.Analytics;
import com.telredex.app.util.BitmapHelper;
import com.telredex.app.util.ImageManager2;
import com.telredex.packet.pts.IconCategoryItem;
import com.telredex.packet.pts.MakeIconItem;
import com.telredex.packet.pts.Request;
import com.telredex.packet.pts.ThemeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnAppIconClicked so the adapter can call onItemClicked with the position of the
 * tapped cell.
 */
public class InstallIconAllAppsFragment extends IconFragment implements IconMatchAdapter.OnAppIconClicked {

	private View mThisView;
	private GridView mGridView;

	/**
	 * Holds one entry per ThemeItem, in argument order, and is filled only in onCreateView; each
	 * entry's position field is its index as a string.
	 */
	private ArrayList<MakeIconItem> makeIconList = new ArrayList<MakeIconItem>();
	private IconMatchAdapter mIconMatchAdapter;	
	private PackageManager mPkgManager;
	/**
	 * Position of the cell whose app is being replaced, kept between onItemClicked and
	 * onFragmentResult; it is parsed with Integer.valueOf, so it must be a decimal string.
	 */
	private String mAppChangePos;
	/**
	 * Request code given to startFragmentForResult and matched again in onFragmentResult.
	 */
	public int RESULT_APP_SELECT = 103;
	private TextView mChageWallpaper;
	private String mWallpaperUrl = null;
	/**
	 * Whether applying also sets the wallpaper; it is read on the worker thread and in
	 * updateDownloadCount, not only by the checkbox handler.
	 */
	private boolean mbChageWallPaperToo = false;
	/**
	 * Package and wallpaper ids from the arguments, sent only as counters in updateDownloadCount.
	 */
	private String mPackageIdx = null;
	private String mWallPaperIdx = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mThisView = inflater.inflate(R.layout.fragment_install_app_all_icon,
				null);

		TextView title = (TextView) mThisView.findViewById(R.id.txt_title);
		title.setText(R.string.install_all_apps_title);

		mGridView = (GridView) mThisView.findViewById(R.id.gridView);
		mGridView.setPadding(0, 0, 0, 10);

		mChageWallpaper = (TextView) mThisView
				.findViewById(R.id.btn_change_wallpaper);

		mPkgManager = getActivity().getApplicationContext().getPackageManager();

		// The adapter is created only inside this block, so the grid stays empty when the fragment
		// has no arguments.
		Bundle b = this.getArguments();
		if (b != null) {
			mWallpaperUrl = b.getString("wallpaper");
			mPackageIdx = b.getString("package_id");
			mWallPaperIdx = b.getString("wallpaper_id");
			Log.d("tag", "wallPaper " + mWallpaperUrl);

			// The wallpaper option appears, already checked, only when a URL was passed; otherwise
			// it is hidden and forced off.
			if (mWallpaperUrl != null) {

				mbChageWallPaperToo = true;

				mChageWallpaper.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.checkbox_sel, 0, 0, 0);
				mChageWallpaper.setVisibility(View.VISIBLE);

				mChageWallpaper.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {

						Analytics.send(getActivity(), "APPLY_WALLPAPER_BUTTON",
								" ");

						mbChageWallPaperToo = !mbChageWallPaperToo;
						if (mbChageWallPaperToo) {
							mChageWallpaper
									.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.checkbox_sel, 0, 0, 0);
						} else {
							mChageWallpaper
									.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.checkbox_nor, 0, 0, 0);

						}
					}
				});
			} else {
				mChageWallpaper.setVisibility(View.GONE);
				mbChageWallPaperToo = false;
			}

			// The "icon" key must hold a ThemeItem array, because its length is read directly
			// below.
			ThemeItem[] items = (ThemeItem[]) b.getSerializable("icon");

			// Asks once for every activity shown in the app drawer (MAIN plus LAUNCHER), then
			// reuses that list for every theme item.
			Intent intent = new Intent(Intent.ACTION_MAIN, null);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);

			final List<ResolveInfo> appList = mPkgManager.queryIntentActivities(
					intent, 0);
			MakeIconItem makeIcon;

			// makeApps starts false and turns true at the first match. Items with no match keep a
			// null resolveInfo and appName.
			for (int i = 0; i < items.length; i++) {
				makeIcon = new MakeIconItem();
				makeIcon.idx = String.valueOf(items[i].id);
				makeIcon.categoryId = items[i].categoryId;
				makeIcon.IconUrl = items[i].thumbUrl;
				makeIcon.makeApps = false;
				makeIcon.position = String.valueOf(i);
				
				String[] activityName = IconCategoryItem.getPackageFromCategoryId(makeIcon.categoryId);

				// The outer loop runs over installed apps and the inner loop over candidate names,
				// so the first installed app in query order that matches any name wins. For
				// example, if the second app matches, both loops stop there and later apps are
				// never checked.
				for (ResolveInfo p : appList) {
					for(String name : activityName){
						if (name.equals(p.activityInfo.name)) {
							makeIcon.resolveInfo = p;
							makeIcon.appName = p.loadLabel(mPkgManager).toString();
							makeIcon.makeApps = true;
							break;
						}
					}
					if (makeIcon.makeApps) {
						break;
					}
				}
				makeIconList.add(makeIcon);
			}
			mIconMatchAdapter = new IconMatchAdapter(getActivity(),
					makeIconList.toArray(new MakeIconItem[makeIconList.size()]),
					mPkgManager);
			mIconMatchAdapter.setOnAppIconClickListener(this);
			mGridView.setAdapter(mIconMatchAdapter);
		}

		mThisView.findViewById(R.id.btn_make_icon).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						
						// Counts the attempt before the selection is checked, so a press with
						// nothing selected still uses up quota.
						if(!checkApplyCount()) return;
						
						Analytics.send(getActivity(), "APPLY_ICON_BUTTON_ALLAPPS", " ");

						MakeIconItem[] iconList = mIconMatchAdapter
								.getSelectIconList();

						if (iconList == null || iconList.length == 0) {
							Log.d("tag", "make All Icons");
							return;
						}

						// Reported before a launcher is chosen, so the count is sent even if the
						// dialog is dismissed.
						updateDownloadCount(iconList);
						// launcher_list is a static cache filled on first use; its keys become the
						// dialog's choices.
						if (ShortCutManager.launcher_list.isEmpty()) {
							ShortCutManager.installedAppList(getActivity());
						}
						String[] items = ShortCutManager.launcher_list.keySet().toArray(new String[0]);

						AlertDialog.Builder builder = new AlertDialog.Builder(
								getActivity());
						builder.setTitle(getString(R.string.select_launcher));

						RelativeLayout icon_toast = (RelativeLayout) View
								.inflate(getActivity(), R.layout.iconstyle_toast, null);
						Toast t = new Toast(getActivity());
						t.setView(icon_toast);
						t.setGravity(Gravity.CENTER, 0, 0); //show in center position.
						t.setDuration(Toast.LENGTH_LONG);
						t.show();

						builder.setItems(items,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int item) {

										// Maps the chosen label back to a package, and every
										// broadcast below is delivered only to that package.
										final String launcehrPkg = ShortCutManager.launcher_list.get(items[item]);

										// The progress dialog is hidden only by
										// mRequestResultHandler, which receives what 1 or 5.
										showProgressDialog();
										// Bitmap loading, the wallpaper change and the broadcasts
										// run off the UI thread; the outcome goes back through the
										// handler.
										new Thread(new Runnable() {
											public void run() {

												try {

													ImageManager2 imageManager = ImageManager2
															.getInstance(getActivity());

													if (mbChageWallPaperToo) {
														BitmapHelper
																.setWallPaper(
																		getActivity(),
																		imageManager
																				.getBitmap(mWallpaperUrl));
													}

													// Each selected item must carry a non-null
													// resolveInfo, which is dereferenced here for every
													// shortcut.
													for (MakeIconItem iconItem : iconList) {

														ShortCutManager.uninstallShortCut(getActivity(),
																iconItem.resolveInfo.activityInfo.name,
																iconItem.appName,
																iconItem.resolveInfo.activityInfo.packageName,launcehrPkg);

														// Spaces the remove and add broadcasts 800 ms apart,
														// so n icons take at least 0.8·n seconds; for
														// example, 10 icons take 8 s or more.
														Thread.sleep(800L);

														ShortCutManager.installShortCut(
																getActivity(),
																iconItem.resolveInfo.activityInfo.name,
																iconItem.appName,
																imageManager
																		.getBitmap(iconItem.IconUrl),
																iconItem.resolveInfo.activityInfo.packageName, launcehrPkg);
														Log.d("tag",
																"icon items "
																		+ iconItem.IconUrl);

													}
												} catch (Exception e) {
													e.printStackTrace();
													mRequestResultHandler.sendEmptyMessage(1);
													return;
												}
												Message msg = mRequestResultHandler
														.obtainMessage();
												msg.what = 5;
												mRequestResultHandler
														.sendMessage(msg);
												
												
											}
										}).start();
									}
								});

						AlertDialog alert = builder.create();
						alert.show();
						Log.d("tag", "make All Icons");
					}
				});

		return mThisView;
	}

	/**
	 * Only limits users with no stored id. The counter allows applies while it is at most 1: 0
	 * becomes 1 and passes, 1 becomes 2 and passes, and 2 shows the login dialog and returns
	 * false. That allows two applies without login.
	 */
	private boolean checkApplyCount() {
		String id = (String)Pref.load(getActivity(), "key_user_id");
		if(id == null || id.length() == 0){
			int count = (Integer)Pref.load(getActivity(), "key_pack_count");
			if(count > 1){
				DialogHelper.showLoginCheckDialog(getActivity());
				return false;
			}else{
				count++;
				Pref.save(getActivity(), "key_pack_count", count);
			}
		}
		return true;
	}

	/**
	 * Created with the looper of the thread that builds the fragment. Code 1 means failure and
	 * code 5 means success; any other code is ignored.
	 */
	private Handler mRequestResultHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:

				hideProgressDialog();
				Toast.makeText(getActivity(), R.string.unknown_error, Toast.LENGTH_SHORT).show();
				break;


			case 5:

				hideProgressDialog();

				setResult(Activity.RESULT_OK, null);
				break;
			}

		}
	};

	/**
	 * Builds an "update_download_count" request. "bg" is added only when the wallpaper is also
	 * applied and its id is known, "pack" when a package id exists, and "icon" lists the idx of
	 * every item being applied.
	 */
	private void updateDownloadCount(MakeIconItem[] items ) {
 
		Request req = new Request("sns");
		req.params.put("req", "update_download_count");

     	if (mbChageWallPaperToo && mWallPaperIdx != null) { 
      		String [] keys = {String.valueOf(mWallPaperIdx)} ;
    		req.ditems.put("bg", keys);
		} 
     	if (mPackageIdx != null) {    
      		String [] keys = {String.valueOf(mPackageIdx)} ;
    		req.ditems.put("pack", keys);
		}   
      	if(items != null) {
      		String [] keys = new String[items.length] ;
      		for(int i=0 ;  i < items.length; i++) {
      			keys[i] = items[i].idx;
      		}
    		req.ditems.put("icon", keys);
      	}  
		sendRequest(ServerList.SERVER_MAIN, req, null);
	}

	/**
	 * Remembers which cell was tapped, then opens the app selector; the answer comes back in
	 * onFragmentResult.
	 */
	public void onItemClicked(String position) {
		mAppChangePos = position;
		startFragmentForResult(AppIconSelectorFragment.class, null,
				RESULT_APP_SELECT);
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Bundle b) {
		super.onFragmentResult(requestCode, resultCode, b);
		// Only a RESULT_OK reply to RESULT_APP_SELECT is handled, and its Bundle must contain the
		// "resolve" parcelable.
		if (resultCode == Activity.RESULT_OK && requestCode == RESULT_APP_SELECT) {
			ResolveInfo p = (ResolveInfo) b.getParcelable("resolve");
			mIconMatchAdapter.setInstallIconResove(
					Integer.valueOf(mAppChangePos), p);
			Log.d("tag","app select");
		}
	}
}
