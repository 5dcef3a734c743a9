/*
 * Relays MiguPayModel's pay URL request to the owning loader's view. onStart shows loading,
 * onResponse passes the result on as MiguPayUrlInfo, onFailure logs and shows the error, and
 * onFinish hides loading. Each view call is skipped while the view is null.
 */
package com.alnedex.hmreader.app.mine.c;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.bean.MiguPayUrlInfo;

class MiguPayUrlCallback extends ActionCallback {

    final MiguPayLoader owner;

    MiguPayUrlCallback(MiguPayLoader owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(Object result) {
        // A result of any other type throws ClassCastException here.
        MiguPayUrlInfo payUrl = (MiguPayUrlInfo) result;
        onPayUrlLoaded(payUrl);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (owner.view != null) {
            owner.view.showLoading();
        }
    }

    public void onPayUrlLoaded(MiguPayUrlInfo payUrl) {
        if (owner.view != null) {
            owner.view.onPayUrlLoaded(payUrl);
        }
    }

    @Override
    public void onFailure(IflyException e) {
        Logging.d("MineAccountActivity", e.getMessage());
        if (owner.view != null) {
            owner.view.showError(e);
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (owner.view != null) {
            owner.view.hideLoading();
        }
    }
}
