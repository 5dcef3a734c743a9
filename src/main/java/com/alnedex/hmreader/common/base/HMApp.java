/*
 * Sets up process-wide services in onCreate and exposes them statically: the instance under three
 * getters, the database session and the player service. Order in onCreate matters. The instance is
 * stored first, the server URLs are set before anything else, and Fresco is initialised only after
 * nativeLibraryDir holds a path.
 */
package com.alnedex.hmreader.common.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.ad.AdManager;
import com.alnedex.hmreader.app.bean.DaoMaster;
import com.alnedex.hmreader.app.bean.DaoSession;
import com.alnedex.hmreader.app.service.PlayerService;
import com.alnedex.hmreader.common.config.AppConfig;
import com.alnedex.hmreader.database.UpgradeHelper;

/**
 * The application object as the hmreader code reaches it. The manifest names its subclass
 * {@link com.iflytek.ggread.GuGuApp}, so both generations of the code share one instance.
 */
public class HMApp extends Application {
    /** The app's database file. */
    public static final String DATABASE_NAME = "reader.db";

    /**
     * Set in onCreate; before the application is created, every static getter returns null.
     */
    private static HMApp sInstance;

    private DaoSession daoSession;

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
        AppConfig.init(getString(R.string.server_url));
        // Opens the writable database once during startup; every caller shares this one session.
        daoSession = new DaoMaster(new UpgradeHelper(this, DATABASE_NAME).getWritableDb()).newSession();
        // Image views (SimpleDraweeView) need Fresco. Its native loader reads nativeLibraryDir,
        // which a device always sets and the Robolectric host leaves empty.
        if (getApplicationInfo().nativeLibraryDir == null) {
            getApplicationInfo().nativeLibraryDir = getFilesDir().getAbsolutePath();
        }
        Fresco.initialize(this);
        // Started at startup; until the service is created, getPlayerService returns null.
        startService(new Intent(this, PlayerService.class));
        AdManager.loadConfigs();
    }

    /** The running player service (started in onCreate), or null while it is not created. */
    public static PlayerService getPlayerService() {
        return PlayerService.getInstance();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
