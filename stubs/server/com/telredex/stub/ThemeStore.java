// Stand-in for the app's theme server: the store behind ThemeServer. It is held in memory, loaded
// from the seed file, and answers each request of the app with the class its handler casts to,
// computed from what it holds.
package com.telredex.stub;

import com.google.gson.Gson;
import com.telredex.packet.pts.BannerItem;
import com.telredex.packet.pts.CategoryItem;
import com.telredex.packet.pts.PushItem;
import com.telredex.packet.pts.Request;
import com.telredex.packet.pts.Response.DetailThemeInfo;
import com.telredex.packet.pts.Response.MainInfo;
import com.telredex.packet.pts.Response.ResponseMyList;
import com.telredex.packet.pts.Response.ResponseMyListMore;
import com.telredex.packet.pts.Response.ResponsePush;
import com.telredex.packet.pts.Response.ResponseSnsList;
import com.telredex.packet.pts.Response.ResponseUserIdFind;
import com.telredex.packet.pts.Response.ResponseUserLog;
import com.telredex.packet.pts.Response.ResponseUserModifyView;
import com.telredex.packet.pts.Response.UserProfile;
import com.telredex.packet.pts.SnsItem;
import com.telredex.packet.pts.ThemeItem;
import com.telredex.packet.pts.UploadThemeItem;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

class ThemeStore {
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final long DAY = 24 * 60 * 60 * 1000L;

	static class User {
		String id, password, name, nation, homePage, gender, introduce, imageUrl, deviceId, snsType;
	}

	static class Theme {
		String type;	// icon, bg or pack
		String owner;
		String date;
		int group;		// the themes uploaded together: a pack with its icons and wallpaper
		ThemeItem item;
	}

	static class Follow {
		String follower, following;
	}

	static class Like {
		int theme;
		String user, date;
	}

	/** A theme reply (parent: the theme id), a memo (parent 0, on its writer's board) or a memo reply (parent: the memo idx). */
	static class Post {
		int idx, parent;
		String user, content, date;
		String[] names;
	}

	/** A line of a user's notifications, made when someone follows the user, likes or replies to the user's theme or replies to a memo on the user's board. */
	static class Alarm {
		String user, actor;
		SnsItem item;
	}

	/** What the administrators provide, and the seed users and themes. */
	static class Seed {
		BannerItem[] banner, exitbanner;
		CategoryItem[] categories;
		ThemeItem[] sources;
		PushItem system_push;
		User[] users;
		Theme[] themes;
	}

	final Map<String, byte[]> images = new HashMap<>();
	final Map<String, String> links = new HashMap<>();
	private Seed admin;
	private final List<User> users = new ArrayList<>();
	private final List<Theme> themes = new ArrayList<>();
	private final List<Follow> follows = new ArrayList<>();
	private final List<Like> likes = new ArrayList<>();
	private final List<Post> replies = new ArrayList<>();
	private final List<Post> memos = new ArrayList<>();
	private final List<Post> memoReplies = new ArrayList<>();
	private final List<Alarm> alarms = new ArrayList<>();
	private final List<long[]> downloads = new ArrayList<>();	// theme id, time
	private final List<Map<String, String>> reports = new ArrayList<>();
	private int lastId, lastGroup, lastPost, lastPicture;

	static ThemeStore load(Path seedFile) throws IOException {
		ThemeStore s = new ThemeStore();
		Seed seed = new Gson().fromJson(Files.readString(seedFile), Seed.class);
		s.admin = seed;
		for (BannerItem b : seed.banner)
			b.image_url = s.image("banner" + b.idx, b.image_url);
		for (BannerItem b : seed.exitbanner)
			b.image_url = s.image("exitbanner" + b.idx, b.image_url);
		for (CategoryItem c : seed.categories)
			if (c.thumbUrl != null)
				c.thumbUrl = s.image("category" + c.id, c.thumbUrl);
		for (ThemeItem i : seed.sources) {
			i.thumbUrl = i.image1Url = s.image("source" + i.id, i.thumbUrl);
			s.lastId = Math.max(s.lastId, i.id);
		}
		for (User u : seed.users) {
			if (u.imageUrl != null)
				u.imageUrl = s.image("picture" + ++s.lastPicture, u.imageUrl);
			s.users.add(u);
		}
		for (Theme t : seed.themes) {
			t.item.thumbUrl = t.item.image1Url = s.image("theme" + t.item.id, t.item.thumbUrl);
			t.item.visible = true;
			s.themes.add(t);
			s.lastId = Math.max(s.lastId, t.item.id);
			s.lastGroup = Math.max(s.lastGroup, t.group);
		}
		for (Theme t : seed.themes)
			s.markPack(t.group);
		LocalDateTime now = LocalDateTime.now();
		seed.system_push.w_date = now.format(DateTimeFormatter.ofPattern("yyyyMMdd"));
		seed.system_push.w_time = now.format(DateTimeFormatter.ofPattern("HH"));
		return s;
	}

	/** Draws the seed image "#rrggbb WxH" as a PNG and returns its URL. */
	private String image(String name, String spec) throws IOException {
		String[] p = spec.split("[ x]");
		int w = Integer.parseInt(p[1]), h = Integer.parseInt(p[2]);
		int[] pixels = new int[w * h];
		Arrays.fill(pixels, Integer.parseInt(p[0].substring(1), 16));
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		img.setRGB(0, 0, w, h, pixels, 0, w);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return putImage(name, out.toByteArray());
	}

	private String putImage(String name, byte[] png) {
		images.put(name + ".png", png);
		return ThemeServer.IMAGE_URL + name + ".png";
	}

	/** The profile picture of Facebook account id, as the picture service serves it; its URL. */
	String facebookPicture(String id) throws IOException {
		// Every id gets the same 200x200 single-colour PNG, drawn again on each request, whereas
		// Facebook serves the account's own photo.
		return image("facebook" + id, "#3b5998 200x200");
	}

	String shorten(String url) {
		for (Map.Entry<String, String> e : links.entrySet())
			if (e.getValue().equals(url))
				return ThemeServer.SHORT_URL + e.getKey();
		String code = Integer.toString(links.size() + 1, 36);
		links.put(code, url);
		return ThemeServer.SHORT_URL + code;
	}

	/** The one dispatcher: by serverType, then by the "req" param. */
	Object answer(Request r) {
		Map<String, String> p = r.params;
		String req = p.get("req");
		switch (r.serverType) {
		case "main":
			return mainInfo();
		case "upload":
			return upload(p.get("sns_id"), r.items);
		case "iconsource":
			return Stream.of(admin.sources).sorted(Comparator.comparing((ThemeItem i) -> i.id).reversed()).toArray(ThemeItem[]::new);
		case "bg":
		case "icon":
		case "pack":
			return "category_list".equals(req) ? categoryList(r.serverType) : themeList(r.serverType, req, p.get("categoryId"));
		case "user":
			return user(req, r);
		case "sns":
			return sns(req, r);
		}
		return null;
	}

	private Object user(String req, Request r) {
		Map<String, String> p = r.params;
		switch (req) {
		case "request_user_join":
			return join(p, r.imageData);
		case "request_user_login":
			return login(p);
		case "request_sns_login":
			return snsLogin(p);
		case "request_user_pw_find":
			return findPassword(p);
		case "request_user_id_find":
			return findId(p.get("device_id"));
		case "request_user_withdrawal":
			return withdraw(p);
		case "request_user_modify_view":
			return modifyView(p.get("sns_id"));
		case "request_user_modify":
			return modify(p, r.imageData);
		case "request_my_list_my":
			return myList(p.get("sns_id"), p.get("sns_id"), true);
		case "request_my_list":
			return myList(p.get("sns_id"), p.get("follower_sns_id"), false);
		case "request_mylist_more":
			return myListMore(p.get("sns_id"), p.get("set_type"));
		case "request_following":
		case "request_following_cancel":
			return follow(p, req.equals("request_following"));
		case "request_follower_list":
			return snsList("0", followers(p.get("sns_id"), p.get("follower_sns_id")));
		case "request_following_list":
			return snsList("0", following(p.get("sns_id"), p.get("follower_sns_id")));
		case "request_memo_posting":
			return postMemo(p.get("sns_id"), p.get("memo"));
		case "request_memo_list":
			return memoList(p.get("sns_id"));
		case "request_memo_delete":
			memos.removeIf(m -> String.valueOf(m.idx).equals(p.get("idx")) && m.user.equals(p.get("sns_id")));
			memoReplies.removeIf(m -> String.valueOf(m.parent).equals(p.get("idx")));
			return memoList(p.get("sns_id"));
		case "request_memo_reply_posting":
			return postMemoReply(p.get("sns_id"), p.get("memo_idx"), p.get("reply"), r.replyName);
		case "request_memo_reply_list":
			return memoReplyList(p.get("memo_idx"));
		case "request_memo_reply_delete":
			memoReplies.removeIf(m -> String.valueOf(m.idx).equals(p.get("idx")));
			return memoReplyList(p.get("memo_idx"));
		case "request_memo_reply_report":
			return report(p);
		case "request_user_log":
			return userLog(p.get("sns_id"));
		}
		return null;
	}

	private Object sns(String req, Request r) {
		Map<String, String> p = r.params;
		switch (req) {
		case "item_detail_info":
			return detail(theme(p.get("theme_idx")), p.get("sns_id"));
		case "request_like":
			return like(theme(p.get("theme_idx")), user(p.get("sns_id")));
		case "request_reply":
			return reply(theme(p.get("theme_idx")), user(p.get("sns_id")), p.get("reply"), r.replyName);
		case "request_reply_delete":
			replies.removeIf(m -> String.valueOf(m.idx).equals(p.get("reply_idx")));
			return snsList("0", themeReplies(theme(p.get("theme_idx"))));
		case "request_reply_report":
		case "request_report_theme":
			return report(p);
		case "update_download_count":
			return countDownloads(r.ditems);
		case "request_push":
			return push(p.get("sns_id"));
		}
		return null;
	}

	/* main page and theme lists */

	private static final Comparator<Theme> RECENT = Comparator.comparing((Theme t) -> t.date).thenComparing(t -> t.item.id).reversed();
	private static final Comparator<Theme> DOWNLOADS = Comparator.comparingInt((Theme t) -> t.item.downloadCount).reversed().thenComparing(RECENT);

	/** Most downloads in the last days first, then most downloads in all. */
	private Comparator<Theme> popular(long days) {
		long since = System.currentTimeMillis() - days * DAY;
		return Comparator.comparingLong((Theme t) -> downloads.stream().filter(d -> d[0] == t.item.id && d[1] >= since).count())
				.reversed().thenComparing(DOWNLOADS);
	}

	private final Comparator<Theme> liked = Comparator.comparingLong((Theme t) -> likes.stream().filter(l -> l.theme == t.item.id).count())
			.reversed().thenComparing(RECENT);

	private MainInfo mainInfo() {
		MainInfo m = new MainInfo();
		m.banner = admin.banner;
		m.exitbanner = admin.exitbanner;
		m.popIcon = items(themes("icon"), DOWNLOADS);
		m.recentIcon = items(themes("icon"), RECENT);
		m.recentBg = items(themes("bg"), RECENT);
		m.recentPack = items(themes("pack"), RECENT);
		// makers: the users with themes, by the downloads of their themes and by their latest upload
		m.popUser = makers(Comparator.comparingInt((User u) -> owned(u.id).mapToInt(t -> t.item.downloadCount).sum()).reversed());
		m.recentUser = makers(Comparator.comparing((User u) -> owned(u.id).map(t -> t.date).max(String::compareTo).get()).reversed());
		return m;
	}

	private SnsItem[] makers(Comparator<User> order) {
		return users.stream().filter(u -> owned(u.id).count() > 0).sorted(order).map(u -> snsUser(u, null)).toArray(SnsItem[]::new);
	}

	private ThemeItem[] themeList(String type, String req, String categoryId) {
		Stream<Theme> list = themes(type);
		if (req.startsWith("item_list_category_")) {
			list = list.filter(t -> String.valueOf(t.item.categoryId).equals(categoryId));
			req = req.replace("item_list_category_", "item_list_");
		}
		switch (req) {
		case "item_list_pop_daily":
			return items(list, popular(1));
		case "item_list_pop_weekly":
			return items(list, popular(7));
		case "item_list_pop_total":
			return items(list, DOWNLOADS);
		case "item_list_recent_free":
			return items(list, RECENT);
		case "item_list_like_free":
			return items(list, liked);
		}
		return null;
	}

	/** Wallpaper categories, each with the count of its wallpapers; the other types have none. */
	private CategoryItem[] categoryList(String type) {
		if (!type.equals("bg"))
			return new CategoryItem[0];
		for (CategoryItem c : admin.categories)
			c.itemCount = (int) themes("bg").filter(t -> t.item.categoryId.equals(c.id)).count();
		return admin.categories;
	}

	private DetailThemeInfo detail(Theme t, String viewer) {
		if (t == null)
			return null;
		DetailThemeInfo d = new DetailThemeInfo();
		d.item = t.item;
		d.userItem = profile(user(t.owner), viewer);
		d.likeCk = String.valueOf(likes.stream().anyMatch(l -> l.theme == t.item.id && l.user.equals(viewer)));
		d.followCk = String.valueOf(follows(viewer, t.owner));
		d.likeUserList = likers(t);
		d.replyList = themeReplies(t);
		Stream<Theme> group = themes.stream().filter(o -> o.group == t.group);
		switch (t.type) {
		case "icon":
			// the icons uploaded with it; the maker's wallpapers, those of its pack first; the maker's icons
			d.anotherStyleItem = items(group.filter(o -> o.type.equals("icon")), Comparator.comparing((Theme o) -> o.item.id));
			d.recommandItem = items(owned(t.owner).filter(o -> o.type.equals("bg")),
					Comparator.comparing((Theme o) -> o.group != t.group).thenComparing(RECENT));
			d.makerAnotherItem = items(owned(t.owner).filter(o -> o.type.equals("icon")), RECENT);
			break;
		case "bg":
			d.recommandItem = items(themes("bg").filter(o -> o.item.categoryId.equals(t.item.categoryId)), DOWNLOADS);
			break;
		case "pack":
			List<Theme> members = group.toList();
			d.anotherStyleItem = items(members.stream().filter(o -> o.type.equals("icon")), Comparator.comparing((Theme o) -> o.item.id));
			members.stream().filter(o -> o.type.equals("bg")).findFirst().ifPresent(w -> {
				d.wallPaperUrl = w.item.image1Url;
				d.wallPaperId = String.valueOf(w.item.id);
			});
			d.recommandItem = items(themes("pack").filter(o -> o != t), DOWNLOADS);
			break;
		}
		return d;
	}

	private String upload(String snsId, Map<String, UploadThemeItem> items) {
		if (user(snsId) == null || items.isEmpty())
			return "-1";
		// an image that is already a theme is an overlap
		for (UploadThemeItem i : items.values())
			for (Theme t : themes)
				if (Arrays.equals(i.imageData, images.get("theme" + t.item.id + ".png")))
					return "-201";
		int group = ++lastGroup;
		for (Map.Entry<String, UploadThemeItem> e : new TreeMap<>(items).entrySet()) {
			UploadThemeItem i = e.getValue();
			Theme t = new Theme();
			t.type = e.getKey().startsWith("icon") ? "icon" : e.getKey().equals("wallpaper") ? "bg" : "pack";
			t.owner = snsId;
			t.date = now();
			t.group = group;
			t.item = new ThemeItem();
			t.item.id = ++lastId;
			t.item.categoryId = i.categoryId;
			t.item.title = i.title;
			t.item.thumbUrl = t.item.image1Url = putImage("theme" + t.item.id, i.imageData);
			t.item.visible = true;
			themes.add(t);
		}
		markPack(group);
		return "0";
	}

	/** The icons and wallpaper uploaded with a package thumbnail belong to that pack. */
	private void markPack(int group) {
		if (themes.stream().anyMatch(t -> t.group == group && t.type.equals("pack")))
			themes.stream().filter(t -> t.group == group).forEach(t -> t.item.pkgName = "pack");
	}

	private String countDownloads(Map<String, String[]> ditems) {
		for (String[] ids : ditems.values())
			for (String id : ids) {
				Theme t = theme(id);
				if (t != null) {
					t.item.downloadCount++;
					downloads.add(new long[] { t.item.id, System.currentTimeMillis() });
				}
			}
		return "0";
	}

	/* likes and replies */

	private ResponseSnsList like(Theme t, User u) {
		if (t == null || u == null)
			return snsList("-1", null);
		if (likes.stream().anyMatch(l -> l.theme == t.item.id && l.user.equals(u.id)))
			return snsList("-201", null);
		Like l = new Like();
		l.theme = t.item.id;
		l.user = u.id;
		l.date = now();
		likes.add(l);
		alarm(t.owner, t.type, t.owner, String.valueOf(t.item.id), u, u.name + " liked " + t.item.title);
		return snsList("0", likers(t));
	}

	private SnsItem[] likers(Theme t) {
		return newest(likes).filter(l -> l.theme == t.item.id).map(l -> {
			SnsItem i = snsUser(user(l.user), null);
			i.wdate = l.date;
			return i;
		}).toArray(SnsItem[]::new);
	}

	private ResponseSnsList reply(Theme t, User u, String content, String[] names) {
		if (t == null || u == null)
			return snsList("-1", null);
		if (repeats(replies, t.item.id, u.id, content))
			return snsList("-201", null);
		replies.add(post(t.item.id, u.id, content, names));
		alarm(t.owner, t.type, t.owner, String.valueOf(t.item.id), u, u.name + " replied to " + t.item.title + ": " + content);
		return snsList("0", themeReplies(t));
	}

	private SnsItem[] themeReplies(Theme t) {
		if (t == null)
			return new SnsItem[0];
		return newest(replies).filter(m -> m.parent == t.item.id).map(this::snsPost).toArray(SnsItem[]::new);
	}

	private String report(Map<String, String> p) {
		Map<String, String> r = new TreeMap<>(p);
		reports.add(r);
		System.out.println("ThemeServer: report " + r);
		return "0";
	}

	/* accounts */

	private String join(Map<String, String> p, byte[] picture) {
		String device = p.get("device_id");
		if (user(p.get("sns_id")) != null)
			return "-101";
		if (device != null && users.stream().anyMatch(u -> device.equals(u.deviceId)))
			return "-103";
		if (users.stream().anyMatch(u -> p.get("user_name").equals(u.name)))
			return "-104";
		User u = new User();
		u.id = p.get("sns_id");
		u.password = p.get("password");
		u.name = p.get("user_name");
		u.nation = p.get("nation");
		u.homePage = p.get("home_page");
		u.gender = p.get("gender");
		u.deviceId = device;
		u.snsType = "iconshop";
		if (picture != null)
			u.imageUrl = putImage("picture" + ++lastPicture, picture);
		users.add(u);
		return "0";
	}

	private String login(Map<String, String> p) {
		User u = user(p.get("sns_id"));
		if (u == null)
			return "-101";
		return p.get("password").equals(u.password) ? "0" : "-102";
	}

	/** A known sns_id answers "0"; a new one is registered and answers "1". */
	private String snsLogin(Map<String, String> p) {
		if (user(p.get("sns_id")) != null)
			return "0";
		User u = new User();
		u.id = p.get("sns_id");
		u.name = p.get("user_name");
		u.snsType = p.get("sns_type");
		u.imageUrl = p.get("img_url");
		u.gender = "";
		users.add(u);
		return "1";
	}

	private String findPassword(Map<String, String> p) {
		User u = user(p.get("sns_id"));
		if (u == null)
			return "-101";
		if (!Objects.equals(u.deviceId, p.get("device_id")))
			return "-103";
		System.out.println("ThemeServer: mail to " + u.id + ": Hello " + u.name + ", the password of your account is " + u.password);
		return "0";
	}

	private ResponseUserIdFind findId(String device) {
		ResponseUserIdFind r = new ResponseUserIdFind();
		User u = device == null ? null : users.stream().filter(o -> device.equals(o.deviceId)).findFirst().orElse(null);
		r.result_set = u == null ? "-101" : "0";
		r.sns_id = u == null ? null : u.id;
		return r;
	}

	/** Removes the user with everything the user made. */
	private String withdraw(Map<String, String> p) {
		String id = p.get("sns_id");
		User u = user(id);
		if (u == null)
			return "-101";
		if (!Objects.equals(u.deviceId, p.get("device_id")))
			return "-103";
		users.remove(u);
		themes.removeIf(t -> t.owner.equals(id));
		follows.removeIf(f -> f.follower.equals(id) || f.following.equals(id));
		likes.removeIf(l -> l.user.equals(id));
		replies.removeIf(m -> m.user.equals(id));
		memos.removeIf(m -> m.user.equals(id));
		memoReplies.removeIf(m -> m.user.equals(id));
		alarms.removeIf(a -> a.user.equals(id) || a.actor.equals(id));
		return "0";
	}

	private ResponseUserModifyView modifyView(String id) {
		User u = user(id);
		if (u == null)
			return null;
		ResponseUserModifyView v = new ResponseUserModifyView();
		v.user_name = u.name;
		v.nation = u.nation;
		v.home_page = u.homePage;
		v.gender = u.gender;
		return v;
	}

	private String modify(Map<String, String> p, byte[] picture) {
		User u = user(p.get("sns_id"));
		if (u == null)
			return "-1";
		if (users.stream().anyMatch(o -> o != u && p.get("user_name").equals(o.name)))
			return "-104";
		if (p.get("current_password") != null) {
			if (!p.get("current_password").equals(u.password))
				return "-102";
			u.password = p.get("new_password");
		}
		u.name = p.get("user_name");
		u.nation = p.get("nation");
		u.homePage = p.get("home_page");
		u.gender = p.get("gender");
		if (picture != null)
			u.imageUrl = putImage("picture" + ++lastPicture, picture);
		return "0";
	}

	/* user pages, follows and notifications */

	private ResponseMyList myList(String id, String viewer, boolean own) {
		User u = user(id);
		if (u == null)
			return null;
		ResponseMyList r = new ResponseMyList();
		r.userProfile = profile(u, viewer);
		r.popIcon = items(owned(id).filter(t -> t.type.equals("icon")), DOWNLOADS);
		r.recentIcon = items(owned(id).filter(t -> t.type.equals("icon")), RECENT);
		r.recentbg = items(owned(id).filter(t -> t.type.equals("bg")), RECENT);
		if (own) {
			// the dates of the newest notification and the newest theme of a followed maker
			SnsItem[] alarms = userAlarms(id), news = newThemes(id);
			r.user_alarm = alarms.length == 0 ? null : alarms[0].wdate;
			r.register_alarm = news.length == 0 ? null : news[0].wdate;
		}
		return r;
	}

	private ResponseMyListMore myListMore(String id, String type) {
		ResponseMyListMore r = new ResponseMyListMore();
		r.result_set = user(id) == null ? "-1" : "0";
		r.popTheme = items(owned(id).filter(t -> t.type.equals(type)), DOWNLOADS);
		r.recentTheme = items(owned(id).filter(t -> t.type.equals(type)), RECENT);
		r.likeTheme = items(themes(type).filter(t -> likes.stream().anyMatch(l -> l.theme == t.item.id && l.user.equals(id))), RECENT);
		return r;
	}

	/** The reply is the String "0" for follow_type theme, the followed user's page for mylist, the list of the page my_sns_id for follower / following. */
	private Object follow(Map<String, String> p, boolean add) {
		User follower = user(p.get("follower_sns_id")), following = user(p.get("following_sns_id"));
		String type = p.get("follow_type");
		if (follower == null || following == null)
			return type.equals("theme") ? "-1" : null;
		if (!add)
			follows.removeIf(f -> f.follower.equals(follower.id) && f.following.equals(following.id));
		else if (!follows(follower.id, following.id)) {
			Follow f = new Follow();
			f.follower = follower.id;
			f.following = following.id;
			follows.add(f);
			alarm(following.id, "follow", follower.id, follower.id, follower, follower.name + " followed you");
		}
		switch (type) {
		case "theme":
			return "0";
		case "mylist":
			return myList(following.id, follower.id, false);
		case "follower":
			return snsList("0", followers(p.get("my_sns_id"), follower.id));
		default:
			return snsList("0", following(p.get("my_sns_id"), follower.id));
		}
	}

	private SnsItem[] followers(String id, String viewer) {
		return newest(follows).filter(f -> f.following.equals(id)).map(f -> snsUser(user(f.follower), viewer)).toArray(SnsItem[]::new);
	}

	private SnsItem[] following(String id, String viewer) {
		return newest(follows).filter(f -> f.follower.equals(id)).map(f -> snsUser(user(f.following), viewer)).toArray(SnsItem[]::new);
	}

	private boolean follows(String follower, String following) {
		return follows.stream().anyMatch(f -> f.follower.equals(follower) && f.following.equals(following));
	}

	private void alarm(String user, String type, String snsId, String idx, User actor, String content) {
		if (user.equals(actor.id))
			return;
		Alarm a = new Alarm();
		a.user = user;
		a.actor = actor.id;
		a.item = new SnsItem();
		a.item.idx = idx;
		a.item.sns_type = type;
		a.item.sns_id = snsId;
		a.item.user_name = actor.name;
		a.item.img_url = actor.imageUrl;
		a.item.content = content;
		a.item.wdate = now();
		alarms.add(a);
	}

	private SnsItem[] userAlarms(String id) {
		return newest(alarms).filter(a -> a.user.equals(id)).map(a -> a.item).toArray(SnsItem[]::new);
	}

	/** The themes of the makers the user follows, newest first. */
	private SnsItem[] newThemes(String id) {
		return themes.stream().filter(t -> follows(id, t.owner)).sorted(RECENT).map(t -> {
			SnsItem i = new SnsItem();
			i.idx = String.valueOf(t.item.id);
			i.sns_type = t.type;
			i.sns_id = t.owner;
			i.user_name = user(t.owner).name;
			i.img_url = t.item.thumbUrl;
			i.content = i.user_name + " uploaded " + t.item.title;
			i.wdate = t.date;
			return i;
		}).toArray(SnsItem[]::new);
	}

	private ResponseUserLog userLog(String id) {
		ResponseUserLog r = new ResponseUserLog();
		r.result_set = user(id) == null ? "-1" : "0";
		r.user_alarm = userAlarms(id);
		r.register_alarm = newThemes(id);
		return r;
	}

	/** The system notice, and for a user the newest notification (w_time: its hour) and the newest theme of a followed maker. */
	private ResponsePush push(String id) {
		ResponsePush r = new ResponsePush();
		r.system_push = admin.system_push;
		SnsItem[] alarms = userAlarms(id), news = newThemes(id);
		if (alarms.length != 0) {
			r.alarm_push = new PushItem();
			r.alarm_push.content = alarms[0].content;
			r.alarm_push.write_date = alarms[0].wdate;
			r.alarm_push.w_time = alarms[0].wdate.substring(11, 13);
		}
		if (news.length != 0) {
			r.register_push = new PushItem();
			r.register_push.content = news[0].content;
			r.register_push.img_url = news[0].img_url;
			r.register_push.write_date = news[0].wdate;
		}
		return r;
	}

	/* board */

	private ResponseSnsList postMemo(String id, String memo) {
		if (user(id) == null)
			return snsList("-1", null);
		if (repeats(memos, 0, id, memo))
			return snsList("-201", null);
		memos.add(post(0, id, memo, null));
		return memoList(id);
	}

	/** The memos of the board, newest first, with their reply counts and the board owner's profile. */
	private ResponseSnsList memoList(String id) {
		User u = user(id);
		if (u == null)
			return snsList("-1", null);
		ResponseSnsList r = snsList("0", newest(memos).filter(m -> m.user.equals(id)).map(m -> {
			SnsItem i = snsPost(m);
			i.rcount = String.valueOf(memoReplies.stream().filter(o -> o.parent == m.idx).count());
			return i;
		}).toArray(SnsItem[]::new));
		r.userProfile = profile(u, null);
		return r;
	}

	private ResponseSnsList postMemoReply(String id, String memoIdx, String content, String[] names) {
		User u = user(id);
		Post memo = memos.stream().filter(m -> String.valueOf(m.idx).equals(memoIdx)).findFirst().orElse(null);
		if (u == null || memo == null)
			return snsList("-1", null);
		if (repeats(memoReplies, memo.idx, id, content))
			return snsList("-201", null);
		memoReplies.add(post(memo.idx, id, content, names));
		alarm(memo.user, "memo", memo.user, String.valueOf(memo.idx), u, u.name + " replied to your memo: " + content);
		return memoReplyList(memoIdx);
	}

	private ResponseSnsList memoReplyList(String memoIdx) {
		return snsList("0", newest(memoReplies).filter(m -> String.valueOf(m.parent).equals(memoIdx)).map(this::snsPost).toArray(SnsItem[]::new));
	}

	private Post post(int parent, String user, String content, String[] names) {
		Post m = new Post();
		m.idx = ++lastPost;
		m.parent = parent;
		m.user = user;
		m.content = content;
		m.names = names;
		m.date = now();
		return m;
	}

	/** Whether the user's last post under the same parent says the same. */
	private static boolean repeats(List<Post> posts, int parent, String user, String content) {
		return newest(posts).filter(m -> m.parent == parent && m.user.equals(user)).findFirst().map(m -> m.content.equals(content)).orElse(false);
	}

	/* shapes of the replies */

	private UserProfile profile(User u, String viewer) {
		UserProfile p = new UserProfile();
		p.id = u.id;
		p.name = u.name;
		p.country = u.nation;
		p.homepage = u.homePage;
		p.imageUrl = u.imageUrl;
		p.introduce = u.introduce;
		p.ck_follow = follows(viewer, u.id) ? "1" : "0";
		p.post_count = String.valueOf(memos.stream().filter(m -> m.user.equals(u.id)).count());
		p.following_count = String.valueOf(follows.stream().filter(f -> f.follower.equals(u.id)).count());
		p.follower_count = String.valueOf(follows.stream().filter(f -> f.following.equals(u.id)).count());
		return p;
	}

	private SnsItem snsUser(User u, String viewer) {
		SnsItem i = new SnsItem();
		i.idx = u.id;
		i.sns_id = u.id;
		i.sns_type = u.snsType;
		i.user_name = u.name;
		i.img_url = u.imageUrl;
		i.ck_follow = follows(viewer, u.id) ? "1" : "0";
		return i;
	}

	private SnsItem snsPost(Post m) {
		User u = user(m.user);
		SnsItem i = new SnsItem();
		i.idx = String.valueOf(m.idx);
		i.sns_id = u.id;
		i.sns_type = u.snsType;
		i.user_name = u.name;
		i.img_url = u.imageUrl;
		i.content = m.content;
		i.wdate = m.date;
		i.replynames = m.names;
		return i;
	}

	private static ResponseSnsList snsList(String result, SnsItem[] items) {
		ResponseSnsList r = new ResponseSnsList();
		r.result_set = result;
		r.sns_item = items;
		return r;
	}

	/* look-ups */

	private User user(String id) {
		return users.stream().filter(u -> u.id.equals(id)).findFirst().orElse(null);
	}

	private Theme theme(String id) {
		return themes.stream().filter(t -> String.valueOf(t.item.id).equals(id)).findFirst().orElse(null);
	}

	private Stream<Theme> themes(String type) {
		return themes.stream().filter(t -> t.type.equals(type));
	}

	private Stream<Theme> owned(String id) {
		return themes.stream().filter(t -> t.owner.equals(id));
	}

	private static ThemeItem[] items(Stream<Theme> list, Comparator<Theme> order) {
		return list.sorted(order).map(t -> t.item).toArray(ThemeItem[]::new);
	}

	/** The lists grow in time order, so the newest entry is the last. */
	private static <T> Stream<T> newest(List<T> list) {
		List<T> copy = new ArrayList<>(list);
		Collections.reverse(copy);
		return copy.stream();
	}

	private static String now() {
		return LocalDateTime.now().format(DATE);
	}
}
