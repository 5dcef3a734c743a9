package com.iflytek.ggread;

import com.alnedex.hmreader.common.base.HMApp;

/**
 * The application class named in the manifest; it is also the hmreader code's {@link HMApp}.
 */
public class GuGuApp extends HMApp {

    public static GuGuApp getApp() {
        return (GuGuApp) HMApp.getApp();
    }
}
