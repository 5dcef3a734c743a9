/*
 * Starts ListenBookService on a one-sentence chapter 2 and records the local broadcasts it sends.
 * The next chapter cannot be read, so the test checks what the service does at the chapter's end.
 */
package com.iflytek.ggread.service;

import static com.alnedex.hmreader.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.GuGuApp;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.ggread.mvp.bean.GuGuBook;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The service at the end of a chapter when the next one cannot be read (stub server: book 1001's
 * third chapter is paid, book 1002 has no third chapter).
 */
@RunWith(RobolectricTestRunner.class)
public class ListenBookServiceTest {
    /**
     * Action names arrive in broadcast order, with the common prefix stripped.
     */
    private final List<String> actions = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stripping the prefix lets the tests compare short names such as STOP.
            actions.add(intent.getAction().replace("com.iflytek.ggread.ACTION_LISTEN_BOOK_", ""));
        }
    };
    private ServiceController<ListenBookService> service;

    @Before
    public void setUp() throws Exception {
        VersionInfo.init(StubServer.shared().getBaseUrl());
        IntentFilter filter = new IntentFilter();
        // Only these three actions are received; RESUME is sent by a test, not listened for.
        for (String action : new String[]{"STOP", "NEXT_CHAPTER", "FAILED_AFTER_TRY_MANY_TIMES"}) {
            filter.addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_" + action);
        }
        LocalBroadcastManager.getInstance(GuGuApp.getApp()).registerReceiver(receiver, filter);
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(GuGuApp.getApp()).unregisterReceiver(receiver);
        // Both tests set service through listen(), so it is never null here.
        service.destroy();
    }

    @Test
    public void nextChapterFailingThreeTimesIsReportedAndResumeTriesAgain() throws Exception {
        // 1002 claims 3 chapters, but the stub has no third one, so loading the next chapter keeps
        // failing.
        listen("1002", 3);
        await(() -> actions.contains("FAILED_AFTER_TRY_MANY_TIMES"), 100);
        LocalBroadcastManager.getInstance(GuGuApp.getApp())
                .sendBroadcast(new Intent("com.iflytek.ggread.ACTION_LISTEN_BOOK_RESUME"));
        // lastIndexOf exceeds indexOf only once a second failure report has arrived after the
        // resume.
        await(() -> actions.lastIndexOf("FAILED_AFTER_TRY_MANY_TIMES") > actions.indexOf("FAILED_AFTER_TRY_MANY_TIMES"), 100);
        // A single NEXT_CHAPTER shows the resume retried the load without announcing a new
        // chapter.
        assertEquals("[NEXT_CHAPTER, FAILED_AFTER_TRY_MANY_TIMES, FAILED_AFTER_TRY_MANY_TIMES]", actions.toString());
    }

    @Test
    public void unpaidNextChapterIsNotRead() throws Exception {
        // Chapter 3 of 1001 is a paid chapter on the stub, so the service stops instead of reading
        // it.
        listen("1001", 3);
        await(() -> actions.contains("STOP"), 100);
        // Advances the clock 100 ms, so work the service posts after STOP, such as stopping
        // itself, runs.
        idleFor(100);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    /** Listens to a one-sentence chapter 2 of the book. */
    private void listen(String bookId, int chapterCount) {
        GuGuBook book = new GuGuBook();
        book.setContentID(bookId);
        // A count of 3 makes chapter 3 exist, so the service tries it after chapter 2.
        book.setChapterListSize(chapterCount);
        Chapter chapter = new Chapter();
        chapter.setIndex(2);
        chapter.setContent("<title>第二章</title>\n完。");
        // The chapter reaches the service through GuGuApp's static slot; the book goes in the
        // intent.
        GuGuApp.setChapter(chapter);
        Intent intent = new Intent(GuGuApp.getApp(), ListenBookService.class);
        intent.putExtra("book", book);
        // startCommand passes flags 0 and start id 1.
        service = Robolectric.buildService(ListenBookService.class, intent).create().startCommand(0, 1);
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
