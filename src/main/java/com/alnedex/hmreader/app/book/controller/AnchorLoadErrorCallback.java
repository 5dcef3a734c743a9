/*
 * Finishes the anchor selection started by AnchorLoadCallback. A successful selection runs the
 * parent's onDone and ignores the chosen anchor. A NoAnchorException is passed to the reader with
 * false and is not reported. Any other error is reported and passed on with true.
 */
package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.book.model.AnchorUtils;
import com.alnedex.hmreader.app.service.AnchorSelector;
import com.alnedex.hmreader.app.service.NoAnchorException;
import com.alnedex.hmreader.common.util.ExceptionHandler;

class AnchorLoadErrorCallback implements AnchorSelector.SelectCallback {

    private final AnchorLoadCallback parent;

    AnchorLoadErrorCallback(AnchorLoadCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onSelected(AnchorUtils.AnchorInfo oldAnchorInfo) {
        parent.onDone.run();
    }

    @Override
    public void onFailed(Exception error) {
        if (error instanceof NoAnchorException) {
            parent.reader.postAnchorLoadFailed(false);
        } else {
            ExceptionHandler.report("error.load.anchor", error);
            parent.reader.postAnchorLoadFailed(true);
        }
    }
}
