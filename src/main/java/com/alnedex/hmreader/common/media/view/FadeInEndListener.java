/*
 * When an animation it listens to ends, starts the view's fade-in animation on the first-listen
 * guide, but only while the guide is still visible.
 */
package com.alnedex.hmreader.common.media.view;

import android.view.View;
import android.view.animation.Animation;

/*default*/ class FadeInEndListener implements Animation.AnimationListener {

    final AudioPlayerView view;

    FadeInEndListener(AudioPlayerView view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Once the guide is hidden, the chain stops here instead of animating a view no one sees.
        if (view.firstListenGuide.getVisibility() == View.VISIBLE) {
            view.firstListenGuide.startAnimation(view.fadeInAnimation);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
