/*
 * Wraps one server call. load builds a GET request with the book id, the text chapter offset and
 * the audio index, then queues it on the shared RequestManager. The parsed AudioChapter, or the
 * failure, goes to the listener given at construction.
 */
package com.alnedex.hmreader.app.book.loader;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.book.listener.AudioChapterListener;

/**
 * The audio chapter that reads a text chapter (GET audio/chapter; data an AudioChapter, or null
 * when no audio covers it).
 */
public class AudioChapterLoader {

    /**
     * Called without a null check, so it must be set.
     */
    private final AudioChapterListener listener;

    public AudioChapterLoader(AudioChapterListener listener) {
        this.listener = listener;
    }

    /**
     * chapterOffset is the text chapter's place in the catalog (1-based); audioIndex moves that
     * many audio chapters on from the one that covers it.
     */
    public void load(String bookId, int chapterOffset, int audioIndex) {
        // Example: load("b1", 5, 1) sends bookId=b1, textChapterOffset=5 and audioIndex=1, with
        // the numbers sent as decimal strings.
        Request request = Request.newInstance()
                .get()
                .url("audio/chapter")
                .addParam("bookId", bookId)
                .addParam("textChapterOffset", String.valueOf(chapterOffset))
                .addParam("audioIndex", String.valueOf(audioIndex))
                .type(AudioChapter.class)
                .callback(new ActionCallback<AudioChapter>() {
                    @Override
                    public void onResponse(AudioChapter audioChapter) {
                        listener.onAudioChapterLoaded(audioChapter);
                    }

                    @Override
                    public void onFailure(IflyException e) {
                        listener.onAudioChapterError(e);
                    }
                });
        // Nothing is sent until the request is queued; the reply comes back through the callback
        // above.
        RequestManager.getInstance().enqueue(request);
    }
}
