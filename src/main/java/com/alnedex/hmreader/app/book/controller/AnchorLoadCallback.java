package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.book.model.AnchorModel;
import com.alnedex.hmreader.app.book.model.VirtualAnchorData;
import com.alnedex.hmreader.app.service.AnchorDataLoader;
import com.alnedex.hmreader.app.service.ServiceHelper;
import com.alnedex.hmreader.common.util.ExceptionHandler;

class AnchorLoadCallback implements AnchorModel.AnchorLoadListener {

    /**
     * Package-private so AnchorLoadErrorCallback can reach them through its parent.
     */
    final BookReadActivity reader;
    final Runnable onDone;

    AnchorLoadCallback(BookReadActivity reader, Runnable onDone) {
        this.reader = reader;
        this.onDone = onDone;
    }

    @Override
    public void onLoaded(VirtualAnchorData virtualAnchorData) {
        // A new loader is made for each load and attached before load is called.
        AnchorDataLoader replayTypeOperator = new AnchorDataLoader();
        replayTypeOperator.attach(ServiceHelper.from(reader));
        replayTypeOperator.load(virtualAnchorData, new AnchorLoadErrorCallback(this));
    }

    @Override
    public void onFailed(IflyException error) {
        // A null error skips the report, but handleAnchorLoadFailure always runs.
        if (error != null) {
            String msg = error.toString();
            ExceptionHandler.report("error.load.anchor", new Exception("加载主播列表失败: " + msg));
        }
        reader.handleAnchorLoadFailure();
    }
}
