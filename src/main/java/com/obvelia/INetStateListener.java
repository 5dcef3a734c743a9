package com.obvelia;

/**
 * The same page load states as {@link NetStateListener}, reported through one callback.
 */
public interface INetStateListener {
    enum NetState {
        LOAD_START, LOAD_END, LOAD_ERROR
    }

    void notifyNetStateCallback(NetState state);
}
