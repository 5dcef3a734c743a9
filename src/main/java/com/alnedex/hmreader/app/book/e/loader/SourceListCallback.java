/*
 * Turns the result of a source-site lookup into a SourceSiteCallback call or an error report,
 * depending on isLoadFromWeb. The first site in the list, when present, goes to pageSource and
 * then to the callback. With isLoadFromWeb true, an empty list or a failure becomes
 * onSiteFound(null). With false, the problem goes to pageSource as an error and the callback is
 * not called.
 */
package com.alnedex.hmreader.app.book.e.loader;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.SourceSite;
import com.alnedex.hmreader.app.book.view.SourceSiteListener;

import java.util.List;

class SourceListCallback implements SourceSiteListener {

    private final ChapterLoader loader;
    private final ChapterLoader.SourceSiteCallback callback;
    private final boolean isLoadFromWeb;

    SourceListCallback(ChapterLoader loader, ChapterLoader.SourceSiteCallback callback, boolean isLoadFromWeb) {
        this.loader = loader;
        this.callback = callback;
        this.isLoadFromWeb = isLoadFromWeb;
    }

    @Override
    public void onLoadSourceSiteSuccess(List<SourceSite> dataList) {
        SourceSite sourceSite = ListUtils.getItem(dataList, 0);
        if (sourceSite != null) {
            if (loader.pageSource != null) {
                loader.pageSource.onSourceSiteLoaded(sourceSite);
            }
            // dataList.get(0) is the same site that was just checked for null.
            callback.onSiteFound(dataList.get(0));
        } else {
            if (isLoadFromWeb) {
                callback.onSiteFound(null);
            } else {
                // With pageSource unset, an empty list under false is not reported anywhere, since
                // this branch has no textSource fallback.
                if (loader.pageSource != null) {
                    final IflyException exception = new IflyException("-9995", "找不到指定的源信息");
                    loader.pageSource.onSourceSiteError(exception);
                }
            }
        }
    }

    @Override
    public void onLoadSourceSiteFailure(IflyException exception) {
        if (isLoadFromWeb) {
            callback.onSiteFound(null);
        } else {
            if (loader.pageSource != null) {
                loader.pageSource.onSourceSiteError(exception);
            } else if (loader.textSource != null) {
                loader.textSource.onChapterError(loader, exception);
            }
        }
    }

}
