/*
 * Checks the combined read-and-listen screen over book 1001. The test builds
 * BookReadListenActivity directly from an intent carrying the book, chapter index, read type and
 * source, and finds the reading fragment under the fragment_listen id. It then switches to
 * listening through that fragment's menu and returns to the text through the cover view. The
 * PlayerService is created by the test in setUp, and its play state is read throughout.
 */
package com.alnedex.hmreader.app.book.controller;

import static com.alnedex.hmreader.TestSupport.await;
import static com.alnedex.hmreader.TestSupport.connectWifi;
import static com.alnedex.hmreader.TestSupport.reset;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.service.PlayerService;
import com.alnedex.hmreader.common.config.AppConfig;
import com.alnedex.hmreader.common.dao.BookshelfManager;
import com.alnedex.hmreader.common.dao.TextChapterInfoHelper;
import com.alnedex.hmreader.common.resource.AudioDownloadManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * The listen screen (BookReadListenActivity with BookListenFragment and BookReadFragment) over
 * book 1001 of the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class BookReadListenActivityTest {

    /**
     * Created by Robolectric in setUp; the test reads the play state from this instance.
     */
    private PlayerService service;

    @Before
    public void setUp() throws Exception {
        AppConfig.init(StubServer.shared().getBaseUrl());
        reset(com.alnedex.hmreader.app.book.loader.ChapterLoader.class, AudioDownloadManager.class, TextChapterInfoHelper.class, LocalBroadcastManager.class);
        connectWifi();
        service = Robolectric.setupService(PlayerService.class);
    }

    @Test
    public void readsThenListensFromTheMenuAndGoesBackToTheTextFromTheCover() throws Exception {
        // the shelf's copy was left in chapter 2; the catalog's chapter 1 opens at its start
        Book saved = BookReadActivityTest.book();
        // The shelf copy sits at chapter 2, offset 200, so opening chapter 1 from the catalog can
        // be shown to win: the asserts below expect chapter 1 at offset 0.
        saved.setReadTextChapterId(2);
        saved.setReadTextChapterOffset(200);
        BookshelfManager.getInstance().addBook(saved);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookReadListenActivity.class);
        intent.putExtra("book", BookReadActivityTest.book());
        intent.putExtra("chapter.index", "1");
        // With read type 1 the reading fragment shows first, as the ttsFragment assertion below
        // expects.
        intent.putExtra("read.type", 1);
        intent.putExtra("from", "from_book_text_catalog");
        final BookReadListenActivity activity = Robolectric.buildActivity(BookReadListenActivity.class, intent).setup().get();
        final BookReadFragment reading = (BookReadFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_listen);
        await(() -> reading.bookView.getCurrentPage() != null, 100);
        assertEquals(1, reading.bookView.getCurrentChapterIndex());
        assertEquals(0, reading.bookView.getCurrentOffset());
        assertFalse(activity.ttsFragment.isVisible());

        // the read menu's listen button: the chapter read is spoken, the lyrics follow it
        reading.onRefreshRequired();
        reading.readMenu.findViewById(R.id.btn_listen).performClick();
        // Lets the fragment switch commit before visibility is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.ttsFragment.isVisible());
        assertFalse(reading.isVisible());
        // Play state 4 is awaited before the playing chapter is read, as in the reading-screen
        // listening tests.
        await(() -> service.getPlayState() == 4, 100);
        assertEquals("1", PlayerService.getPlayingTextChapter().getChapterIndex());
        // Five seconds of main-looper time let speech advance; a highlight range ending above 0
        // shows the lyrics follow it.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(activity.ttsFragment.highlightRange[1] > 0);

        // the cover opens the text again
        activity.findViewById(R.id.cover).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.ttsFragment.isVisible());
        assertTrue(reading.isVisible());
    }
}
