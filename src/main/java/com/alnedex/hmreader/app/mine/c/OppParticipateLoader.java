/*
 * Entry point for joining an operation activity. participateOpp wraps the ids in an
 * OppParticipateAction. UserIdRequester runs it at once when the session has a valid user id, or
 * after looking one up by device id.
 */
package com.alnedex.hmreader.app.mine.c;

import com.alnedex.hmreader.app.mine.b.OperationPositionModel;
import com.alnedex.hmreader.app.mine.d.OppParticipateView;

public class OppParticipateLoader {

    OppParticipateView view;
    OperationPositionModel model;

    public OppParticipateLoader(OppParticipateView view) {
        this.view = view;
        this.model = new OperationPositionModel();
    }

    public void participateOpp(String userId, long oppActivityId) {
        OppParticipateAction participateAction = new OppParticipateAction(this, userId, oppActivityId);
        UserIdRequester idRequester = new UserIdRequester(participateAction);
        idRequester.requestUserIdThenRun();
    }
}
