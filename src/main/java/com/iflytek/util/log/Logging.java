package com.iflytek.util.log;

/**
 * The app's log, written through android.util.Log: the same as com.iflytek.lab.util.Logging.
 */
public class Logging extends com.iflytek.lab.util.Logging {
}
