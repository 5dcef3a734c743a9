/*
 * Picks the default grid selection once the chapter list arrives. It checks whether each chapter
 * in the default batch is already downloaded. If any one is not, the default position is selected;
 * if all are, the last position is selected. Either way the price views are then updated.
 */
package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.common.config.BookConfig;
import com.alnedex.hmreader.common.resource.AudioDownloadManager;

import java.util.List;

class ChapterCacheCheckTask implements Runnable {
    final ChapterListListener owner;
    final int count;
    final List chapters;

    ChapterCacheCheckTask(ChapterListListener listener, int count, List chapters) {
        owner = listener;
        this.count = count;
        this.chapters = chapters;
    }

    @Override
    public void run() {
        boolean allCached = true;
        for (int i = 0; i < count; i++) {
            // Chapters are counted from the start chapter's id: a start of 10 with a count of 5
            // checks ids 10 to 14.
            final int index = owner.host.startChapter.chapterId + i;
            if (owner.host.book.isThirdNovel()) {
                allCached = AudioDownloadManager.getInstance().isDownloaded(owner.host.book.getBookId(), BookConfig.getSiteId(owner.host.book), index);
            } else {
                allCached = AudioDownloadManager.getInstance().isChapterDownloaded(owner.host.book.bookId, index);
            }
            // The first chapter that is not downloaded ends the check, and later chapters are not
            // looked at.
            if (!allCached) {
                owner.host.adapter.setSelectedPosition(owner.host.selectedPosition);
                owner.host.updateChargeInfo();
                return;
            }
        }
        // This is reached only when every checked chapter is downloaded, or when count is 0 and
        // nothing was checked.
        if (allCached) {
            owner.host.adapter.setSelectedPosition(chapters.size() - 1);
            owner.host.updateChargeInfo();
        }
    }
}
