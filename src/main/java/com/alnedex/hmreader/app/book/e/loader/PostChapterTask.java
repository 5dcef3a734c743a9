/*
 * Delivers a parsed chapter on the UI thread, calling onChapterLoaded and then onFinish; it does
 * nothing when the fetch has no listener.
 */
package com.alnedex.hmreader.app.book.e.loader;

import com.alnedex.hmreader.app.bean.TextChapter;

class PostChapterTask implements Runnable {

    private final ParseHtmlTask parent;
    private final TextChapter chapter;

    PostChapterTask(ParseHtmlTask parent, TextChapter chapter) {
        this.parent = parent;
        this.chapter = chapter;
    }

    @Override
    public void run() {
        // The listener is reached through ParseHtmlTask's parent HtmlFetchCallback.
        if (parent.parent.listener != null) {
            parent.parent.listener.onChapterLoaded(chapter);
            parent.parent.listener.onFinish();
        }
    }
}
