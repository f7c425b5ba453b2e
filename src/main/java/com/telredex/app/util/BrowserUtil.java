/*
 * Two static helpers that hand a link to the system with an ACTION_VIEW intent. openTranslate
 * builds a translator address and goes through openBrowser, so both handle a missing handler the
 * same way.
 */
package com.telredex.app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.net.URLEncoder;
import java.util.Locale;

/**
 * Opens links outside the app: web pages and market: links go to whatever handles ACTION_VIEW.
 */
public class BrowserUtil {

	/**
	 * Without a handler for the link nothing opens; the failure is only logged.
	 */
	public static void openBrowser(Context context, String url) {
		try {
			// The string goes to Uri.parse as given, without any check.
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(i);
		} catch (ActivityNotFoundException e) {
			Log.d("tag", "no activity for " + url);
		}
	}

	/**
	 * Opens the web translator with the text, from any language into the device language.
	 */
	public static void openTranslate(Context context, String text) {
		try {
			// Example: with device language "de" and the text "a b", the address ends in
			// tl=de&text=a+b&op=translate, since URLEncoder turns spaces into "+".
			String url = "https://translate.google.com/?sl=auto&tl=" + Locale.getDefault().getLanguage()
					+ "&text=" + URLEncoder.encode(text, "utf-8") + "&op=translate";
			// Any exception while building the address or opening it is dropped without a message.
			openBrowser(context, url);
		} catch (Exception e) {
		}
	}
}
