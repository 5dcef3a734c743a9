/*
 * Bridges PayModel and an IOrderTypeView for one fee chapter. loadOrderType hands the request
 * fields to PayModel.orderType and turns the four callback hooks into view calls. The view sees
 * the error hidden and loading shown, then either the types or the error, and finally loading
 * hidden.
 */
package com.iflytek.ggread.mvp.presenter;

import com.iflytek.ggread.mvp.bean.OrderType;
import com.iflytek.ggread.mvp.model.PayModel;
import com.iflytek.ggread.mvp.view.IOrderTypeView;
import com.iflytek.ggread.net.GuGuException;
import com.iflytek.ggread.net.RequestJSONCallback;

import java.util.ArrayList;

/**
 * Loads the order types of a fee chapter through PayModel into its view: loading while it runs,
 * then the types or the error.
 */
public class OrderTypePresenter {
    private final IOrderTypeView view;
    private final PayModel model = new PayModel();

    public OrderTypePresenter(IOrderTypeView view) {
        this.view = view;
    }

    /**
     * @param sourceId 1：咕咕阅读 2：咪咕阅读
     */
    public void loadOrderType(String sourceId, String userId, String phone, String bookId, String chapter) {
        model.orderType(sourceId, userId, phone, bookId, chapter, new RequestJSONCallback<ArrayList<OrderType>>() {
            @Override
            public void onStart() {
                // The old error is hidden before loading shows, so a retry does not leave a stale
                // error beside the loading view.
                view.hideError();
                view.showLoadingOrderTypeView();
            }

            @Override
            public void onResponse(ArrayList<OrderType> types) {
                view.showOrderType(types);
            }

            @Override
            public void onFailure(GuGuException e) {
                view.showError(e);
            }

            @Override
            public void onFinish() {
                // Runs after both onResponse and onFailure, so the loading view is hidden
                // whichever way the request ends.
                view.hideLoadingOrderTypeView();
            }
        });
    }
}
