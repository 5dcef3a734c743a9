/*
 * Screen side of PayLoader. It also supplies a Context, the kind ConsumeRecordModel.createPayOrder
 * needs to get the device id.
 */
package com.alnedex.hmreader.app.mine.d;

import android.content.Context;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.PayOrderInfo;

/**
 * View of PayLoader.
 */
public interface PayView {

    Context getContext();

    void showLoading();

    void hideLoading();

    void showError(IflyException e);

    void onPayOrderCreated(PayOrderInfo info);
}
