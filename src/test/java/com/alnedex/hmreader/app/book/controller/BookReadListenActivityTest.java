package com.alnedex.hmreader.app.book.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.service.PlayerService;
import com.alnedex.hmreader.common.config.AppConfig;
import com.alnedex.hmreader.common.dao.TextChapterInfoHelper;
import com.alnedex.hmreader.common.resource.AudioDownloadManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The listen screen (BookReadListenActivity with BookListenFragment and BookReadFragment) over
 * book 1001 of the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class BookReadListenActivityTest {

    private PlayerService service;

    @Before
    public void setUp() throws Exception {
        AppConfig.init(StubServer.shared().getBaseUrl());
        for (Class<?> singleton : new Class<?>[]{com.alnedex.hmreader.app.book.loader.ChapterLoader.class,
                AudioDownloadManager.class, TextChapterInfoHelper.class}) {
            java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        java.lang.reflect.Field manager = LocalBroadcastManager.class.getDeclaredField("mInstance");
        manager.setAccessible(true);
        manager.set(null, null);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        service = Robolectric.setupService(PlayerService.class);
    }

    @Test
    public void readsThenListensFromTheMenuAndGoesBackToTheTextFromTheCover() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookReadListenActivity.class);
        intent.putExtra("book", ListenFromReadingTest.book());
        intent.putExtra("chapter.index", "1");
        intent.putExtra("read.type", 1);
        intent.putExtra("from", "from_book_text_catalog");
        final BookReadListenActivity activity = Robolectric.buildActivity(BookReadListenActivity.class, intent).setup().get();
        final BookReadFragment reading = (BookReadFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_listen);
        await(() -> reading.bookView.getCurrentPage() != null);
        assertFalse(activity.ttsFragment.isVisible());

        // the read menu's listen button: the chapter read is spoken, the lyrics follow it
        reading.onRefreshRequired();
        reading.readMenu.findViewById(R.id.btn_listen).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.ttsFragment.isVisible());
        assertFalse(reading.isVisible());
        await(() -> service.getPlayState() == 4);
        assertEquals("1", PlayerService.getPlayingTextChapter().getChapterIndex());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(activity.ttsFragment.highlightRange[1] > 0);

        // the cover opens the text again
        activity.findViewById(R.id.cover).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.ttsFragment.isVisible());
        assertTrue(reading.isVisible());
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }
}
