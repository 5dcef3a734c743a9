/*
 * init must run before any path here is read, because the paths stay null until then. The screen
 * sizes are set elsewhere and stay 0 until that happens.
 */
package com.iflytek.ggread.config;

import android.content.Context;

import com.iflytek.business.content.download.BookDownloadConstants;

/**
 * Paths and screen sizes the app works with. The paths are set from the application's files folder
 * at start ({@link #init(Context)}); the sizes by SystemInfo.initGlobalParams.
 */
public class ConstantConfigs {
    /** Root of the downloaded books: K_DOWNLOAD_PATH/guguread/download/content/&lt;bookId&gt;. */
    public static String K_DOWNLOAD_PATH;
    /** Folder whose "downloadinfos" holds one ".info" record per shelf book. */
    public static String K_DOWNLOADINFO_PATH;
    /** Folder of the cached web pages. */
    public static String pageCachePath;

    /** Screen width and height in pixels, and the status bar's height. */
    public static int nPluginWidth;
    public static int nPluginHeight;
    public static int nPluginStatusHeight;

    public static void init(Context context) {
        K_DOWNLOAD_PATH = context.getFilesDir().getAbsolutePath();
        // For a files folder <files>, this gives <files>/guguread/download, under the same root
        // that BookDownloadConstants receives.
        K_DOWNLOADINFO_PATH = K_DOWNLOAD_PATH + "/guguread/download";
        BookDownloadConstants.init(K_DOWNLOAD_PATH);
        // This lives under the cache folder, which Android may clear on its own.
        pageCachePath = context.getCacheDir().getAbsolutePath() + "/pages";
    }
}
