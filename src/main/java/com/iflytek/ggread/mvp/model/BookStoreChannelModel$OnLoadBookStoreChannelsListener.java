package com.iflytek.ggread.mvp.model;

import com.iflytek.ggread.net.OnLoadListener;

import java.util.List;

import unnamed.BookStoreChannel;

/**
 * Callback for a store channel list load. The other hooks come from OnLoadListener.
 */
public interface BookStoreChannelModel$OnLoadBookStoreChannelsListener extends OnLoadListener {
    void onSuccess(List<BookStoreChannel> channels);
}
