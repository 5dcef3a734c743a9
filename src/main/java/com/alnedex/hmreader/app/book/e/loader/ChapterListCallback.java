/*
 * Handles the result of loading a book's chapter list for ChapterLoader. It picks the starting
 * chapter, reports the directory to loader.textSource, then loads that chapter. With a known site
 * it loads directly; without one it first looks up the site for the id that came with the list. An
 * empty list or no usable chapter is reported as a failed directory load and ends the chain.
 */
package com.alnedex.hmreader.app.book.e.loader;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.SourceSite;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.listener.ChapterSource;

import java.util.List;

class ChapterListCallback implements ChapterSource {

    /**
     * loader, book and isLoadFromWeb are package-private because ChapterSourceCallback reads them
     * through its parent reference.
     */
    final ChapterLoader loader;
    private final String startChapterIndex;
    private final SourceSite site;
    final Book book;
    final boolean isLoadFromWeb;

    ChapterListCallback(ChapterLoader loader, String startChapterIndex, SourceSite site, Book book, boolean isLoadFromWeb) {
        this.loader = loader;
        this.startChapterIndex = startChapterIndex;
        this.site = site;
        this.book = book;
        this.isLoadFromWeb = isLoadFromWeb;
    }

    @Override
    public void onLoadChapterListStart() {

    }

    @Override
    public void onLoadChapterListSuccess(List<TextChapterInfo> chapters, String siteId) {

        // startChapterIndex is 1-based, so it is read as a number and reduced by one to give the
        // list index. For example, "3" gives index 2, and an unparseable value gives -1 - 1 = -2.
        int index = NumberUtils.parseInt(this.startChapterIndex, -1) - 1;
        TextChapterInfo chapter = ListUtils.getItem(chapters, index);
        // When nothing is found at the computed index, such as -2, the first chapter is used
        // instead.
        if (chapter == null) {
            chapter = ListUtils.getItem(chapters, 0);
        }
        // An empty list already leaves chapter null, and either case reports error "-9994" to
        // textSource without loading anything.
        if (ListUtils.isEmpty(chapters) || chapter == null) {
            if (loader.textSource != null) {
                final IflyException exception = new IflyException("-9994", "服务器返回的目录为空");
                loader.textSource.onDirectoryLoaded(loader, false, null, null, exception);
            }
            return;
        }
        if (loader.textSource != null) {
            loader.textSource.onDirectoryLoaded(loader, true, chapters, siteId, null);
        }
        // Without a site, the book takes the site id that came with the list. loadHtml runs with
        // false, so a failed lookup goes to pageSource as an error instead of reaching
        // ChapterSourceCallback as null.
        if (this.site == null) {
            book.setSiteId(siteId);
            loader.loadHtml(siteId, new ChapterSourceCallback(this, chapter), false);
        } else {
            // With a known site the chosen chapter loads straight away under the same
            // isLoadFromWeb flag.
            loader.loadChapterFromSite(this.book, this.site, chapter, this.isLoadFromWeb);
        }
    }

    @Override
    public void onLoadChapterListFailure(IflyException exception) {
        if (loader.textSource != null) {
            loader.textSource.onDirectoryLoaded(loader, false, null, null, exception);
        }
    }

    @Override
    public void onLoadChapterListEnd() {

    }
}
