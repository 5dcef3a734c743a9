/*
 * Stores a chosen site id and a latest chapter id per book in preferences, each under a fixed
 * prefix plus the book id, so "book.site.id#" and id 42 give the key "book.site.id#42", and every
 * method does nothing or returns null for a null book.
 */
package com.alnedex.hmreader.common.config;

import com.alnedex.hmreader.app.bean.Book;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;

/**
 * Per-book settings kept in preferences: the source site a third-party novel is read from, and
 * the latest chapter id known for it.
 */
public class BookConfig {

    private static final String KEY_SITE_ID = "book.site.id#";
    private static final String KEY_CHAPTER_ID = "book.chapter.id#";

    /** The site chosen for the book, else the book's own site id. */
    public static String getSiteId(Book book) {
        if (book == null) {
            return null;
        }
        // A blank stored value falls back to book.siteId, so storing a blank site id through
        // setSiteId brings back the book's own site.
        String siteId = PreferenceUtils.getInstance().getString(KEY_SITE_ID + book.getBookId());
        return StringUtils.isBlank(siteId) ? book.siteId : siteId;
    }

    public static void setSiteId(Book book, String siteId) {
        if (book != null) {
            PreferenceUtils.getInstance().putString(KEY_SITE_ID + book.getBookId(), siteId);
        }
    }

    public static String getChapterId(Book book) {
        return book == null ? null : PreferenceUtils.getInstance().getString(KEY_CHAPTER_ID + book.getBookId());
    }

    /** A null chapter id forgets it. */
    public static void setChapterId(Book book, String chapterId) {
        if (book != null) {
            PreferenceUtils.getInstance().putString(KEY_CHAPTER_ID + book.getBookId(), chapterId);
        }
    }
}
