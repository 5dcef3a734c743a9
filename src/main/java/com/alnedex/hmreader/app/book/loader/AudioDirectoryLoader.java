/*
 * Fetches the recorded-audio chapter list of one book and passes each stage of the request on to a
 * single AudioDirectoryListener. The request runs through RequestManager, and the loader keeps no
 * state besides the listener, so one instance can start several loads.
 */
package com.alnedex.hmreader.app.book.loader;

import com.google.gson.reflect.TypeToken;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.book.listener.AudioDirectoryListener;

import java.util.List;

/**
 * The recorded-audio chapters of a book (GET audio/catalog; data [AudioChapter]).
 */
public class AudioDirectoryLoader {

    private final AudioDirectoryListener listener;

    /**
     * The listener is required: every callback below calls it without a null check.
     */
    public AudioDirectoryLoader(AudioDirectoryListener listener) {
        this.listener = listener;
    }

    public void load(Book book) {
        // The anonymous TypeToken subclass carries the generic List type, which a plain class
        // literal cannot, so the response is parsed as a list of AudioChapter rather than raw
        // maps.
        Request request = Request.newInstance()
                .get()
                .url("audio/catalog")
                .addParam("bookId", book.getBookId())
                .type(new TypeToken<List<AudioChapter>>() {
                }.getType())
                .callback(new ActionCallback<List<AudioChapter>>() {
                    @Override
                    public void onStart() {
                        listener.onAudioStart();
                    }

                    @Override
                    public void onResponse(List<AudioChapter> chapters) {
                        listener.onAudioDirectoryLoaded(chapters);
                    }

                    @Override
                    public void onFailure(IflyException e) {
                        listener.onAudioDirectoryError(e);
                    }

                    @Override
                    public void onFinish() {
                        listener.onAudioEnd();
                    }
                });
        RequestManager.getInstance().enqueue(request);
    }
}
