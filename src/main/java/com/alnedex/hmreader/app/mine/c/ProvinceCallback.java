/*
 * Passes a loaded ProvinceInfo to the owning loader's view when there is one. Failures are
 * dropped, so the view gets no callback for them.
 */
package com.alnedex.hmreader.app.mine.c;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.ProvinceInfo;

class ProvinceCallback extends ActionCallback {

    final ProvinceLoader owner;

    ProvinceCallback(ProvinceLoader owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(Object result) {
        ProvinceInfo info = (ProvinceInfo) result;
        onProvinceLoaded(info);
    }

    public void onProvinceLoaded(ProvinceInfo info) {
        if (owner.view != null) {
            owner.view.onProvinceLoaded(info);
        }
    }

    @Override
    public void onFailure(IflyException e) {

    }
}
