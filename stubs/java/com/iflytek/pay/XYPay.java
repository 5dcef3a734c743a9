package com.iflytek.pay;

/**
 * Stand-in for the payment SDK's entry point. It keeps the registered success callback and answers
 * unpaid: no payment ever succeeds, so the callback is never called.
 */
public class XYPay {
    private static XYPay instance;
    private SuccessPayCallBacker payCallbacker;

    public static synchronized XYPay getInstance() {
        if (instance == null) {
            instance = new XYPay();
        }
        return instance;
    }

    public void setPayCallbacker(SuccessPayCallBacker callbacker) {
        this.payCallbacker = callbacker;
    }
}
