/*
 * Lazily created singleton for stored chapter purchase records, reached through a DAO from the
 * app's DAO session. DAO reads and deletes are limited to the current UserSession user, and save
 * looks up an existing record for the same book and chapter, updating it under that record's id or
 * inserting a new one. countPurchasedFrom works apart from the DAO: it opens its own database
 * helper and runs a raw count query for the user it is given. Most methods log how long they took.
 */
package com.alnedex.hmreader.common.dao;

import android.database.Cursor;

import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.PurchaseRecordInfo;
import com.alnedex.hmreader.app.bean.PurchaseRecordInfoDao;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.User;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.util.UserSession;
import com.alnedex.hmreader.database.UpgradeHelper;

import java.util.List;

public class PurchaseRecordHelper {

    private PurchaseRecordHelper() {

    }

    public final String tag = getClass().getSimpleName();

    private static PurchaseRecordHelper instance;

    public static PurchaseRecordHelper getInstance() {
        if (instance == null) {
            instance = new PurchaseRecordHelper();
        }
        return instance;
    }

    private PurchaseRecordInfoDao dao = HMApp.getApp().getDaoSession().getPurchaseRecordInfoDao();

    /**
     * The lookup is limited to the current user, so a record for the same book and chapter under
     * another user does not match and a new row is inserted; this method is not synchronized.
     */
    public void save(PurchaseRecordInfo info) {
        long start = System.currentTimeMillis();
        if (dao != null && info != null) {
            PurchaseRecordInfo record = queryByBookAndChapter(info.getBookId(), info.getChapterId());
            if (record != null) {
                info.setId(record.getId());
                update(info);
            } else {
                dao.insert(info);
            }
        }
        long finish = System.currentTimeMillis();
        Logging.d(tag, "do insert cost : " + (finish - start) + " ms ");
    }

    /**
     * Writes the whole list in one transaction with greenDAO's saveInTx, which inserts entities
     * without a key and updates the rest; no user filter applies, and any exception is printed and
     * swallowed.
     */
    public void saveAll(List<PurchaseRecordInfo> records) {
        long start = System.currentTimeMillis();
        try {
            dao.saveInTx(records);
        } catch (Exception e) {
            e.printStackTrace();
        }
        long finish = System.currentTimeMillis();
        Logging.d(tag, "do saveEx cost : " + (finish - start) + " ms ");
    }

    /**
     * Counts the given user's records for the book whose chapter id is at least the given
     * chapter's; a null chapter starts from 0, i.e. all records. Example: records for chapters 3,
     * 5 and 8 with textChapter 5 give 2. Null user or book throws; a database failure returns 0.
     */
    public long countPurchasedFrom(User user, Book book, TextChapter textChapter) {
        if (user == null) {
            throw new IllegalArgumentException("user can not be null");
        }
        if (book == null) {
            throw new IllegalArgumentException("book can not be null");
        }

        long count = 0;
        // Only books whose chargeMode is "1" are counted; any other mode returns 0 without a
        // query.
        if ("1".equals(book.chargeMode)) {
            int fromChapterId = textChapter == null ? 0 : textChapter.chapterId;
            try {
                UpgradeHelper dbHelper = new UpgradeHelper(HMApp.getApp(), "reader.db");
                // CAST makes the comparison numeric, so "10" counts as at least "9" instead of
                // comparing as text.
                String sql = "SELECT COUNT(*) FROM PURCHASE_RECORD_INFO T  WHERE T.USER_ID=? AND T.BOOK_ID=? AND CAST(T.CHAPTER_ID AS INT)>=?";
                Cursor cursor = dbHelper.getWritableDatabase().rawQuery(sql, new String[]{user.userId, book.bookId, String.valueOf(fromChapterId)});
                // With no row the count stays 0.
                if (cursor != null && cursor.moveToFirst()) {
                    count = cursor.getLong(0);
                    cursor.close();
                }
            } catch (Exception e) {
            }
        }
        return count;
    }

    /**
     * Returns the first match for book, chapter and current user, or null when there is none or
     * the DAO is missing.
     */
    public PurchaseRecordInfo queryByBookAndChapter(String bookId, String chapterId) {
        long start = System.currentTimeMillis();
        PurchaseRecordInfo ret = null;
        if (dao != null) {
            List<PurchaseRecordInfo> list = dao.queryBuilder()
                    .where(PurchaseRecordInfoDao.Properties.BookId.eq(bookId),
                            PurchaseRecordInfoDao.Properties.ChapterId.eq(chapterId),
                            PurchaseRecordInfoDao.Properties.UserId.eq(getCurrentUserId()))
                    .list();
            if (list != null && list.size() > 0) {
                ret = list.get(0);
            }
        }
        long finish = System.currentTimeMillis();
        Logging.d(tag, "do query cost : " + (finish - start) + " ms ");
        return ret;
    }

    public List<PurchaseRecordInfo> queryByBook(String bookId) {
        long start = System.currentTimeMillis();
        List<PurchaseRecordInfo> ret = null;
        if (dao != null) {
            ret = dao.queryBuilder()
                    .where(PurchaseRecordInfoDao.Properties.BookId.eq(bookId),
                            PurchaseRecordInfoDao.Properties.UserId.eq(getCurrentUserId()))
                    .list();
        }
        long finish = System.currentTimeMillis();
        Logging.d(tag, "do query cost : " + (finish - start) + " ms ");
        return ret;
    }

    /**
     * Updates by primary key only; the user id is not checked here.
     */
    public void update(PurchaseRecordInfo info) {
        long start = System.currentTimeMillis();
        if (dao != null) {
            dao.update(info);
        }
        long finish = System.currentTimeMillis();
        Logging.d(tag, "do update cost : " + (finish - start) + " ms ");
    }

    /**
     * Removes all the current user's records for this book in one transaction.
     */
    public void deleteByBook(String bookId) {
        long start = System.currentTimeMillis();
        if (dao != null) {
            List<PurchaseRecordInfo> list = dao.queryBuilder()
                    .where(PurchaseRecordInfoDao.Properties.BookId.eq(bookId),
                            PurchaseRecordInfoDao.Properties.UserId.eq(getCurrentUserId()))
                    .list();
            if (list != null && list.size() > 0) {
                dao.deleteInTx(list);
            }
        }
        long finish = System.currentTimeMillis();
        Logging.d(tag, "do delete cost :" + (finish - start) + " ms ");
    }

    public String getCurrentUserId() {
        return UserSession.getUserId();
    }

}
