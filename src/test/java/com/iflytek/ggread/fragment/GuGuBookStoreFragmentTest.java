/*
 * Robolectric tests of the book store tab against StubServer. openStore() builds the home screen,
 * clicks tab2 and returns the attached GuGuBookStoreFragment. The store fetches its channel list,
 * then fills a TabLayout and a ViewPager of browser pages. base is kept in a field so that a test
 * pointing VersionInfo.PLUGIN_SERVER_URL at a bad path can restore it, and tearDown re-inits it
 * for tests that run later in the same process.
 */
package com.iflytek.ggread.fragment;

import static com.alnedex.hmreader.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.activity.GuGuMainActivity;
import com.iflytek.ggread.xszssq.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GuGuBookStoreFragmentTest {
    private String base;

    @Before
    public void setUp() throws Exception {
        base = StubServer.shared().getBaseUrl();
        VersionInfo.init(base);
    }

    @After
    public void tearDown() {
        // VersionInfo holds static state, so the base URL is set again even when a test changed
        // it.
        VersionInfo.init(base);
    }

    /** The store tab shows the server's channels as tabs, each tab's web view on its channel's page. */
    @Test
    public void storeTabShowsTheChannelsEachOnItsPage() throws Exception {
        final GuGuBookStoreFragment store = openStore();
        final ViewPager pager = (ViewPager) store.getView().findViewById(R.id.viewPager);
        // The adapter is only set after the channel list arrives, so its presence marks the load
        // as done.
        await(() -> pager.getAdapter() != null);

        TabLayout tabs = (TabLayout) store.getView().findViewById(android.R.id.tabs);
        String[] ids = {"featured", "boy", "girl"};
        String[] names = {"精选", "男生", "女生"};
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < ids.length; i++) {
            assertEquals(names[i], tabs.getTabAt(i).getText());
            // Jump without scrolling, then idle so the page's fragment is created and loads its
            // URL.
            pager.setCurrentItem(i, false);
            idle();
            GuGuBrowserFragment page = (GuGuBrowserFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
            // Each page loads the channel template with its id, e.g. "boy" gives base +
            // "plugin/template/channel.vhtml?id=boy".
            assertEquals(base + "plugin/template/channel.vhtml?id=" + ids[i],
                    shadowOf(page.webView.getmWebView()).getLastLoadedUrl());
        }
    }

    /** A channel list that fails shows the error view; a click on it fetches the list again. */
    @Test
    public void failedChannelListShowsErrorViewAndReloadFetchesAgain() throws Exception {
        // A path under base that returns no channel list makes the first fetch fail.
        VersionInfo.PLUGIN_SERVER_URL = base + "nothing/";
        GuGuBookStoreFragment store = openStore();
        final View error = store.getView().findViewById(R.id.error_loading);
        await(() -> error.getVisibility() == View.VISIBLE);

        // The URL is restored before the click, so the reload fetch succeeds.
        VersionInfo.init(base);
        error.performClick();
        final ViewPager pager = (ViewPager) store.getView().findViewById(R.id.viewPager);
        await(() -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, error.getVisibility());
    }

    private static GuGuBookStoreFragment openStore() {
        GuGuMainActivity activity = Robolectric.buildActivity(GuGuMainActivity.class).setup().get();
        activity.findViewById(R.id.tab2).performClick();
        idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GuGuBookStoreFragment) {
                return (GuGuBookStoreFragment) fragment;
            }
        }
        // Fails the test when tab2 attached no store fragment.
        throw new AssertionError("no store fragment");
    }

    /**
     * Runs every task queued on the main looper; the clock is not advanced.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
