/*
 * Reports the outcome of joining an operation activity to the view, reached through the action and
 * its loader. A response is passed on as ParticipateOppActInfo for success. A failure uses the
 * same failure callback as a failed user id lookup. Calls are skipped while the view is null.
 */
package com.alnedex.hmreader.app.mine.c;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.ParticipateOppActInfo;

class OppParticipateCallback extends ActionCallback {

    final OppParticipateAction owner;

    OppParticipateCallback(OppParticipateAction owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(Object result) {
        ParticipateOppActInfo actInfo = (ParticipateOppActInfo) result;
        onParticipated(actInfo);
    }

    public void onParticipated(ParticipateOppActInfo info) {
        if (owner.owner.view != null) {
            owner.owner.view.onParticipateOppActSuccess(info);
        }
    }

    @Override
    public void onFailure(IflyException e) {
        if (owner.owner.view != null) {
            owner.owner.view.onParticipateOppActFailed(e);
        }
    }
}
