/*
 * Two-way result of a source site lookup: the list of sites on success, or the IflyException on
 * failure.
 */
package com.alnedex.hmreader.app.book.view;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.SourceSite;

import java.util.List;

/**
 * Result of a source site lookup.
 */
public interface SourceSiteListener {

    void onLoadSourceSiteSuccess(List<SourceSite> sites);

    void onLoadSourceSiteFailure(IflyException exception);

}
