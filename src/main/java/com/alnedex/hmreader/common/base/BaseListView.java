/*
 * The callbacks of a BaseListLoader load. showLoading and hideLoading bracket it, and onListLoaded
 * or showError reports its outcome in between.
 */
package com.alnedex.hmreader.common.base;

import com.iflytek.lab.exception.IflyException;

import java.util.List;

/**
 * A screen showing a list that a {@link BaseListLoader} loads.
 */
public interface BaseListView<T> {

    void showLoading();

    void hideLoading();

    void showError(IflyException e);

    void onListLoaded(List<T> list);
}
