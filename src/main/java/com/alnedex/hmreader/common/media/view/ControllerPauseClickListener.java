/*
 * Click handler that calls pause() on the controller given at construction, whatever view was
 * clicked.
 */
package com.alnedex.hmreader.common.media.view;

import android.view.View;

/*default*/ class ControllerPauseClickListener implements View.OnClickListener {

    final AudioPlayerController_ controller;

    ControllerPauseClickListener(AudioPlayerController_ controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        controller.pause();
    }
}
