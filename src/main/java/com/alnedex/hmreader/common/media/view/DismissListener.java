/*
 * When the anchor dialog is dismissed, clears the entries of the view's anchor list through
 * AnchorUtils and drops the view's reference to the dialog controller.
 */
package com.alnedex.hmreader.common.media.view;

import android.content.DialogInterface;

import com.alnedex.hmreader.app.book.model.AnchorUtils;

/*default*/ class DismissListener implements DialogInterface.OnDismissListener {

    final AudioPlayerView view;

    DismissListener(AudioPlayerView view) {
        this.view = view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        AnchorUtils.clearAnchors(view.anchorList);
        view.anchorController = null;
    }
}
