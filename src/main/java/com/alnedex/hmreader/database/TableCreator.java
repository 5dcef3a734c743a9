/*
 * Handles each DAO class through reflection. It reads the class's static TABLENAME and asks SQLite
 * which columns that table has. When none come back it calls the DAO's static createTable;
 * otherwise it adds each column that Properties declares but the table lacks. Existing columns are
 * never dropped or retyped, so stored rows survive.
 */
package com.alnedex.hmreader.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alnedex.hmreader.common.util.ExceptionHandler;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

/**
 * Brings the tables of DAOs to the current schema without losing rows: a missing table is
 * created (the DAO's createTable), a table of an older schema gets the columns it lacks. A table
 * that fails is reported and the others still go on.
 */
class TableCreator {

    /**
     * DAO classes are handled in the order given. A failure in one, whether a missing field, a
     * reflection error or an SQL error, is caught inside the loop, so later classes are still
     * processed.
     */
    static void createTables(SQLiteDatabase db, Class<? extends AbstractDao>... daoClasses) {
        Database database = new StandardDatabase(db);
        for (Class<? extends AbstractDao> daoClass : daoClasses) {
            try {
                String table = (String) daoClass.getField("TABLENAME").get(null);
                Set<String> columns = getColumns(db, table);
                if (columns.isEmpty()) {
                    daoClass.getMethod("createTable", Database.class, boolean.class).invoke(null, database, true);
                } else {
                    addMissingColumns(db, table, columns, daoClass);
                }
            } catch (Exception e) {
                ExceptionHandler.report("error.database.upgrade",
                        new Exception("upgrade of " + daoClass.getSimpleName() + " failed", e));
            }
        }
    }

    private static Set<String> getColumns(SQLiteDatabase db, String table) {
        Set<String> columns = new HashSet<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(nameIndex));
            }
        } finally {
            cursor.close();
        }
        return columns;
    }

    private static void addMissingColumns(SQLiteDatabase db, String table, Set<String> columns,
                                          Class<? extends AbstractDao> daoClass) throws Exception {
        // Columns come from the DAO's nested Properties class. Its public static Property
        // constants give each column's name and Java type.
        Class<?> properties = Class.forName(daoClass.getName() + "$Properties");
        for (Field field : properties.getFields()) {
            Property property = (Property) field.get(null);
            if (!columns.contains(property.columnName)) {
                db.execSQL("ALTER TABLE \"" + table + "\" ADD COLUMN \"" + property.columnName + "\" "
                        + columnType(property.type));
            }
        }
    }

    /** The column of a property, as the DAO declares it; a primitive column gets 0 in old rows. */
    private static String columnType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        // SQLite's ALTER TABLE ADD COLUMN refuses NOT NULL without a non-null default, hence
        // DEFAULT 0. Boxed types such as Long fall through to a nullable INTEGER, so old rows read
        // null.
        if (type.isPrimitive()) {
            return "INTEGER NOT NULL DEFAULT 0";
        }
        return "INTEGER";
    }
}
