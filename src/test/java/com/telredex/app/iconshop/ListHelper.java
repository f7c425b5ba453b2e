package com.telredex.app.iconshop;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telredex.app.network.PTSSession;
import com.telredex.app.network.ServerList;
import com.telredex.packet.pts.Packet;
import com.telredex.packet.pts.Request;

import java.util.ArrayList;
import java.util.List;

/** What the theme lists show, a finger's tap on a row of thumbnails, and a plain request to the stub server. */
class ListHelper {

	/** The download counts a list of thumbnails shows, in order. */
	static List<String> counts(ViewGroup list) {
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView count = (TextView) list.getChildAt(i).findViewById(R.id.download_count);
			shown.add(count == null ? null : count.getText().toString());
		}
		return shown;
	}

	/** The first view of this class under root, or null. */
	static <T extends View> T find(View root, Class<T> cls) {
		if (cls.isInstance(root))
			return cls.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), cls);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Taps the middle of a child, as a finger does (down, then up at the same place). */
	static void tapAt(ViewGroup list, int child) {
		View v = list.getChildAt(child);
		float x = v.getLeft() + v.getWidth() / 2f - list.getScrollX(), y = v.getTop() + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sends a request to the stub server as another phone would; params are name, value pairs. */
	static Object send(String serverType, String... params) throws Exception {
		Request req = new Request(serverType);
		for (int i = 0; i < params.length; i += 2)
			req.params.put(params[i], params[i + 1]);
		if ("update_download_count".equals(req.params.get("req")))
			req.ditems.put("icon", new String[] { req.params.remove("theme_idx") });
		return PTSSession.sendPacket(ServerList.SERVER_MAIN, new Packet<Request>(req)).getData();
	}
}
