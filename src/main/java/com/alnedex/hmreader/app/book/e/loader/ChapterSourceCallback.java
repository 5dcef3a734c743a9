/*
 * Continues a chapter-list load once the site for the list's site id has been looked up. A found
 * site makes ChapterLoader load the chosen chapter with the parent's isLoadFromWeb flag. A null
 * site becomes error "-9996" on pageSource, and nothing is reported when pageSource is unset.
 */
package com.alnedex.hmreader.app.book.e.loader;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.SourceSite;
import com.alnedex.hmreader.app.bean.TextChapterInfo;

class ChapterSourceCallback implements ChapterLoader.SourceSiteCallback {

    private final ChapterListCallback parent;
    private final TextChapterInfo chapterInfo;

    ChapterSourceCallback(ChapterListCallback parent, TextChapterInfo chapterInfo) {
        this.parent = parent;
        this.chapterInfo = chapterInfo;
    }

    @Override
    public void onSiteFound(SourceSite site) {
        if (site == null) {
            if (parent.loader.pageSource != null) {
                final IflyException exception = new IflyException("-9996", "服务器未返回源信息");
                parent.loader.pageSource.onSourceSiteError(exception);
            }
        } else {
            parent.loader.loadChapterFromSite(parent.book, site, chapterInfo, parent.isLoadFromWeb);
        }
    }
}
