/*
 * Two calls make up the contract: getBooks supplies the books the checker works on, and
 * refreshBooks redraws after their data changed.
 */
package com.alnedex.hmreader.app.shelf.view;

import com.alnedex.hmreader.app.bean.Book;

import java.util.List;

/**
 * A screen showing the shelf; ShelfUpdateChecker reads its books and refreshes it.
 */
public interface ShelfView {

    List<Book> getBooks();

    void refreshBooks();
}
