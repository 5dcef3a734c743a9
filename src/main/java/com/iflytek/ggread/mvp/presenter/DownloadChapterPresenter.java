/*
 * Each download call starts its own request, and the presenter keeps nothing between calls. The
 * view's downloading state is turned on at start and off at finish.
 */
package com.iflytek.ggread.mvp.presenter;

import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.ggread.mvp.model.BookModel;
import com.iflytek.ggread.mvp.view.IDownloadChapterView;
import com.iflytek.ggread.net.GuGuException;
import com.iflytek.ggread.net.RequestJSONCallback;

/**
 * Loads one chapter through BookModel for its view to store: the view shows the download while it
 * runs, then gets the chapter or the error.
 */
public class DownloadChapterPresenter {
    private final IDownloadChapterView view;
    private final BookModel model = new BookModel();

    public DownloadChapterPresenter(IDownloadChapterView view) {
        this.view = view;
    }

    /**
     * @param source the book's source (1 = Migu), as BookModel takes it
     */
    public void download(String bookId, int chapterIndex, int source) {
        // The source value is passed through unchanged; BookModel decides how to load based on it.
        model.loadBookChapter(bookId, chapterIndex, source, new RequestJSONCallback<Chapter>() {
            @Override
            public void onStart() {
                view.showDownloadingView();
            }

            @Override
            public void onResponse(Chapter chapter) {
                view.showDownloadSuccessView(chapter);
            }

            @Override
            public void onFailure(GuGuException e) {
                // The exception's message is not passed on; the view is told only that the
                // download failed.
                view.showDownloadErrorView();
            }

            @Override
            public void onFinish() {
                view.hideDownloadingView();
            }
        });
    }
}
