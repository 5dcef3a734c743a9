/*
 * Starts the guide's fade-in animation when the animation it listens to finishes; its body matches
 * the fade-in end listener.
 */
package com.alnedex.hmreader.common.media.view;

import android.view.View;
import android.view.animation.Animation;

/*default*/ class ShowAnimEndListener implements Animation.AnimationListener {

    final AudioPlayerView view;

    /*default*/ ShowAnimEndListener(AudioPlayerView view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The visibility check lets hiding the guide break the animation chain; start and repeat
        // events are ignored.
        if (view.firstListenGuide.getVisibility() == View.VISIBLE) {
            view.firstListenGuide.startAnimation(view.fadeInAnimation);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
