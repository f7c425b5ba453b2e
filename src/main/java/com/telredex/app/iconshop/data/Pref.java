/*
 * Persists and reads the app's settings in one private SharedPreferences file, using one fixed
 * string key per setting. save and load each branch on the key to pick the typed accessor, so a
 * key is always written and read with the same type: ints, booleans, strings, one float and one
 * long. Callers pass values boxed as Object and cast what load returns back to that type. Each
 * call opens the preferences anew, and the class itself keeps no state.
 */
package com.telredex.app.iconshop.data;

import android.content.Context;
import android.content.SharedPreferences;

public class Pref {

	/**
	 * Name of the preferences file, not a setting key; save and load both open this file, so
	 * renaming it leaves every value written under the old name out of reach.
	 */
	public static final String KEY_PREF = "pref_global_icon";

	public static final String KEY_BOOL_CONTENT_NOTY = "key_boolean_content_noty";
	public static final String KEY_BOOL_USER_NOTY = "key_boolean_user_noty";
	public static final String KEY_BOOL_APP_NOTY = "key_boolean_app_noty";

	public static final String KEY_STR_USER_NOTY_TIME = "key_user_noty_time";
	public static final String KEY_STR_APP_NOTY_TIME = "key_app_noty_time";
	public static final String KEY_STR_CONTENT_NOTY_TIME = "key_str_content_noty_time";

	public static final String KEY_BOOL_SHOW_TUTORIAL = "key_boolean_tutorial";
	public static final String KEY_APPLY_ICON_COUNT = "key_icon_count";
	public static final String KEY_APPLY_BG_COUNT = "key_bg_count";
	public static final String KEY_PACK_COUNT = "key_pack_count";
	public static final String KEY_FLOAT_APP_VERSION = "key_app_version";

	/**
	 * A separate key from KEY_STR_CONTENT_NOTY_TIME and stored as a long, so the two string values
	 * must stay different; SharedPreferences throws ClassCastException when one key is read with
	 * another type.
	 */
	public static final String KEY_LONG_CONTENT_NOTY_TIME = "key_long_content_noty_time";

	public static final String KEY_STR_TODAY = "pref_today_yyyyMMdd";
	public static final String KEY_BOOL_SET_LATEST_DIMENSION_HINT = "pref_set_dimension_hint";
	public static final String KEY_BOOL_WALLPAPER_CHANGED_AT_HERE = "pref_wallpaper_changed_at_here";
	public static final String KEY_INT_LATEST_DIMENSION_HINT_W = "pref_dimension_hint_w";
	public static final String KEY_INT_LATEST_DIMENSION_HINT_H = "pref_dimension_hint_h";
	public static final String KEY_STR_MENU_NOTY = "pref_menu_noty";
	public static final String KEY_STR_USER_RECENT_NOTY_TIME = "pref_regist_user_recent_noty_time";

	public static final String KEY_USER_ID = "key_user_id";
	public static final String KEY_LOGIN_TYPE = "key_login_type";

	public static final String KEY_TWITTER_ACCESS_TOKEN = "twitter_access_token";
	public static final String KEY_TWITTER_ACCESS_TOKEN_SECRET = "twitter_access_token_secret";

	/**
	 * Login type values rather than preference keys; neither save nor load branches on them, so
	 * passing one as a key writes nothing and loads null.
	 */
	public static final String TYPE_LOGIN_ICONSHOP = "iconshop";
	public static final String TYPE_LOGIN_FACEBOOK = "facebook";
	public static final String TYPE_LOGIN_TWITTER = "twitter";
	public static final String TYPE_LOGIN_GOOGLE = "google";

	/**
	 * Writes value under key with the put method chosen for that key, then commits. value must be
	 * boxed as that key's type, for example an Integer for the count keys and a Float for the
	 * version key, or the cast throws ClassCastException. A null value for an int, boolean, float
	 * or long key throws NullPointerException on unboxing. A key not listed below writes nothing,
	 * yet commit still runs.
	 */
	public static void save(Context context, String key, Object value) {
		SharedPreferences pref = context.getSharedPreferences(KEY_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor pe = pref.edit();

		// key.equals runs before anything is written, so a null key throws NullPointerException.
		if (key.equals(KEY_INT_LATEST_DIMENSION_HINT_W) || key.equals(KEY_INT_LATEST_DIMENSION_HINT_H)) {
			pe.putInt(key, (Integer) value);
		} else if (key.equals(KEY_BOOL_SET_LATEST_DIMENSION_HINT) || key.equals(KEY_BOOL_WALLPAPER_CHANGED_AT_HERE)) {
			pe.putBoolean(key, (Boolean) value);
		} else if (key.equals(KEY_TWITTER_ACCESS_TOKEN)) {
			pe.putString(key, (String) value);
		} else if (key.equals(KEY_TWITTER_ACCESS_TOKEN_SECRET)) {
			pe.putString(key, (String) value);
		} else if (key.equals(KEY_LOGIN_TYPE)) {
			pe.putString(key, (String) value);
		} else if (key.equals(KEY_USER_ID)) {
			pe.putString(key, (String) value);
		} else if (key.equals(KEY_APPLY_ICON_COUNT)) {
			pe.putInt(key, (Integer) value);
		} else if (key.equals(KEY_APPLY_BG_COUNT)) {
			pe.putInt(key, (Integer) value);
		} else if (key.equals(KEY_PACK_COUNT)) {
			pe.putInt(key, (Integer) value);
		} else if (key.equals(KEY_BOOL_CONTENT_NOTY)) {
			pe.putBoolean(key, (Boolean) value);
		} else if (key.equals(KEY_BOOL_USER_NOTY)) {
			pe.putBoolean(key, (Boolean) value);
		} else if (key.equals(KEY_BOOL_APP_NOTY)) {
			pe.putBoolean(key, (Boolean) value);
		} else if (key.equals(KEY_STR_APP_NOTY_TIME)) {
			pe.putString(key, (String) value);
		} else if (key.equals(KEY_STR_USER_NOTY_TIME)) {
			pe.putString(key, (String) value);
		} else if (key.equals(KEY_FLOAT_APP_VERSION)) {
			pe.putFloat(key, (Float) value);
		} else if (key.equals(KEY_LONG_CONTENT_NOTY_TIME)) {
			pe.putLong(key, (Long) value);
		} else if (key.equals(KEY_STR_CONTENT_NOTY_TIME)) {
			pe.putString(key, (String) value);
		} else if (key.equals(KEY_BOOL_SHOW_TUTORIAL)) {
			pe.putBoolean(key, (Boolean) value);
		} else if (key.equals(KEY_STR_TODAY)) {
			pe.putString(key, (String) value);
		} else if (key.equals(KEY_STR_MENU_NOTY)) {
			pe.putString(key, (String) value);
		} else if (key.equals(KEY_STR_USER_RECENT_NOTY_TIME)) {
			pe.putString(key, (String) value);
		}
		// commit writes synchronously and returns a success flag, which is dropped here, so
		// callers never learn of a failed write.
		pe.commit();
	}

	/**
	 * Reads key with the getter matching the type save uses for it and returns the value boxed, or
	 * null for any key not listed. When nothing is stored, defaults apply: 0 for the ints and the
	 * long, false for most booleans, and null for most strings.
	 */
	public static Object load(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences(KEY_PREF, Context.MODE_PRIVATE);
		Object obj = null;

		if (key.equals(KEY_INT_LATEST_DIMENSION_HINT_W) || key.equals(KEY_INT_LATEST_DIMENSION_HINT_H)) {
			obj = pref.getInt(key, 0);
		} else if (key.equals(KEY_BOOL_SET_LATEST_DIMENSION_HINT) || key.equals(KEY_BOOL_WALLPAPER_CHANGED_AT_HERE)) {
			obj = pref.getBoolean(key, false);
		} else if (key.equals(KEY_TWITTER_ACCESS_TOKEN)) {
			obj = pref.getString(key, null);
		} else if (key.equals(KEY_TWITTER_ACCESS_TOKEN_SECRET)) {
			obj = pref.getString(key, null);
		} else if (key.equals(KEY_LOGIN_TYPE)) {
			obj = pref.getString(key, null);
		} else if (key.equals(KEY_USER_ID)) {
			obj = pref.getString(key, null);
		} else if (key.equals(KEY_APPLY_ICON_COUNT)) {
			obj = pref.getInt(key, 0);
		} else if (key.equals(KEY_APPLY_BG_COUNT)) {
			obj = pref.getInt(key, 0);
		} else if (key.equals(KEY_PACK_COUNT)) {
			obj = pref.getInt(key, 0);
		} else if (key.equals(KEY_BOOL_CONTENT_NOTY)) {
			// The three notification switches default to true, so notifications count as on until
			// save stores false for one of them.
			obj = pref.getBoolean(key, true);
		} else if (key.equals(KEY_BOOL_USER_NOTY)) {
			obj = pref.getBoolean(key, true);
		} else if (key.equals(KEY_BOOL_APP_NOTY)) {
			obj = pref.getBoolean(key, true);
		} else if (key.equals(KEY_STR_APP_NOTY_TIME)) {
			obj = pref.getString(key, null);
		} else if (key.equals(KEY_STR_USER_NOTY_TIME)) {
			obj = pref.getString(key, null);
		} else if (key.equals(KEY_FLOAT_APP_VERSION)) {
			// With nothing saved the version reads as 1.0f rather than 0.
			obj = pref.getFloat(key, 1f);
		} else if (key.equals(KEY_LONG_CONTENT_NOTY_TIME)) {
			obj = pref.getLong(key, 0l);
		} else if (key.equals(KEY_STR_CONTENT_NOTY_TIME)) {
			obj = pref.getString(key, null);
		} else if (key.equals(KEY_BOOL_SHOW_TUTORIAL)) {
			obj = pref.getBoolean(key, false);
		} else if (key.equals(KEY_STR_TODAY)) {
			// Unlike the other string keys this one never yields null: an unset value returns a
			// fixed eight-character default, so callers can compare it without a null check.
			obj = pref.getString(key, "19000101");
		} else if (key.equals(KEY_STR_MENU_NOTY)) {
			obj = pref.getString(key, null);
		} else if (key.equals(KEY_STR_USER_RECENT_NOTY_TIME)) {
			obj = pref.getString(key, null);
		}
		// Callers cast this result; for an unlisted key it is null, and unboxing it into a
		// primitive would throw NullPointerException.
		return obj;
	}
}
