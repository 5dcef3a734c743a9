/*
 * Deferred participation request run by UserIdRequester. execute calls ParticipateModel with the
 * view's context, the stored ids and a ParticipateCallback. When the user id lookup fails, the
 * view shows the error and hides loading itself, because no model request is made.
 */
package com.alnedex.hmreader.app.mine.c;

import com.iflytek.lab.exception.IflyException;

class ParticipateAction implements UserIdCallback {

    final ParticipateLoader owner;
    final String strUserId;
    final long lActivityId;

    ParticipateAction(ParticipateLoader owner, String strUserId, long lActivityId) {
        this.owner = owner;
        this.strUserId = strUserId;
        this.lActivityId = lActivityId;
    }

    @Override
    public void execute(String userId) {
        owner.model.participate(owner.view.getContext(), strUserId, lActivityId,
                new ParticipateCallback(this));
    }

    @Override
    public void onQueryUserIdFailed(IflyException exception) {
        if (owner.view != null) {
            owner.view.showError(exception);
            owner.view.hideLoading();
        }
    }
}
