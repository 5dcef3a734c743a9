package com.iflytek.ggread.mvp.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.iflytek.business.common.serverinterface.VersionInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.StubServer;
import unnamed.BookStoreChannel;

@RunWith(RobolectricTestRunner.class)
public class BookStoreChannelModelTest {

    @Before
    public void setUp() throws Exception {
        VersionInfo.init(StubServer.shared().getBaseUrl());
    }

    @Test
    public void channelsLeadToTheirPages() throws Exception {
        final List<String> events = new ArrayList<>();
        final List<BookStoreChannel> channels = new ArrayList<>();
        new BookStoreChannelModel().loadChannels(new BookStoreChannelModel.OnLoadBookStoreChannelsListener() {
            public void onStart() { events.add("start"); }
            public void onSuccess(List<BookStoreChannel> list) { channels.addAll(list); }
            public void onFailure(Exception e) { events.add("failure " + e); }
            public void onComplete() { events.add("complete"); }
        });
        Recorder.idleUntil(() -> events.contains("complete"));
        assertEquals(3, channels.size());
        assertEquals("女生", channels.get(2).getTitle());
        String page = get(channels.get(2).getUrl());
        assertTrue(page.contains("海边的灯塔"));
        assertFalse(page.contains("山间小站"));
    }

    @Test
    public void searchPageFindsBooksByAuthor() throws Exception {
        String page = get(VersionInfo.PLUGIN_CONTENT_SEARCH_URL + "?keyword=%E6%9E%97%E9%9D%92");
        assertTrue(page.contains("山间小站"));
        assertTrue(page.contains("城南旧巷"));
        assertFalse(page.contains("海边的灯塔"));
    }

    private static String get(String url) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }
}
