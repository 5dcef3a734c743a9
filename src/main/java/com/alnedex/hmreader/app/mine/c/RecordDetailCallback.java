/*
 * Adapter that passes the result of a single-record request to ConsumeRecordPresenter's view.
 */
package com.alnedex.hmreader.app.mine.c;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.ConsumeRecordInfo;

/**
 * Forwards the detail of one consumption record to the presenter's view, which may be null.
 */
class RecordDetailCallback extends ActionCallback<ConsumeRecordInfo> {

    final ConsumeRecordPresenter owner;

    RecordDetailCallback(ConsumeRecordPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(ConsumeRecordInfo record) {
        // The view is read when the answer arrives, not when the request was made, so a view set
        // to null in the meantime gets nothing; the failure branch behaves the same way.
        if (owner.view != null) {
            owner.view.onRecordDetailLoaded(record);
        }
    }

    @Override
    public void onFailure(IflyException e) {
        if (owner.view != null) {
            owner.view.showError(e);
        }
    }
}
