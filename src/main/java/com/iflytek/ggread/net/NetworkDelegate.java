package com.iflytek.ggread.net;

/**
 * States a network transfer reports to its delegate.
 */
public interface NetworkDelegate {

    enum NetworkState {
        COMPLETE,
        ERROR
    }
}
