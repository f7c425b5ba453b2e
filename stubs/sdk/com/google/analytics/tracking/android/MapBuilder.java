// Stand-in for the Google Analytics v3 class com.google.analytics.tracking.android.MapBuilder (no network): builds the
// event's fields for the stand-in EasyTracker to log.
package com.google.analytics.tracking.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapBuilder {
	private final Map<String, String> map = new LinkedHashMap<String, String>();

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		MapBuilder builder = new MapBuilder();
		// Keys here are plain words; Google Analytics v3 uses parameter keys such as &ec.
		builder.map.put("hitType", "event");
		builder.map.put("category", category);
		builder.map.put("action", action);
		builder.map.put("label", label);
		builder.map.put("value", value == null ? null : value.toString());
		return builder;
	}

	public Map<String, String> build() {
		return new LinkedHashMap<String, String>(map);
	}
}
