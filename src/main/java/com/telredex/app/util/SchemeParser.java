package com.telredex.app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.telredex.app.iconshop.LoginSelectorActivity;
import com.telredex.app.iconshop.MainFragmentActivity;
import com.telredex.app.iconshop.SettingsActivity;
import com.telredex.app.iconshop.SignActivity;
import com.telredex.app.iconshop.TutorialActivity;
import com.telredex.app.iconshop.icon.IconThemeDetailFragment;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * iconplay 스킴 URI 를 해석하고 실행하는 클래스
 */
public class SchemeParser {
	public static final String HOST_BROWSE = "browse";
	public static final String HOST_DETAIL = "detail";
	public static final String HOST_THEME = "theme";
	public static final String HOST_THEME_PACKAGE = "package";
	public static final String HOST_ACTIVITY = "activity";

	/** The app's own screens that an activity link may open: the launcher screen and those the app opens with no extras. */
	private static final List<String> LINK_ACTIVITIES = Arrays.asList(MainFragmentActivity.class.getName(),
			TutorialActivity.class.getName(), LoginSelectorActivity.class.getName(), SignActivity.class.getName(),
			SettingsActivity.class.getName());

	/**
	 * URI 의 호스트에 따라 해당 화면을 실행한다. iconplay 스킴이 아니거나 호스트가 없으면 false 를 반환한다.
	 */
	public static boolean parseAndRun(Context context, Uri uri) {
		// The scheme check ignores case, but the host comparisons below are case-sensitive, so a
		// host of Detail is accepted yet does nothing.
		if (!"iconplay".equalsIgnoreCase(uri.getScheme())) {
			Log.d("tag", "return false");
			return false;
		}

		String host = uri.getHost();
		if (host == null) {
			return false;
		}
		if (HOST_BROWSE.equals(host)) {
			handleBrowse(context, uri);	
		} else if (HOST_DETAIL.equals(host)) {
			handleThemeDetail(context, uri);
		} else if (HOST_THEME_PACKAGE.equals(host)) {
			// 처리하지 않음
		} else if (HOST_THEME.equals(host)) {
			handleTheme(context, uri);
		} else if (HOST_ACTIVITY.equals(host)) {
			handleActivity(context, uri);
		}
		// Any iconplay link with a host counts as handled, including the package host and unknown
		// hosts that start nothing.
		return true;
	}
	
	public static String createLink(String host, Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		sb.append("iconplay://")
			.append(host).append('?');
		
		Set<String> set = params.keySet();
		for (String key : set) {
			sb.append(key)
				.append('=')
				.append(params.get(key))
				.append('&');
		}
		
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}

	private static void handleBrowse(Context context, Uri uri) {
		String url = uri.getQueryParameter("url");
		try {
			// A missing url parameter makes decode throw, and that exception, like any from
			// opening the browser, is dropped.
			String realUrl = URLDecoder.decode(url, "utf-8");
			BrowserUtil.openBrowser(context, realUrl);
		} catch (Exception e) {
		}
	}
	
	private static void handleThemeDetail(Context context, Uri uri) {
		String serverType = uri.getQueryParameter("serverType");
		String themeId = uri.getQueryParameter("themeId");
		// At most nine digits keeps parseInt within int range, so a value like 1234567890 or a
		// non-number ends here without starting anything.
		if (themeId == null || !themeId.matches("\\d{1,9}")) {
			return;
		}
		
		Bundle b = new Bundle();
		b.putString("serverType", serverType);
		b.putInt("themeId", Integer.parseInt(themeId));
		
		Intent i = new Intent(context, MainFragmentActivity.class);
		i.putExtra("cls_name", IconThemeDetailFragment.class.getName());
		i.putExtra("bundle", b);
		
		context.startActivity(i);
	}
	
	private static void handleTheme(Context context, Uri uri) {
		String serverType = uri.getQueryParameter("serverType");
		String categoryId = uri.getQueryParameter("categoryId");
		String tabPos = uri.getQueryParameter("tabPosition");
		
		// Unlike detail, nothing is validated here; absent parameters are stored as null strings,
		// and theme=category sets this bundle apart from the themeId one.
		Bundle b = new Bundle();
		b.putString("serverType", serverType);
		b.putString("tabPosition", tabPos);
		b.putString("categoryId", categoryId);
		b.putString("theme", "category");
		
		Intent i = new Intent(context, MainFragmentActivity.class);
		i.putExtra("cls_name", IconThemeDetailFragment.class.getName());
		i.putExtra("bundle", b);
		
		context.startActivity(i);
	}
	
	private static void handleActivity(Context context, Uri uri) {
		String clsName = uri.getQueryParameter("clsName");
		// Only exact class names from LINK_ACTIVITIES pass; a missing clsName is null and fails
		// this check too.
		if (!LINK_ACTIVITIES.contains(clsName)) {
			return;
		}
		try {
			Intent i = new Intent(context, Class.forName(clsName));
			context.startActivity(i);
		} catch (Exception e) {
		}
	}
}
