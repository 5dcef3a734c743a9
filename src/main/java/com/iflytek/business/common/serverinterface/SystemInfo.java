/*
 * Keeps the app's shared state in static fields that any screen reads and writes. initGlobalParams
 * fills in the screen sizes and the single ReadingConfigs, and reloads resourceVersion from the
 * UserInfo preferences, which saveUserInfo writes back. The login checks derive from the plugin
 * user id and token. The remaining helpers copy a bundled resource, show the start-up notices and
 * toggle full screen.
 */
package com.iflytek.business.common.serverinterface;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.ggread.xszssq.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import unnamed.ReadingDimens;

/**
 * The app's global state: the signed-in user, the server's switches, the screen sizes and the
 * bundled resources' version, with the helpers that set them up.
 */
public class SystemInfo {
    /**
     * Preferences file shared by initGlobalParams and saveUserInfo. Of the user fields, only
     * resourceVersion goes through it.
     */
    private static final String USER_INFO = "UserInfo";

    /** 1 while the SMS order confirmation is still to be asked, 2 once asked. */
    public static int showSendSMSDialog;
    /** 0 when the server charges through the phone bill. */
    public static int pluginSupportFeeType;
    public static boolean isAuthenticated;
    public static boolean isCMCCLogined;
    public static boolean firstStart;
    /** Version of the resources unpacked on the first start. */
    public static String resourceVersion;

    public static String pluginUserlID;
    public static String userAccount;
    public static String pluginToken;
    public static int loginType;

    /** The reader's layout and look; created by the first initGlobalParams. */
    public static ReadingConfigs readingConfigs;

    /**
     * Measures the screen into ConstantConfigs and the dimension set, and reads the saved user
     * info. The bundle holds the launch extras on a first start and is null otherwise.
     */
    public static void initGlobalParams(Activity activity, Bundle bundle) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        ConstantConfigs.nPluginWidth = metrics.widthPixels;
        ConstantConfigs.nPluginHeight = metrics.heightPixels;
        int statusId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimension, so the height falls
        // back to 0 instead of failing in getDimensionPixelSize.
        ConstantConfigs.nPluginStatusHeight = statusId > 0 ? activity.getResources().getDimensionPixelSize(statusId) : 0;
        ReadingDimens.init(activity);
        // Created only once. Later calls, such as after an activity is recreated, keep the same
        // instance along with its unsaved changes.
        if (readingConfigs == null) {
            readingConfigs = new ReadingConfigs();
        }

        SharedPreferences prefs = activity.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
        // The field's current value serves as the default, so a missing key leaves resourceVersion
        // as it was.
        resourceVersion = prefs.getString("resourceVersion", resourceVersion);
    }

    /**
     * Copies the raw resource rawId to path, unless the file exists and overwrite is false.
     * The bundled files are stored plain, so compressed is false and key null in every call.
     */
    public static void ProcessResourceData(Context context, String path, int rawId, boolean compressed, String key, boolean overwrite) throws IOException {
        File file = new File(path);
        // With overwrite false, an existing file is kept as it is, even when its contents differ
        // from the resource.
        if (file.exists() && !overwrite) {
            return;
        }
        InputStream in = context.getResources().openRawResource(rawId);
        // FileOutputStream truncates an existing file and throws FileNotFoundException when the
        // parent folder is missing, so that folder must exist first.
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end, and only the n bytes read on each pass are written, so
            // the last partial buffer is copied exactly.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    public static void saveUserInfo(Context context) {
        // apply puts the value in memory at once and writes it to disk asynchronously.
        context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE).edit()
                .putString("resourceVersion", resourceVersion)
                .apply();
    }

    /**
     * The SMS answer that confirms orders through the phone bill. No SMS is sent from here (nothing
     * is ever paid); remember marks it done, so the start does not come back to it.
     */
    public static void ConfirmSendSMSMessage(final Context context, String title, String message, boolean cancelable, boolean remember) {
        if (remember) {
            // Stored as a string in the separate LLRead preferences, not in UserInfo.
            context.getSharedPreferences("LLRead", Context.MODE_PRIVATE).edit()
                    .putString("showSendSMSDialog", "0").apply();
        }
    }

    /**
     * Shows the notice of the given type (2: the app uses the network) and lets the start go on.
     *
     * @return 1 when the user asked not to see it again, 0 otherwise
     */
    public static int ShowBlockDialog(Context context, int type) {
        // show returns at once without waiting for the button, so the result is 0 whatever the
        // user does.
        new AlertDialog.Builder(context)
                .setMessage(R.string.network_use_notice)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        return 0;
    }

    public static boolean isLogin() {
        // TextUtils.isEmpty treats null and empty alike, so a user counts as signed in only when
        // both the id and the token are set.
        return !TextUtils.isEmpty(pluginUserlID) && !TextUtils.isEmpty(pluginToken);
    }

    public static boolean loginUserIsChinaMobile() {
        return isLogin() && isCMCCLogined;
    }

    /**
     * @return the signed-in user's phone number (the account name), "" when nobody is signed in
     */
    public static String getLoginPhone() {
        // Also covers a signed-in user whose account is still null.
        return isLogin() && userAccount != null ? userAccount : "";
    }

    public static void changeFullScreenState(Activity activity, boolean fullScreen) {
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
