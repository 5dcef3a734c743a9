/*
 * Holds the install's user id, sign-in state and account as static fields shared by the whole app.
 * It also turns relative server paths into full URLs against the addresses in AppConfig. A
 * singleton instance carries per-app options such as chapter charging and the batch-download
 * default. Display helpers for full screen and night mode also live here.
 */
package com.alnedex.hmreader.common.util;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import com.alnedex.hmreader.app.bean.Account;
import com.alnedex.hmreader.app.bean.User;
import com.alnedex.hmreader.common.config.AppConfig;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;

/**
 * Who uses the app: the user id the server gave this install (kept in preference "app_user_id"),
 * the signed-in user, and the server addresses of relative URLs.
 */
public class UserSession {

    public static final String KEY_USER_ID = "app_user_id";

    /**
     * Filled lazily from preferences by getUserId; code that sets it directly also decides what
     * getUserId returns.
     */
    public static String userId;

    public static User currentUser;

    public static boolean isLoggedIn;

    /** The signed-in user's balances, as AccountLoader last loaded them (null before). */
    public static Account account;

    /**
     * Created eagerly at class load, so getInstance never returns null.
     */
    private static final UserSession instance = new UserSession();

    /** The chapter count the download panel selects first when it offers it. */
    public int batchDownChapterDefault = 50;

    /** Whether this app sells chapters: the catalog then marks the chapters still to be bought. */
    public boolean supportCharge = true;

    public static UserSession getInstance() {
        return instance;
    }

    public boolean isSupportCharge() {
        return supportCharge;
    }

    public static String getUserId() {
        if (StringUtils.isBlank(userId)) {
            // While the field is blank, every call reads preferences again. When nothing is
            // stored, "" is returned.
            userId = PreferenceUtils.getInstance().getString(KEY_USER_ID, "");
        }
        return userId;
    }

    /** A user id the server gave: not blank and not "0". */
    public static boolean isValidUserId(String id) {
        // Trimmed before the comparison, so " 0 " is also invalid.
        return !StringUtils.isBlank(id) && !"0".equals(id.trim());
    }

    public static boolean isLoggedIn() {
        return isLoggedIn;
    }

    /** A server path as a full URL; full URLs stay as they are. */
    public static String absoluteUrl(String url) {
        return absolute(AppConfig.getServerUrl(), url);
    }

    /** A stored file's path (cover, audio) as a full URL. */
    public static String absoluteStorageUrl(String url) {
        return absolute(AppConfig.getStorageUrl(), url);
    }

    /** A web page's path as a full URL. */
    public static String absoluteWebUrl(String url) {
        return absolute(AppConfig.getWebUrl(), url);
    }

    private static String absolute(String base, String url) {
        // Blank values and values that are already http URLs come back unchanged.
        if (StringUtils.isBlank(url) || StringUtils.isHttpUrl(url)) {
            return url;
        }
        // The base is joined directly, so it must end with a slash. For example, base "B/" with
        // "/book/1" gives "B/book/1", and "book/1" gives the same result.
        return base + (url.startsWith("/") ? url.substring(1) : url);
    }

    private static final String KEY_NIGHT_MODE = "night_mode";

    /** Hides the status bar over a screen (the reading page while its menu is closed), or shows it. */
    public static void setFullScreen(Activity activity, boolean fullScreen) {
        if (fullScreen) {
            // FLAG_FULLSCREEN hides the status bar for this window only; clearing the flag brings
            // it back.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** The reader's night mode, kept for the next start. */
    public static void setNightMode(Context context, boolean nightMode) {
        // Only stores the choice in preferences; it does not change the current theme or window.
        PreferenceUtils.getInstance().putBoolean(KEY_NIGHT_MODE, nightMode);
    }
}
