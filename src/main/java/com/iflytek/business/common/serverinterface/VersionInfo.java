/*
 * Turns one base URL into the static server addresses at start-up. All of them stay null until
 * init runs, and calling init again replaces them.
 */
package com.iflytek.business.common.serverinterface;

/**
 * The client version and the addresses of the servers the app calls. Every address derives from
 * one base URL, the string resource {@code server_url}, which GuGuApp passes to {@link #init(String)}
 * at start (tests pass the stub server's URL).
 */
public class VersionInfo {

    /**
     * Sent as the client version. It is a plain field that init does not set.
     */
    public static String PLUGIN_CLIENT_VERSION = "1.0";

    /** The plugin (GuGu) server, with a trailing slash: "ajax/...", "app/...", "template/..." follow. */
    public static String PLUGIN_SERVER_URL;
    /** The Migu server, without trailing slash: "/book/...", "/user/...", "/order/..." follow. */
    public static String MIGU_SERVER;
    public static String PLUGIN_CONTENT_SEARCH_URL;
    public static String PLUGIN_PAY_RECORD_URL;
    public static String PLUGIN_PURCHASE_RECORD_URL;

    /**
     * Derives every server address from the base URL (with or without a trailing slash).
     */
    public static void init(String serverUrl) {
        // Normalising the trailing slash makes both forms give the same result. A base of "S" or
        // "S/" yields PLUGIN_SERVER_URL "S/plugin/", MIGU_SERVER "S/migu" and a search page of
        // "S/plugin/template/search.vhtml".
        String base = serverUrl.endsWith("/") ? serverUrl : serverUrl + "/";
        PLUGIN_SERVER_URL = base + "plugin/";
        MIGU_SERVER = base + "migu";
        PLUGIN_CONTENT_SEARCH_URL = PLUGIN_SERVER_URL + "template/search.vhtml";
        PLUGIN_PAY_RECORD_URL = PLUGIN_SERVER_URL + "template/user/payrecord.vhtml";
        PLUGIN_PURCHASE_RECORD_URL = PLUGIN_SERVER_URL + "template/user/purchaserecord.vhtml";
    }
}
