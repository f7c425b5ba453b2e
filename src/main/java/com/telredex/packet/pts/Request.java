/*
 * Carries one client request to the server. The REQ_ constants name the request kinds as strings,
 * and an instance bundles a type string with the data sent for it. Text parameters, named upload
 * items and string-array items live in maps that start empty, so callers can add entries at once.
 * The reply arrays and imageData stay null until assigned.
 */
package com.telredex.packet.pts;

import java.util.HashMap;

public class Request {
	/**
	 * Account requests; this group's values carry a request_ prefix, while those from REQ_APP_MAIN
	 * down do not.
	 */
	public static final String REQ_USER_JOIN = "request_user_join";
	public static final String REQ_SNS_LOGIN = "request_sns_login";
	public static final String REQ_USER_MODIFY = "request_user_modify";
	public static final String REQ_USER_MODIFY_VIEW = "request_user_modify_view";
	public static final String REQ_USER_LOGIN = "request_user_login";
	public static final String REQ_USER_LOG = "request_user_log";
	public static final String REQ_USER_ID_FIND	 = "request_user_id_find";
	public static final String REQ_USER_PW_FIND	 = "request_user_pw_find";
	/**
	 * The constant's name is spelled WITHDRALWAL while its value is request_user_withdrawal; refer
	 * to it by the name as written.
	 */
	public static final String REQ_USER_WITHDRALWAL	 = "request_user_withdrawal";
	
	public static final String REQ_LIKE = "request_like";
	public static final String REQ_FAN = "request_fan";
	public static final String REQ_FOLLOWING = "request_following";
	
	public static final String REQ_FAN_LIST = "request_fan_list";
	public static final String REQ_FOLLOWING_LIST = "request_following_list";
	public static final String REQ_FOLLOW_LIST = "request_follow_list";
	public static final String REQ_FOLLOWER_LIST = "request_follower_list";
	
	public static final String REQ_FAN_CANCEL = "request_fan_cancel";
	public static final String REQ_FOLLOWING_CANCEL = "request_following_cancel";
	
	public static final String REQ_MEMO_POSTING = "request_memo_posting";
	public static final String REQ_MEMO_LIST = "request_memo_list";
	public static final String REQ_MY_LIST = "request_my_list";
	public static final String REQ_MY_LIST_MY = "request_my_list_my";
	public static final String REQ_MYLIST_MORE = "request_mylist_more";
	
	/**
	 * Memo deletion, reply posting, listing, reporting and deletion, and theme or reply reports;
	 * each is a separate server action string.
	 */
	public static final String REQ_MEMO_DELETE = "request_memo_delete";
	public static final String REQ_MEMO_REPLY_POSTING = "request_memo_reply_posting";
	public static final String REQ_MEMO_REPLY_LIST = "request_memo_reply_list";
	public static final String REQ_MEMO_REPLY_REPORT = "request_memo_reply_report";
	public static final String REQ_MEMO_REPLY_DELETE = "request_memo_reply_delete";
	public static final String REQ_REPORT_THEME = "request_report_theme";
	public static final String REQ_REPLY_REPORT = "request_reply_report";
	public static final String REQ_REPLY_DELETE = "request_reply_delete";
	public static final String REQ_REPLY = "request_reply";
	
	public static final String REQ_PUSH = "request_push";
	
	public static final String REQ_APP_MAIN = "app_main";
	public static final String REQ_APP_INFO = "app_info";
	public static final String REQ_THEME_PACKAGE_LIST = "theme_package_list";
	public static final String REQ_CATEGORY_LIST = "category_list";
	/**
	 * The value reads category_recent_pop although the name says ITEMS_POP; code matching server
	 * strings must use the value as written.
	 */
	public static final String REQ_CATEGORY_ITEMS_POP = "category_recent_pop";
	public static final String REQ_CATEGORY_ITEMS_RECENT = "category_recent_items";
        
	public static final String REQ_ITEM_DETAIL_INFO = "item_detail_info";
	public static final String REQ_ITEM_LIST_SIMPLE_INFO = "item_list_simple_info";
	public static final String REQ_ITEM_LIST_DETAIL_INFO = "item_list_detail_info";

	/**
	 * Item list variants differ only in their suffix, e.g. item_list_recent_free versus
	 * item_list_category_recent_free for the category-scoped form.
	 */
	public static final String REQ_ITEM_LIST_RECENT_PAY = "item_list_recent_pay";
	public static final String REQ_ITEM_LIST_RECENT_FREE = "item_list_recent_free";
	public static final String REQ_ITEM_LIST_RECENT_HOT = "item_list_recent_hot";
	public static final String REQ_ITEM_LIST_RECENT_ALL = "item_list_recent_all";
	
	public static final String REQ_ITEM_LIST_POP_TOTAL = "item_list_pop_total"; 
	public static final String REQ_ITEM_LIST_POP_WEEKLY = "item_list_pop_weekly";
	public static final String REQ_ITEM_LIST_POP_DAILY = "item_list_pop_daily";
	public static final String REQ_ITEM_LIST_LIKE_FREE = "item_list_like_free";
	
	public static final String REQ_ITEM_LIST_CATEGORY_RECENT_FREE = "item_list_category_recent_free";
	public static final String REQ_ITEM_LIST_CATEGORY_POP_TOTAL = "item_list_category_pop_total"; 
	public static final String REQ_ITEM_LIST_CATEGORY_POP_WEEKLY = "item_list_category_pop_weekly";
	public static final String REQ_ITEM_LIST_CATEGORY_POP_DAILY = "item_list_category_pop_daily";
	public static final String REQ_ITEM_LIST_CATEGORY_LIKE_FREE = "item_list_category_like_free";
	
	
	public static final String REQ_ITEM_LIST_ALL = "item_list_all";
	
	public static final String REQ_THEME_LIKE_IT_INFO = "theme_like_it_info";
	public static final String REQ_THEME_LIKE_IT_UPDATE = "theme_like_it_update";
	public static final String REQ_DOWNLOAD_ITEM = "download_item";
	public static final String REQ_UPDATE_DOWNLOAD_COUNT = "update_download_count";
	public static final String REQ_SEARCH_ITEM = "search_item";
	
	public static final String REQ_MAKER_PROFILE = "maker_profile";
	
	/**
	 * Register and unregister for GCM push.
	 */
	public static final String REQ_REGIST_GCM = "gcm_regist";
	public static final String REQ_UNREGIST_GCM = "gcm_unregist";
	
	/**
	 * Left null by the no-argument constructor; the one-argument constructor sets it.
	 */
	public String serverType;
	/**
	 * Created empty with each instance, and never null unless a caller reassigns these public
	 * fields.
	 */
	public HashMap<String, String> params = new HashMap<String, String>();
	public HashMap<String, UploadThemeItem> items = new HashMap<String, UploadThemeItem>();
	public HashMap<String, String[]> ditems = new HashMap<String, String[]>();
	/**
	 * No default value; null until a caller assigns them.
	 */
	public String[] replyIdx;
	public String[] replyName;
	
	/**
	 * Null until a caller assigns image bytes.
	 */
	public byte[] imageData;
	
	public Request(){}

	public Request(String type) {
		this.serverType = type;
	}
}
