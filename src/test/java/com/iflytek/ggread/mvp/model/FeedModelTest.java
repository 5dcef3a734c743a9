package com.iflytek.ggread.mvp.model;

import static org.junit.Assert.assertEquals;

import com.iflytek.business.common.serverinterface.VersionInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FeedModelTest {

    @Before
    public void setUp() throws Exception {
        VersionInfo.init(StubServer.shared().getBaseUrl());
    }

    @Test
    public void feedbackIsReceived() throws Exception {
        Recorder<String> feed = new Recorder<String>() {};
        new FeedModel().sendFeed("第二章有错字", "channel", "1.0", "guid", 1, "13800000000", feed);
        assertEquals("received", feed.await().response);
    }
}
