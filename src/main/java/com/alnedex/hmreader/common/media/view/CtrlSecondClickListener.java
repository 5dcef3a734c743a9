/*
 * Click handler that calls onControlSecond() on the controller given at construction, ignoring the
 * clicked view.
 */
package com.alnedex.hmreader.common.media.view;

import android.view.View;

/*default*/ class CtrlSecondClickListener implements View.OnClickListener {

    final AudioPlayerController_ controller;

    CtrlSecondClickListener(AudioPlayerController_ controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        controller.onControlSecond();
    }
}
