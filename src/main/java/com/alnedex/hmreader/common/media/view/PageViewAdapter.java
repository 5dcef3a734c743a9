/*
 * Pager adapter over the view's prebuilt pages list. Pages are added to and removed from the
 * container but stay in the list, and each page view serves as its own key.
 */
package com.alnedex.hmreader.common.media.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/*default*/ class PageViewAdapter extends PagerAdapter {

    final AudioPlayerView view;

    /*default*/ PageViewAdapter(AudioPlayerView view) {
        this.view = view;
    }

    @Override
    public int getCount() {
        return view.pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // Here view is the parameter, shadowing the field; an identity check is enough because
        // instantiateItem returns the page itself.
        return view == obj;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(view.pages.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = view.pages.get(position);
        container.addView(page);
        return page;
    }
}
