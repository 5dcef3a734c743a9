/*
 * OkHttp callback for one ad request. Every outcome, whether a success, an HTTP error or an I/O
 * failure, ends in a single deliver call, which posts to the main thread, calls the callback's
 * success or failure method, and then calls onFinish.
 */
package com.alnedex.hmreader.app.api;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.Logging;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Hands the ad server's answer to an ad request (the raw JSON) to the caller's callback on the
 * main thread.
 */
class AdResponseCallback implements Callback {

    final ActionCallback<String> callback;
    final String sceneId;

    AdResponseCallback(ActionCallback<String> callback, String sceneId) {
        this.callback = callback;
        this.sceneId = sceneId;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Logging.d("AdApi", "ad request failed, scene " + sceneId + ": " + e);
        deliver(null, IflyException.getException(e));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            // The body is read once, before the status is checked, because an OkHttp body can only
            // be consumed one time; a missing body gives null.
            String body = response.body() != null ? response.body().string() : null;
            if (response.isSuccessful()) {
                deliver(body, null);
            } else {
                // A non-2xx answer becomes an IflyException carrying the status code as a string,
                // such as "404", together with the status message.
                deliver(null, new IflyException(String.valueOf(response.code()), response.message()));
            }
        } catch (IOException e) {
            onFailure(call, e);
        } finally {
            // Closing in finally frees the connection whether delivery ran or reading the body
            // failed.
            response.close();
        }
    }

    private void deliver(final String body, final IflyException error) {
        if (callback == null) {
            return;
        }
        Dispatch.getInstance().postByUIThread(new Runnable() {
            @Override
            public void run() {
                // Success calls onRawResponse and then onResponse with the same string; onFinish
                // always comes last, after either branch.
                if (error == null) {
                    callback.onRawResponse(body);
                    callback.onResponse(body);
                } else {
                    callback.onFailure(error);
                }
                callback.onFinish();
            }
        });
    }
}
