package com.iflytek.lab.handler;

import okhttp3.Call;

/**
 * Handle given out before its call exists: a cancel that comes first is kept and applied when the
 * call is set.
 */
public class AsyncNetworkHandler implements CallHandler {

    private Call call;
    private boolean canceled;

    public synchronized void setCall(Call call) {
        this.call = call;
        if (canceled && call != null) {
            call.cancel();
        }
    }

    @Override
    public synchronized void cancel() {
        canceled = true;
        if (call != null) {
            call.cancel();
        }
    }
}
