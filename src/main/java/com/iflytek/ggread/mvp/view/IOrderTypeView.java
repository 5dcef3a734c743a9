/*
 * OrderTypePresenter hides the error and shows the loading view on start, passes the parsed list
 * or the GuGuException, and hides the loading view at the end.
 */
package com.iflytek.ggread.mvp.view;

import com.iflytek.ggread.mvp.bean.OrderType;
import com.iflytek.ggread.net.GuGuException;

import java.util.ArrayList;

/**
 * A screen that asks for the ways a fee chapter can be bought, as its order type presenter sees it.
 */
public interface IOrderTypeView {
    void showLoadingOrderTypeView();

    void hideLoadingOrderTypeView();

    void showProgress();

    void hideProgress();

    void showError(GuGuException error);

    void hideError();

    void showOrderType(ArrayList<OrderType> types);
}
