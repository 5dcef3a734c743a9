/*
 * Stand-in for the ShareSDK share library (cn.sharesdk), which no Maven registry serves. No share
 * client is reachable from this build: every share reports an error, so the app's failure path runs.
 */
package cn.sharesdk.framework;

/**
 * Stand-in for the share library's result callback.
 */
public interface PlatformActionListener {

    void onError(Platform platform, int action, Throwable throwable);
}
