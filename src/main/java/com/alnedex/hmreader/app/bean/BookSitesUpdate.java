/*
 * Holds one site's chapter count and latest chapter for a book, with a count getter that tolerates
 * a missing value.
 */
package com.alnedex.hmreader.app.bean;

/**
 * The state of a book on one source site as the server reports it: the chapter count and the
 * latest chapter. The shelf update check compares count with the book's latest chapter count.
 */
public class BookSitesUpdate {

    public String bookId;

    public Long siteId;

    public String siteName;

    public Integer count;

    public String chId;

    public String chName;

    public String words;

    public String upTime;

    public String status;

    public String getBookId() {
        return bookId;
    }

    public int getCount() {
        // A missing count reads as 0 instead of throwing while unboxing a null Integer.
        return count == null ? 0 : count;
    }

    @Override
    public String toString() {
        // Leaves out the chapter, words, time and status fields, so entries that differ only there
        // print alike.
        return "BookSitesUpdate{bookId='" + bookId + "', siteId=" + siteId + ", count=" + count + "}";
    }
}
