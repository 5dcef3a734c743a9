/*
 * Drives the pay view through one order request. onStart shows loading, a response goes to
 * onPayOrderCreated as PayOrderInfo, a failure is shown as an error, and onFinish hides loading.
 * Raw responses are ignored. Every view call is skipped while the view is null.
 */
package com.alnedex.hmreader.app.mine.c;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.PayOrderInfo;

class PayOrderCallback extends ActionCallback {

    final PayOrderAction owner;

    PayOrderCallback(PayOrderAction owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(Object result) {
        PayOrderInfo orderInfo = (PayOrderInfo) result;
        onPayOrder(orderInfo);
    }

    @Override
    public void onStart() {
        if (owner.owner.payView != null) {
            owner.owner.payView.showLoading();
        }
    }

    @Override
    public void onRawResponse(String response) {

    }

    public void onPayOrder(PayOrderInfo info) {
        if (owner.owner.payView != null) {
            owner.owner.payView.onPayOrderCreated(info);
        }
    }

    @Override
    public void onFailure(IflyException e) {
        if (owner.owner.payView != null) {
            owner.owner.payView.showError(e);
        }
    }

    @Override
    public void onFinish() {
        if (owner.owner.payView != null) {
            owner.owner.payView.hideLoading();
        }
    }
}
