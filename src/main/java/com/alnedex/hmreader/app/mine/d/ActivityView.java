/*
 * Loading, error and result methods through which ActivityInfoLoader reports one ActivityInfo to
 * its screen.
 */
package com.alnedex.hmreader.app.mine.d;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.ActivityInfo;

/**
 * View of ActivityInfoLoader.
 */
public interface ActivityView {

    void showLoading();

    void hideLoading();

    void showError(IflyException e);

    void onActivityInfoLoaded(ActivityInfo activityInfo);
}
