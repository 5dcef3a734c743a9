/*
 * Re-runs table creation for every entity DAO during a schema upgrade. UpgradeHelper.onUpgrade
 * builds it with the database it is upgrading and calls run() directly, not on another thread. The
 * work therefore finishes inside the upgrade callback, before that database is handed back to
 * callers.
 */
package com.alnedex.hmreader.database;

import android.database.sqlite.SQLiteDatabase;

import com.alnedex.hmreader.app.bean.ActivityInfoDao;
import com.alnedex.hmreader.app.bean.AnchorDao;
import com.alnedex.hmreader.app.bean.ArticleDao;
import com.alnedex.hmreader.app.bean.AudioChapterDao;
import com.alnedex.hmreader.app.bean.AudioDownloadRecordDao;
import com.alnedex.hmreader.app.bean.AutoBuyInfoDao;
import com.alnedex.hmreader.app.bean.BookDao;
import com.alnedex.hmreader.app.bean.BookmarkDao;
import com.alnedex.hmreader.app.bean.BrowseInfoDao;
import com.alnedex.hmreader.app.bean.CollectInfoDao;
import com.alnedex.hmreader.app.bean.DownloadApkAdDao;
import com.alnedex.hmreader.app.bean.PurchaseRecordInfoDao;
import com.alnedex.hmreader.app.bean.PushMessageInfoDao;
import com.alnedex.hmreader.app.bean.TextChapterInfoDao;
import com.alnedex.hmreader.app.bean.UserDao;

class UpgradeTask implements Runnable {

    final UpgradeHelper helper;
    final SQLiteDatabase database;

    UpgradeTask(UpgradeHelper helper, SQLiteDatabase database) {
        this.helper = helper;
        this.database = database;
    }

    @Override
    public void run() {
        // Hands the upgrade database and the fifteen DAO classes to TableCreator.createTables in
        // one call. A newly added entity must have its DAO appended here, or it is never passed to
        // TableCreator during upgrades.
        TableCreator.createTables(database, BookDao.class, TextChapterInfoDao.class, AudioChapterDao.class,
                PurchaseRecordInfoDao.class, ActivityInfoDao.class, AnchorDao.class,
                ArticleDao.class, AudioDownloadRecordDao.class, AutoBuyInfoDao.class,
                BookmarkDao.class, BrowseInfoDao.class, CollectInfoDao.class,
                DownloadApkAdDao.class, PushMessageInfoDao.class, UserDao.class);

    }
}
