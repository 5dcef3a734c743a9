package com.iflytek.lab.net;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.FileUtils;

/**
 * Reads a locally kept server answer (a file holding an earlier answer as it came, see
 * ActionCallback.onRawResponse) in the background and hands it to the callback as
 * {@link RequestManager} does: its data parsed into the callback's type argument, on the main
 * thread. The read starts when the callback is set.
 */
public class LocalFileManager {

    private String path;

    public static LocalFileManager newInstance() {
        return new LocalFileManager();
    }

    public LocalFileManager file(String path) {
        this.path = path;
        return this;
    }

    public void callback(final ActionCallback callback) {
        if (callback == null) {
            return;
        }
        callback.onStart();
        final String filePath = path;
        CommonExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Object data = null;
                IflyException error = null;
                String text = null;
                try {
                    text = FileUtils.readDataFromFile(filePath);
                    data = RequestManager.parseAnswer(text, RequestManager.typeOf(callback));
                } catch (IflyException e) {
                    error = e;
                } catch (Exception e) {
                    error = new IflyException(RequestManager.CODE_PARSE, "read " + filePath + " failed");
                    error.setException(e);
                }
                final Object result = data;
                final IflyException failure = error;
                final String raw = text;
                Dispatch.getInstance().postByUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            callback.onFailure(failure);
                        } else {
                            callback.onRawResponse(raw);
                            callback.onResponse(result);
                        }
                        callback.onFinish();
                    }
                });
            }
        });
    }
}
