/*
 * Observer for scroll changes; it receives the view that scrolled along with both its new and old
 * offsets.
 */
package com.alnedex.hmreader.app.book.listener;

import android.widget.ScrollView;

/**
 * Scroll changes of a BookDetailScrollView: the new and old x and y offsets.
 */
public interface ScrollListener {

    void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy);
}
