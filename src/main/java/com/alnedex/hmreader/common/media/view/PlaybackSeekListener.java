/*
 * Forwards a seek position chosen in the anchor dialog to the player service from HMApp; when that
 * service is null, the seek is dropped and nothing else happens.
 */
package com.alnedex.hmreader.common.media.view;

import com.alnedex.hmreader.app.book.controller.AnchorDialogController;
import com.alnedex.hmreader.app.service.PlayerService;
import com.alnedex.hmreader.common.base.HMApp;

/*default*/ class PlaybackSeekListener implements AnchorDialogController.SeekCallback {

    final AudioPlayerView view;

    PlaybackSeekListener(AudioPlayerView view) {
        this.view = view;
    }

    @Override
    public void onSeek(int position) {
        PlayerService service = HMApp.getPlayerService();
        if (service != null) {
            service.seekTo(position);
        }
    }
}
