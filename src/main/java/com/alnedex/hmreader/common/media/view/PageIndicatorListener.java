/*
 * Keeps the page indicator dots in step with the pager. On each page selection, the dot at the
 * selected index gets the focused background and every other dot the unfocused one.
 */
package com.alnedex.hmreader.common.media.view;

import android.support.v4.view.ViewPager;

import com.alnedex.hmreader.R;

/*default*/ class PageIndicatorListener implements ViewPager.OnPageChangeListener {

    final AudioPlayerView view;

    /*default*/ PageIndicatorListener(AudioPlayerView view) {
        this.view = view;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // ignored.
    }

    @Override
    public void onPageSelected(int position) {
        // E.g. three dots and position 1 give unfocused, focused, unfocused; a position past the
        // array leaves them all unfocused.
        for (int i = 0; i < view.pageIndicators.length; i++) {
            view.pageIndicators[i].setBackgroundResource(position == i ?
                    R.drawable.page_indicator_focused : R.drawable.page_indicator_unfocused);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // ignored.
    }
}
