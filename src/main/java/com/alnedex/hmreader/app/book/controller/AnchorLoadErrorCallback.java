package com.alnedex.hmreader.app.book.controller;

import com.alnedex.hmreader.app.book.model.AnchorConfig;
import com.alnedex.hmreader.app.service.AnchorDataLoader;
import com.alnedex.hmreader.app.service.AnchorSwitchException;
import com.alnedex.hmreader.common.util.ExceptionHandler;

class AnchorLoadErrorCallback implements AnchorDataLoader.AnchorLoadErrorListener {

    private final AnchorLoadCallback parent;

    AnchorLoadErrorCallback(AnchorLoadCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(AnchorConfig.AnchorInfo oldAnchorInfo) {
        // oldAnchorInfo is not used. Success only runs the parent's onDone.
        parent.onDone.run();
    }

    @Override
    public void onError(Exception error) {
        // AnchorSwitchException is not reported and goes to the wake-result path with false. Every
        // other error is reported and treated as a load failure.
        if (error instanceof AnchorSwitchException) {
            parent.reader.handleAutomaticWakeResult(false);
        } else {
            ExceptionHandler.report("error.load.anchor", error);
            parent.reader.handleAnchorLoadFailure();
        }
    }
}
