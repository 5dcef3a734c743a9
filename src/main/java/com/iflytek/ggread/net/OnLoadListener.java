/*
 * Start, failure and completion hooks; onFailure takes any Exception, unlike RequestJSONCallback's
 * GuGuException.
 */
package com.iflytek.ggread.net;

/**
 * Common hooks of the models' load listeners; each listener adds its own onSuccess.
 */
public interface OnLoadListener {

    void onStart();

    void onFailure(Exception e);

    void onComplete();
}
