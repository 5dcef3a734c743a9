/*
 * Callback contract for a source site lookup: one method receives the site that was loaded, the
 * other the error that stopped the lookup.
 */
package com.alnedex.hmreader.app.book.loader;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.SourceSite;

/**
 * The source site a third-party book is read from.
 */
public interface PageSource {

    void onSourceSiteLoaded(SourceSite site);

    void onSourceSiteError(IflyException exception);

}
