/*
 * Starts participation in an activity only when the session is logged in; otherwise the call
 * returns with no view callback. The request runs through ParticipateAction once UserIdRequester
 * has a user id.
 */
package com.alnedex.hmreader.app.mine.c;

import com.alnedex.hmreader.app.mine.b.ParticipateModel;
import com.alnedex.hmreader.app.mine.d.ParticipateView;
import com.alnedex.hmreader.common.util.UserSession;

public class ParticipateLoader {

    ParticipateView view;
    ParticipateModel model;

    public ParticipateLoader(ParticipateView view) {
        this.view = view;
        this.model = new ParticipateModel();
    }

    public void participate(String strUserId, long lActivityId) {
        if (UserSession.isLoggedIn()) {
            ParticipateAction participateAction = new ParticipateAction(this, strUserId, lActivityId);
            UserIdRequester idRequester = new UserIdRequester(participateAction);
            idRequester.requestUserIdThenRun();
        }
    }
}
