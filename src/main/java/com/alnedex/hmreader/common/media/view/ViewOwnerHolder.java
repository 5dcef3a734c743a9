package com.alnedex.hmreader.common.media.view;

import android.view.View;

import com.alnedex.hmreader.app.player.listener.PlayerEventListener;

/*default*/ class ViewOwnerHolder implements PlayerEventListener {

    /**
     * The owning view, which the listen ad is put into.
     */
    final AudioPlayerView view;

    ViewOwnerHolder(AudioPlayerView view) {
        this.view = view;
    }

    /** An ad that arrived goes into the player's ad container and is shown with its countdown. */
    @Override
    public void onListenAdLoaded(View adView) {
        if (adView != null && view.adContainer != null) {
            view.adContainer.removeAllViews();
            view.adContainer.addView(adView);
            view.setAdVisible(true);
        }
    }
}
