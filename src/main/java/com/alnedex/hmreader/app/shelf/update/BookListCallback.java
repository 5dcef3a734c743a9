/*
 * Forwards the result of a book-list request to the presenter's listener. A response is cast to a
 * list of books and passed on, and a failure is reported without its details. Nothing happens when
 * the presenter has no listener.
 */
package com.alnedex.hmreader.app.shelf.update;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.Book;

import java.util.List;

class BookListCallback extends ActionCallback {

    final BookListPresenter owner;

    BookListCallback(BookListPresenter presenter) {
        this.owner = presenter;
    }

    @Override
    public void onResponse(Object response) {
        handleBooks((List<Book>) response);
    }

    public void handleBooks(List<Book> books) {
        if (owner.listener != null) {
            owner.listener.onBooksLoaded(books);
        }

    }

    @Override
    public void onFailure(IflyException e) {
        if (owner.listener != null) {
            owner.listener.onBooksLoadFailed();
        }
    }
}
