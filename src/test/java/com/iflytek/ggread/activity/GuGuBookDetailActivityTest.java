/*
 * Tests the book detail screen, which downloads a book page from the stub server into a local file
 * and shows it in a wrapped WebView. It also covers the ways in and out of that screen: a direct
 * start, the store tab's channel link, the page's read link into the reader, and the page script's
 * Back and close hooks. Background loads are waited for with await, while idle only runs
 * main-looper tasks that are already due.
 */
package com.iflytek.ggread.activity;

import static com.alnedex.hmreader.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.ServerInterface;
import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.xszssq.R;
import com.obvelia.CustomWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GuGuBookDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        VersionInfo.init(StubServer.shared().getBaseUrl());
    }

    /** A book's page is downloaded into a file and the web view loads that file; Back closes the screen. */
    @Test
    public void detailPageIsDownloadedAndLoadedFromItsFile() throws Exception {
        GuGuBookDetailActivity activity = start(new Intent().putExtra("contentname", "山间小站")
                .putExtra("contenturl", VersionInfo.PLUGIN_SERVER_URL + "template/detail.vhtml?contentid=1001"));
        final ShadowWebView page = shadowOf(activity.webView.getmWebView());
        // The download runs in the background. The web view has loaded something once a last url
        // is recorded.
        await(() -> page.getLastLoadedUrl() != null);

        String url = page.getLastLoadedUrl();
        assertTrue(url, url.startsWith("file://"));
        String html = new String(Files.readAllBytes(Paths.get(url.substring("file://".length()))), StandardCharsets.UTF_8);
        assertTrue(html.contains("作者：林青"));

        // pressBack sends both key down and key up, as a real Back press does.
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    /**
     * Store tab, a channel, a book's detail page: its read link opens the reader on that book, and
     * after Back the book is on the shelf.
     */
    @Test
    public void readLinkOfADetailPageFromTheStoreOpensTheReaderAndShelvesTheBook() throws Exception {
        GuGuMainActivity home = Robolectric.buildActivity(GuGuMainActivity.class).setup().get();
        // The second tab opens the store. Its channel pager gets an adapter only after the channel
        // data has loaded.
        home.findViewById(R.id.tab2).performClick();
        idle();
        ViewPager channels = (ViewPager) home.findViewById(R.id.viewPager);
        await(() -> channels.getAdapter() != null);
        // The first channel's page is reached through the adapter's fragment and its view, then
        // through the inner WebView of the CustomWebView.
        WebView channel = ((CustomWebView) ((FragmentPagerAdapter) channels.getAdapter()).getItem(0).getView()
                .findViewById(R.id.webView)).getmWebView();
        // Calling the channel's WebViewClient directly acts like the page following a detail link.
        // The home activity must start the detail screen for it.
        shadowOf(channel).getWebViewClient().shouldOverrideUrlLoading(channel,
                VersionInfo.PLUGIN_SERVER_URL + "template/detail.vhtml?contentid=1001");
        GuGuBookDetailActivity detail = start(shadowOf(home).getNextStartedActivity());
        WebView page = detail.webView.getmWebView();
        await(() -> shadowOf(page).getLastLoadedUrl() != null);
        String html = new String(Files.readAllBytes(Paths.get(shadowOf(page).getLastLoadedUrl().substring(7))),
                StandardCharsets.UTF_8);
        // The read link is taken from the anchor whose id is read. Its &amp; entities are turned
        // back into &, as a browser would do before following the link.
        Matcher read = Pattern.compile("id=\"read\" href=\"([^\"]*)\"").matcher(html);
        assertTrue(read.find());
        // true means the client handled the link itself, here by starting the reader, rather than
        // letting the WebView load it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, read.group(1).replace("&amp;", "&")));

        ActivityController<GuGuBookReadActivity> reader = Robolectric.buildActivity(GuGuBookReadActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup();
        // The reader loads its book and chapter in the background, so both must be present before
        // the book id is checked.
        await(() -> reader.get().curChapter != null && reader.get().curBook != null);
        assertEquals("1001", reader.get().curChapter.getBookId());
        reader.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(reader.get().isFinishing());
        // Taking the reader through pause, stop and destroy runs its leaving steps before the
        // shelf is checked.
        reader.pause().stop().destroy();
        home.findViewById(R.id.tab1).performClick();
        idle();
        ListView shelf = (ListView) home.findViewById(R.id.book_list);
        // The shelf list fills asynchronously after the first tab is shown again. Exactly one book
        // must be there.
        await(() -> shelf.getCount() == 1);
        assertEquals("山间小站", ((TextView) shelf.getAdapter().getView(0, null, shelf).findViewById(R.id.book_name)).getText().toString());
    }

    /** Without contenturl nothing is fetched and the screen stays up. */
    @Test
    public void withoutContentUrlNothingLoadsAndNothingCrashes() throws Exception {
        GuGuBookDetailActivity activity = start(new Intent().putExtra("contentname", "空"));
        idle();
        // A null last url means loadUrl was never called on the page view.
        assertNull(shadowOf(activity.webView.getmWebView()).getLastLoadedUrl());
        assertFalse(activity.isFinishing());
    }

    /**
     * A page that takes over Back gets goBack() instead of closing; the login page's close records
     * the relogin and closes the screen.
     */
    @Test
    public void pageScriptDecidesBackAndCloseOfLoginPage() throws Exception {
        String login = VersionInfo.PLUGIN_SERVER_URL + "template/user/login.vhtml";
        // The shared current request url is also set to the login page, to match the page being
        // shown.
        ServerInterface.currRequestUrl = login;
        GuGuBookDetailActivity activity = start(new Intent().putExtra("contenturl", login));
        ShadowWebView page = shadowOf(activity.webView.getmWebView());
        // The script bridge is the object the activity registered on the WebView under the name
        // ggread.
        Object script = page.getJavascriptInterface("ggread");

        // With setCanGoBack false, Back must load the page's goBack function instead of closing
        // the screen.
        call(script, "setCanGoBack", false);
        pressBack(activity);
        assertEquals("javascript:goBack()", page.getLastLoadedUrl());
        assertFalse(activity.isFinishing());

        call(script, "closePage");
        // The looper is idled so that anything closePage posted has run before the checks.
        idle();
        assertTrue(activity.isFinishing());
        assertTrue(activity.getSharedPreferences("relogin", Context.MODE_PRIVATE).getBoolean("relogin", false));
    }

    /**
     * setClass replaces whatever component the intent names. Intents from other activities, or
     * with no component at all, therefore start the detail screen.
     */
    private static GuGuBookDetailActivity start(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), GuGuBookDetailActivity.class);
        return Robolectric.buildActivity(GuGuBookDetailActivity.class, intent).setup().get();
    }

    private static void pressBack(GuGuBookDetailActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static void call(Object script, String name, Object... args) throws Exception {
        // Finds bridge methods by name among the public methods and invokes every match with the
        // given arguments. A name with no match does nothing, and a wrong argument count makes
        // invoke throw.
        for (Method method : script.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                method.invoke(script, args);
            }
        }
    }

    private static void idle() {
        // Runs only the tasks already due on the paused main looper. Its clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
