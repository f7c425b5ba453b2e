/*
 * Defines the fixed set of app categories that icons can be made for, and the launch targets for
 * each. A static map ties a category key such as call to a shared item holding its numeric id,
 * name string resource and image resource. appString fixes the display order, and
 * installAppPackage maps each id, written as a decimal string, to the activity or package names
 * listed for that category. All three tables are filled once when the class loads, and the static
 * lookups return them to callers without copying.
 */
package com.telredex.packet.pts;

import android.content.Context;

import com.telredex.app.iconshop.R;

import java.util.HashMap;
import java.util.Set;

public class IconCategoryItem {
	/**
	 * Category id; the same number, as a string, is the key into installAppPackage.
	 */
	public Integer id;
	public Integer nameRes;
	public Integer imgRes;
	/**
	 * Set through setPicturePath; nothing in this class reads it.
	 */
	public String picturePath;
	public boolean selected;

	/**
	 * One shared instance per key; changes to selected or picturePath on an item from this map are
	 * seen by every caller.
	 */
	static private HashMap<String, IconCategoryItem> map;

	/**
	 * Display order of the category keys; every entry must be a key of map and the array must not
	 * be longer than map, or getIconCategoryItem yields nulls or overruns its array.
	 */
	private static String[] appString;

	static {

		map = new HashMap<String, IconCategoryItem>();

		// Ids run 1 to 19 and then 23 to 27, so 20 to 22 are unused and look up nothing.
		map.put("call", new IconCategoryItem(1, R.string.call,
				R.drawable.category_ic_phone));
		map.put("contacts", new IconCategoryItem(2, R.string.contacts,
				R.drawable.category_ic_contact));
		map.put("sms", new IconCategoryItem(3, R.string.sms,
				R.drawable.category_ic_sms));
		map.put("browser", new IconCategoryItem(4, R.string.browser,
				R.drawable.category_ic_internet));
		map.put("camera", new IconCategoryItem(5, R.string.camera,
				R.drawable.category_ic_camera));
		map.put("gallery", new IconCategoryItem(6, R.string.gallery,
				R.drawable.category_ic_gallery));

		map.put("line", new IconCategoryItem(7, R.string.line,
				R.drawable.category_ic_line));
		map.put("facebook", new IconCategoryItem(8, R.string.facebook,
				R.drawable.category_ic_fb));
		map.put("twitter", new IconCategoryItem(9, R.string.twitter,
				R.drawable.category_ic_twit));
		// Use the key exactly as spelled, instragram, wherever this category is looked up.
		map.put("instragram", new IconCategoryItem(10, R.string.instragram,
				R.drawable.category_ic_insta));
		map.put("kakao", new IconCategoryItem(11, R.string.kakao,
				R.drawable.category_ic_kakao));
		map.put("whatsapp", new IconCategoryItem(12, R.string.whatsapp,
				R.drawable.category_ic_whatsapp));
		map.put("messenger", new IconCategoryItem(13, R.string.messenger,
				R.drawable.category_ic_fbmessenger));
		map.put("skype", new IconCategoryItem(14, R.string.skype,
				R.drawable.category_ic_skype));
		map.put("playstore", new IconCategoryItem(15, R.string.playstore,
				R.drawable.category_ic_store));
		map.put("gmail", new IconCategoryItem(16, R.string.gmail,
				R.drawable.category_ic_gmail));

		map.put("email", new IconCategoryItem(17, R.string.email,
				R.drawable.category_ic_mail));
		map.put("music", new IconCategoryItem(18, R.string.music,
				R.drawable.category_ic_music));
		map.put("etc", new IconCategoryItem(19, R.string.etc,
				R.drawable.category_ic_etc));
	
		map.put("calendar", new IconCategoryItem(23, R.string.calendar,
				R.drawable.category_ic_calendar));
		map.put("map", new IconCategoryItem(24, R.string.map,
				R.drawable.category_ic_map));
		map.put("chrome", new IconCategoryItem(25, R.string.chrome,
				R.drawable.category_ic_chrome));
		map.put("setting", new IconCategoryItem(26, R.string.setting,
				R.drawable.category_ic_setting));
		map.put("youtube", new IconCategoryItem(27, R.string.youtube,
				R.drawable.category_ic_youtube));

		// Lists all 24 keys of map, with line first and etc last; getIconCategoryItem returns
		// items in this order.
		appString = new String[] { 
				"line", 
				"facebook", 
				"twitter", 
				"instragram", 
				"whatsapp", 
				"messenger", 
				"skype",
				"kakao", 
				"youtube", 
				"call", 
				"contacts", 
				"sms", 
				"browser", 
				"camera", 
				"gallery", 
				"playstore", 
				"gmail", 
				"chrome", 
				"map", 
				"calendar", 
				"music", 
				"email", 
				"setting", 
				"etc" };

	}

	/**
	 * 카테고리 아이디(문자열)별 실행 대상 액티비티/패키지 이름 목록
	 */
	private static HashMap<String, String[]> installAppPackage = new HashMap<String, String[]>();
	static {

		// A category may list several class names, and callers receive each array in the order
		// written here.
		String callIcon[] = { 
				"com.sec.android.app.contacts.DialerEntryActivity",
				"com.android.contacts.PhoneContactsActivity",
				"com.android.contacts.activities.DialtactsActivity",
				"com.android.contacts.DialtactsActivity",
				"com.android.contacts.activities.PCUDialtactsActivity",
				"com.sec.android.app.dialertab.DialerTabActivity",
				"com.sonyericsson.android.socialphonebook.DialerEntryActivity" };

		String contactsIcon[] = {
				"com.sec.android.app.contacts.ContactsEntryActivity",
				"com.sec.android.app.contacts.PhoneBookSplitTopMenuActivity",
				"com.android.contacts.activities.PeopleActivity",
				"com.android.contacts.DialtactsContactsEntryActivity",
				"com.sec.android.app.contacts.PhoneBookTopMenuActivity",
				"com.sonyericsson.android.socialphonebook.LaunchActivity" };

		String smsIcon[] = {
				"com.sec.android.mms.kor.ui.list.ListFragmentActivity",
				"com.android.mms.ui.ConversationComposer",
				"com.pantech.app.mms.skt.ui.XnewmessageBox",
				"com.pantech.app.mms.ui.EntryActivity",
				"com.sec.mms.Mms",
				"com.android.mms.ui.ConversationList",
				"com.lge.message.ui.ConversationList",
				"com.sonyericsson.conversations.ui.ConversationListActivity" };

		String lineIcon[] = {
				"jp.naver.line.android.activity.SplashActivity"
				};
		String mapIcon[] = { "com.google.android.maps.MapsActivity" };
		String emailIcon[] = {
				"com.android.email.activity.Welcome",
				"com.lge.email.activity.AccountList"
				};
		// Keys are the category ids as strings, so "1" here pairs with the call item whose id is
		// 1.
		installAppPackage.put("1", callIcon);
		installAppPackage.put("2", contactsIcon);
		installAppPackage.put("3", smsIcon);
		installAppPackage.put("4", new String[] { "com.android.browser.BrowserActivity" });

		installAppPackage.put("5", new String[] { 
				"com.lge.camera.CamLoading",
				"com.sec.android.app.camera.Camera",
				"com.pantech.app.camera.Camera", 
				"com.pantech.app.skycamera.Camera",
				"com.lge.camera.CameraApp",
				"com.sonyericsson.android.camera.CameraActivity",
				"jp.co.sharp.android.camera.stillimagecamera.Camera",
				"com.panasonic.mobile.camera.Camera" });

		installAppPackage.put("6", new String[] { 
				"com.sec.android.gallery3d.app.Gallery",
				"com.cooliris.media.Gallery", 
				"com.android.gallery3d.app.Gallery", 
				"com.sonyericsson.gallery.Gallery",
				"com.sonyericsson.album.MainActivity",
				"jp.co.sharp.android.picturemanager.media.PictureManager", 
				"com.panasonic.mobile.gallery3d.app.Gallery" });

		installAppPackage.put("7", lineIcon);
		installAppPackage.put("8", new String[] { "com.facebook.katana.LoginActivity" });
		installAppPackage.put("9", new String[] { "com.twitter.android.StartActivity" });
		// Some entries, like this one, name only a package rather than an activity class, so
		// callers must accept both forms.
		installAppPackage.put("10", new String[] { "com.instagram.android" });
		installAppPackage.put("11", new String[] { "com.kakao.talk.activity.SplashActivity" });
		installAppPackage.put("12", new String[] { "com.whatsapp.Main" });
		installAppPackage.put("13", new String[] { "com.facebook.orca" });
		installAppPackage.put("14", new String[] { "com.skype.raider" });
		installAppPackage.put("15", new String[] { "com.android.vending.AssetBrowserActivity" });
		installAppPackage.put("16", new String[] { "com.google.android.gm.ConversationListActivityGmail" });
		installAppPackage.put("17", emailIcon);
     	//뮤직
		installAppPackage.put("18", new String[] { 
				"com.lge.music.MusicBrowserActivity",
				"com.android.music.list.activity.MpMainTabActivity",
				"com.sec.android.app.music.MusicActionTabActivity",
				"com.sec.android.app.music.MusicBrowserTabActivity",
				"com.pantech.app.music.library.MusicLibraryTabHost",
				"com.pantech.app.music.skt.library.MusicLibraryList",
				"com.sonyericsson.music.PlayerActivity",
				"com.sonyericsson.music.MusicActivity",
				"com.arcsoft.music_player.MusicPlayer2D",
				"com.android.music.activitymanagement.TopLevelActivity" 
		});
		installAppPackage.put("19", new String[] { "" });
		installAppPackage.put("23", new String[] { "com.android.calendar.CalendarTabActivity","com.android.calendar.AllInOneActivity" ,"com.android.calendar.LaunchActivity" });
		installAppPackage.put("24", mapIcon);
		installAppPackage.put("25", new String[] { "com.android.chrome" });
		
		//setting
		installAppPackage.put("26", new String[] { 
				"com.android.settings.Settings", 
				"com.pantech.app.skysettings.SKYSettings"});
		// The '$' marks a nested class in the binary class name.
		installAppPackage.put("27", new String[] { 
				"com.google.android.youtube.app.honeycomb.Shell$HomeActivity",
				"com.google.android.youtube.HomeActivity" });

	}

	/**
	 * New items start unselected; picturePath stays null until set.
	 */
	public IconCategoryItem(Integer _id, Integer _nameRes, Integer _imgRes) {
		id = _id;
		nameRes = _nameRes;
		imgRes = _imgRes;
		selected = false;
	}

	public void setSelected(boolean b) {
		selected = b;
	}

	public boolean getSelected() {
		return selected;
	}

	public void setPicturePath(String path) {
		this.picturePath = path;
	}

	/**
	 * Returns the live static map, not a copy; adding or removing keys changes every later lookup.
	 */
	public static HashMap<String, IconCategoryItem> getIconCategoryHashMap() {
		return map;
	}

	public static IconCategoryItem[] getIconCategoryItem() {

		// Sized to map.size(), which is 24, and filled in appString order, so items[0] is the line
		// item and items[23] the etc item.
		IconCategoryItem[] items = new IconCategoryItem[map.size()];
		int nCount = 0;
		for (String key : appString) {

			items[nCount] = map.get(key);

			nCount++;
		}

		return items;
	}

	/**
	 * Returns the shared array itself, so writing into it changes the order for every later call.
	 */
	public static String[] getAppIconNames() {
		return appString;
	}
	
	/**
	 * 카테고리 아이디 값으로 앱이름 얻기
	 * 
	 * @param cateid
	 * @return
	 */
	public static String getAppNameFromCategoryId(Context context, int cateid) {

		// Scans every item because map is keyed by name, not id; item.id is unboxed for the
		// comparison. Example: cateid 23 finds calendar and returns its localized string, while 20
		// matches nothing and returns null.
		Set<String> sets = map.keySet();

		for(String key : sets){
			IconCategoryItem item = map.get(key);
			if (item.id == cateid) {
				return context.getResources().getText(item.nameRes).toString();
			}

		}
		return null;
	}
	/**
	 * 카테고리 아이디 값으로 예외처리된 패키지명 얻기
	 * 
	 * @param categoryid
	 * @return
	 */

	public static String[] getPackageFromCategoryId(int categoryid) {

		try {
			// Example: 23 becomes the key "23" and returns the three calendar class names; an id
			// with no entry, such as 20, returns null.
			return installAppPackage.get(String.valueOf(categoryid));
		} catch (Exception ex) {
			return null;
		}
	}
}
