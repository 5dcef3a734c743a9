/*
 * Drives the participation view through one model request. onStart shows loading, a response is
 * passed on as ParticipateInfo, a failure is shown as an error, and onFinish hides loading. These
 * overrides do not call the ActionCallback versions.
 */
package com.alnedex.hmreader.app.mine.c;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.ParticipateInfo;

class ParticipateCallback extends ActionCallback {

    final ParticipateAction owner;

    ParticipateCallback(ParticipateAction owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(Object result) {
        ParticipateInfo participateInfo = (ParticipateInfo) result;
        onParticipateInfo(participateInfo);
    }

    @Override
    public void onStart() {
        if (owner.owner.view != null) {
            owner.owner.view.showLoading();
        }
    }

    @Override
    public void onRawResponse(String response) {

    }

    public void onParticipateInfo(ParticipateInfo info) {
        // The result is dropped when no view is present.
        if (owner.owner.view != null) {
            owner.owner.view.onParticipated(info);
        }
    }

    @Override
    public void onFailure(IflyException e) {
        if (owner.owner.view != null) {
            owner.owner.view.showError(e);
        }
    }

    @Override
    public void onFinish() {
        if (owner.owner.view != null) {
            owner.owner.view.hideLoading();
        }
    }
}
