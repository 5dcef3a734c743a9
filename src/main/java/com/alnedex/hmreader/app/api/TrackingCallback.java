/*
 * OkHttp callback for tracking requests that nobody waits on: both outcomes are only logged with
 * the request URL, and nothing is passed back to a caller.
 */
package com.alnedex.hmreader.app.api;

import com.iflytek.lab.util.Logging;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Result of a tracking request (ad impression or click report); only logged.
 */
class TrackingCallback implements Callback {

    @Override
    public void onFailure(Call call, IOException e) {
        Logging.d("AdApi", "tracking failed: " + call.request().url() + " " + e);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        Logging.d("AdApi", "tracking " + call.request().url() + " -> " + response.code());
        // The body is never read; closing the response frees its connection.
        response.close();
    }
}
