/*
 * Stand-in for the iFlytek push SDK (com.iflytek.pushclient), which no Maven registry serves.
 * Push keeps nothing: starting work registers nowhere.
 */
package com.iflytek.pushclient;

import android.content.Context;

public class PushManager {
    public static void startWork(Context context) {
    }
}
