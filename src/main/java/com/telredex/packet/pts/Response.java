/*
 * Groups the server's answer shapes as static nested classes with public fields. A by-name JSON
 * mapping such as Packet's Gson call fills them, so each field name is the key it reads, and
 * renaming one changes which key it takes. Counts and flags such as post_count and ck_follow are
 * kept as strings.
 */
package com.telredex.packet.pts;

public class Response {
	/** The profile of a user, as the user page, the board and the theme detail show it. */
	public static class UserProfile {
		public String id;
		public String name;
		public String country;
		public String homepage;
		public String imageUrl;
		public String introduce;
		public String ck_follow;
		public String post_count;
		public String following_count;
		public String follower_count;
	}

	/**
	 * The main screen's lists in one answer; any list missing from the JSON stays null rather than
	 * empty.
	 */
	public static class MainInfo {
		public BannerItem[] banner;
		public BannerItem[] exitbanner;
		public ThemeItem[] popIcon;
		public ThemeItem[] recentIcon;
		public ThemeItem[] recentBg;
		public ThemeItem[] recentPack;
		public SnsItem[] popUser;
		public SnsItem[] recentUser;
	}

	/**
	 * One theme with its maker's profile, likes, replies and related theme lists.
	 */
	public static class DetailThemeInfo {
		public ThemeItem item;
		public UserProfile userItem;
		/**
		 * Flags kept as strings, like ck_follow in UserProfile.
		 */
		public String likeCk;
		public String followCk;
		public SnsItem[] likeUserList;
		public SnsItem[] replyList;
		public ThemeItem[] recommandItem;
		public ThemeItem[] anotherStyleItem;
		public ThemeItem[] makerAnotherItem;
		public String wallPaperUrl;
		public String wallPaperId;
	}

	/**
	 * One page of user entries, with result_set as a status string and the profile the list
	 * belongs to.
	 */
	public static class ResponseSnsList {
		public String result_set;
		public SnsItem[] sns_item;
		public UserProfile userProfile;
	}

	public static class ResponseMyList {
		public UserProfile userProfile;
		public ThemeItem[] popIcon;
		public ThemeItem[] recentIcon;
		public ThemeItem[] recentbg;
		public String user_alarm;
		public String register_alarm;
	}

	public static class ResponseMyListMore {
		public String result_set;
		public ThemeItem[] popTheme;
		public ThemeItem[] recentTheme;
		public ThemeItem[] likeTheme;
	}

	public static class ResponseUserLog {
		public String result_set;
		public SnsItem[] user_alarm;
		public SnsItem[] register_alarm;
	}

	/**
	 * sns_id is read together with the result_set status string.
	 */
	public static class ResponseUserIdFind {
		public String result_set;
		public String sns_id;
	}

	public static class ResponseUserModifyView {
		public String user_name;
		public String nation;
		public String home_page;
		public String gender;
	}

	/**
	 * One item per push kind; any of them may be null when the answer lacks it.
	 */
	public static class ResponsePush {
		public PushItem alarm_push;
		public PushItem system_push;
		public PushItem register_push;
	}
}
