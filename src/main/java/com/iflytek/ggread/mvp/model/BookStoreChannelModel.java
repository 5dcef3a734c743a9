/*
 * loadChannels starts one GET request and passes its four callback hooks straight to the listener,
 * renaming onResponse to onSuccess and onFinish to onComplete. It keeps no state and caches
 * nothing, so each call goes to the server again.
 */
package com.iflytek.ggread.mvp.model;

import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.mvp.parser.BookStoreChannelParser;
import com.iflytek.ggread.net.GuGuException;
import com.iflytek.ggread.net.OnLoadListener;
import com.iflytek.ggread.net.RequestJSONCallback;
import com.iflytek.ggread.net.RequestManager;

import java.util.ArrayList;
import java.util.List;

import unnamed.BookStoreChannel;

/**
 * Loads the book store's channels (name and page url of each tab) from the plugin server.
 */
public class BookStoreChannelModel {

    /**
     * Callback for a store channel list load. The other hooks come from OnLoadListener.
     */
    public interface OnLoadBookStoreChannelsListener extends OnLoadListener {
        void onSuccess(List<BookStoreChannel> channels);
    }

    public void loadChannels(final OnLoadBookStoreChannelsListener listener) {
        // The path is appended to the base url with no separator, so the base must end in a slash.
        // Because the callback's type is a list, each array element is parsed by
        // BookStoreChannelParser and the channels arrive as a list.
        RequestManager.newInstance().get().url(VersionInfo.PLUGIN_SERVER_URL + "ajax/store/getchannels.ajax")
                .parser(BookStoreChannelParser.class)
                .enqueue(new RequestJSONCallback<ArrayList<BookStoreChannel>>() {
                    @Override
                    public void onStart() {
                        listener.onStart();
                    }

                    @Override
                    public void onResponse(ArrayList<BookStoreChannel> channels) {
                        listener.onSuccess(channels);
                    }

                    @Override
                    public void onFailure(GuGuException e) {
                        listener.onFailure(e);
                    }

                    @Override
                    public void onFinish() {
                        listener.onComplete();
                    }
                });
    }
}
