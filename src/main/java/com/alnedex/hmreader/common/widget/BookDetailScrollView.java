/*
 * A ScrollView that reports each change of its scroll offsets to one optional listener. The
 * listener is set through setScrollViewListener and is passed this view along with the new and old
 * offsets.
 */
package com.alnedex.hmreader.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.alnedex.hmreader.app.book.listener.ScrollListener;

/**
 * 带滚动监听的BookDetailScrollView
 */

public class BookDetailScrollView extends ScrollView {

    /**
     * Null until set; setting null again stops the callbacks.
     */
    private ScrollListener scrollListener = null;

    public BookDetailScrollView(Context context) {
        super(context);
    }

    public BookDetailScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookDetailScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollViewListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // Scrolls that happen before a listener is set are not reported later.
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
