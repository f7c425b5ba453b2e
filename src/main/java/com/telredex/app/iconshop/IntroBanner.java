/*
 * Shows a full-screen web banner loaded from the "url" intent extra, unless the user has already
 * chosen to hide it for the current day. The day check runs first in onCreate and finishes the
 * activity before any view is wired, and the "don't show" button stores the date string that check
 * compares against. Link clicks inside the page are either treated as a close signal or handed to
 * an outside app. Script in the page reaches the activity through the MyJavaScriptInterface bridge
 * registered as "jsi_pts".
 */
package com.telredex.app.iconshop;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.telredex.app.iconshop.data.Pref;
import com.telredex.packet.pts.DeviceInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class IntroBanner extends Activity {
	
	/**
	 * One bridge instance per activity, registered in initWebView; its methods are called from a
	 * WebView thread, so anything touching the UI goes through runOnUiThread.
	 */
	private MyJavaScriptInterface mJSI = new MyJavaScriptInterface();
	private WebView mWebView;
	private ProgressBar mProgBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro_banner);
		
		try {
			// Produces eight digits, year then month then day, in the device's default time zone,
			// so two strings are equal only on the same calendar day.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
	        Date currentTime = Calendar.getInstance().getTime();
	        String dateString = formatter.format(currentTime);
	        
	        // Any failure here, such as the stored value not being a String, is swallowed and the
	        // banner is shown.
	        String check_last_date = (String)Pref.load(this, "pref_today_yyyyMMdd");
	        if(dateString.equals(check_last_date)) {
	        	finish();
	        	// Returning stops the rest of onCreate from setting up and loading a page in an
	        	// activity that is already finishing.
	        	return;
	        }
		} catch (Exception e) {}
        
		Button btnClose = (Button) findViewById(R.id.intro_banner_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		Button btnDontShowWhileADay = (Button) findViewById(R.id.intro_banner_dont_show_while_a_day);
		btnDontShowWhileADay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
			        Date currentTime = Calendar.getInstance().getTime();
			        String dateString = formatter.format(currentTime);
			        
			        // Storing today's string makes the check in onCreate finish at once on every
			        // later launch that day; the next day the strings differ and the banner shows
			        // again.
			        Pref.save(IntroBanner.this, "pref_today_yyyyMMdd", dateString);
				} catch (Exception e) {}
				
				finish();
			}
		});
		
		mProgBar = (ProgressBar)findViewById(R.id.prog_bar);
		
		// 웹뷰 초기화
		mWebView = (WebView) findViewById(R.id.intro_banner_webview);
		initWebView(mWebView);
		
		// 커스텀 웹뷰 호출
		String strUrl = getIntent().getStringExtra("url");
		mWebView.loadUrl(strUrl);
		mWebView.bringToFront();
		mWebView.requestFocus();
		
		// 자바스크립트 사용 허용
		mWebView.getSettings().setJavaScriptEnabled(true);
	}
	
	private void initWebView(WebView webView) {
		// Passing true also clears disk files, so the banner page is fetched fresh on each show.
		webView.clearCache(true);
		WebSettings settings = webView.getSettings();
		
		// 자바스크립트 인터페이스 연결
		webView.addJavascriptInterface(mJSI, "jsi_pts");

		// 스크롤바 표시 옵션
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		// Allow JavaScript
		settings.setJavaScriptEnabled(true);

		// an accessor class to have control over all the basic state of webview
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// True tells the WebView not to load the URL itself, so ordinary links never
				// navigate inside the banner.
				boolean ret = true;
				// our custom url scheme closes the banner
				if (url.startsWith("pts")) {
					// A URL starting with "pts" lets the WebView carry on, but the activity is
					// closed.
					ret = false; // don't override url
					finish();
				} else {
					// open in an external app
					final Activity activity = IntroBanner.this;
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					// This extra lets a browser group links opened from this app together instead
					// of opening a new window each time.
					intent.putExtra(Browser.EXTRA_APPLICATION_ID, activity.getPackageName());
					try {
						activity.startActivity(intent);
					} catch (ActivityNotFoundException ex) {
						// ignore
					}
				}
				
				return ret;
			}
		});

		// Custom WebChromeClient
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
				// The page stays hidden behind the progress bar until loading reaches 100, so a
				// half-drawn banner is never shown.
				if (progress < 100) {
					mProgBar.setVisibility(ProgressBar.VISIBLE);
					view.setVisibility(View.GONE);
				} else {
					mProgBar.setVisibility(ProgressBar.GONE);
					view.setVisibility(View.VISIBLE);
					view.bringToFront();
					view.requestFocus();
				}
			}
		});
	}
	
	public class MyJavaScriptInterface {
		// GUI 호출
		@JavascriptInterface
		public void toastMsg(final String msg) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast toast = Toast.makeText(IntroBanner.this, msg, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			});
		}
		
		@JavascriptInterface
		public void finishIntroBanner() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			});
		}

		@JavascriptInterface
		public String getAdpopcornPUID() {
			// Always returns null.
			return null;
		}
		
		@JavascriptInterface
		public String getDeviceId() {
			return DeviceInfo.getDeviceID(IntroBanner.this);
		}
		
		@JavascriptInterface
		public String getVersion() {
			// Stays null if the package lookup throws, so the page receives null rather than an
			// error.
			String version = null;
			
			try {
				PackageManager pm = IntroBanner.this.getPackageManager();
				PackageInfo packageInfo = pm.getPackageInfo(
						IntroBanner.this.getPackageName(), 0);
				version = packageInfo.versionName;
			} catch (Exception e) {}
				
			return version;
		}
		
		@JavascriptInterface
		public void startActivity(final String adName) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent();
					// The page names the target activity class, resolved against this app's
					// context; the banner closes right after launching it.
					intent.setClassName(IntroBanner.this, adName);
					IntroBanner.this.startActivity(intent);
					IntroBanner.this.finish();
				}
			});
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
}
