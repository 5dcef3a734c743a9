/*
 * Checks how CustomWebView's WebViewClient handles link clicks, using Robolectric shadows to get
 * the client and to read which activity each click started. A return of true means the view took
 * the link over itself, by starting a detail or reader screen; false means the WebView loads the
 * link in place. The page loaded first is what later links are compared against.
 */
package com.obvelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.iflytek.ggread.activity.GuGuBookDetailActivity;
import com.iflytek.ggread.activity.GuGuBookReadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomWebViewTest {

    /**
     * A link to another page opens it in a new detail screen; a link to the same page (another
     * query) and any link while openNewPage is off stay in the view.
     */
    @Test
    public void linksOpenNewPagesUnlessSamePageOrTurnedOff() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomWebView view = new CustomWebView(activity);
        // This is the current page: a later link with the same path but a different query counts
        // as the same page.
        view.loadUrl("http://127.0.0.1/plugin/template/search.vhtml");
        WebView web = view.getmWebView();
        WebViewClient client = shadowOf(web).getWebViewClient();

        assertFalse(client.shouldOverrideUrlLoading(web, "http://127.0.0.1/plugin/template/search.vhtml?keyword=a"));
        // getNextStartedActivity removes the intent it returns, so null here proves this click
        // started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertTrue(client.shouldOverrideUrlLoading(web, "http://127.0.0.1/plugin/template/detail.vhtml?contentid=1"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuGuBookDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://127.0.0.1/plugin/template/detail.vhtml?contentid=1", started.getStringExtra("contenturl"));

        // openNewPage is a public field read on each click, so clearing it changes the very next
        // decision.
        view.openNewPage = false;
        assertFalse(client.shouldOverrideUrlLoading(web, "http://127.0.0.1/plugin/template/detail.vhtml?contentid=2"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** A read link opens the reader on its book; one that names no source reads from source 0. */
    @Test
    public void readLinkWithoutSourceOpensTheReader() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView web = new CustomWebView(activity).getmWebView();
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ggread://read?contentid=1001"));
        // The reader is started through the application's context, not the activity's, so the
        // application's shadow holds the intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GuGuBookReadActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1001", started.getStringExtra("contentID"));
        // The default of -1 shows the extra was actually set to 0 rather than left missing.
        assertEquals(0, started.getIntExtra("bookSource", -1));
    }
}
