/*
 * Makes one request for the payment page's address, using the user id the session holds when
 * getPayUrl is called. The decoded MiguPayUrlInfo, or the failure, reaches the callback only after
 * the enqueued request completes, never during the call itself.
 */
package com.alnedex.hmreader.app.mine.b;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.alnedex.hmreader.app.bean.MiguPayUrlInfo;
import com.alnedex.hmreader.common.util.UserSession;

/**
 * The web page on which the user pays.
 */
public class MiguPayModel {

    /**
     * GET pay/url?userId=; data: MiguPayUrlInfo.
     */
    public void getPayUrl(ActionCallback<MiguPayUrlInfo> callback) {
        Request request = Request.newInstance()
                .get()
                .url("pay/url")
                .addParam("userId", UserSession.getUserId())
                .type(MiguPayUrlInfo.class)
                .callback(callback);
        RequestManager.getInstance().enqueue(request);
    }
}
