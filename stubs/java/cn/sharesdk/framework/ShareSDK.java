/*
 * Stand-in for the ShareSDK share library (cn.sharesdk), which no Maven registry serves. No share
 * client is reachable from this build: every share reports an error, so the app's failure path runs.
 */
package cn.sharesdk.framework;

/**
 * Stand-in for the share library's entry point: hands out the platform of a name.
 */
public class ShareSDK {

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
