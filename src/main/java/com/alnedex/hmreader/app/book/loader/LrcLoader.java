/*
 * Requests the lyrics of one audio chapter by book id and chapter id, and reports the parsed
 * AudioLrc or an error to a LrcListener. Only the response and failure callbacks are overridden.
 */
package com.alnedex.hmreader.app.book.loader;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.AudioLrc;
import com.alnedex.hmreader.app.book.listener.LrcListener;

/**
 * The lyrics of an audio chapter (GET audio/lrc; data an AudioLrc).
 */
public class LrcLoader {

    private final LrcListener listener;

    public LrcLoader(LrcListener listener) {
        // Required: both handled callbacks call it without a null check.
        this.listener = listener;
    }

    public void load(AudioChapter audioChapter) {
        Request request = Request.newInstance()
                .get()
                .url("audio/lrc")
                .addParam("bookId", audioChapter.getBookId())
                .addParam("chapterId", String.valueOf(audioChapter.getChapterId()))
                .type(AudioLrc.class)
                .callback(new ActionCallback<AudioLrc>() {
                    @Override
                    public void onResponse(AudioLrc lrc) {
                        // A successful reply with no data becomes an error with code -1, so the
                        // listener never receives a null AudioLrc.
                        if (lrc == null) {
                            listener.onLrcError(new IflyException("-1", "lrc is empty"));
                        } else {
                            listener.onLrcLoaded(lrc);
                        }
                    }

                    @Override
                    public void onFailure(IflyException e) {
                        listener.onLrcError(e);
                    }
                });
        RequestManager.getInstance().enqueue(request);
    }
}
