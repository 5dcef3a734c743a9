/*
 * Click handler that calls play() on the controller given at construction, whatever view was
 * clicked.
 */
package com.alnedex.hmreader.common.media.view;

import android.view.View;

/*default*/ class ControllerPlayClickListener implements View.OnClickListener {

    final AudioPlayerController_ controller;

    ControllerPlayClickListener(AudioPlayerController_ controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        controller.play();
    }
}
