/*
 * Click handler that calls stop() on the controller given at construction, whatever view was
 * clicked.
 */
package com.alnedex.hmreader.common.media.view;

import android.view.View;

/*default*/ class ControllerStopClickListener implements View.OnClickListener {

    final AudioPlayerController_ controller;

    ControllerStopClickListener(AudioPlayerController_ controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        controller.stop();
    }
}
