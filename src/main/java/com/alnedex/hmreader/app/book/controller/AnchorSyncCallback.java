/*
 * Handles the result of loading the anchor list. On success the data goes to a fresh
 * AnchorSelector configured from the activity, and its answer arrives at AnchorLoadErrorHandler.
 * On failure the error is reported and the activity's listen load error is shown.
 */
package com.alnedex.hmreader.app.book.controller;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.book.model.AnchorLoader;
import com.alnedex.hmreader.app.book.model.VirtualAnchorData;
import com.alnedex.hmreader.app.service.AnchorSelector;
import com.alnedex.hmreader.app.service.ServiceConfig;
import com.alnedex.hmreader.common.util.ExceptionHandler;

class AnchorSyncCallback implements AnchorLoader.AnchorLoadListener {
    final BookReadListenActivity activity;
    final Runnable onLoaded;

    AnchorSyncCallback(final BookReadListenActivity activity, final Runnable onLoaded) {
        this.activity = activity;
        this.onLoaded = onLoaded;
    }

    @Override
    public void onAnchorsLoaded(VirtualAnchorData anchorData) {
        AnchorSelector anchorSelector = new AnchorSelector();
        anchorSelector.setConfig(ServiceConfig.from(this.activity));
        // The onLoaded task does not run here; it runs later, from the handler's onSelected.
        anchorSelector.selectAnchor(anchorData, new AnchorLoadErrorHandler(this));
    }

    @Override
    public void onAnchorsFailed(IflyException error) {
        // A null error skips reporting, but the load error is still shown below.
        if (error != null) {
            String errorStr = error.toString();
            ExceptionHandler.report("error.load.anchor", new Exception("加载主播列表失败: " + errorStr));
        }
        this.activity.showListenLoadError(true);
    }
}
