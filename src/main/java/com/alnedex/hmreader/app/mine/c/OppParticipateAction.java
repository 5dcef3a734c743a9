/*
 * Deferred request to join an operation activity, run by UserIdRequester. execute sends the stored
 * user and activity ids to OperationPositionModel with an OppParticipateCallback. A failed user id
 * lookup goes to the view as a participation failure.
 */
package com.alnedex.hmreader.app.mine.c;

import com.iflytek.lab.exception.IflyException;

class OppParticipateAction implements UserIdCallback {

    final OppParticipateLoader owner;
    final String strUserId;
    final long lActivityId;

    OppParticipateAction(OppParticipateLoader owner,String strUserId, long lActivityId) {
        this.owner = owner;
        this.strUserId = strUserId;
        this.lActivityId = lActivityId;
    }

    @Override
    public void execute(String userId) {

        owner.model.participateOppAct(strUserId, lActivityId, new OppParticipateCallback(this));
    }

    @Override
    public void onQueryUserIdFailed(IflyException exception) {
        if (owner.view != null) {
            owner.view.onParticipateOppActFailed(exception);
        }
    }
}
