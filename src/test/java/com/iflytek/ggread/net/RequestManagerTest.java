/*
 * Sends real requests through RequestManager to the stub server and a refused port. It records the
 * first callback event as text, so each case is one string comparison.
 */
package com.iflytek.ggread.net;

import static com.alnedex.hmreader.TestSupport.await;
import static org.junit.Assert.assertEquals;

import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.mvp.parser.migu.MiGuBalanceParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

    @Before
    public void setUp() throws Exception {
        VersionInfo.init(StubServer.shared().getBaseUrl());
    }

    /** Unsigned call to a signed server, a missing path and a refused host all reach onFailure. */
    @Test
    public void failuresReachTheCallback() throws Exception {
        // A Migu balance post with no signature is refused with the message "bad sign".
        assertEquals("failure bad sign", run(RequestManager.newInstance().post().url(VersionInfo.MIGU_SERVER + "/user/balance")
                .addParams("sourceid", "2").parser(MiGuBalanceParser.class)));
        // An unknown path is reported with its HTTP status in the message.
        assertEquals("failure HTTP 404", run(RequestManager.newInstance().get().url(VersionInfo.PLUGIN_SERVER_URL + "nothing")));
        // Port 1 on loopback refuses the connection, and the client's connect error becomes the
        // failure message.
        assertEquals("failure Failed to connect to /127.0.0.1:1", run(RequestManager.newInstance().get().url("http://127.0.0.1:1/")));
        // The same request with signature(true) succeeds. The null userid parameter is accepted,
        // and the parser turns the balance into 0.0.
        assertEquals("response 0.0", run(RequestManager.newInstance().post().url(VersionInfo.MIGU_SERVER + "/user/balance")
                .addParams("sourceid", "2").addParams("userid", null).signature(true).parser(MiGuBalanceParser.class)));
    }

    private static String run(RequestManager request) throws InterruptedException {
        final List<String> events = new ArrayList<>();
        // onStart is not overridden, so the first recorded event is always a response or a
        // failure.
        request.enqueue(new RequestJSONCallback<Object>() {
            public void onResponse(Object response) { events.add("response " + response); }
            public void onFailure(GuGuException e) { events.add("failure " + e.getMessage()); }
            public void onFinish() { events.add("finish"); }
        });
        await(() -> events.contains("finish"));
        // The finish is always appended last, so index 0 holds the outcome.
        return events.get(0);
    }
}
