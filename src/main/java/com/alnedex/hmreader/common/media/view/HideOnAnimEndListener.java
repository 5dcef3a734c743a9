/*
 * Sets the first-listen guide to GONE when the animation it listens to ends, with no check. Since
 * the other end listeners test visibility, this also ends their chains.
 */
package com.alnedex.hmreader.common.media.view;

import android.view.View;
import android.view.animation.Animation;

/*default*/ class HideOnAnimEndListener implements Animation.AnimationListener {

    final AudioPlayerView view;

    /*default*/ HideOnAnimEndListener(AudioPlayerView view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.firstListenGuide.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
