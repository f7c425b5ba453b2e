/*
 * Static helpers that ask home-screen apps to add or remove shortcuts through the INSTALL_SHORTCUT
 * and UNINSTALL_SHORTCUT broadcasts, plus two lookup tables. default_app maps category labels to
 * candidate activity class names, and launcher_list maps the labels of installed home apps to
 * their package names once installedAppList has filled it. Callers fill launcher_list first, pick
 * a package from it, and pass that package as launcherPkg, so each broadcast goes only to that
 * home app. All of this state is static and shared by every caller.
 */
package com.telredex.app.iconshop.icon;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Build;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class ShortCutManager {

    /**
     * Set by installedAppList from the application context of its most recent caller.
     */
    public static PackageManager pkgManager;
    public static final String DODOL_LAUNCHER = "com.campmobile.launcher";
    /**
     * A LinkedHashMap keeps insertion order, so iteration goes from "Call" first to "Etc" last;
     * each value lists alternative activity names for one category.
     */
    public static final LinkedHashMap<String, String[]> default_app = new LinkedHashMap<String,String[]>();
    /**
     * Maps a home app's label to its package name. The order of keySet is unspecified, and when
     * two apps share a label the later one overwrites the earlier.
     */
    public static HashMap<String,String> launcher_list = new HashMap<String,String>(); 

    static{
    default_app.put("Call", new String[]{
            "com.sec.android.app.contacts.DialerEntryActivity",
            "com.android.contacts.PhoneContactsActivity",
            "com.android.contacts.activities.DialtactsActivity",
            "com.android.contacts.DialtactsActivity",
            "com.android.contacts.activities.PCUDialtactsActivity",
            "com.sec.android.app.dialertab.DialerTabActivity",
            "com.sonyericsson.android.socialphonebook.DialerEntryActivity"
    });
    default_app.put("Contacts", new String[] {
            "com.sec.android.app.contacts.ContactsEntryActivity",
            "com.sec.android.app.contacts.PhoneBookSplitTopMenuActivity",
            "com.android.contacts.activities.PeopleActivity",
            "com.android.contacts.DialtactsContactsEntryActivity",
            "com.sec.android.app.contacts.PhoneBookTopMenuActivity",
            "com.sonyericsson.android.socialphonebook.LaunchActivity"
    });
    default_app.put("SMS", new String[] {
            "com.sec.android.mms.kor.ui.list.ListFragmentActivity",
            "com.android.mms.ui.ConversationComposer",
            "com.pantech.app.mms.skt.ui.XnewmessageBox",
            "com.pantech.app.mms.ui.EntryActivity",
            "com.sec.mms.Mms",
            "com.android.mms.ui.ConversationList",
            "com.lge.message.ui.ConversationList",
            "com.sonyericsson.conversations.ui.ConversationListActivity"
    });
    default_app.put("Browser", new String[] {
            "com.android.browser.BrowserActivity"
    });
    default_app.put("Camera", new String[] {
            "com.lge.camera.CamLoading",
            "com.sec.android.app.camera.Camera",
            "com.pantech.app.camera.Camera",
            "com.pantech.app.skycamera.Camera",
            "com.lge.camera.CameraApp",
            "com.sonyericsson.android.camera.CameraActivity",
            "jp.co.sharp.android.camera.stillimagecamera.Camera",
            "com.panasonic.mobile.camera.Camera"
    });
    default_app.put("Gallery", new String[] {
            "com.sec.android.gallery3d.app.Gallery",
            "com.cooliris.media.Gallery",
            "com.android.gallery3d.app.Gallery",
            "com.sonyericsson.gallery.Gallery",
            "com.sonyericsson.album.MainActivity",
            "jp.co.sharp.android.picturemanager.media.PictureManager",
            "com.panasonic.mobile.gallery3d.app.Gallery"
    });
    default_app.put("Line", new String[] {
            "jp.naver.line.android.activity.SplashActivity"
    });
    default_app.put("Facebook", new String[] {
            "com.facebook.katana.LoginActivity"
    });
    default_app.put("Twitter", new String[] {
            "com.twitter.android.StartActivity"
    });
    default_app.put("naver", new String[] {
            "com.instagram.android"
    });
    default_app.put("kakao", new String[] {
            "com.kakao.talk.activity.SplashActivity"
    });
    default_app.put("WhatsApp", new String[] {
            "com.whatsapp.Main"
    });
    default_app.put("Messenger", new String[] {
            "com.facebook.orca"
    });
    default_app.put("Skype", new String[] {
            "com.skype.raider"
    });
    default_app.put("Play Store", new String[] {
            "com.android.vending.AssetBrowserActivity"
    });
    default_app.put("Gmail", new String[] {
            "com.google.android.gm.ConversationListActivityGmail"
    });
    default_app.put("E-mail", new String[] {
            "com.android.email.activity.Welcome",
            "com.lge.email.activity.AccountList"
    });
    default_app.put("Music", new String[] {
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
    default_app.put("Etc", new String[] {
            ""
    });
    }

    /**
     * Finds every activity that handles MAIN with the HOME category and records label to package.
     * Entries are added and never cleared, so repeated calls merge into the existing map.
     */
    public static void installedAppList(Context con) {
        pkgManager = con.getApplicationContext().getPackageManager();

        Intent i = new Intent("android.intent.action.MAIN");
        i.addCategory("android.intent.category.HOME");
        List<ResolveInfo> lst = pkgManager.queryIntentActivities(i, 0);
        if(lst != null){
            for (ResolveInfo resolveInfo : lst) 
            {
                launcher_list.put(resolveInfo.loadLabel(pkgManager).toString(), resolveInfo.activityInfo.packageName);
            }   
        }
    }

    /**
     * Builds the shortcut's launch intent for pkgName/activity with NEW_TASK and
     * RESET_TASK_IF_NEEDED, scales the icon to a square, and broadcasts only to launcherPkg. icon
     * must be non-null because it is passed straight to createScaledBitmap.
     */
    public static void installShortCut(Context context, String activity,
            String appName, Bitmap icon, String pkgName,String launcherPkg)    {

        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra("android.intent.extra.shortcut.NAME", appName);

        ComponentName comp = new ComponentName(pkgName, activity);
        shortcut.putExtra("android.intent.extra.shortcut.INTENT", new Intent(Intent.ACTION_MAIN)
                .setComponent(comp)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .putExtra("isShortcutType ", true)
        );

        //icon load
        // getDimension returns pixels, which are truncated to an int here. The larger of this and
        // the launcher's large icon size is used, e.g. 72 vs 96 gives 96.
        int iconSize = (int) context.getResources().getDimension(
                android.R.dimen.app_icon_size);
        int largeIconSize = 0;
        // getLauncherLargeIconSize exists only from Honeycomb on; on older versions largeIconSize
        // stays 0, so the app_icon_size value is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            largeIconSize = launcherLargeIconSize(context);
        }
        if (largeIconSize > iconSize) {
            iconSize = largeIconSize;
        }
        // Scales both sides to the same size without filtering, so a non-square source is
        // stretched to a square.
        Bitmap bm = Bitmap.createScaledBitmap(icon, iconSize, iconSize, false);
        shortcut.putExtra("android.intent.extra.shortcut.ICON", bm);
        shortcut.setPackage(launcherPkg);
        context.sendBroadcast(shortcut);
    }


    /**
     * Lint is suppressed because this call needs Honeycomb; its only shown caller reaches it
     * inside the version check.
     */
    @SuppressLint("NewApi")
    private static int launcherLargeIconSize(Context context) {
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return activityManager.getLauncherLargeIconSize();
    }

    /**
     * Identifies the shortcut by its name and a launch intent that carries only MAIN and the
     * component, with no flags or extras, unlike the intent built in installShortCut.
     */
    public static void uninstallShortCut(Context context, String activity,
            String appName, String pkgName,String launcherPkg) {
        Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        shortcut.putExtra("android.intent.extra.shortcut.NAME", appName);

        ComponentName comp = new ComponentName(pkgName, activity);
        shortcut.putExtra("android.intent.extra.shortcut.INTENT", new Intent(Intent.ACTION_MAIN).setComponent(comp));
        shortcut.setPackage(launcherPkg);
        context.sendBroadcast(shortcut);
    }

    /**
     * A removal variant whose launch intent also has CATEGORY_LAUNCHER, and whose broadcast
     * carries CLEAR_TOP and NEW_TASK flags.
     */
    public static void uninstallShortCutLauncher(Context context, String activity,
            String appName, String pkgName,String launcherPkg){

        Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        shortcut.putExtra("android.intent.extra.shortcut.NAME", appName);

        ComponentName comp = new ComponentName(pkgName, activity);
        shortcut.putExtra("android.intent.extra.shortcut.INTENT", new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setComponent(comp));

        shortcut.setPackage(launcherPkg);
        shortcut.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        context.sendBroadcast(shortcut);
    }
}
