/*
 * Loads one page of books through BookNetworkModel, using the page index and size from
 * BookListParams and a callback from BaseListLoader that delivers the result to the attached list
 * view.
 */
package com.alnedex.hmreader.app.book.loader;

import com.iflytek.lab.callback.ActionCallback;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.book.model.BookNetworkModel;
import com.alnedex.hmreader.common.base.BaseListLoader;
import com.alnedex.hmreader.common.base.BaseListView;

import java.util.List;

/**
 * 书籍列表加载器
 */
public class BookListLoader extends BaseListLoader<Book> {
    private BookNetworkModel model = new BookNetworkModel();

    public BookListLoader(BaseListView<Book> view) {
        super(view);
    }

    @Override
	protected ActionCallback<List<Book>> createCallback() {
        return super.createCallback();
    }

    public void load() {
        // Page position is read from the static BookListParams on each call, not kept by this
        // loader.
        model.loadBooks(BookListParams.getPageIndex(), BookListParams.getPageSize(), createCallback());
    }
}
