/*
 * Ties a request's lifecycle to a list screen: ListCallback turns onStart, onResponse, onFailure
 * and onFinish into showLoading, onListLoaded, showError and hideLoading on the loader's view. The
 * callback reads owner.listView at every event instead of keeping its own copy. Setting that field
 * to null therefore silences replies that arrive later.
 */
package com.alnedex.hmreader.common.base;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;

import java.util.List;

/**
 * Loads a list for a {@link BaseListView}: subclasses send their request with the callback of
 * {@link #createCallback()}, which brackets it with the view's loading state and hands it the
 * list or the error. The view may be null.
 */
public class BaseListLoader<T> {

    /**
     * Protected and mutable; nulling it detaches the view from requests still in flight.
     */
    protected BaseListView<T> listView;

    public BaseListLoader(BaseListView<T> listView) {
        this.listView = listView;
    }

    protected ActionCallback<List<T>> createCallback() {
        // A new callback per request, all sharing this loader's view field.
        return new ListCallback<>(this);
    }

    /**
     * Static, so it reaches the loader only through owner.
     */
    static class ListCallback<T> extends ActionCallback<List<T>> {

        final BaseListLoader<T> owner;

        ListCallback(BaseListLoader<T> owner) {
            this.owner = owner;
        }

        @Override
        public void onStart() {
            if (owner.listView != null) {
                owner.listView.showLoading();
            }
        }

        @Override
        public void onResponse(List<T> list) {
            if (owner.listView != null) {
                owner.listView.onListLoaded(list);
            }
        }

        @Override
        public void onFailure(IflyException e) {
            if (owner.listView != null) {
                owner.listView.showError(e);
            }
        }

        @Override
        public void onFinish() {
            if (owner.listView != null) {
                owner.listView.hideLoading();
            }
        }
    }
}
