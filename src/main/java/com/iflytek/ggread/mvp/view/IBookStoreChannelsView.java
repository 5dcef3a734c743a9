/*
 * Store screen callbacks: progress and error are toggled around a load, and showChannels receives
 * the list of channels.
 */
package com.iflytek.ggread.mvp.view;

import com.iflytek.ggread.net.GuGuException;

import java.util.List;

import unnamed.BookStoreChannel;

/**
 * The store screen as its channels presenter sees it.
 */
public interface IBookStoreChannelsView {
    void showProgress();

    void hideProgress();

    void showError(GuGuException exception);

    void hideError();

    void showChannels(List<BookStoreChannel> channels);
}
