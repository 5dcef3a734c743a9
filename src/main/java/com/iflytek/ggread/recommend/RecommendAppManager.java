/*
 * Keeps one lazily created instance. getRecommendData issues an unsigned GET with no parser, so
 * the envelope's data arrives as raw text and is stored in recommendData.
 */
package com.iflytek.ggread.recommend;

import android.content.Context;

import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.net.GuGuException;
import com.iflytek.ggread.net.RequestJSONCallback;
import com.iflytek.ggread.net.RequestManager;
import com.iflytek.util.log.Logging;

/**
 * The apps the server recommends, fetched when the home screen opens online and kept for the
 * session (the server's "data" as it came).
 */
public class RecommendAppManager {
    private static final String TAG = "RecommendAppManager";
    private static RecommendAppManager instance;
    /**
     * Null until a load succeeds, or when the server sends no data; a failed load keeps the
     * previous value.
     */
    private String recommendData;

    private RecommendAppManager() {
    }

    /**
     * Synchronized so that two threads calling first at the same time cannot create two instances.
     */
    public static synchronized RecommendAppManager getIntence(Context context) {
        if (instance == null) {
            instance = new RecommendAppManager();
        }
        return instance;
    }

    public void getRecommendData() {
        RequestManager.newInstance().get()
                .url(VersionInfo.PLUGIN_SERVER_URL + "ajax/app/getrecommend.ajax")
                .enqueue(new RequestJSONCallback<String>() {
                    @Override
                    public void onResponse(String data) {
                        recommendData = data;
                    }

                    @Override
                    public void onFailure(GuGuException e) {
                        // A failure is only logged and nothing retries, so the data stays as it
                        // was until the next call.
                        Logging.d(TAG, "recommend data not loaded: " + e.getMessage());
                    }
                });
    }
}
