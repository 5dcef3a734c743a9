/*
 * Stand-in for the ShareSDK share library (cn.sharesdk), which no Maven registry serves. No share
 * client is reachable from this build: every share reports an error, so the app's failure path runs.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for the share library's result callback.
 */
public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
