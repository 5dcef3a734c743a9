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
import android.view.KeyEvent;
import android.view.View;

import com.iflytek.business.common.serverinterface.ServerInterface;
import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.xszssq.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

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
        await(() -> page.getLastLoadedUrl() != null);

        String url = page.getLastLoadedUrl();
        assertTrue(url, url.startsWith("file://"));
        String html = new String(Files.readAllBytes(Paths.get(url.substring("file://".length()))), StandardCharsets.UTF_8);
        assertTrue(html.contains("作者：林青"));

        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    /** Without contenturl nothing is fetched and the screen stays up. */
    @Test
    public void withoutContentUrlNothingLoadsAndNothingCrashes() throws Exception {
        GuGuBookDetailActivity activity = start(new Intent().putExtra("contentname", "空"));
        Thread.sleep(200);
        idle();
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
        ServerInterface.currRequestUrl = login;
        GuGuBookDetailActivity activity = start(new Intent().putExtra("contenturl", login));
        ShadowWebView page = shadowOf(activity.webView.getmWebView());
        Object script = page.getJavascriptInterface("ggread");

        call(script, "setCanGoBack", false);
        pressBack(activity);
        assertEquals("javascript:goBack()", page.getLastLoadedUrl());
        assertFalse(activity.isFinishing());

        call(script, "closePage");
        idle();
        assertTrue(activity.isFinishing());
        assertTrue(activity.getSharedPreferences("relogin", Context.MODE_PRIVATE).getBoolean("relogin", false));
    }

    private static GuGuBookDetailActivity start(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), GuGuBookDetailActivity.class);
        return Robolectric.buildActivity(GuGuBookDetailActivity.class, intent).setup().get();
    }

    private static void pressBack(GuGuBookDetailActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static void call(Object script, String name, Object... args) throws Exception {
        for (Method method : script.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                method.invoke(script, args);
            }
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
