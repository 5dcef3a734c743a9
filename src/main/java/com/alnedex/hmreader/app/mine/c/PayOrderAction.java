/*
 * Deferred pay order request. execute calls ConsumeRecordModel.createPayOrder with the stored
 * amount and token, the view's context and a PayOrderCallback. On a failed user id lookup the view
 * shows the error and hides loading, as no order request is sent.
 */
package com.alnedex.hmreader.app.mine.c;

import com.iflytek.lab.exception.IflyException;

class PayOrderAction implements UserIdCallback {

    final PayLoader owner;
    final long amount;
    final String token;

    PayOrderAction(PayLoader owner, long amount, String token) {
        this.owner = owner;
        this.amount = amount;
        this.token = token;
    }

    @Override
    public void execute(String userId) {
        owner.consumeModel.createPayOrder(amount, token, owner.payView.getContext(), new PayOrderCallback(this));
    }

    @Override
    public void onQueryUserIdFailed(IflyException exception) {
        if (owner.payView != null) {
            owner.payView.showError(exception);
            owner.payView.hideLoading();
        }
    }
}
