/*
 * A single-method callback through which an error view asks its owner to load again.
 */
package com.iflytek.view;

/**
 * Called when the user taps an error view to load again.
 */
public interface GuGuOnReloadListener {
    void onClickReload();
}
