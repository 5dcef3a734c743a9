/*
 * Stand-in for the Sunflower analytics SDK (com.iflytek.sunflower), which no Maven registry serves.
 * Analytics keep nothing: events and pages are dropped, and there are no online parameters.
 */
package com.iflytek.sunflower;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * Stand-in for the analytics collector: records nothing; an online-config update finishes at once
 * with no parameters.
 */
public class FlowerCollector {

    public interface FlowerCollectorListener {
        void onUpdateFinished();
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }

    public static void onEventBegin(Context context, String eventId) {
    }

    public static void onEventEnd(Context context, String eventId) {
    }

    /**
     * There are no online parameters: every key is missing.
     */
    public static String getOnlineParams(Context context, String key) {
        return null;
    }

    public static void updateOnlineConfig(Context context, final OnlineConfigListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataReceived(new JSONObject());
            }
        });
    }

    public static void updateOnlineConfig(Context context, final FlowerCollectorListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onUpdateFinished();
            }
        });
    }
}
