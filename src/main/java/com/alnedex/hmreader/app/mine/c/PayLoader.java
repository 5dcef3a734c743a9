/*
 * Creates pay orders. startPay wraps the amount and token in a PayOrderAction, which
 * UserIdRequester runs once a user id is available. The action then uses this loader's
 * ConsumeRecordModel and PayView.
 */
package com.alnedex.hmreader.app.mine.c;

import com.alnedex.hmreader.app.mine.b.ConsumeRecordModel;
import com.alnedex.hmreader.app.mine.d.PayView;

public class PayLoader {

    ConsumeRecordModel consumeModel;
    PayView payView;

    public PayLoader(PayView payView) {
        this.consumeModel = new ConsumeRecordModel();
        this.payView = payView;
    }

    public void startPay(long amount, String token) {
        PayOrderAction payOrderAction = new PayOrderAction(this, amount, token);
        UserIdRequester idRequester = new UserIdRequester(payOrderAction);
        idRequester.requestUserIdThenRun();
    }
}
