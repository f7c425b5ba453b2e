/*
 * Shows the app's settings screen from the settings XML resource and handles taps on its entries
 * in onPreferenceTreeClick, switching on each entry's key. The cache entry's summary first reads
 * "checking"; refreshCacheSize fills in the real size from a worker thread, and deleteCaches
 * refreshes it again after clearing caches in an AsyncTask. The cache entry refuses deletion while
 * the summary still reads "checking", so the two cache paths share that summary text as a busy
 * signal. onCreate compares the installed version name, read as a float, with a stored float and
 * records the outcome in mNerVersionExist. A later tap on the version entry reads that field to
 * decide between opening the store listing and showing a toast.
 */
package com.telredex.app.iconshop;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.Browser;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.telredex.app.iconshop.data.Pref;
import com.telredex.app.iconshop.views.DialogHelper;
import com.telredex.app.util.BrowserUtil;
import com.telredex.app.util.ImageManager2;

import java.io.File;

public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
	
	/**
	 * These keys must equal the keys in the settings XML, because both findPreference and the key
	 * comparisons in onPreferenceTreeClick look entries up by them.
	 */
	private static final String KEY_SHARE_APP = "key_share_apps";	
	private static final String KEY_DELETE_ACCOUNT ="key_delete_account";	
	private static final String KEY_ENABLE_UPDATE_DIMENSION = "key_enable_update_dimension";
	private static final String KEY_RESET_DIMENSION = "key_reset_dimension_hint";	
	private static final String KEY_VERSION_INFO = "key_version_info";
	private static final String KEY_INTRODUCE_COMPANY = "key_introduce_company";
	private static final String KEY_DEL_CACHE = "key_delete_cache";
	private static final String KEY_NOTY_CONTENT = "key_content_noty";
	private static final String KEY_NOTY_USER = "key_user_noty";
	private static final String KEY_NOTY_APP = "key_app_noty";
	private ImageManager2 mImageManager;
	/**
	 * Set only in onCreate and read when the version entry is tapped. It stays false if the
	 * package lookup fails, so the tap then shows the "latest" toast.
	 */
	private boolean mNerVersionExist = false;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.settings);
		
		PreferenceScreen root = getPreferenceScreen();

		mImageManager = ImageManager2.getInstance(this);

		Preference delCache = root.findPreference(KEY_DEL_CACHE);

		// Placeholder that onPreferenceTreeClick compares against to block deletion until
		// refreshCacheSize replaces it with a real size.
		delCache.setSummary(R.string.checking);

		refreshCacheSize();
		
		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
	        // Both sides are compared as floats. For example, a stored 1.2 and a versionName of
	        // "1.3" give 1.3 >= 1.2, so the entry reads "latest"; a stored 1.4 marks a new version
	        // as available.
	        float ver = (Float)Pref.load(this, "key_app_version");
	        float curver = Float.valueOf(version);
	        
	        // Equal versions count as latest, so mNerVersionExist becomes true only when the
	        // stored value is strictly greater.
	        if(curver >= ver)
	        {
	        	getPreferenceScreen().findPreference(KEY_VERSION_INFO).setSummary(getString(R.string.version) + " : " + version + " (" + getString(R.string.version_latest) + ")");
	        	mNerVersionExist = false;
	        }
	        else
	        {	
	        	mNerVersionExist = true;
	        	getPreferenceScreen().findPreference(KEY_VERSION_INFO).setSummary(getString(R.string.version) + " : " + version + " (" + getString(R.string.version_new_available) + ")");
	        }
	        
        } catch (PackageManager.NameNotFoundException e1) {
        }
	}
	
	private void deleteCaches() {
		// onPreExecute shows a progress dialog on the UI thread, doInBackground clears the caches
		// off it, and onPostExecute dismisses the dialog, recomputes the size and confirms with a
		// toast.
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			// Created in onPreExecute. The isShowing check in onPostExecute skips dismissing it
			// when show() failed.
			ProgressDialog mDlg;
			@Override
			protected Void doInBackground(Void... params) {
				mImageManager.deleteCaches();
				try {
					String sdCardExist = Environment.getExternalStorageState();
					// The external cache folder is cleared only while storage is mounted. Any
					// exception here is swallowed, so the "deleted" toast still appears.
					if (sdCardExist.equals(Environment.MEDIA_MOUNTED)) {
						File sd = Environment.getExternalStorageDirectory();
						File file = new File(sd, "data/"+getPackageName()+"/cache");
						File[] files = file.listFiles();
						// Deletes only direct children. File.delete returns false for a non-empty
						// subdirectory, which is then left in place.
						for(File f: files) 
							f.delete();
					}
				} catch (Exception e) {
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				
				if (mDlg != null && mDlg.isShowing())
					mDlg.dismiss();

				Preference delCache = getPreferenceScreen().findPreference(KEY_DEL_CACHE);
				String summary = getResources().getString(R.string.cache_size);
				long size = mImageManager.getImageCachesSize();
				// The cache_size format gets the size as text. For example, 2048 becomes "2048
				// bytes".
				summary = String.format(summary, String.valueOf(size) + " bytes");
				delCache.setSummary(summary);

				Toast.makeText(SettingsActivity.this, R.string.cache_deleted, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
				mDlg = new ProgressDialog(SettingsActivity.this);
				mDlg.setMessage(getResources().getString(R.string.deleting));
				
				// A failure to show the dialog is only logged, and the deletion still runs.
				try {
					mDlg.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		// The single null argument is ignored, since doInBackground does not read its params.
		task.execute(new Void[]{null});
	}
	
	private void refreshCacheSize() {
		final Preference delCache = getPreferenceScreen().findPreference(KEY_DEL_CACHE);
		
		Thread t = new Thread(new Runnable() {
			public void run() {
				// The size is measured on this worker thread. The summary update is posted back
				// through runOnUiThread because views may only be changed on the UI thread.
				final long size = mImageManager.getImageCachesSize();

				runOnUiThread(new Runnable() {
					public void run() {
						String summary = getResources().getString(R.string.cache_size);
						summary = String.format(summary, String.valueOf(size) + " bytes");
						delCache.setSummary(summary);
					}
				});
			}
		});
		
		t.start();
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returning false tells the framework not to store the new value for any preference this
		// listener is attached to.
		return false;
	}

	@Deprecated
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,	Preference preference) {
		// Each branch matches one key, and all of them fall through to the superclass call at the
		// end.
		String key = preference.getKey();

		if(key.equals(KEY_NOTY_CONTENT)) {
			// Copies the checkbox's current checked state into a separate stored flag.
			Pref.save(this, "key_boolean_content_noty", ((CheckBoxPreference)preference).isChecked());
		} else if(key.equals(KEY_NOTY_USER)) {
			Pref.save(this, "key_boolean_user_noty", ((CheckBoxPreference)preference).isChecked());
		} else if(key.equals(KEY_NOTY_APP)) {
			Pref.save(this, "key_boolean_app_noty", ((CheckBoxPreference)preference).isChecked());
		} else if(key.equals(KEY_DELETE_ACCOUNT)) {
			DialogHelper.showUserwithdrawDialog(this);
		} else if(key.equals(KEY_DEL_CACHE)) {
			// While a size refresh is pending, the summary still equals the "checking" text, so
			// the user is asked to wait instead.
			if (preference.getSummary().toString().equals(getString(R.string.checking))) {
				Toast.makeText(this, R.string.wait_a_moment, Toast.LENGTH_SHORT).show();
			} else {
				deleteCaches();
			}
		} else if(key.equals(KEY_RESET_DIMENSION)) {
			WallpaperManager wm = WallpaperManager.getInstance(this);
			DisplayMetrics dm = getResources().getDisplayMetrics();
			
			try {
				// Clears the stored flag and unchecks the enable box before resizing. These steps
				// are not undone if suggestDesiredDimensions fails.
				Pref.save(this, "pref_set_dimension_hint", false);
				((CheckBoxPreference)(preferenceScreen.findPreference(KEY_ENABLE_UPDATE_DIMENSION))).setChecked(false);
	    
				// Asks for twice the screen width at the screen height. For example, a 720x1280
				// display suggests 1440x1280.
				wm.suggestDesiredDimensions(dm.widthPixels*2, dm.heightPixels);

				Toast.makeText(this, getString(R.string.reset_dimension_successed), Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, getString(R.string.reset_dimension_failed), Toast.LENGTH_SHORT).show();
			}
		} else if(key.equals(KEY_ENABLE_UPDATE_DIMENSION)) {
			// Only stores the new state. Wallpaper dimensions change solely through the reset
			// entry.
			Pref.save(this, "pref_set_dimension_hint", ((CheckBoxPreference)preference).isChecked());
		} else if (key.equals(KEY_SHARE_APP)) {
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.addCategory(Intent.CATEGORY_DEFAULT);
			sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_this_app_text) + " " +"http://share.example/app");
			sharingIntent.setType("text/plain");
			sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// The chooser lets the user pick which app receives the share text.
			startActivity(Intent.createChooser(sharingIntent, getString(R.string.share)));
		} else if(key.equals(KEY_VERSION_INFO)) {
				
        	// If no app can handle the store URI, the ActivityNotFoundException is swallowed and
        	// the tap does nothing.
        	if (mNerVersionExist) {
				String url = "market://details?id=" + getPackageName();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
			}else{
				Toast.makeText(this, R.string.version_latest,Toast.LENGTH_SHORT).show();
			}
		}
		else if(key.equals(KEY_INTRODUCE_COMPANY)) {
				
				BrowserUtil.openBrowser(this, "http://m.naver.com");
		}

		// Called after every branch, so the default handling, such as opening nested screens,
		// still runs.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
}
