package com.alnedex.hmreader.app.shelf.update;

import com.alnedex.hmreader.app.bean.Book;

import java.util.List;

/**
 * The owner of a BookListCallback: the listener that hears the loaded shelf books.
 */
public class BookListPresenter {

    public interface BookListListener {
        void onBooksLoaded(List<Book> books);

        void onBooksLoadFailed();
    }

    BookListListener listener;
}
