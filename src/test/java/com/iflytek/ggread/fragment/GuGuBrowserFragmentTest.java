/*
 * Drives the browser fragment's web client by hand through one failed load, then taps the error
 * view. It checks two swaps: the error view replaces the refresh spinner, and a tap brings the
 * spinner back along with a reload. The host is a bare FragmentActivity, so only the fragment's
 * own layout and views are involved.
 */
package com.iflytek.ggread.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;

import com.iflytek.ggread.xszssq.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class GuGuBrowserFragmentTest {

    /** A page that fails shows the error view instead of the spinner; a click on it loads the page again. */
    @Test
    public void failedPageShowsErrorViewAndReloadLoadsAgain() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The client callbacks below are invoked directly, so the test's outcome does not depend
        // on what happens on the network at this address.
        GuGuBrowserFragment browser = GuGuBrowserFragment.newInstance("http://127.0.0.1:1/page");
        // commitNow attaches the fragment synchronously, so getView() and webView are already set
        // on the next lines.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, browser).commitNow();
        WebView web = browser.webView.getmWebView();
        ShadowWebView page = shadowOf(web);
        View error = browser.getView().findViewById(R.id.error_loading);

        // The callbacks run in the order a WebView reports a failed load (started, error,
        // finished), so the fragment sees the error before the finish that would otherwise end the
        // spinner normally.
        page.getWebViewClient().onPageStarted(web, "http://127.0.0.1:1/page", null);
        page.getWebViewClient().onReceivedError(web, -6, "refused", "http://127.0.0.1:1/page");
        page.getWebViewClient().onPageFinished(web, "http://127.0.0.1:1/page");
        GuGuBookStoreFragmentTest.idle();
        assertEquals(View.VISIBLE, error.getVisibility());
        assertFalse(browser.swipeRefreshLayout.isRefreshing());

        error.performClick();
        GuGuBookStoreFragmentTest.idle();
        assertEquals(View.GONE, error.getVisibility());
        assertTrue(browser.swipeRefreshLayout.isRefreshing());
        // The shadow counts reload() calls, so exactly one proves a single tap reloads once and
        // the error path itself never reloads.
        assertEquals(1, page.getReloadInvocations());
    }
}
