package com.iflytek.lab.handler;

/** Handle of a running call, returned to the caller so it can cancel it. */
public interface CallHandler {
    void cancel();
}
