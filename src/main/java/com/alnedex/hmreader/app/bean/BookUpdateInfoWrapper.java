/*
 * Wraps the per-book update list; getBooks returns the list itself, null when never set.
 */
package com.alnedex.hmreader.app.bean;

import java.util.List;

/**
 * The answer of the chapter update query: one BookUpdateInfo per book the server still has.
 */
public class BookUpdateInfoWrapper {

    public List<BookUpdateInfo> books;

    public List<BookUpdateInfo> getBooks() {
        return books;
    }
}
