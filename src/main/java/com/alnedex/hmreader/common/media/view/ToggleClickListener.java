/*
 * Click handler that starts the view's download flow through tryDownloadFlow, whatever view fired
 * the click.
 */
package com.alnedex.hmreader.common.media.view;

import android.view.View;

/*default*/ class ToggleClickListener implements View.OnClickListener {

    final AudioPlayerView view;

    ToggleClickListener(AudioPlayerView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.tryDownloadFlow();
    }
}
