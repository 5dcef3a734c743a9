/*
 * Click handler that opens the view's more dialog through showMoreDialog, ignoring which view was
 * clicked.
 */
package com.alnedex.hmreader.common.media.view;

import android.view.View;

/*default*/ class PrevChapterClickListener implements View.OnClickListener {

    final AudioPlayerView view;

    PrevChapterClickListener(AudioPlayerView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.showMoreDialog();
    }
}
