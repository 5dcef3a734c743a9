/*
 * Singleton store for books' chapter catalogs, where one catalog is the set of rows sharing a book
 * id, a VT9 flag and a site id. A blank site id is turned into "" before each lookup and the flag
 * is compared as "1" or "0", so stored rows must hold those exact values to be found. save
 * replaces a catalog by deleting the rows under the first item's key and then saving the list.
 * scheduleRepair runs CatalogRepairTask on CommonExecutor, which fills null IsVT9 and SiteId
 * columns, since the equality filters used by the lookups never match null.
 */
package com.alnedex.hmreader.common.dao;

import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.DaoSession;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapterInfoDao;
import com.alnedex.hmreader.common.base.HMApp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文本章节数据库助手类
 */
public class TextChapterInfoHelper {

    private TextChapterInfoHelper() {
        DaoSession session = HMApp.getApp().getDaoSession();
        if (session != null) {
            dao = session.getTextChapterInfoDao();
        }
    }

    /**
     * Null when no DAO session was available at construction; getInstance retries, but the other
     * methods use it without a check.
     */
    private TextChapterInfoDao dao;

    private static TextChapterInfoHelper instance;

    /**
     * Each call retries getting the DAO if the session was not ready when the singleton was
     * created.
     */
    public static TextChapterInfoHelper getInstance() {
        if (instance == null) {
            instance = new TextChapterInfoHelper();
        }
        if (instance.dao == null) {
            DaoSession session = HMApp.getApp().getDaoSession();
            if (session != null) {
                instance.dao = session.getTextChapterInfoDao();
            }
        }
        return instance;
    }

    /**
     * 安排修正
     */
    public void scheduleRepair() {
        CommonExecutor.execute(new CatalogRepairTask(this));
    }

    /**
     * Sets null site ids to "" so those rows match lookups, which normalize blank site ids to ""
     * and compare with equality; the update runs even when nothing was found.
     */
    final void repairSiteIds() {
        List<TextChapterInfo> infos = dao.queryBuilder()
                .where(TextChapterInfoDao.Properties.SiteId.isNull())
                .list();
        if (ListUtils.isNotEmpty(infos)) {
            for (TextChapterInfo info : infos) {
                if (info != null) {
                    info.setSiteId("");
                }
            }
        }
        dao.updateInTx(infos);
    }

    /**
     * 修正VT9标记
     */
    final void repairVt9Flags() {
        List<TextChapterInfo> infos = dao.queryBuilder()
                .where(TextChapterInfoDao.Properties.IsVT9.isNull())
                .list();
        if (!ListUtils.isEmpty(infos)) {
            Map<String, List<TextChapterInfo>> map = new HashMap<>();
            for (TextChapterInfo info : infos) {
                if (info != null) {
                    List<TextChapterInfo> one = map.get(info.getBookId());
                    if (one == null) {
                        one = ListUtils.newList();
                        map.put(info.getBookId(), one);
                    }
                    one.add(info);
                }
            }
            for (String bookId : map.keySet()) {
                List<TextChapterInfo> textChapterInfos = map.get(bookId);
                if (!ListUtils.isEmpty(textChapterInfos)) {
                    boolean isVT9 = allChapterIndexMatch(textChapterInfos);
                    updateVt9(textChapterInfos, isVT9);
                }
            }
        }
    }

    /**
     * 更新VT9标记
     *
     * @param infos 目录
     * @param isVt9 是否VT9
     */
    private void updateVt9(List<TextChapterInfo> infos, boolean isVt9) {
        for (TextChapterInfo info : infos) {
            info.setVT9(isVt9);
        }
        // All of one book's rows are written in a single transaction.
        dao.updateInTx(infos);
    }

    /**
     * 判断所有章节的chapterIndex是否都与chapterId对应
     *
     * @param infos 目录队列
     * @return 是否对应
     */
    private boolean allChapterIndexMatch(List<TextChapterInfo> infos) {
        // True only if every chapterIndex string equals the decimal form of its chapterId, e.g. id
        // 7 with index "7"; stops at the first mismatch, and an empty list gives true.
        boolean result = true;
        for (TextChapterInfo info : infos) {
            // A null chapterIndex counts as a mismatch.
            if (!String.valueOf(info.getChapterId()).equals(info.getChapterIndex())) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * 更新数据库文本章节记录
     */
    public void update(TextChapterInfo info) {
        // Updates by primary key; null is ignored.
        if (info != null) {
            long start = System.currentTimeMillis();
            dao.update(info);
            long finish = System.currentTimeMillis();
            Logging.d("[SQLite]", "[TEXT_CHAPTER_INFO] update book's text catalog cast " + (finish - start) + "ms");
        }
    }

    /**
     * 保存文本章节记录到数据库
     */
    public void save(List<TextChapterInfo> infos) {
        if (!ListUtils.isEmpty(infos)) {
            try {
                // The key for the delete comes from the first element only, so every item is
                // expected to share that book id, VT9 flag and site id.
                String bookId = infos.get(0).getBookId();
                // The delete and the save are separate steps, so if saveInTx throws, the old rows
                // are already gone; the exception is printed and swallowed.
                deleteBook(bookId, infos.get(0).isVT9(), infos.get(0).getSiteId());
                long start = System.currentTimeMillis();
                dao.saveInTx(infos);
                long finish = System.currentTimeMillis();
                Logging.d("[SQLite]", "[TEXT_CHAPTER_INFO] " + "save book's text catalog (bookId:" + bookId + ") cast "
                        + (finish - start) + "ms");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据书籍ID删除数据库记录
     *
     * @param bookId 书籍ID
     * @param siteId 站点书籍ID
     */
    public void deleteBook(String bookId, boolean isVT9, String siteId) {
        // A blank book id deletes nothing.
        if (!StringUtils.isBlank(bookId)) {
            siteId = normalizeSiteId(siteId);
            long start = System.currentTimeMillis();

            String sql = "delete from TEXT_CHAPTER_INFO where " + TextChapterInfoDao.Properties.BookId.columnName + "=? AND " + TextChapterInfoDao.Properties.IsVT9.columnName + "=? AND " + TextChapterInfoDao.Properties.SiteId.columnName + "=?";
            // The flag is bound as "1" or "0", the same values the query methods compare IsVT9
            // against.
            Object[] bindArgs = new String[]{bookId, isVT9 ? "1" : "0", siteId};
            HMApp.getApp().getDaoSession().getDatabase().execSQL(sql, bindArgs);

            long finish = System.currentTimeMillis();
            Logging.d("[SQLite]", "[TEXT_CHAPTER_INFO] " + "delete book's text catalog (bookId:" + bookId + ") cast "
                    + (finish - start) + "ms");
        }
    }

    /**
     * Null, empty or blank site ids all become "", the value repairSiteIds writes into null
     * columns.
     */
    private static String normalizeSiteId(String siteId) {
        if (StringUtils.isBlank(siteId)) {
            siteId = "";
        }
        return siteId;
    }

    /**
     * 根据书籍ID查询文本章节记录结果
     *
     * @param bookId 书籍ID
     * @param siteId 站点ID
     */
    public List<TextChapterInfo> queryBook(String bookId, boolean isVT9, String siteId) {
        // A blank id gives null rather than an empty list, so callers must handle both.
        if (StringUtils.isBlank(bookId)) {
            return null;
        }
        siteId = normalizeSiteId(siteId);
        long start = System.currentTimeMillis();
        List<TextChapterInfo> ret = dao.queryBuilder().where(TextChapterInfoDao.Properties.BookId.eq(bookId),
                TextChapterInfoDao.Properties.IsVT9.eq(isVT9 ? "1" : "0"),
                TextChapterInfoDao.Properties.SiteId.eq(siteId)).list();
        long finish = System.currentTimeMillis();
        Logging.d("[SQLite]", "[TEXT_CHAPTER_INFO] " + "query book's text catalog (bookId:" + bookId + ") cast "
                + (finish - start) + "ms");
        return ret;
    }

    /**
     * 根据书籍ID和章节ID查询文本章节记录结果
     */
    public TextChapterInfo queryChapter(String bookId, boolean isVT9, String siteId, int chapterId) {
        if (StringUtils.isBlank(bookId)) {
            return null;
        }
        siteId = normalizeSiteId(siteId);
        long start = System.currentTimeMillis();
        List<TextChapterInfo> infos = dao.queryBuilder().where(TextChapterInfoDao.Properties.BookId.eq(bookId),
                TextChapterInfoDao.Properties.IsVT9.eq(isVT9 ? "1" : "0"),
                TextChapterInfoDao.Properties.SiteId.eq(siteId), TextChapterInfoDao.Properties.ChapterId.eq(chapterId))
                .list();
        // No match returns null before the timing log.
        if (ListUtils.isEmpty(infos)) {
            return null;
        }
        long finish = System.currentTimeMillis();
        Logging.d("[SQLite]", "[TEXT_CHAPTER_INFO] " + "query book's text chapter (bookId:" + bookId + ", "
                + "textChapterId:" + chapterId + ") cast " + (finish - start) + "ms");
        return infos.get(0);
    }

    /**
     * A blank book id gives 0 without a query.
     */
    public long countBook(String bookId, boolean isVT9, String siteId) {
        if (StringUtils.isBlank(bookId)) {
            return 0;
        }
        siteId = normalizeSiteId(siteId);
        return dao.queryBuilder()
                .where(TextChapterInfoDao.Properties.BookId.eq(bookId),
                        TextChapterInfoDao.Properties.SiteId.eq(siteId),
                        TextChapterInfoDao.Properties.IsVT9.eq(isVT9 ? "1" : "0"))
                .count();
    }

    /**
     * Takes the first row the database returns for the catalog, with no sort requested, and
     * compares its chapter id; an empty catalog gives false.
     */
    public boolean isFirstChapter(String bookId, boolean isVT9, String siteId, int chapterId) {
        siteId = normalizeSiteId(siteId);
        List<TextChapterInfo> list = dao.queryBuilder().where(TextChapterInfoDao.Properties.BookId.eq(bookId),
                TextChapterInfoDao.Properties.SiteId.eq(siteId),
                TextChapterInfoDao.Properties.IsVT9.eq(isVT9 ? "1" : "0")).limit(1).list();
        if (list != null && list.size() > 0) {
            return list.get(0).getChapterId() == chapterId;
        }
        return false;
    }

    /**
     * Counts rows whose chapter id is at most the given one, e.g. ids 1, 2, 5, 9 with chapterId 5
     * give 3; rows are loaded and counted in memory.
     */
    public int countChaptersUpTo(String bookId, boolean isVT9, String siteId, int chapterId) {
        siteId = normalizeSiteId(siteId);
        List<TextChapterInfo> list = dao.queryBuilder().where(TextChapterInfoDao.Properties.BookId.eq(bookId),
                TextChapterInfoDao.Properties.SiteId.eq(siteId),
                TextChapterInfoDao.Properties.IsVT9.eq(isVT9 ? "1" : "0"),
                TextChapterInfoDao.Properties.ChapterId.le(chapterId)).list();
        if (list != null && list.size() > 0) {
            return list.size();
        }
        return 0;
    }

    /**
     * nth of 0 or less returns the first chapter id and nth above the catalog size the last;
     * otherwise the first nth rows are loaded and the last one's id returned, e.g. nth 3 over ids
     * 5, 6, 7, 8 gives 7 in the order the database returns them. Errors give 0.
     */
    public int getNthChapterId(String bookId, boolean isVT9, String siteId, int nth) {
        int ret = 0;
        try {
            siteId = normalizeSiteId(siteId);
            if (nth <= 0) {
                return getFirstChapterId(bookId, isVT9, siteId);
            }
            if (nth > countBook(bookId, isVT9, siteId)) {
                return getLastChapterId(bookId, isVT9, siteId);
            }
            List<TextChapterInfo> list = dao.queryBuilder().where(TextChapterInfoDao.Properties.BookId.eq(bookId),
                    TextChapterInfoDao.Properties.SiteId.eq(siteId),
                    TextChapterInfoDao.Properties.IsVT9.eq(isVT9 ? "1" : "0")).limit(nth).list();
            if (list != null && list.size() > 0) {
                return list.get(list.size() - 1).getChapterId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * True only when chapterId is the highest in the catalog; the VT9 flag comes from the book,
     * and a null book or empty catalog gives false.
     */
    public boolean isLatestChapter(Book book, String siteId, int chapterId) {
        if (book != null) {
            siteId = normalizeSiteId(siteId);
            List<TextChapterInfo> list = dao.queryBuilder()
                    .orderDesc(TextChapterInfoDao.Properties.ChapterId)
                    .where(TextChapterInfoDao.Properties.BookId.eq(book.bookId),
                            TextChapterInfoDao.Properties.SiteId.eq(siteId),
                            TextChapterInfoDao.Properties.IsVT9.eq(book.isVt9Book() ? "1" : "0")).limit(1).list();
            if (list != null && list.size() > 0) {
                return list.get(0).getChapterId() == chapterId;
            }
        }
        return false;
    }

    /**
     * Returns the stored chapterIndex as an int, e.g. "12" gives 12; a blank index falls back to
     * chapterId, and a missing chapter or unparseable index gives -1.
     */
    public int parseChapterIndex(String bookId, boolean isVT9, String siteId, int chapterId) {
        int ret = -1;
        try {
            siteId = normalizeSiteId(siteId);
            TextChapterInfo info = queryChapter(bookId, isVT9, siteId, chapterId);
            if (info == null) {
                // 未找到章节时返回-1
                ret = -1;
            } else if (StringUtils.isBlank(info.getChapterIndex())) {
                ret = chapterId;
            } else {
                ret = Integer.parseInt(info.getChapterIndex());
            }
        } catch (Exception e) {
            ret = -1;
        }
        return ret;
    }

    public int getFirstChapterId(String bookId, boolean isVT9, String siteId) {
        siteId = normalizeSiteId(siteId);
        List<TextChapterInfo> list = dao.queryBuilder().where(TextChapterInfoDao.Properties.BookId.eq(bookId),
                TextChapterInfoDao.Properties.SiteId.eq(siteId),
                TextChapterInfoDao.Properties.IsVT9.eq(isVT9 ? "1" : "0")).limit(1).list();
        if (list != null && list.size() > 0) {
            return list.get(0).getChapterId();
        }
        // An empty catalog falls back to 1, not an error value.
        return 1;
    }

    public int getLastChapterId(String bookId, boolean isVT9, String siteId) {
        siteId = normalizeSiteId(siteId);
        List<TextChapterInfo> list = dao.queryBuilder().orderDesc(TextChapterInfoDao.Properties.ChapterId)
                .where(TextChapterInfoDao.Properties.BookId.eq(bookId), TextChapterInfoDao.Properties.SiteId.eq(siteId),
                        TextChapterInfoDao.Properties.IsVT9.eq(isVT9 ? "1" : "0")).limit(1).list();
        // The descending sort with limit 1 leaves only the highest id, so the last element is also
        // the only one; an empty catalog gives 1.
        if (list != null && list.size() > 0) {
            return list.get(list.size() - 1).getChapterId();
        }
        return 1;
    }

}
