/*
 * Wraps ShelfDataSource.loadShelfBooks for a list screen. loadBooks starts the local query, and a
 * BookListCallback built with this presenter receives its result.
 */
package com.alnedex.hmreader.app.shelf.update;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.shelf.model.ShelfDataSource;

import java.util.List;

/**
 * Loads the books on the shelf for a list screen.
 */
public class BookListPresenter {

    public interface BookListListener {
        void onBooksLoaded(List<Book> books);

        void onBooksLoadFailed();
    }

    final BookListListener listener;
    final ShelfDataSource dataSource;

    public BookListPresenter(BookListListener listener) {
        this.listener = listener;
        this.dataSource = new ShelfDataSource();
    }

    public void loadBooks() {
        // Each call starts a new query with a new callback, so two overlapping calls deliver two
        // results.
        dataSource.loadShelfBooks(new BookListCallback(this));
    }
}
