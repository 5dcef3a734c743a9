/*
 * Applies the result of a shelf sync. The returned books are stored in bulk, the data source is
 * notified, and then only the visible books are refreshed one by one. A null or empty result is
 * reported to the listener as an empty shelf, while a failure does nothing.
 */
package com.alnedex.hmreader.app.shelf.update;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.common.dao.BookshelfManager;

import java.util.List;

/**
 * 同步书籍
 */
class BookSyncCallback extends ActionCallback {

    final ShelfListener listener;

    BookSyncCallback(ShelfListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(Object response) {
        handleBooks((List<Book>) response);
    }

    public void handleBooks(List<Book> books) {
        if (null != books) {
            if (books.size() > 0) {
                BookshelfManager.getInstance().saveBooks(books);
                listener.dataSource.afterBooksSynced();
                for (int i = 0; i < books.size(); i++) {
                    // Hidden books were still saved above; they just get no refresh.
                    if (books.get(i).getVisibility()) {
                        listener.refreshBook(books.get(i));
                    }
                }
            } else {
                listener.onShelfEmpty();
            }
        } else {
            listener.onShelfEmpty();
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
