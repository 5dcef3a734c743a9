/*
 * Tests RequestManager against a local stub server, recording each ActionCallback event as a
 * string in one list and comparing the list's text with the order the test expects. Both the
 * relative path and the full URL from AppConfig.getApiUrl are expected to reach the stub's
 * answers, which checks the base URL set in setUp. Each request is waited for before the next is
 * sent, so the order of events from different requests stays fixed.
 */
package com.iflytek.lab.net;

import static com.alnedex.hmreader.TestSupport.await;
import static org.junit.Assert.assertEquals;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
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
public class RequestManagerTest {

    /**
     * JUnit makes a new instance for each test method, so every test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Every relative request path is resolved against this base, so it must be set before any
        // enqueue.
        AppConfig.init(StubServer.shared().getBaseUrl());
    }

    /** The envelope's data is parsed into the callback's type; start, raw answer, result, finish. */
    @Test
    public void successDeliversTheParsedData() throws Exception {
        RequestManager.getInstance().enqueue(Request.newInstance().get().url("book/info").addParam("bookId", "1001")
                .callback(new ActionCallback<Book>() {
                    public void onStart() { events.add("start"); }
                    public void onRawResponse(String response) { events.add("raw"); }
                    public void onResponse(Book book) { events.add(book.getName() + " " + book.isChargeByChapter()); }
                    public void onFailure(IflyException e) { events.add("failure " + e.getCode()); }
                    public void onFinish() { events.add("finish"); }
                }));
        // The callbacks arrive asynchronously, so the assertion waits until onFinish has recorded
        // its event.
        await(() -> events.contains("finish"));
        assertEquals("[start, raw, 山间小站 true, finish]", events.toString());
    }

    /** A code other than 0 fails with the server's code and message; so does a network failure. */
    @Test
    public void errorsReachOnFailure() throws Exception {
        enqueue(Request.newInstance().url(AppConfig.getApiUrl("book/info")).addParam("bookId", "none"));
        enqueue(Request.newInstance().url("book/chapter").addParam("bookId", "1001").addParam("chapterId", "3"));
        // Port 1 on the loopback address is where the test expects no listener, so the connection
        // fails and onFailure gets code -1.
        enqueue(Request.newInstance().url("http://127.0.0.1:1/"));
        assertEquals("[failure 1 no such book, finish, failure 6004 the chapter must be paid first, finish, "
                + "failure -1 network error, finish]", events.toString());
    }

    private void enqueue(Request request) throws InterruptedException {
        // Snapshotting the size lets await tell this request's finish apart from the previous
        // one's.
        final int before = events.size();
        RequestManager.getInstance().enqueue(request.callback(new ActionCallback<TextChapter>() {
            public void onResponse(TextChapter chapter) { events.add("response"); }
            public void onFailure(IflyException e) { events.add("failure " + e.getCode() + " " + e.getMessage()); }
            public void onFinish() { events.add("finish"); }
        }));
        await(() -> events.size() > before && events.get(events.size() - 1).equals("finish"));
    }
}
