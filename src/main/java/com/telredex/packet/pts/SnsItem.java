/*
 * Serializable holder for one user or message entry, so it can be put into an Intent or Bundle
 * extra. All its fields are strings, including counts and the date, except replynames, which is a
 * string array.
 */
package com.telredex.packet.pts;

import java.io.Serializable;

public class SnsItem implements Serializable {
	public String idx;
	public String sns_id;
	public String sns_type;
	public String user_name;
	public String img_url;
	public String content;
	public String wdate;
	public String ck_follow;
	public String rcount;
	public String[] replynames;
}
