/*
 * Builds two server requests and enqueues them on the shared RequestManager; each result reaches
 * its ActionCallback after the call returns, decoded into the type named on the request. The
 * records query hits the same endpoint as AccountModel.loadRecords but adds a begin and end time.
 * All of its values are passed as the caller's strings, with no checks.
 */
package com.alnedex.hmreader.app.mine.b;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.iflytek.lab.util.IflyHelper;
import com.alnedex.hmreader.app.bean.ConsumeRecordInfo;
import com.alnedex.hmreader.app.bean.PayOrderInfo;
import com.alnedex.hmreader.common.util.UserSession;

import java.util.List;

/**
 * Consumption records of a period, and pay orders.
 */
public class ConsumeRecordModel {

    /**
     * GET user/consumes?pageIndex=&userId=&beginTime=&endTime=&pageSize=; data: [ConsumeRecordInfo].
     */
    public void queryConsumeRecords(String pageIndex, String userId, String beginTime, String endTime, String pageSize,
                                    ActionCallback<List<ConsumeRecordInfo>> callback) {
        Request request = Request.newInstance()
                .get()
                .url("user/consumes")
                .addParam("pageIndex", pageIndex)
                .addParam("userId", userId)
                .addParam("beginTime", beginTime)
                .addParam("endTime", endTime)
                .addParam("pageSize", pageSize)
                .type(new TypeToken<List<ConsumeRecordInfo>>() {
                }.getType())
                .callback(callback);
        RequestManager.getInstance().enqueue(request);
    }

    /**
     * POST pay/order (amount, token, userId, deviceId); data: PayOrderInfo.
     */
    public void createPayOrder(long amount, String token, Context context, ActionCallback<PayOrderInfo> callback) {
        Request request = Request.newInstance()
                .post()
                .url("pay/order")
                .addParam("amount", String.valueOf(amount))
                .addParam("token", token)
                .addParam("userId", UserSession.getUserId())
                .addParam("deviceId", IflyHelper.getDeviceId(context))
                .type(PayOrderInfo.class)
                .callback(callback);
        RequestManager.getInstance().enqueue(request);
    }
}
