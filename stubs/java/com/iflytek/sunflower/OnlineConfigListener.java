/*
 * Stand-in for the Sunflower analytics SDK (com.iflytek.sunflower), which no Maven registry serves.
 */
package com.iflytek.sunflower;

import org.json.JSONObject;

/**
 * Receives the online configuration fetched by {@link FlowerCollector#updateOnlineConfig}.
 */
public interface OnlineConfigListener {
    void onDataReceived(JSONObject config);
}
