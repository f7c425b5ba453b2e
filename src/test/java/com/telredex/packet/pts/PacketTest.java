/*
 * Checks that Packet restores a reply's data as its own class after a JSON round trip through
 * Gson. A String, a ThemeItem array and a Response.ResponseSnsList each come back castable, with
 * their fields intact.
 */
package com.telredex.packet.pts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

/** A reply's data comes back from its JSON as the class that was sent, which the handlers cast to. */
public class PacketTest {

	/**
	 * The casts in the test throw ClassCastException unless toPacket rebuilds the type that was
	 * sent.
	 */
	private static Object roundTrip(Object data) throws Exception {
		return Packet.toPacket(new Gson().toJson(new Packet<Object>(data))).getData();
	}

	@Test
	public void dataComesBackAsTheClassThatWasSent() throws Exception {
		assertEquals("-101", roundTrip("-101"));

		ThemeItem item = new ThemeItem();
		item.id = 7;
		item.title = "Mint";
		ThemeItem[] items = (ThemeItem[]) roundTrip(new ThemeItem[] { item });
		assertEquals(Integer.valueOf(7), items[0].id);
		assertEquals("Mint", items[0].title);

		Response.ResponseSnsList list = new Response.ResponseSnsList();
		list.result_set = "0";
		list.sns_item = new SnsItem[] { new SnsItem() };
		list.sns_item[0].replynames = new String[] { "Tom" };
		Response.ResponseSnsList back = (Response.ResponseSnsList) roundTrip(list);
		assertEquals("0", back.result_set);
		assertArrayEquals(new String[] { "Tom" }, back.sns_item[0].replynames);
	}
}
