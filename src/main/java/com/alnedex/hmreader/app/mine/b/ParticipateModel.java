/*
 * Posts one participation request for the given user and activity, adding this device's id taken
 * from the context. The decoded ParticipateInfo, or the failure, reaches the callback once the
 * enqueued request completes.
 */
package com.alnedex.hmreader.app.mine.b;

import android.content.Context;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.iflytek.lab.util.IflyHelper;
import com.alnedex.hmreader.app.bean.ParticipateInfo;

/**
 * Taking part in an activity of the signed-in user.
 */
public class ParticipateModel {

    /**
     * POST activity/participate (userId, activityId, deviceId); data: ParticipateInfo.
     */
    public void participate(Context context, String userId, long activityId, ActionCallback<ParticipateInfo> callback) {
        Request request = Request.newInstance()
                .post()
                .url("activity/participate")
                .addParam("userId", userId)
                .addParam("activityId", String.valueOf(activityId))
                .addParam("deviceId", IflyHelper.getDeviceId(context))
                .type(ParticipateInfo.class)
                .callback(callback);
        RequestManager.getInstance().enqueue(request);
    }
}
