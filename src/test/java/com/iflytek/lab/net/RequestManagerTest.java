package com.iflytek.lab.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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

    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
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
        waitForFinish(0);
        assertEquals("[start, raw, 山间小站 true, finish]", events.toString());
    }

    /** A code other than 0 fails with the server's code and message; so does a network failure. */
    @Test
    public void errorsReachOnFailure() throws Exception {
        enqueue(Request.newInstance().url(AppConfig.getApiUrl("book/info")).addParam("bookId", "none"));
        enqueue(Request.newInstance().url("book/chapter").addParam("bookId", "1001").addParam("chapterId", "3"));
        enqueue(Request.newInstance().url("http://127.0.0.1:1/"));
        assertEquals("[failure 1 no such book, finish, failure 6004 the chapter must be paid first, finish, "
                + "failure -1 network error, finish]", events.toString());
    }

    private void enqueue(Request request) throws InterruptedException {
        int before = events.size();
        RequestManager.getInstance().enqueue(request.callback(new ActionCallback<TextChapter>() {
            public void onResponse(TextChapter chapter) { events.add("response"); }
            public void onFailure(IflyException e) { events.add("failure " + e.getCode() + " " + e.getMessage()); }
            public void onFinish() { events.add("finish"); }
        }));
        waitForFinish(before);
    }

    private void waitForFinish(int before) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!(events.size() > before && events.get(events.size() - 1).equals("finish")) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
