package com.iflytek.lab.handler;

import okhttp3.Call;

/** Cancels one OkHttp call. */
public class NetworkHandler implements CallHandler {

    private final Call call;

    public NetworkHandler(Call call) {
        this.call = call;
    }

    @Override
    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }
}
