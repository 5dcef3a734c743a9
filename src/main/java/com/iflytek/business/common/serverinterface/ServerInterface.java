/*
 * Keeps two static strings shared by the page screens. The last fetched url is public and set
 * directly; the context url sits behind a setter and a getter.
 */
package com.iflytek.business.common.serverinterface;

import android.content.Context;

/**
 * The app's requests to the plugin server, as far as the page screens use them: the url of the
 * page a request has just fetched, and the page the user is on (the context url), which the
 * page downloads send to the server as their referrer.
 */
public class ServerInterface {
    /** Url of the page the last request fetched, until a screen takes it over. */
    public static String currRequestUrl;

    private static String contextUrl;

    /**
     * Sets the page the user is on; null when none. isMainPage tells the store's main page from
     * the pages opened over it; no request needs it yet.
     */
    public static void setContextUrlInfo(Context context, String url, boolean isMainPage) {
        // Only url is kept, and a null url clears the current page.
        contextUrl = url;
    }

    public static String getContextUrl() {
        return contextUrl;
    }
}
