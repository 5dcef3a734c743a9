/*
 * Calls PageDownloader.downloadWebPage with urls that cannot produce a page and checks what the
 * observer receives. A one-slot queue turns the asynchronous callback into a return value.
 */
package com.iflytek.business.page;

import static org.junit.Assert.assertEquals;

import com.iflytek.pay.interfaces.IObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PageDownloaderTest {

    /** A page the server lacks, a refused host and a bad url all report failure without a file. */
    @Test
    public void missingPagesReportFailure() throws Exception {
        String base = StubServer.shared().getBaseUrl();
        // Each case must report what 1 with a null obj: a page the server lacks, a port nothing
        // listens on, and a string that is not a url.
        assertEquals("1 null", download(base + "plugin/template/nothing.vhtml"));
        assertEquals("1 null", download("http://127.0.0.1:1/page"));
        assertEquals("1 null", download("not a url"));
    }

    private static String download(String url) throws InterruptedException {
        // With capacity 1, a second callback for the same download would make add throw.
        final BlockingQueue<String> results = new ArrayBlockingQueue<String>(1);
        PageDownloader.getInstance().downloadWebPage(new IObserver() {
            @Override
            public void onResultMsg(int what, int arg1, int arg2, Object obj) {
                results.add(what + " " + obj);
            }
        }, url);
        // poll returns null after 10 seconds without a callback, so a silent downloader fails the
        // assertion instead of hanging the test.
        return results.poll(10, TimeUnit.SECONDS);
    }
}
