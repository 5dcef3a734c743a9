/*
 * Asks the server where this device is, sending only the device id taken from the context. The
 * answer is a single ProvinceInfo, not a list, and it reaches the callback only after the enqueued
 * request completes.
 */
package com.alnedex.hmreader.app.mine.b;

import android.content.Context;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.iflytek.lab.util.IflyHelper;
import com.alnedex.hmreader.app.bean.ProvinceInfo;

/**
 * The province of the device as the server locates it.
 */
public class ProvinceModel {

    /**
     * GET user/province?deviceId=; data: ProvinceInfo.
     */
    public void loadProvinces(Context context, ActionCallback<ProvinceInfo> callback) {
        Request request = Request.newInstance()
                .get()
                .url("user/province")
                .addParam("deviceId", IflyHelper.getDeviceId(context))
                .type(ProvinceInfo.class)
                .callback(callback);
        RequestManager.getInstance().enqueue(request);
    }
}
