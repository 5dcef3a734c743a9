/*
 * Stores books returned by a load request and then refreshes each one on the shelf. A null or
 * empty list is ignored, and so are failures.
 */
package com.alnedex.hmreader.app.shelf.update;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.common.dao.BookshelfManager;

import java.util.List;

class BookLoadCallback extends ActionCallback {

    final ShelfListener listener;

    BookLoadCallback(ShelfListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(Object response) {
        handleBooks((List<Book>) response);
    }

    /**
     * Books are saved in bulk and the data source is notified before the per-book loop, so each
     * refreshBook call runs after the store already holds every loaded book.
     */
    public void handleBooks(List<Book> books) {
        if (null != books) {
            if (books.size() > 0) {
                BookshelfManager.getInstance().saveBooks(books);
                listener.dataSource.afterBooksLoaded();
                for (int i = 0; i < books.size(); i++) {
                    listener.refreshBook(books.get(i));
                }
            }
        }
    }

    @Override
    public void onFailure(IflyException e) {
    }

    @Override
    public void onFinish() {
        super.onFinish();
    }
}
