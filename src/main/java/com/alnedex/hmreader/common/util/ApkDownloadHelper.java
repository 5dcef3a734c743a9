/*
 * Keeps installers for partner apps in a "temp" folder of the app's cache, downloads them with the
 * shared OkHttp client, and hands them to the system installer. download() resolves the target
 * file with getApkFile, fetches it unless a usable copy is already there, and then reports the
 * result on the main thread. The same getApkFile path is used by isDownloaded and by callers of
 * install, so a file name always maps to the same cached file.
 */
package com.alnedex.hmreader.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.net.RequestManager;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.Logging;

import java.io.File;

import okhttp3.Response;

/**
 * Installers of partner apps, downloaded into the app's cache folder "temp" under their name.
 */
public class ApkDownloadHelper {

    /**
     * Uses the external cache when the device has one and falls back to internal cache otherwise.
     * The "temp" folder is not created here. The same apkName always gives the same file, so a new
     * download replaces the old one.
     */
    public static File getApkFile(Context context, String apkName) {
        File cacheDir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        return new File(new File(cacheDir, "temp"), apkName);
    }

    /** True when the installer named apkName (downloaded from url) is in the cache. */
    public static boolean isDownloaded(Context context, String url, String apkName) {
        // A null name gives false without touching storage; otherwise this is true exactly when
        // the cache file exists.
        return apkName != null && getApkFile(context, apkName).exists();
    }

    /** Hands the installer to the system's package installer. */
    public static void install(Context context, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        // Needed because the context may not be an activity, and starting an activity from a
        // non-activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Told on the main thread when a download ends. */
    public interface DownloadListener {
        /**
         * success is false when any step of the download failed; apkFile is the cache location
         * either way.
         */
        void onDownloadFinished(File apkFile, boolean success);
    }

    /**
     * Downloads the installer at url into the cache under apkName.
     *
     * @param install   hand it to the package installer once downloaded
     * @param overwrite download again even when it is in the cache
     * @param async     download on the common executor, else on this thread
     * @param listener  may be null
     */
    public static void download(final Context context, final String url, final String apkName, final boolean install,
                                final boolean overwrite, boolean async, final DownloadListener listener) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                final File apkFile = getApkFile(context, apkName);
                // A cached file is reported as a success without any network call unless overwrite
                // asks for a fresh copy.
                boolean success = apkFile.exists() && !overwrite;
                if (!success) {
                    try {
                        // execute() is synchronous and blocks the running thread. On the main
                        // thread Android refuses network access, and that exception is caught and
                        // logged below.
                        Response response = RequestManager.getInstance().getOkHttpClient()
                                .newCall(new okhttp3.Request.Builder().url(url).build()).execute();
                        try {
                            // The whole body is read into memory and then written. Success needs
                            // an HTTP 2xx status, a body, and a write that reports true.
                            success = response.isSuccessful() && response.body() != null
                                    && FileUtils.writeDataToFile(apkFile, response.body().bytes());
                        } finally {
                            // Closed in finally so the connection is released even when reading or
                            // writing throws.
                            response.close();
                        }
                    } catch (Exception e) {
                        // Any failure only logs, and success stays false, so the listener is still
                        // told.
                        Logging.e("ApkDownloadHelper", "download " + url + " failed: " + e);
                    }
                }
                final boolean done = success;
                // Always posted to the main thread, even when async is false, so the listener runs
                // after download() has returned.
                Dispatch.getInstance().postByUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // The installer only opens for a file that is present; a failed download
                        // never starts it.
                        if (done && install) {
                            install(context, apkFile);
                        }
                        if (listener != null) {
                            listener.onDownloadFinished(apkFile, done);
                        }
                    }
                });
            }
        };
        // true runs the task on the shared executor; false runs it on the caller's thread.
        if (async) {
            CommonExecutor.execute(task);
        } else {
            task.run();
        }
    }
}
