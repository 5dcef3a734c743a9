/*
 * Sets up the database schema for the app's local entities: it creates or drops one table per DAO,
 * registers the same DAO classes so sessions can hand them out, and wires schema version 11 into
 * the Android open helpers. A caller opens a Database through an OpenHelper subclass, wraps it in
 * a DaoMaster, and then calls newSession to get a DaoSession that shares the registered DAO
 * configs. newDevSession chains these steps using DevOpenHelper.
 */
package com.alnedex.hmreader.app.bean;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 11): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to the open helper and to the superclass. Raising it makes Android call
     * onUpgrade on databases created with a lower number, and with DevOpenHelper that wipes all
     * tables.
     */
    public static final int SCHEMA_VERSION = 11;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        AudioDownloadRecordDao.createTable(db, ifNotExists);
        BookDao.createTable(db, ifNotExists);
        PurchaseRecordInfoDao.createTable(db, ifNotExists);
        AudioChapterDao.createTable(db, ifNotExists);
        ArticleDao.createTable(db, ifNotExists);
        ActivityInfoDao.createTable(db, ifNotExists);
        AnchorDao.createTable(db, ifNotExists);
        BookmarkDao.createTable(db, ifNotExists);
        DownloadApkAdDao.createTable(db, ifNotExists);
        UserDao.createTable(db, ifNotExists);
        AutoBuyInfoDao.createTable(db, ifNotExists);
        CollectInfoDao.createTable(db, ifNotExists);
        PushMessageInfoDao.createTable(db, ifNotExists);
        TextChapterInfoDao.createTable(db, ifNotExists);
        BrowseInfoDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        AudioDownloadRecordDao.dropTable(db, ifExists);
        BookDao.dropTable(db, ifExists);
        PurchaseRecordInfoDao.dropTable(db, ifExists);
        AudioChapterDao.dropTable(db, ifExists);
        ArticleDao.dropTable(db, ifExists);
        ActivityInfoDao.dropTable(db, ifExists);
        AnchorDao.dropTable(db, ifExists);
        BookmarkDao.dropTable(db, ifExists);
        DownloadApkAdDao.dropTable(db, ifExists);
        UserDao.dropTable(db, ifExists);
        AutoBuyInfoDao.dropTable(db, ifExists);
        CollectInfoDao.dropTable(db, ifExists);
        PushMessageInfoDao.dropTable(db, ifExists);
        TextChapterInfoDao.dropTable(db, ifExists);
        BrowseInfoDao.dropTable(db, ifExists);
    }
    
    /**
     * Only onCreate is supplied here, so a concrete subclass must define onUpgrade to decide what
     * happens to existing data when SCHEMA_VERSION rises.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Opens a writable database with DevOpenHelper, so schema upgrades discard existing data, and
     * returns a session with session-scoped identity caching.
     */
    public static DaoSession newDevSession(Context context, String name) {
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }
    
    /**
     * The DAO classes registered here make up daoConfigMap, which both newSession overloads hand
     * to DaoSession. This list mirrors the one in createAllTables and dropAllTables.
     */
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(AudioDownloadRecordDao.class);
        registerDaoClass(BookDao.class);
        registerDaoClass(PurchaseRecordInfoDao.class);
        registerDaoClass(AudioChapterDao.class);
        registerDaoClass(ArticleDao.class);
        registerDaoClass(ActivityInfoDao.class);
        registerDaoClass(AnchorDao.class);
        registerDaoClass(BookmarkDao.class);
        registerDaoClass(DownloadApkAdDao.class);
        registerDaoClass(UserDao.class);
        registerDaoClass(AutoBuyInfoDao.class);
        registerDaoClass(CollectInfoDao.class);
        registerDaoClass(PushMessageInfoDao.class);
        registerDaoClass(TextChapterInfoDao.class);
        registerDaoClass(BrowseInfoDao.class);
    }
    
    /**
     * IdentityScopeType.Session caches loaded entities by key within this session, so repeated
     * loads of the same row return the same object.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
