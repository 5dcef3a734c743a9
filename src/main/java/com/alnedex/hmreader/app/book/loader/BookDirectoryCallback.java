/*
 * Handles the result of the EPUB directory load started by BookChapterLoader.loadDirectory. On
 * success it stores the directory size as the book's chapter count when none is stored, reports
 * the directory to chapterListener and, for a non-empty list, starts loading chapter content, plus
 * the audio directory when auto-loading is off. A failure is reported with no directory and no
 * site id.
 */
package com.alnedex.hmreader.app.book.loader;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.book.listener.ChapterSource;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.mine.c.ConsumeRecordPresenter;

import java.util.List;

class BookDirectoryCallback implements ChapterSource {

    final boolean autoLoad;
    final BookChapterLoader owner;

    BookDirectoryCallback(BookChapterLoader owner, boolean autoLoad) {
        this.owner = owner;
        this.autoLoad = autoLoad;
    }

    @Override
    public void onLoadChapterListStart() {
        // Starts loading consume records for the book's id when the directory load begins; nothing
        // here waits for them.
        ConsumeRecordPresenter presenter = new ConsumeRecordPresenter(null);
        presenter.loadRecords(owner.book.bookId);
    }

    @Override
    public void onLoadChapterListEnd() {

    }

    @Override
    public void onLoadChapterListSuccess(List<TextChapterInfo> directory, String siteId) {
        boolean isEmpty = ListUtils.isEmpty(directory);
        if (!isEmpty) {
            if (owner.book != null && owner.book.getLatestChapterCount() == 0) {
                owner.book.setLatestChapterCount(directory.size());
            }
        }
        if (owner.chapterListener != null) {
            // The success flag is false for an empty or null directory, and the
            // empty-directory exception is passed only then.
            owner.chapterListener.onDirectoryLoaded(owner, !isEmpty, directory, siteId, isEmpty ? new IflyException("-1", "目录为空") : null);
        }
        if (!isEmpty) {
            // The audio directory is requested before chapter content, so both loads run side by
            // side.
            if (!autoLoad) {
                owner.loadAudioDirectory();
            }
            owner.loadChapterContent(directory, autoLoad);
        }
    }

    @Override
    public void onLoadChapterListFailure(IflyException exception) {
        if (owner.chapterListener != null) {
            owner.chapterListener.onDirectoryLoaded(owner, false, null, null, exception);
        }
    }
}
