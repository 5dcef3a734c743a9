/*
 * Loading, error and result methods through which OperationPositionLoader hands the list of
 * operation positions to its screen.
 */
package com.alnedex.hmreader.app.mine.d;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.OperationPosition;

import java.util.List;

/**
 * View of OperationPositionLoader.
 */
public interface OperationPositionView {

    void showLoading();

    void hideLoading();

    void showError(IflyException e);

    void onPositionsLoaded(List<OperationPosition> positions);
}
