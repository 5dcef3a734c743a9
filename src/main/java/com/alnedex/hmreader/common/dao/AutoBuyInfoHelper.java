/*
 * Lazily created singleton that keeps per-book auto-buy settings through a DAO taken from the
 * app's DAO session when the helper is built. Every query and delete is limited to the user id
 * from UserSession, and insert fills that id in when the record has none. save looks for the
 * current user's existing row for the book and either inserts a new one or updates that row,
 * reusing its id and user id; the lookup and write sit in a block synchronized on the helper, so
 * two saves through it cannot both insert for the same book. isAutoBuy reads through queryByBookId
 * and leaves the decision to AutoBuyInfo.isAutoBuy.
 */
package com.alnedex.hmreader.common.dao;

import android.text.TextUtils;
import android.util.Log;

import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.AutoBuyInfo;
import com.alnedex.hmreader.app.bean.AutoBuyInfoDao;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.util.UserSession;

import java.util.List;

public class AutoBuyInfoHelper {

    private AutoBuyInfoHelper() {

    }

    public final String tag = getClass().getSimpleName();

    private static AutoBuyInfoHelper instance;

    public static AutoBuyInfoHelper getInstance() {
        if (instance == null) {
            instance = new AutoBuyInfoHelper();
        }
        return instance;
    }

    /**
     * Initialized when the singleton is constructed, so HMApp must already have a DAO session by
     * the first getInstance call.
     */
    private AutoBuyInfoDao dao = HMApp.getApp().getDaoSession().getAutoBuyInfoDao();

    public void save(AutoBuyInfo info) {
        long start = System.currentTimeMillis();
        // A null info or a blank book id does nothing at all, not even the timing log.
        if (info != null && !StringUtils.isBlank(info.getBookId())) {
            try {
                synchronized (this) {
                    AutoBuyInfo dbInfo = queryByBookId(info.getBookId());
                    if (dbInfo == null) {
                        insert(info);
                    } else {
                        // Reusing the stored id makes update target the existing row; the stored
                        // user id replaces whatever the caller set.
                        info.setId(dbInfo.getId());
                        info.setUserId(dbInfo.getUserId());
                        update(info);
                    }
                }
            } catch (Exception e) {
            }

            // Reached even when the write threw, since the exception above is caught and dropped.
            long finish = System.currentTimeMillis();
            Logging.d(tag, "do insert cost : " + (finish - start) + " ms ");
        }
    }

    private void insert(AutoBuyInfo info) {
        long start = System.currentTimeMillis();
        if (dao != null && info != null) {

            // 未设置用户ID时归属到当前用户
            if (TextUtils.isEmpty(info.getUserId())) {
                info.setUserId(getCurrentUserId());
            }
            long rowId = dao.insert(info);
            Log.d("xxx", "rowid = " + rowId);
        }

        long finish = System.currentTimeMillis();
        Logging.d(tag, "do insert cost : " + (finish - start) + " ms ");
    }

    /**
     * A blank id returns false without touching the database.
     */
    public boolean isAutoBuy(String bookId) {
        if (StringUtils.isBlank(bookId)) {
            return false;
        }
        return AutoBuyInfo.isAutoBuy(queryByBookId(bookId));
    }

    /**
     * Returns the first row for the current user and this book, or null when there is none or the
     * DAO is missing; extra matching rows are logged and ignored.
     */
    public AutoBuyInfo queryByBookId(String bookId) {
        long start = System.currentTimeMillis();
        AutoBuyInfo ret = null;
        if (dao != null) {
            List<AutoBuyInfo> list = dao.queryBuilder()
                    .where(AutoBuyInfoDao.Properties.UserId.eq(getCurrentUserId()),
                            AutoBuyInfoDao.Properties.BookId.eq(bookId))
                    .list();
            if (list != null && list.size() > 0) {
                ret = list.get(0);
                if (list.size() > 1) {
                    Logging.d(tag, "AutoBuyInfo表:有逻辑错误, 针对bookId" + bookId + ", 有" + list.size() + "条记录");
                }
            }
        }
        long finish = System.currentTimeMillis();
        Logging.d(tag, "do query cost : " + (finish - start) + " ms ");
        return ret;
    }

    /**
     * Returns null when the DAO is missing, otherwise the current user's rows, possibly an empty
     * list.
     */
    public List<AutoBuyInfo> queryAll() {
        long start = System.currentTimeMillis();
        List<AutoBuyInfo> ret = null;
        if (dao != null) {
            ret = dao.queryBuilder()
                    .where(AutoBuyInfoDao.Properties.UserId.eq(getCurrentUserId()))
                    .list();
        }
        long finish = System.currentTimeMillis();
        Logging.d(tag, "do query cost : " + (finish - start) + " ms ");
        return ret;
    }

    private void update(AutoBuyInfo info) {
        long start = System.currentTimeMillis();
        if (dao != null) {
            dao.update(info);
        }
        long finish = System.currentTimeMillis();
        Logging.d(tag, "do update cost : " + (finish - start) + " ms ");
    }

    /**
     * Removes every row for this book and the current user in one transaction; finding more than
     * one is also logged as an inconsistency.
     */
    public void deleteByBookId(String bookId) {
        long start = System.currentTimeMillis();
        if (dao != null) {
            List<AutoBuyInfo> list = dao.queryBuilder()
                    .where(AutoBuyInfoDao.Properties.BookId.eq(bookId),
                            AutoBuyInfoDao.Properties.UserId.eq(getCurrentUserId()))
                    .list();
            if (list != null && list.size() > 0) {
                dao.deleteInTx(list);
            }
            if (list != null && list.size() > 1) {
                Log.d(tag, "AutoBuyInfo表:有逻辑错误, 针对bookId" + bookId + ", 有" + list.size() + "条记录");
            }
        }
        long finish = System.currentTimeMillis();
        Logging.d(tag, "do delete cost :" + (finish - start) + " ms ");
    }

    /**
     * The scope for all user filtering in this helper; changing the session user changes which
     * rows every query sees.
     */
    public String getCurrentUserId() {
        return UserSession.getUserId();
    }

}
