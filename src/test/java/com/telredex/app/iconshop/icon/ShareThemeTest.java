/*
 * Tests sharing a theme's short link from its detail screen. share taps Share and then a target.
 * It waits until the app starts an activity, shows a toast or opens the message editor, and
 * returns the started intent or null. Target apps are faked through installApp with activity
 * checking on, so a target with no installed app ends in the not-found toast. The short link is a
 * real HTTP call, and one test routes it to a local server answering 503 to reach the failure
 * path.
 */
package com.telredex.app.iconshop.icon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;

import com.telredex.app.iconshop.MainFragmentActivity;
import com.telredex.app.iconshop.R;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** JOBS.md 14: share a theme's short link through Line, Facebook, Twitter, SMS or any app. */
public class ShareThemeTest extends ThemeTestCase {

	/**
	 * Assigned inside share's wait lambda, which cannot assign a local variable, and it keeps what
	 * the last poll of nextStarted returned.
	 */
	private Intent started;

	/** Taps Share, then the target, and waits for what the app hands to the host or the toast it shows. */
	private Intent share(View d, int target) throws Exception {
		// Both the toast and the intent are reset, so the wait ends only on this share's own
		// outcome.
		ShadowToast.reset();
		started = null;
		tap(d.findViewById(R.id.layout_share));
		tap(ShadowDialog.getLatestDialog().findViewById(target));
		// Each poll takes a started intent from nextStarted if one is there. The third condition
		// covers the case where the message editor opens instead of any activity.
		waitFor(() -> (started = nextStarted()) != null || ShadowToast.getLatestToast() != null
				|| ShadowDialog.getLatestDialog().findViewById(R.id.edt_message) != null);
		return started;
	}

	private static IntentFilter filter(String action, String type) throws Exception {
		IntentFilter f = new IntentFilter(action);
		// An implicit startActivity adds the default category, so the filter must hold it for the
		// intent to resolve to this activity.
		f.addCategory(Intent.CATEGORY_DEFAULT);
		f.addDataType(type);
		return f;
	}

	@Test
	public void theShortLinkGoesToTheInstalledTargetsAndTheOthersAreNotFound() throws Exception {
		// With checking on, starting an intent that no installed activity answers fails, and that
		// is how the not-installed target is detected.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		installApp("com.twitter.android", "com.twitter.android.Compose", "Twitter", filter(Intent.ACTION_SEND, "text/plain"));
		installApp("com.example.sms", "com.example.sms.Compose", "Messages", filter(Intent.ACTION_VIEW, "vnd.android-dir/mms-sms"));
		MainFragmentActivity a = launch();
		View d = openFromHome(a, R.id.gridview_icon_pop).getView();
		tap(d.findViewById(R.id.layout_share));	// a guest
		assertLoginDialog();

		loginAs("jun@example.com");
		// The shared text is the detail's share string, a dash, then the short link the test
		// server gives theme 1.
		String text = a.getString(R.string.share_theme_detail) + " - http://shortlink.example/1";
		Intent twitter = share(d, R.id.btn_twit);
		assertEquals(Intent.ACTION_SEND, twitter.getAction());
		assertEquals("com.twitter.android", twitter.getPackage());
		assertEquals(text, twitter.getStringExtra(Intent.EXTRA_TEXT));
		Intent sms = share(d, R.id.btn_sms);
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals(text, sms.getStringExtra("sms_body"));
		// The cancel button shares through any app, so its intent names no package.
		Intent any = share(d, R.id.btn_cancel);
		assertNull(any.getPackage());
		assertEquals(text, any.getStringExtra(Intent.EXTRA_TEXT));
		assertNull(share(d, R.id.btn_line));	// not installed
		assertEquals(a.getString(R.string.not_found_processable_apps), ShadowToast.getTextOfLatestToast());

		// Redirects are not followed, so the 302 and its Location header can be read directly.
		HttpURLConnection link = (HttpURLConnection) new URL("http://shortlink.example/1").openConnection();
		link.setInstanceFollowRedirects(false);
		assertEquals(302, link.getResponseCode());
		assertTrue(link.getHeaderField("Location").endsWith("shareview.view?theme=icon&idx=1"));
	}

	@Test
	public void facebookPostsTheEditedMessageWithTheShortLink() throws Exception {
		loginAs("jun@example.com");
		MainFragmentActivity a = launch();
		View d = openFromHome(a, R.id.gridview_icon_pop).getView();
		share(d, R.id.btn_fb);
		Dialog editor = ShadowDialog.getLatestDialog();
		EditText message = (EditText) editor.findViewById(R.id.edt_message);
		assertEquals(a.getString(R.string.share_theme_detail), message.getText().toString());
		message.setText("My new call icon");
		tap(editor.findViewById(R.id.btn_ok));
		// The post is written to the log under the "Facebook" tag. settle then lets any second
		// post arrive before the count is checked.
		waitFor(() -> !ShadowLog.getLogsForTag("Facebook").isEmpty());
		settle();
		List<ShadowLog.LogItem> posts = ShadowLog.getLogsForTag("Facebook");
		assertEquals("one post", 1, posts.size());
		String post = posts.get(0).msg;
		assertTrue(post, post.startsWith("POST me/feed"));
		assertTrue(post, post.contains("message=My new call icon"));
		assertTrue(post, post.contains("link=http://shortlink.example/1"));
		assertEquals(a.getString(R.string.shared_complete), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailedShortLinkSharesNothingAndSaysSo() throws Exception {
		loginAs("jun@example.com");
		MainFragmentActivity a = launch();
		View d = openFromHome(a, R.id.gridview_icon_pop).getView();
		HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);	// the short-link service answers 503
		down.createContext("/", ex -> { ex.sendResponseHeaders(503, -1); ex.close(); });
		down.start();
		ProxySelector direct = ProxySelector.getDefault();
		// Only requests to the short-link host go through the local server as an HTTP proxy, and
		// every other host is reached directly, so only the link call meets the 503.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return List.of(uri.getHost().equals("shortlink.example") ? new Proxy(Proxy.Type.HTTP, down.getAddress()) : Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		// The default selector and the server are restored in finally, so later tests connect
		// directly even when share throws.
		try {
			// Even the share-to-any-app target starts nothing when the link fails.
			assertNull(share(d, R.id.btn_cancel));
		} finally {
			ProxySelector.setDefault(direct);
			down.stop(0);
		}
		assertEquals(a.getString(R.string.network_unstable_retry), ShadowToast.getTextOfLatestToast());
		// The progress dialog shown while the link was fetched must be closed.
		assertFalse("progress", ShadowDialog.getLatestDialog().isShowing());
	}
}
