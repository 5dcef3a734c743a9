package com.alnedex.hmreader.common.base;

import android.app.Application;
import android.content.Context;

/**
 * The application object as the hmreader code reaches it. The manifest names its subclass
 * {@link com.iflytek.ggread.GuGuApp}, so both generations of the code share one instance.
 */
public class HMApp extends Application {
    private static HMApp sInstance;

    public static HMApp getApp() {
        return sInstance;
    }

    public static HMApp getInstance() {
        return sInstance;
    }

    public static Context getContext() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }
}
