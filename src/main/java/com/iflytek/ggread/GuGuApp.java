/*
 * Sets up the app's shared services when the process starts, and keeps one chapter in a static
 * field.
 */
package com.iflytek.ggread;

import com.alnedex.hmreader.common.base.HMApp;
import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.ggread.xszssq.R;
import com.iflytek.util.setting.IflySetting;

import org.litepal.LitePal;

/**
 * The application class named in the manifest; it is also the hmreader code's {@link HMApp}.
 */
public class GuGuApp extends HMApp {
    /** The chapter being listened to, kept while the reader is recreated (e.g. on rotation). */
    private static Chapter chapter;

    public static GuGuApp getApp() {
        return (GuGuApp) HMApp.getApp();
    }

    @Override
    public void onCreate() {
        // Setup runs after HMApp's own onCreate, and because the Application is created before any
        // activity, VersionInfo, ConstantConfigs, IflySetting and LitePal are ready before any
        // screen uses them.
        super.onCreate();
        VersionInfo.init(getString(R.string.server_url));
        ConstantConfigs.init(this);
        IflySetting.getInstance().init(this);
        LitePal.initialize(this);
    }

    /**
     * The chapter lives as long as the process does and is lost if the process is killed.
     */
    public static void setChapter(Chapter chapter) {
        GuGuApp.chapter = chapter;
    }

    public static Chapter getChapter() {
        return chapter;
    }
}
