/*
 * Receives the outcome of the anchor selection started by AnchorSyncCallback. A successful pick
 * runs the owner's onLoaded task, and a failure makes the listen activity show a load error.
 */
package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.book.model.AnchorUtils;
import com.alnedex.hmreader.app.service.AnchorSelector;
import com.alnedex.hmreader.app.service.NoAnchorException;
import com.alnedex.hmreader.common.util.ExceptionHandler;

class AnchorLoadErrorHandler implements AnchorSelector.SelectCallback {
    final AnchorSyncCallback owner;

    AnchorLoadErrorHandler(final AnchorSyncCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onSelected(AnchorUtils.AnchorInfo anchor) {
        this.owner.onLoaded.run();
    }

    @Override
    public void onFailed(Exception error) {
        // A NoAnchorException is shown with false and is not reported; any other failure is
        // reported under the anchor-load key and shown with true.
        if (error instanceof NoAnchorException) {
            this.owner.activity.showListenLoadError(false);
        } else {
            ExceptionHandler.report("error.load.anchor", error);
            this.owner.activity.showListenLoadError(true);
        }
    }
}
