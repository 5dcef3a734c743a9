/*
 * Receives the result of loading the anchor list. On success the list goes to an AnchorSelector
 * configured from the reader, whose outcome is handled by an AnchorLoadErrorCallback that either
 * runs onDone or reports failure. On a load failure the error is reported when present, and the
 * reader is told of the failure with true.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.book.model.AnchorLoader;
import com.alnedex.hmreader.app.book.model.VirtualAnchorData;
import com.alnedex.hmreader.app.service.AnchorSelector;
import com.alnedex.hmreader.app.service.ServiceConfig;
import com.alnedex.hmreader.common.util.ExceptionHandler;

class AnchorLoadCallback implements AnchorLoader.AnchorLoadListener {

    final BookReadActivity reader;
    /**
     * Run only once an anchor has been selected; AnchorLoadErrorCallback reads it through this
     * field.
     */
    final Runnable onDone;

    AnchorLoadCallback(BookReadActivity reader, Runnable onDone) {
        this.reader = reader;
        this.onDone = onDone;
    }

    @Override
    public void onAnchorsLoaded(VirtualAnchorData virtualAnchorData) {
        AnchorSelector replayTypeOperator = new AnchorSelector();
        replayTypeOperator.setConfig(ServiceConfig.from(reader));
        replayTypeOperator.selectAnchor(virtualAnchorData, new AnchorLoadErrorCallback(this));
    }

    @Override
    public void onAnchorsFailed(IflyException error) {
        if (error != null) {
            String msg = error.toString();
            ExceptionHandler.report("error.load.anchor", new Exception("加载主播列表失败: " + msg));
        }
        // Called even when error is null, so the reader is told of the failure either way.
        reader.postAnchorLoadFailed(true);
    }
}
