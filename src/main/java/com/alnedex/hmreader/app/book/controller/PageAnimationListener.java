/*
 * Sets parent.animating to true when a page animation starts and to false when it ends, sharing
 * the flag with MenuAnimationListener; repeats are ignored.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.animation.Animation;

class PageAnimationListener implements Animation.AnimationListener {

    BookReadActivity parent;

    PageAnimationListener(BookReadActivity parent) {
        this.parent = parent;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        parent.animating = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        parent.animating = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
