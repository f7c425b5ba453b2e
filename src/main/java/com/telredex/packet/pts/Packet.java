/*
 * Holds a payload next to the name of its runtime class. toPacket reads "type", loads that class
 * by name and lets Gson decode "data" into it. The constructor takes type from data's class, so a
 * packet rebuilt by toPacket has the same type name as the one that was written.
 */
package com.telredex.packet.pts;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * What the app and the theme server send each other: the data, as JSON, with the name of its class
 * beside it, so that toPacket gives back an object of the class that was sent.
 */
public class Packet<T> {
	public String type;
	public T data;

	public Packet(T data) {
		this.data = data;
		// getName gives the binary name, e.g. com.telredex.packet.pts.Response$UserProfile for a
		// nested class, which is the form Class.forName accepts.
		this.type = data == null ? null : data.getClass().getName();
	}

	public T getData() {
		return data;
	}

	public static Packet<?> toPacket(String json) throws ClassNotFoundException {
		// The input must be a JSON object: Gson throws for malformed text, and getAsJsonObject
		// throws for any other JSON value.
		JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
		JsonElement type = obj.get("type");
		if (type == null || type.isJsonNull()) {
			// A missing or null type gives a packet with null data, whatever "data" holds.
			return new Packet<Object>(null);
		}
		// An unknown class name throws ClassNotFoundException to the caller.
		Class<?> cls = Class.forName(type.getAsString());
		// The payload is typed Object here, so callers cast getData to the class they expect.
		return new Packet<Object>(new Gson().fromJson(obj.get("data"), cls));
	}
}
