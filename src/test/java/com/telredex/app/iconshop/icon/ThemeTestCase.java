/*
 * Shared helpers for the theme detail tests, built on AppTestCase. openFromHome and detailShown
 * bring up a theme's detail and wait until it is filled. The install helpers register a fake
 * launcher and apps in Robolectric's package manager. The remaining helpers read back broadcasts,
 * grid cells, the login dialog and the server's download counts.
 */
package com.telredex.app.iconshop.icon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.telredex.app.iconshop.AppTestCase;
import com.telredex.app.iconshop.MainFragmentActivity;
import com.telredex.app.iconshop.R;
import com.telredex.packet.pts.Request;
import com.telredex.packet.pts.Response;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** The theme detail's tests: a theme opened from Home, the host's apps, the server's record. */
public abstract class ThemeTestCase extends AppTestCase {

	/** Opens the first theme of a Home list (popular icons, recent wallpapers or packs) and waits until its detail is filled. */
	protected IconThemeDetailFragment openFromHome(MainFragmentActivity a, int listId) throws Exception {
		AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
		waitFor(() -> list.getChildCount() > 0);
		// Grid cells are tapped as views, while other adapter views, such as the horizontal lists,
		// take performItemClick at position 0.
		if (list instanceof GridView)
			tap(list.getChildAt(0));
		else
			list.performItemClick(list.getChildAt(0), 0, 0);
		return detailShown(a);
	}

	protected IconThemeDetailFragment detailShown(MainFragmentActivity a) throws Exception {
		// The detail counts as shown only when it is on top and its download count text is
		// non-empty, which happens once the server's answer has filled it; settle then lets the
		// remaining work run.
		waitFor(() -> top(a) instanceof IconThemeDetailFragment
				&& ((TextView) top(a).getView().findViewById(R.id.download_count)).getText().length() > 0);
		settle();
		return (IconThemeDetailFragment) top(a);
	}

	/** The dialog the app shows a guest in place of what needs a login. */
	protected static void assertLoginDialog() {
		TextView content = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.move_to_login_page), content.getText().toString());
	}

	/** The broadcasts the app sent to the host. */
	protected static List<Intent> broadcasts() {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
	}

	/** Installs an app in the host with one activity answering the filter. */
	protected static void installApp(String pkg, String activity, String label, IntentFilter filter) throws Exception {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		// The package is registered first, then its activity and filter, so a query that matches
		// the filter resolves to this activity.
		pm.installPackage(info);
		ActivityInfo a = new ActivityInfo();
		a.name = activity;
		a.packageName = pkg;
		a.applicationInfo = info.applicationInfo;
		pm.addOrUpdateActivity(a);
		pm.addIntentFilterForActivity(new ComponentName(pkg, activity), filter);
	}

	protected static IntentFilter mainFilter(String category) {
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(category);
		return f;
	}

	/** The launcher "Sky Home" and the apps Phone (a call app the icon categories know) and Cam. */
	protected static void installLauncherAndApps() throws Exception {
		ShortCutManager.launcher_list.clear();	// a fresh process
		installApp("com.example.home", "com.example.home.Home", "Sky Home", mainFilter(Intent.CATEGORY_HOME));
		installApp("com.android.contacts", "com.android.contacts.activities.DialtactsActivity", "Phone", mainFilter(Intent.CATEGORY_LAUNCHER));
		installApp("com.example.cam", "com.example.cam.Cam", "Cam", mainFilter(Intent.CATEGORY_LAUNCHER));
	}

	/** The cell of a grid that shows the text. */
	protected static View cell(ViewGroup grid, String text) {
		// Searches each child's subtree for a view whose text contains the given text, ignoring
		// case, and returns the first such child; when none matches it throws, so callers can use
		// it as an assertion.
		for (int i = 0; i < grid.getChildCount(); i++) {
			ArrayList<View> found = new ArrayList<View>();
			grid.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
			if (!found.isEmpty())
				return grid.getChildAt(i);
		}
		throw new AssertionError("no cell " + text);
	}

	/** The server's download count of a theme. */
	protected static int downloads(int themeId) {
		Request r = new Request("sns");
		r.params.put("req", "item_detail_info");
		r.params.put("theme_idx", String.valueOf(themeId));
		// Asks the server for the theme's detail info and reads downloadCount from it; the cast
		// fails if the server answers with another type.
		return ((Response.DetailThemeInfo) send(r)).item.downloadCount;
	}
}
