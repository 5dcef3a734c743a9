/*
 * Drives the ad and mall APIs against the shared stub server. setUp points the app's base URL at
 * that server. Each test then starts a request and waits on the main looper until the result
 * appears, either in the static AdManager.config or in events.
 */
package com.alnedex.hmreader.app.api;

import static com.alnedex.hmreader.TestSupport.await;
import static org.junit.Assert.assertEquals;

import com.alnedex.hmreader.app.ad.AdManager;
import com.alnedex.hmreader.app.bean.Mall;
import com.alnedex.hmreader.common.config.AppConfig;
import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdApiTest {

    final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppConfig.init(StubServer.shared().getBaseUrl());
    }

    /** The start's ad configs come from the server and are kept; offline they are read back from what was kept. */
    @Test
    public void adConfigsAreFetchedCachedAndReadBackOffline() throws Exception {
        AdManager.loadConfigs();
        // Polls until the asynchronous load stores its result in the static AdManager.config.
        await(() -> AdManager.config != null);
        assertEquals(3, AdManager.config.getBookContentConfig().getStart());

        // Clearing config first makes the next await wait for the second load instead of passing
        // on the first result.
        AdManager.config = null;
        // Nothing listens on port 1 of loopback, so the request fails and the kept copy has to
        // supply the configs.
        AppConfig.init("http://127.0.0.1:1/");  // offline: nothing answers there
        AdManager.loadConfigs();
        await(() -> AdManager.config != null);
        assertEquals(5, AdManager.config.getBookContentConfig().getInterval());
        assertEquals(1, AdManager.config.bookContentLastPageConfig.getIfOpen());
        // config is static, so it is cleared to keep it from leaking into later tests in the same
        // process.
        AdManager.config = null;
    }

    /** The mall is on the server setting. */
    @Test
    public void mallReachesTheServerSetting() throws Exception {
        MallApi.fetchMall(new ActionCallback<Mall>() {
            public void onResponse(Mall mall) { events.add("mall"); }
            public void onFailure(IflyException e) { events.add("failed " + e.getCode()); }
        });
        // Waiting for any one event covers both outcomes; the assertion then tells success from a
        // failure code.
        await(() -> events.size() >= 1);
        assertEquals("[mall]", events.toString());
    }
}
