/*
 * Handles the operation position request. A response is cast to a list, handed to the loader's
 * savePositions and passed to the view. onStart and onFailure drive the view's loading and error
 * display.
 */
package com.alnedex.hmreader.app.mine.c;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.PreferenceUtils;
import com.alnedex.hmreader.app.bean.OperationPosition;

import java.util.List;

class PositionsCallback extends ActionCallback {

    final OperationPositionLoader owner;

    PositionsCallback(OperationPositionLoader owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(Object result) {
        List<OperationPosition> positions = (List<OperationPosition>) result;
        onPositionsLoaded(positions);
    }

    @Override
    public void onStart() {
        if (owner.view != null) {
            owner.view.showLoading();
        }
    }

    public void onPositionsLoaded(final List<OperationPosition> positions) {
        // savePositions only queues PositionsSaveTask, so the view receives the same list object
        // that the task stamps with read times and stores.
        owner.savePositions(positions);
        if (owner.view != null) {
            owner.view.onPositionsLoaded(positions);
        }
    }

    @Override
    public void onFailure(IflyException e) {
        if (owner.view != null) {
            owner.view.showError(e);
        }
    }

    @Override
    public void onFinish() {
        // The stored time becomes the lastRefreshTime sent on the next refreshPositions call.
        PreferenceUtils.getInstance().putLong("operation_position_last_time", System.currentTimeMillis());
        if (owner.view != null) {
            owner.view.hideLoading();
        }
    }
}
