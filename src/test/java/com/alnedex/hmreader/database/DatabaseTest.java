package com.alnedex.hmreader.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.DaoMaster;
import com.alnedex.hmreader.app.bean.DaoSession;
import com.alnedex.hmreader.common.base.HMApp;
import com.iflytek.ggread.GuGuApp;
import com.iflytek.lab.util.PreferenceUtils;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /** The one application object is both GuGuApp and HMApp, and its database has all 15 tables. */
    @Test
    public void freshInstallCreatesAllTables() {
        assertSame(RuntimeEnvironment.getApplication(), HMApp.getApp());
        assertSame(HMApp.getApp(), GuGuApp.getApp());
        DaoSession session = HMApp.getApp().getDaoSession();
        Set<String> tables = tables(session.getDatabase());
        // There are fifteen DAOs, and each one's table name must appear among the tables in
        // sqlite_master.
        assertEquals(15, session.getAllDaos().size());
        for (AbstractDao<?, ?> dao : session.getAllDaos()) {
            assertTrue(dao.getTablename(), tables.contains(dao.getTablename()));
        }
    }

    /** A schema-10 database has the new tables and columns once it is opened; its rows stay. */
    @Test
    public void upgradeKeepsRows() throws Exception {
        createOldDatabase("old.db", false);
        // Opening the version-10 file through UpgradeHelper runs its upgrade before getWritableDb
        // returns.
        Database db = new UpgradeHelper(HMApp.getApp(), "old.db").getWritableDb();
        assertTrue(upgraded(db));
        Book book = new DaoMaster(db).newSession().getBookDao().load("1001");
        assertEquals("山间小站", book.getName());
        // The old BOOK table had no VISIBILITY column; the kept row now reads false for it.
        assertFalse(book.getVisibility());
        // The upgrade also leaves a previous_version preference, which reads back as "0".
        assertEquals("0", PreferenceUtils.getInstance().getString("previous_version"));
    }

    /** A name that cannot be upgraded (here a view) is reported; the other tables still are. */
    @Test
    public void upgradeReportsAFailedTableAndGoesOn() throws Exception {
        createOldDatabase("broken.db", true);
        Database db = new UpgradeHelper(HMApp.getApp(), "broken.db").getWritableDb();
        assertTrue(upgraded(db));
        boolean reported = false;
        // The failed table is reported as an ERROR log under tag ExceptionHandler that names
        // BookmarkDao; |= keeps the flag once any entry matches.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ExceptionHandler")) {
            reported |= item.type == Log.ERROR && item.msg.contains("BookmarkDao");
        }
        assertTrue(reported);
        // The upgrade carried on past the failure: BOOK and its row survive.
        assertEquals("山间小站", new DaoMaster(db).newSession().getBookDao().load("1001").getName());
    }

    private static void createOldDatabase(String name, final boolean bookmarkIsView) {
        Context context = HMApp.getApp();
        // Because the file is new, onCreate runs at version 10 and creates only BOOK with one row
        // and, if asked, BOOKMARK as a view instead of a table; onUpgrade is never needed.
        SQLiteOpenHelper helper = new SQLiteOpenHelper(context, name, null, 10) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE \"BOOK\" (\"BOOK_ID\" TEXT PRIMARY KEY NOT NULL ,\"NAME\" TEXT)");
                db.execSQL("INSERT INTO BOOK VALUES ('1001', '山间小站')");
                if (bookmarkIsView) {
                    db.execSQL("CREATE VIEW \"BOOKMARK\" AS SELECT 1 AS \"_id\"");
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // Opening the database forces onCreate to write the file, and closing it releases the file
        // before UpgradeHelper opens the same name.
        helper.getWritableDatabase();
        helper.close();
    }

    /** The upgrade has created the last table it handles and the new columns. */
    private static boolean upgraded(Database db) {
        // Both checks are needed: the new table alone would not show the column added to BOOK.
        return tables(db).contains("USER") && columns(db, "BOOK").contains("VISIBILITY");
    }

    private static Set<String> tables(Database db) {
        Set<String> names = new HashSet<>();
        // Views are listed with type 'view', so a BOOKMARK view is not counted here.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        return names;
    }

    private static Set<String> columns(Database db, String table) {
        Set<String> names = new HashSet<>();
        // table_info returns one row per column, and its name column gives the column names.
        Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
        while (cursor.moveToNext()) {
            names.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();
        return names;
    }
}
