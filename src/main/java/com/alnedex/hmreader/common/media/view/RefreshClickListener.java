/*
 * Click handler that calls hideNewLocation on the view, with no state or checks of its own.
 */
package com.alnedex.hmreader.common.media.view;

import android.view.View;

/*default*/ class RefreshClickListener implements View.OnClickListener {

    final AudioPlayerView view;

    RefreshClickListener(AudioPlayerView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.hideNewLocation();
    }
}
