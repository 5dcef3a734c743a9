/*
 * Opens the main activity, switches to the search tab, finds the search fragment and reads its
 * WebView shadow. It checks the first URL loaded and that a finished page clears the WebView
 * history.
 */
package com.iflytek.ggread.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;

import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.activity.GuGuMainActivity;
import com.iflytek.ggread.xszssq.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GuGuSearchFragmentTest {

    @Before
    public void setUp() throws Exception {
        // Pointing VersionInfo at the stub server must happen before the activity is built, so the
        // search URL constant compared below is the one the fragment loads.
        VersionInfo.init(StubServer.shared().getBaseUrl());
    }

    /** The search tab loads the search page, and clears the history once a page has loaded. */
    @Test
    public void searchTabLoadsTheSearchPage() {
        GuGuMainActivity activity = Robolectric.buildActivity(GuGuMainActivity.class).setup().get();
        activity.findViewById(R.id.tab3).performClick();
        GuGuBookStoreFragmentTest.idle();
        GuGuSearchFragment search = null;
        // Scans every attached fragment and keeps the last GuGuSearchFragment found; if the tab
        // click added none, search stays null and the next line fails with a NullPointerException.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GuGuSearchFragment) {
                search = (GuGuSearchFragment) fragment;
            }
        }
        ShadowWebView page = shadowOf(search.webView.getmWebView());
        assertEquals(VersionInfo.PLUGIN_CONTENT_SEARCH_URL, page.getLastLoadedUrl());

        // A finish is reported by hand because the WebView shadow never loads pages itself.
        page.getWebViewClient().onPageFinished(search.webView.getmWebView(), VersionInfo.PLUGIN_CONTENT_SEARCH_URL);
        GuGuBookStoreFragmentTest.idle();
        assertTrue(page.wasClearHistoryCalled());
    }
}
