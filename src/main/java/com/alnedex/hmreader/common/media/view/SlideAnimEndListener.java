/*
 * Chains the slide-out animation onto the end of whatever animation it listens to, as long as the
 * first-listen guide is visible.
 */
package com.alnedex.hmreader.common.media.view;

import android.view.View;
import android.view.animation.Animation;

/*default*/ class SlideAnimEndListener implements Animation.AnimationListener {

    final AudioPlayerView view;

    /*default*/ SlideAnimEndListener(AudioPlayerView view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // ignored
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // A guide already set to GONE, for example by the hide-on-end listener, is not animated
        // again.
        if (view.firstListenGuide.getVisibility() == View.VISIBLE) {
            view.firstListenGuide.startAnimation(view.slideOutAnimation);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // ignored
    }
}
