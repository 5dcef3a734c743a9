package com.alnedex.hmreader.app.api;

import static com.alnedex.hmreader.TestSupport.await;
import static org.junit.Assert.assertEquals;

import com.alnedex.hmreader.app.bean.AppAdConfigs;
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

    /** Ad configs are fetched from the server, cached, and read back from the cache while offline. */
    @Test
    public void adConfigsAreFetchedCachedAndReadBackOffline() throws Exception {
        AdApi.fetchAdConfigs(new ActionCallback<AppAdConfigs>() {
            public void onRawResponse(String response) { AdApi.saveCachedAdConfigs(response); }
            public void onResponse(AppAdConfigs configs) { events.add("fetched " + configs.getBookContentConfig().getStart()); }
            public void onFailure(IflyException e) { events.add("fetch failed " + e.getCode()); }
        });
        await(() -> events.size() >= 1);

        AppConfig.init("http://127.0.0.1:1/");  // offline: nothing answers there
        AdApi.fetchAdConfigs(new ActionCallback<AppAdConfigs>() {
            public void onResponse(AppAdConfigs configs) { events.add("fetched"); }
            public void onFailure(IflyException e) {
                events.add("fetch failed " + e.getCode());
                AdApi.loadCachedAdConfigs(new ActionCallback<AppAdConfigs>() {
                    public void onResponse(AppAdConfigs configs) {
                        events.add("cached " + configs.getBookContentConfig().getInterval() + " " + configs.bookContentLastPageConfig.getIfOpen());
                    }
                    public void onFailure(IflyException e) { events.add("cache failed"); }
                });
            }
        });
        await(() -> events.size() >= 3);
        assertEquals("[fetched 3, fetch failed -1, cached 5 1]", events.toString());
    }

    /** The mall and the ad server are on the server setting: the ad request is answered with nothing to show. */
    @Test
    public void mallAndAdRequestReachTheServerSetting() throws Exception {
        MallApi.fetchMall(new ActionCallback<Mall>() {
            public void onResponse(Mall mall) { events.add(mall.title); }
            public void onFailure(IflyException e) { events.add("failed " + e.getCode()); }
        });
        await(() -> events.size() >= 1);
        AdApi.requestAd("scene", "req", "tp", "unit", "app", "name", "pkg", "sign", "key", "ua", 300, 200,
                new ActionCallback<String>() {
                    public void onResponse(String response) { events.add(response); }
                    public void onFailure(IflyException e) { events.add("failed " + e.getCode()); }
                });
        await(() -> events.size() >= 2);
        assertEquals("[积分商城, {\"ads\": []}]", events.toString());
    }
}
