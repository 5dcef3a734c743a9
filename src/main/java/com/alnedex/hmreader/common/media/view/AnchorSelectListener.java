/*
 * Applies an anchor picked in the anchor dialog. The view is always updated first; then, if a
 * player service exists, the service gets the anchor too. When the service was playing, the
 * controller listener restarts the current sentence range.
 */
package com.alnedex.hmreader.common.media.view;

import com.alnedex.hmreader.app.book.controller.AnchorDialogController;
import com.alnedex.hmreader.app.book.model.AnchorUtils;
import com.alnedex.hmreader.app.service.PlayerService;
import com.alnedex.hmreader.common.base.HMApp;

/*default*/ class AnchorSelectListener implements AnchorDialogController.AnchorSelectCallback {

    final AudioPlayerView view;

    AnchorSelectListener(AudioPlayerView view) {
        this.view = view;
    }

    @Override
    public void onAnchorSelected(AnchorUtils.AnchorInfo anchorInfo) {
        view.setAnchor(anchorInfo);

        PlayerService service = HMApp.getPlayerService();
        if (service != null) {
            // Read before setAnchor so that the check below sees the state prior to the change.
            int status = service.getPlayState();
            service.setAnchor(anchorInfo);
            // restart playback with the new anchor if it was playing
            if (status == 1) {
                if (view.playerControllerListener != null) {
                    // Skipped when no controller listener is set; the anchor is still applied to
                    // both the view and the service.
                    view.playerControllerListener.onChapterSelected(null, 0, view.sentenceRange, true);
                }
            }
        }
    }
}
