/*
 * Keeps one OkHttpClient in a single instance and downloads a page asynchronously, writing its
 * bytes to a file named after the URL's hash under ConstantConfigs.pageCachePath. downloadWebPage
 * reports every outcome through the observer's onResultMsg with RESULT_OK or RESULT_FAILED, so the
 * caller learns only the file path and size, never the response itself.
 */
package com.iflytek.business.page;

import com.iflytek.business.common.serverinterface.ServerInterface;
import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.pay.interfaces.IObserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches web pages into files of the app's page cache, for the page screens to load from.
 */
public class PageDownloader {
    /** what of a result: the page is in the file. */
    public static final int RESULT_OK = 0;
    /** what of a result: no page (bad url, network or server error). */
    public static final int RESULT_FAILED = 1;

    private static PageDownloader instance;
    private final OkHttpClient client = new OkHttpClient();

    public static synchronized PageDownloader getInstance() {
        if (instance == null) {
            instance = new PageDownloader();
        }
        return instance;
    }

    /**
     * Downloads url, sending the page the user is on as referrer, and reports once to observer,
     * on a download thread: onResultMsg(RESULT_OK, page size, page size, file path), or
     * onResultMsg(RESULT_FAILED, 0, 0, null).
     */
    public void downloadWebPage(final IObserver observer, final String url) {
        // A null or unparsable URL is reported as RESULT_FAILED at once, on the caller's thread
        // rather than on a download thread.
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            observer.onResultMsg(RESULT_FAILED, 0, 0, null);
            return;
        }
        Request.Builder builder = new Request.Builder().url(httpUrl);
        // The referrer header is added only when ServerInterface has a context URL.
        if (ServerInterface.getContextUrl() != null) {
            builder.header("Referer", ServerInterface.getContextUrl());
        }
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                observer.onResultMsg(RESULT_FAILED, 0, 0, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String path = null;
                int size = 0;
                try {
                    // A non-2xx response leaves path null and is reported as RESULT_FAILED.
                    if (response.isSuccessful()) {
                        byte[] page = response.body().bytes();
                        File dir = new File(ConstantConfigs.pageCachePath);
                        dir.mkdirs();
                        // The same URL always maps to the same file name, so downloading it again
                        // overwrites the earlier copy.
                        File file = new File(dir, Integer.toHexString(url.hashCode()) + ".htm");
                        FileOutputStream out = new FileOutputStream(file);
                        try {
                            out.write(page);
                        } finally {
                            // The stream is closed even if the write throws; the IOException then
                            // turns into RESULT_FAILED below.
                            out.close();
                        }
                        path = file.getAbsolutePath();
                        size = page.length;
                    }
                } catch (IOException e) {
                    path = null;
                } finally {
                    // The response is closed on every path, after its body has been read.
                    response.close();
                }
                // Each call yields exactly one onResultMsg; RESULT_OK passes the byte count twice,
                // as both the size done and the total size.
                if (path != null) {
                    observer.onResultMsg(RESULT_OK, size, size, path);
                } else {
                    observer.onResultMsg(RESULT_FAILED, 0, 0, null);
                }
            }
        });
    }
}
