/*
 * Fetches mall data with one GET to AppConfig's mall URL on the shared RequestManager queue,
 * delivering the parsed Mall asynchronously to the callback.
 */
package com.alnedex.hmreader.app.api;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.net.Request;
import com.iflytek.lab.net.RequestManager;
import com.alnedex.hmreader.app.bean.Mall;
import com.alnedex.hmreader.common.config.AppConfig;

public class MallApi {


    public static void fetchMall(ActionCallback<Mall> callback) {
        Request request = Request.newInstance()
                .get()
                .url(AppConfig.getMallUrl())
                .callback(callback);
        RequestManager.getInstance().enqueue(request);
    }

}
