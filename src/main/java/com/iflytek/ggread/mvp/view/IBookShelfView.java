/*
 * Shelf screen callbacks: progress and error are toggled around a load, showBooks receives the
 * whole list and updateBooks a single changed book.
 */
package com.iflytek.ggread.mvp.view;

import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.net.GuGuException;

import java.util.List;

/**
 * The shelf screen as a shelf presenter sees it.
 */
public interface IBookShelfView {
    void showProgress();

    void hideProgress();

    void showError(GuGuException exception);

    void hideError();

    void showBooks(List<GuGuBook> books);

    void updateBooks(GuGuBook book);
}
