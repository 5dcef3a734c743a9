/*
 * Derives every URL from one server URL. init makes it end in a slash, builds the api, storage and
 * web bases from it, and points RequestManager at the api base, so relative request paths such as
 * "shelf/books" resolve under that base. Before init every base is "", so URLs built then are bare
 * paths.
 */
package com.alnedex.hmreader.common.config;

import com.iflytek.lab.net.RequestManager;

/**
 * The hmreader server addresses. Every URL derives from the one server URL given to
 * {@link #init(String)} (the app's server_url setting, or a test's stub server):
 * the API under "hmreader/api/", stored files (covers, audio) under "hmreader/storage/" and web
 * pages under "hmreader/web/".
 */
public class AppConfig {

    private static String serverUrl = "";
    private static String apiUrl = "";
    private static String storageUrl = "";
    private static String webUrl = "";

    public static void init(String url) {
        // A URL without a trailing slash gets one, and one that already has it is kept, so no base
        // has a double slash at the join. A null URL leaves serverUrl as "", which makes each base
        // a relative path such as "hmreader/api/".
        serverUrl = url == null ? "" : (url.endsWith("/") ? url : url + "/");
        apiUrl = serverUrl + "hmreader/api/";
        storageUrl = serverUrl + "hmreader/storage/";
        webUrl = serverUrl + "hmreader/web/";
        // Only the api base goes to RequestManager; storage and web URLs are built from the
        // getters.
        RequestManager.getInstance().setBaseUrl(apiUrl);
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    /** The URL of an API path, e.g. getApiUrl("book/chapter"). */
    public static String getApiUrl(String path) {
        // Plain concatenation, so a path starting with a slash yields two slashes at the join.
        return apiUrl + path;
    }

    public static String getStorageUrl() {
        return storageUrl;
    }

    public static String getWebUrl() {
        return webUrl;
    }

    public static String getAdConfigsUrl() {
        return getApiUrl("ad/configs");
    }

    public static String getMallUrl() {
        return getApiUrl("mall");
    }

    /** The page that recommends source sites for a third-party novel. */
    public static String getRecommendSiteUrl() {
        return webUrl + "recommend/site";
    }

    /** The page that recommends another source when a third-party chapter fails. */
    public static String getSourceRecommendUrl() {
        return webUrl + "recommend/source";
    }

    /** Sharing is offered in the reader's more menu. */
    public static boolean isShareEnabled() {
        return true;
    }
}
