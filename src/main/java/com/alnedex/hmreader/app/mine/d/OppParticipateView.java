/*
 * Success and failure of one participation in an operation activity, as reported by
 * OppParticipateLoader.
 */
package com.alnedex.hmreader.app.mine.d;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.ParticipateOppActInfo;

/**
 * View of OppParticipateLoader (taking part in an operation activity: sign-in, gifts).
 */
public interface OppParticipateView {

    void onParticipateOppActSuccess(ParticipateOppActInfo participateOppActInfo);

    void onParticipateOppActFailed(IflyException e);
}
