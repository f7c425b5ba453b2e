/*
 * Holds one push message as public strings: image, dates, time, link, title, content.
 */
package com.telredex.packet.pts;

public class PushItem {
	public String img_url;
	public String w_date;
	public String w_time;
	public String link;
	
	public String title;
	public String write_date;
	public String content;
}
