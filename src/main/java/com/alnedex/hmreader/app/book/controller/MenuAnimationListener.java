/*
 * Sets parent.animating to true when a menu animation starts and to false when it ends; repeats
 * are ignored. PageAnimationListener writes the same flag.
 */
package com.alnedex.hmreader.app.book.controller;

import android.view.animation.Animation;

class MenuAnimationListener implements Animation.AnimationListener {

    BookReadActivity parent;

    MenuAnimationListener(BookReadActivity parent) {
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
