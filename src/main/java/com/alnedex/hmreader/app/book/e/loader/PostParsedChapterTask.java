/*
 * Delivers a chapter parsed from a saved file on the UI thread, calling onChapterLoaded before
 * onFinish. No null check is made, so ParseFileTask needs a listener.
 */
package com.alnedex.hmreader.app.book.e.loader;

import com.alnedex.hmreader.app.bean.TextChapter;

class PostParsedChapterTask implements Runnable {

    private final ParseFileTask parent;
    private final TextChapter chapter;

    PostParsedChapterTask(ParseFileTask parent, TextChapter chapter) {
        this.parent = parent;
        this.chapter = chapter;
    }

    @Override
    public void run() {
        parent.listener.onChapterLoaded(chapter);
        parent.listener.onFinish();
    }
}
