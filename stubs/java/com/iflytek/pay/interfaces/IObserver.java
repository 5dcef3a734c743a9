package com.iflytek.pay.interfaces;

/**
 * Stand-in for the payment SDK's observer interface, which the app's own workers also report
 * through. Its two forms: a result message (page downloads) and an update with a Bundle
 * (feedback posts); an observer implements the one it is given to.
 */
public interface IObserver {

    /**
     * A worker's result: what and arg1/arg2 as the worker defines them, obj its result.
     */
    default void onResultMsg(int what, int arg1, int arg2, Object obj) {
    }

    /**
     * obs is the reporting object, arg a Bundle of its result.
     */
    default void update(Object obs, Object arg) {
    }
}
