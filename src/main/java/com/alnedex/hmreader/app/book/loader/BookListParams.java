/*
 * Holds the paging values in static fields that have getters only, so every caller sees page 1
 * with 20 entries.
 */
package com.alnedex.hmreader.app.book.loader;

/**
 * The page of the book list that BookListLoader loads next.
 */
public class BookListParams {

    private static int pageIndex = 1;
    private static int pageSize = 20;

    public static int getPageIndex() {
        return pageIndex;
    }

    public static int getPageSize() {
        return pageSize;
    }
}
