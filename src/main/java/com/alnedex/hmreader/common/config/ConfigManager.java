/*
 * Forwards book saves to the BookshelfManager singleton through one eagerly created instance.
 */
package com.alnedex.hmreader.common.config;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.common.dao.BookshelfManager;

/** Keeps a book's reading state (position, read type, last read time) with its stored record. */
public class ConfigManager {

    private static final ConfigManager instance = new ConfigManager();

    public static ConfigManager getInstance() {
        return instance;
    }

    /**
     * Goes through BookshelfManager.saveBook, so a book already on the shelf stays there and a
     * book with a blank id is ignored.
     */
    public void saveBook(Book book) {
        BookshelfManager.getInstance().saveBook(book);
    }
}
