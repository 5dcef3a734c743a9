/*
 * Adapter that passes the result of a records request to ConsumeRecordPresenter's view.
 */
package com.alnedex.hmreader.app.mine.c;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.ConsumeRecordInfo;

import java.util.List;

/**
 * Forwards the loaded consumption records to the presenter's view, which may be null.
 */
class RecordsCallback extends ActionCallback<List<ConsumeRecordInfo>> {

    final ConsumeRecordPresenter owner;
    /**
     * Captured when the request is made and handed back with the records, so the view can tell
     * whose page arrived even if the session's user changed in the meantime.
     */
    final String userId;

    RecordsCallback(ConsumeRecordPresenter owner, String userId) {
        this.owner = owner;
        this.userId = userId;
    }

    @Override
    public void onResponse(List<ConsumeRecordInfo> records) {
        if (owner.view != null) {
            owner.view.onRecordsLoaded(userId, records);
        }
    }

    @Override
    public void onFailure(IflyException e) {
        if (owner.view != null) {
            owner.view.showError(e);
        }
    }
}
