/*
 * The presenter forwards the model's four events to the view one to one. Start shows progress and
 * complete hides it, and between them the view gets either the channels or an error.
 */
package com.iflytek.ggread.mvp.presenter;

import com.iflytek.ggread.mvp.model.BookStoreChannelModel;
import com.iflytek.ggread.mvp.view.IBookStoreChannelsView;
import com.iflytek.ggread.net.GuGuException;

import java.util.List;

import unnamed.BookStoreChannel;

/**
 * Loads the store's channels into its view: progress while loading, then the channels or the
 * error.
 */
public class BookStoreChannelsPresenter {
    private final IBookStoreChannelsView view;
    private final BookStoreChannelModel model = new BookStoreChannelModel();

    public BookStoreChannelsPresenter(IBookStoreChannelsView view) {
        this.view = view;
    }

    public void loadChannels() {
        model.loadChannels(new BookStoreChannelModel.OnLoadBookStoreChannelsListener() {
            @Override
            public void onStart() {
                view.showProgress();
            }

            @Override
            public void onSuccess(List<BookStoreChannel> channels) {
                view.showChannels(channels);
            }

            @Override
            public void onFailure(Exception e) {
                // The listener hands over a plain Exception while the view takes GuGuException.
                // Any other exception is wrapped using its toString(), which keeps its class name
                // and message.
                view.showError(e instanceof GuGuException ? (GuGuException) e : new GuGuException(e.toString()));
            }

            @Override
            public void onComplete() {
                view.hideProgress();
            }
        });
    }
}
