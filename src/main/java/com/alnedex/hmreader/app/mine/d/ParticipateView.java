/*
 * Screen side of ParticipateLoader. Besides loading, error and result methods, it supplies a
 * Context, the kind ParticipateModel needs to get the device id.
 */
package com.alnedex.hmreader.app.mine.d;

import android.content.Context;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.ParticipateInfo;

/**
 * View of ParticipateLoader.
 */
public interface ParticipateView {

    Context getContext();

    void showLoading();

    void hideLoading();

    void showError(IflyException e);

    void onParticipated(ParticipateInfo info);
}
