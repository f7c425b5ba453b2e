/*
 * Names the event keys the app reports to Google Analytics and sends them through one helper. send
 * looks up the EasyTracker for the given context and sends an event whose category is ID and whose
 * action is action, with no label or value. The constants are plain strings that callers pass as
 * either argument. Some constants share a value: ID_KEY_HOME and ID_ACTION_MAIN_MENU_HOME are both
 * "MAIN_HOME", and ID_KEY_APPLY_ICON and ID_APPLY are both "APPLY_ICON". Events using a shared
 * value cannot be told apart in reports.
 */
package com.telredex.app.util;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class Analytics {

    static public final String ID_KEY_ICON_UPLOAD = "ICON_UPLOAD";
    static public final String ID_KEY_ICON_UPLOAD_IN = "ICON_UPLOAD_IN";
    static public final String ID_KEY_WALLPAPER_UPLOAD_IN = "WALL_UPLOAD_IN";
    static public final String ID_KEY_MAKE_ICON = "MAKE_ICON";
    static public final String ID_KEY_MAKE_ICON_IN = "ICON_MAKE_IN";
    static public final String ID_KEY_WALLPAPER_UPLOAD = "WALLPAPER_UPLOAD";
    static public final String ID_KEY_HOME = "MAIN_HOME";

    static public final String ID_KEY_APPLY_PACK = "APPLY_PACK";

    static public final String ID_KEY_APPLY_ICON = "APPLY_ICON";
    static public final String ID_KEY_APPLY_ICON_BTN = "APPLY_ICON_BUTTON";
    static public final String ID_KEY_APPLY_ICON_BTN_ALLAPPS = "APPLY_ICON_BUTTON_ALLAPPS";
    static public final String ID_KEY_APPLY_ICON_ALLAPPS = "APPLY_ICON_ALL_APPS";
    static public final String ID_KEY_APPLY_WALLPAPER_BTN = "APPLY_WALLPAPER_BUTTON";

    static public final String ID_KEY_CATEGORY_ICON = "CATEGORY_ICON";
    static public final String ID_KEY_CATEGORY_BG = "CATEGORY_BG";
    static public final String ID_KEY_CATEGORY_PACK = "CATEGORY_PACK";

    /**
     * These two values end in an underscore, unlike the others, so a suffix appended to them forms
     * a distinct key such as CATEGORY_BTN_3.
     */
    static public final String ID_KEY_CATEGORY_BTN = "CATEGORY_BTN_";
    static public final String ID_KEY_CATEGORY_BTN_CATEGORY = "CATEGORY_BTN_CATEGORY";
    static public final String ID_KEY_CATEGORY_BTN_POP = "CATEGORY_BTN_POP_";

    static public final String ID_KEY_MAIN_RECENT_PACK_MORE = "MAIN_RECENT_PACK_MORE";
    static public final String ID_KEY_MAIN_RECENT_ICON_MORE = "MAIN_RECENT_ICON_MORE";
    static public final String ID_KEY_MAIN_RECENT_WALLPAPER_MORE = "MAIN_RECENT_WALLPAPER_MORE";
    static public final String ID_KEY_MAIN_POP_ICON_MORE = "MAIN_POP_ICON_MORE";
    static public final String ID_KEY_MAIN_MENU = "MAIN_MENU";
    static public final String ID_KEY_MAIN_MENU_BUTTON = "MAIN_MENU_BUTTON";


    static public final String ID_ACTION_MAIN_MENU_HOME = "MAIN_HOME";
    static public final String ID_ACTION_MAIN_MENU_CATEGORY = "MAIN_CATEGORY";
    static public final String ID_ACTION_MAIN_MENU_MYPAGE = "MAIN_MYPAGE";

    static public final String ID_APPLY = "APPLY_ICON";
    static public final String ID_APPLY_ICONPACK = "APPLY_ICONPACK";
    static public final String ID_DOWNLOAD_WALLPAPER = "DOWNLOAD_WALLPAPER";
    static public final String ID_APPLY_WALLPAPER = "APPLY_WALLPAPER";
    /**
     * The value differs from the name, so reports show these events as LIKE_THEME.
     */
    static public final String ID_LIKE_ICON = "LIKE_THEME";
    static public final String ID_FOLLOW = "FOLLOW";
    static public final String ID_FOLLOWER = "FOLLOWER";
    static public final String ID_SHARE_CONTENT = "SHARE_CONTENT";


    /**
     * createEvent takes category, action, label and value in that order, and both of the last two
     * are passed as null here.
     */
    static public void send(Context c, String ID, String action){
        EasyTracker easyTracker = EasyTracker.getInstance(c);

        easyTracker.send(MapBuilder
                .createEvent(ID, action, null, null)
                .build()
        );
    }

}
