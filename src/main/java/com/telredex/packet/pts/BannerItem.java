/*
 * Holds one banner as public fields: an index, an image URL and a link.
 */
package com.telredex.packet.pts;

public class BannerItem {
	public int idx;
	public String image_url;
	public String link;
}
