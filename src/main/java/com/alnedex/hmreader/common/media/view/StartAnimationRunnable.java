/*
 * Runnable that starts the slide-in animation on the first-listen guide, without the visibility
 * check that the end listeners make.
 */
package com.alnedex.hmreader.common.media.view;

/*default*/ class StartAnimationRunnable implements Runnable {

    final AudioPlayerView view;

    /*default*/ StartAnimationRunnable(AudioPlayerView view) {
        this.view = view;
    }

    public void run() {
        view.firstListenGuide.startAnimation(view.slideInAnimation);
    }
}
