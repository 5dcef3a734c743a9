package com.iflytek.pay;

/**
 * Stand-in for the payment SDK's success callback: told when a payment went through. The stand-in
 * SDK (XYPay) never pays, so it is never called.
 */
public abstract class SuccessPayCallBacker {
    private final String tag;

    public SuccessPayCallBacker(String tag) {
        this.tag = tag;
    }

    public abstract void onSuccess(String orderIdentify);
}
