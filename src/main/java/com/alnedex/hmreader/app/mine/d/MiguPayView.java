/*
 * Loading, error and result methods through which MiguPayLoader hands the payment page's address
 * to its screen.
 */
package com.alnedex.hmreader.app.mine.d;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.MiguPayUrlInfo;

/**
 * View of MiguPayLoader.
 */
public interface MiguPayView {

    void showLoading();

    void hideLoading();

    void showError(IflyException e);

    void onPayUrlLoaded(MiguPayUrlInfo payUrl);
}
