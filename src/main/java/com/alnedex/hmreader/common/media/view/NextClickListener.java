/*
 * Click handler that calls onPlayToggle on the view's controller listener, which must be set
 * before any click.
 */
package com.alnedex.hmreader.common.media.view;

import android.view.View;

/*default*/ class NextClickListener implements View.OnClickListener {

    final AudioPlayerView view;

    /*default*/ NextClickListener(AudioPlayerView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.playerControllerListener.onPlayToggle();
    }
}
