/*
 * Lets the user pick an installed app and place a home-screen shortcut to it that uses the icon
 * image passed in the arguments. onCreateView reads the image, category and theme values from the
 * arguments. init then lists launchable apps in a grid and preselects an app named by the
 * category. Tapping a grid item replaces the selection. The install button checks the guest apply
 * limit, reports a download to the server and asks which launcher to target. It then removes any
 * old shortcut and installs the new one through ShortCutManager, ending with RESULT_OK.
 */
package com.telredex.app.iconshop.icon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telredex.app.iconshop.R;
import com.telredex.app.iconshop.adapter.InstallAppAdapter;
import com.telredex.app.iconshop.data.Pref;
import com.telredex.app.iconshop.fragment.IconFragment;
import com.telredex.app.iconshop.views.DialogHelper;
import com.telredex.app.network.ServerList;
import com.telredex.app.util.Analytics;
import com.telredex.app.util.BitmapHelper;
import com.telredex.packet.pts.IconCategoryItem;
import com.telredex.packet.pts.Request;

import java.util.List;

public class InstallAppSelectorFragment extends IconFragment implements InstallAppAdapter.OnInstallAppItemClickListener {

	private View mThisView;
	private PackageManager mPkgManager;
	private GridView mGridView;

	private EditText mEdtIconName;

	private ImageView mSelectIcon;
	private ImageView mThumbIcon;

	/**
	 * Stays -1 unless the arguments give a category; init passes it to getPackageFromCategoryId to
	 * decide whether anything is preselected.
	 */
	private int mCategoryId = -1;

	private String mThemeIdx;

	private String mServerType;

	private String mThemeTitle;

	private ResolveInfo mResolveInfo = null;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mThisView = inflater.inflate(R.layout.fragment_app_select, null);

		TextView txtTitle = (TextView) mThisView.findViewById(R.id.txt_title);
		txtTitle.setText(R.string.install_app_title);

		mGridView = (GridView) mThisView.findViewById(R.id.gridView);

		mEdtIconName = (EditText) mThisView.findViewById(R.id.edt_icon_name);
		mSelectIcon = (ImageView) mThisView.findViewById(R.id.icon_select);
		mThumbIcon = (ImageView) mThisView.findViewById(R.id.thumb);
		

		Bundle b = getArguments();

		if (b != null) {
			// The keys must match those set by the opening screen. The thumbnail set here later
			// supplies the shortcut's icon bitmap.
			mThumbIcon.setImageBitmap(BitmapHelper.byteArrayToBitmap(b.getByteArray("image")));
			mCategoryId = b.getInt("categoryId");

			mThemeIdx = b.getString("themeIdx");

			mServerType = b.getString("serverType");
			mThemeTitle = b.getString("themeTitle");
		}

		mThisView.findViewById(R.id.btn_install_shortcut).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Analytics.send(getActivity(), "APPLY_ICON_BUTTON", " ");
				// checkApplyCount runs before the selection check, so for a guest the count rises
				// even when no app is chosen yet.
				if (checkApplyCount()) {
					if (mResolveInfo != null) {
						updateDownloadCount();
						// The launcher map is filled only when it is still empty.
						if(ShortCutManager.launcher_list.isEmpty()){
							ShortCutManager.installedAppList(getActivity());
							Log.d("tag", "short cut reset");
						}
						// The dialog lists the map's keys. The chosen key is looked up in the map
						// again to get the launcher package passed to ShortCutManager.
						final String[] items = ShortCutManager.launcher_list.keySet().toArray(new String[0]);
						for(String pack : items){
							Log.d("tag","pack "+pack);
						}
						Log.d("tag","install apps");
						
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle(getString(R.string.select_launcher));
						
						RelativeLayout icon_toast = (RelativeLayout) View.inflate(getActivity(),
			                    R.layout.iconstyle_toast, null);
						
						Toast t = new Toast(getActivity());
						t.setView(icon_toast);
						t.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
						t.setDuration(Toast.LENGTH_LONG);
						t.show();
						
						builder.setItems(items, new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int item) {
						    	String launcehrPkg = ShortCutManager.launcher_list.get(items[item]);
						    	Log.d("tag","launcher pkg"+launcehrPkg);
						    	// The shortcut with the same activity, label and launcher is
						    	// removed first, and the install follows 200 ms later on the UI
						    	// thread. The icon comes from the thumbnail, so its drawable must
						    	// be a BitmapDrawable or the cast throws into the catch and shows
						    	// the error toast.
						    	try {
						    		ShortCutManager.uninstallShortCut(getActivity(), mResolveInfo.activityInfo.name, 
						    				mEdtIconName.getText().toString(), mResolveInfo.activityInfo.packageName, launcehrPkg);

									Thread.sleep(200);
									
									ShortCutManager.installShortCut(getActivity(), mResolveInfo.activityInfo.name, 
											mEdtIconName.getText().toString(), 
											((BitmapDrawable)mThumbIcon.getDrawable()).getBitmap(), mResolveInfo.activityInfo.packageName,launcehrPkg);
									// The bundle is null, so the caller receives only RESULT_OK.
									setResult(Activity.RESULT_OK, null);
								} catch (Exception e) {
									Toast.makeText(getActivity(), R.string.unknown_error, Toast.LENGTH_SHORT).show();
								}
						    }
						});
						AlertDialog alert = builder.create();
						alert.show();
					} else {
						Toast.makeText(getActivity(), R.string.please_select_app, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		init();

		return mThisView;
	}

	private boolean checkApplyCount() {
		// Only guests, with no saved user id, are limited; signed-in users always pass.
		final String userId = (String) Pref.load(getActivity(), "key_user_id");
		if (userId == null || userId.length() == 0) {

			int count = (Integer) Pref.load(getActivity(), "key_icon_count");
			// The count is checked before it is raised. Starting from 0, the third apply saves 3,
			// and the fourth shows the login dialog instead.
			if (count > 2) {
				DialogHelper.showLoginCheckDialog(getActivity());
				return false;
			} else {
				Pref.save(getActivity(), "key_icon_count", ++count);
			}
		}

		return true;
	}

	private void updateDownloadCount() {
		
		// Reports one use of the theme to the main server. No handler is given, so the reply is
		// dropped, but sendRequest still shows the loading dialog and cancels any request this
		// fragment has pending.
		Request req = new Request("sns");
		req.params.put("req", "update_download_count");
		
		String[] keys = {String.valueOf(mThemeIdx)};
		req.ditems.put("icon", keys);
		sendRequest(ServerList.SERVER_MAIN, req, null);
	}

	private void init() {

		mGridView.setNumColumns(4);
		mPkgManager = getActivity().getApplicationContext().getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> appList = mPkgManager.queryIntentActivities(intent, 0);

		// The category id maps to the activity class names whose app is chosen up front; null
		// means no preselection.
		String[] currentActivityName = IconCategoryItem.getPackageFromCategoryId(mCategoryId);

		if (currentActivityName != null) {
			for (ResolveInfo p : appList) {

				for (String name : currentActivityName) {
					// break leaves only the inner loop, so the scan goes on and a later matching
					// app replaces an earlier one.
					if (name.equals(p.activityInfo.name)) {
						mResolveInfo = p;
						mSelectIcon.setImageDrawable(p.activityInfo.loadIcon(mPkgManager));
						mEdtIconName.setText(p.loadLabel(mPkgManager).toString());
						break;
					}
				}
			}
		}

		// mResolveInfo goes to the adapter as the app chosen at the start, or null if nothing
		// matched.
		InstallAppAdapter adapter = new InstallAppAdapter(getActivity(), appList, mPkgManager, mResolveInfo);
		adapter.setOnInstallAppItemClickListener(this);
		mGridView.setAdapter(adapter);
	}

	@Override
	public void onAppIconClicked(ResolveInfo p) {
		// The tapped app replaces the selection, and its label overwrites any name the user typed.
		mSelectIcon.setImageDrawable(p.activityInfo.loadIcon(mPkgManager));
		mEdtIconName.setText(p.loadLabel(mPkgManager).toString());

		mResolveInfo = p;
	}
}
