/*
 * Player event listener that only holds the audio player view it was built with.
 */
package com.alnedex.hmreader.common.media.view;

import com.alnedex.hmreader.app.player.listener.PlayerEventListener;

/*default*/ class ViewOwnerHolder implements PlayerEventListener {

    final AudioPlayerView view;

    ViewOwnerHolder(AudioPlayerView view) {
        this.view = view;
    }
}
