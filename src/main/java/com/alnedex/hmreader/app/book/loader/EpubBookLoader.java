/*
 * Loads an own book's catalog. It prefers the database copy and goes to the server only when that
 * copy is empty or shorter than the book's latest chapter count. The database read runs in the
 * background on CommonExecutor, and the choice is made in its completion listener. A server answer
 * is stamped, saved in the background and then delivered, and every path ends through deliver or
 * the failure branch, each of which sends a result followed by end.
 */
package com.alnedex.hmreader.app.book.loader;

import com.google.gson.reflect.TypeToken;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.listener.ChapterSource;
import com.alnedex.hmreader.common.dao.TextChapterInfoHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The catalog of one of the app's own books. It is kept in the database; the kept catalog is used
 * while it holds all the chapters the book has, else it is loaded from the server (GET
 * book/catalog) and kept again. The source may be null: the catalog is then only kept.
 */
public class EpubBookLoader {

    private final ChapterSource source;

    public EpubBookLoader(ChapterSource source) {
        this.source = source;
    }

    public ChapterSource getSource() {
        return source;
    }

    public void load(final Book book) {
        if (source != null) {
            // Start is sent before the database read, so the source hears it even when the stored
            // catalog is then used without any request.
            source.onLoadChapterListStart();
        }
        final List<TextChapterInfo> kept = new ArrayList<>();
        CommonExecutor.execute(new CommonExecutor.OnExecuteCompleteListener() {
            @Override
            public void onExecuteComplete() {
                // Example: 300 stored chapters for a book of 300 are delivered as they are; 280 of
                // 300 trigger a request, and those 280 stay as the fallback.
                if (!kept.isEmpty() && kept.size() >= book.getLatestChapterCount()) {
                    deliver(kept);
                } else {
                    request(book, kept);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                List<TextChapterInfo> list = TextChapterInfoHelper.getInstance()
                        .queryBook(book.getBookId(), book.isVt9Book(), "");
                if (list != null) {
                    kept.addAll(list);
                }
            }
        });
    }

    private void request(final Book book, final List<TextChapterInfo> kept) {
        Request request = Request.newInstance()
                .get()
                .url("book/catalog")
                .addParam("bookId", book.getBookId())
                .type(new TypeToken<List<TextChapterInfo>>() {
                }.getType())
                .callback(new ActionCallback<List<TextChapterInfo>>() {
                    @Override
                    public void onResponse(final List<TextChapterInfo> chapters) {
                        // An empty answer is not saved, but it is still delivered as the catalog.
                        if (ListUtils.isNotEmpty(chapters)) {
                            for (TextChapterInfo info : chapters) {
                                info.setBookId(book.getBookId());
                                info.setSiteId("");
                                info.setVT9(book.isVt9Book());
                            }
                            CommonExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    TextChapterInfoHelper.getInstance().save(chapters);
                                }
                            });
                        }
                        deliver(chapters);
                    }

                    @Override
                    public void onFailure(IflyException e) {
                        // Without the network a partial kept catalog is still better than none.
                        if (ListUtils.isNotEmpty(kept)) {
                            // The partial copy is delivered as a success; when the source is null,
                            // nothing is reported on either branch.
                            deliver(kept);
                        } else if (source != null) {
                            source.onLoadChapterListFailure(e);
                            source.onLoadChapterListEnd();
                        }
                    }
                });
        RequestManager.getInstance().enqueue(request);
    }

    /**
     * Sends success followed by end, and does nothing at all when the source is null.
     */
    void deliver(List<TextChapterInfo> chapters) {
        if (source != null) {
            // Own books carry no site, so the site id passed here is null.
            source.onLoadChapterListSuccess(chapters, null);
            source.onLoadChapterListEnd();
        }
    }
}
