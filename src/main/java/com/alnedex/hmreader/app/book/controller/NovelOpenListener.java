/*
 * Handles the two actions of the novel-not-added dialog: one opens the source-site screen through
 * the activity, the other opens the current chapter in the web reader.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.util.StringUtils;

class NovelOpenListener implements NovelNotAddDialog.OnActionListener {
    final BookReadListenActivity activity;

    NovelOpenListener(BookReadListenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOpenSourceSite(NovelNotAddDialog dialog) {
        activity.openSourceSite();
    }

    @Override
    public void onReadOnline(NovelNotAddDialog dialog) {
        // Nothing happens unless a chapter is loaded and its url is not blank; the web reader gets
        // the chapter list and the chapter index as a string.
        if (activity.textChapter != null && !StringUtils.isBlank(activity.textChapter.url)) {
            NovelWebActivity.start(activity, activity.book, activity.siteId, activity.textChapterInfoList,
                    String.valueOf(activity.chapterIndex), "from.book.reader");
        }
    }
}
