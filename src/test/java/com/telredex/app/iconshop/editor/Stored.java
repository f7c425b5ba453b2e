/*
 * Reads back what the test server holds by sending the same recent free list request a client
 * sends, so the upload tests can check results without reaching into the app.
 */
package com.telredex.app.iconshop.editor;

import com.telredex.app.iconshop.AppTestCase;
import com.telredex.packet.pts.Request;
import com.telredex.packet.pts.ThemeItem;

import java.util.ArrayList;
import java.util.List;

/** What the stand-in server stores, asked by a plain list request as any client would. */
final class Stored {

	/** The titles of the newest themes of a type ("icon", "bg" or "pack"), newest first. */
	static List<String> titles(String type) throws Exception {
		Request req = new Request(type);
		req.params.put("req", "item_list_recent_free");
		List<String> titles = new ArrayList<String>();
		for (ThemeItem t : (ThemeItem[]) AppTestCase.send(req))
			titles.add(t.title + " #" + t.categoryId);
		return titles;
	}
}
