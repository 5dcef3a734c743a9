/*
 * Book store tab: a presenter loads the channel list and calls back into this fragment through
 * IBookStoreChannelsView. While loading, a swipe-refresh spinner is shown; on success showChannels
 * builds one GuGuBrowserFragment page per channel and binds the tabs to the pager, and on failure
 * the base error view appears. Tapping the error view reaches onClickReload through the base
 * reload listener and asks the presenter to load again. Each selected page is reported to
 * BookPageHelper under a key chosen by its position, and a banner ad is shown the same way as on
 * the bookshelf.
 */
package com.iflytek.ggread.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.iflytek.business.bi.BookPageHelper;
import com.iflytek.ggread.config.IflytekConfigs;
import com.iflytek.ggread.mvp.presenter.BookStoreChannelsPresenter;
import com.iflytek.ggread.mvp.view.IBookStoreChannelsView;
import com.iflytek.ggread.net.GuGuException;
import com.iflytek.ggread.widget.GuGuTitleView;
import com.iflytek.ggread.xszssq.R;
import com.iflytek.view.GuGuOnReloadListener;

import java.lang.ref.SoftReference;
import java.util.List;

import unnamed.BookStoreChannel;

public class GuGuBookStoreFragment extends GuGuBaseFragment implements IBookStoreChannelsView,
        GuGuOnReloadListener {
    /**
     * Pager positions mapped to page keys in onPageSelected; a position above 3 matches no case
     * and is not reported.
     */
    private static final int CHANNEL_RECOMMEND = 0;
    private static final int CHANNEL_MALE = 1;
    private static final int CHANNEL_FEMALE = 2;
    private static final int CHANNEL_CATEGORY = 3;

    private ViewPager viewPager;
    SwipeRefreshLayout swipeRefreshLayout;
    private GuGuTitleView titleView;
    private boolean isAdShow;
    private TabLayout tabLayout;
    private BookStoreChannelsPresenter channelsPresenter;

    AdView adView;

    /**
     * Built in the constructor so the presenter exists before any lifecycle callback; it holds
     * this fragment as its view.
     */
    public GuGuBookStoreFragment() {
        channelsPresenter = new BookStoreChannelsPresenter(this);
    }

    @Override
    public void hideError() {
        hideErrorView();
    }

    @Override
    public void hideProgress() {
        // The spinner layout only serves as a progress indicator here, so it is hidden as soon as
        // loading ends.
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClickReload() {
        // Loads the whole channel list again; the pager is rebuilt when showChannels is called
        // back.
        channelsPresenter.loadChannels();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gugu_fragment_book_store, container, false);
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = (GuGuTitleView) view.findViewById(R.id.titleView);
        if (titleView != null) {
            titleView.setTitle(R.string.navigator_tab_text_bookstore);
            titleView.setButtonVisible(1, false);
        }
        // Found through getView(), which is already this method's view because onCreateView
        // returned it.
        adView = (AdView) getView().findViewById(R.id.banner);
        adView.setVisibility(View.GONE);

        tabLayout = (TabLayout) view.findViewById(android.R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // A single color, so the spinner does not cycle through colors.
        swipeRefreshLayout.setColorSchemeColors(new int[] {
                getResources().getColor(R.color.progress_color),
        });

        // loadChannels runs before setOnReloadListener, but the error view's click reads the
        // listener only when tapped, so a tap still reaches onClickReload.
        channelsPresenter.loadChannels();
        setOnReloadListener(this);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Example: swiping to the second tab gives position 1, CHANNEL_MALE, and reports
                // "PAGE_BOOK_MALE".
                switch (position) {
                    case CHANNEL_RECOMMEND:
                        BookPageHelper.onClick("PAGE_BOOK_STORE");
                        break;
                    case CHANNEL_MALE:
                    	BookPageHelper.onClick("PAGE_BOOK_MALE");
                    	break;
                    case CHANNEL_FEMALE:
                    	BookPageHelper.onClick("PAGE_BOOK_FEMALE");
                    	break;
                    case CHANNEL_CATEGORY:
                    	BookPageHelper.onClick("PAGE_BOOK_SORT");
                    	break;
                }
            }
        });

        showBanner();
    }

    private void showBanner() {
        if (IflytekConfigs.showAds()) {
            AdRequest request = new AdRequest.Builder().build();
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }
            });
            adView.loadAd(request);
        }
    }

    @Override
    public void showChannels(List<BookStoreChannel> channels) {
        // The child fragment manager nests the channel pages in this fragment; each call replaces
        // the adapter, and setupWithViewPager builds one tab per page from getPageTitle.
        ChannelPagerAdapter adapter = new ChannelPagerAdapter(this.getChildFragmentManager(), channels);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void showError(GuGuException exception) {
        showErrorView();
    }

    @Override
    public void showProgress() {
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        // Visibility is set at once, but setRefreshing(true) is posted so it runs after the layout
        // has been laid out again.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        hideErrorView();
    }

    class ChannelPagerAdapter extends FragmentPagerAdapter {
        /**
         * Stored as given, not copied, so getCount, getItem and getPageTitle all read the same
         * list.
         */
        private List<BookStoreChannel> mChannels;
        /**
         * Keyed by page position; a soft reference lets an unused page fragment be collected, and
         * getItem then builds a new one.
         */
        private SparseArray<SoftReference<Fragment>> mFragments = new SparseArray<SoftReference<Fragment>>();

        public ChannelPagerAdapter(FragmentManager fm, List channels) {
            super(fm);
            this.mChannels = channels;
        }

        /**
         * Empty and without a call to super, so pages that leave the offscreen range are neither
         * detached nor destroyed by the adapter.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public int getCount() {
            return mChannels.size();
        }

        @Override
        public Fragment getItem(int i) {
            // Example: the first getItem(2) finds nothing, creates a browser fragment for channel
            // 2's URL and caches it; a later getItem(2) returns that same fragment while its
            // reference is still held.
            SoftReference<Fragment> currentFragment = mFragments.get(i);
            Fragment f = null;
            if (currentFragment != null)
                f = currentFragment.get();
            if (f == null) {
                f = GuGuBrowserFragment.newInstance(mChannels.get(i).getUrl());
                mFragments.put(i, new SoftReference<Fragment>(f));
            }

            return f;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Becomes the tab text through setupWithViewPager.
            return mChannels.get(position).getTitle();
        }
    }
}
