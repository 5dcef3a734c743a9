/*
 * Lets Robolectric tests wait for work that ends on the main looper, and start each test from
 * clean static state with a connected network. Waiting is polling: the condition is checked, due
 * main-looper tasks run, and the test thread sleeps so worker threads move on. ChapterListener's
 * fields are filled by loader callbacks and read by those polls.
 */
package com.alnedex.hmreader;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.e.factory.AudioLoader;
import com.alnedex.hmreader.app.book.loader.AudioOptionA;
import com.alnedex.hmreader.app.book.loader.OrderListener;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: waiting on the main looper for the work that comes back to it
 * from the app's worker threads and the stub server, clearing singletons an earlier test's app
 * left behind, and a connected Wi-Fi network.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper until done holds; fails after 10 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        await(done, 0);
    }

    /** The same, moving the main looper's clock on by stepMillis each round (timed work such as speech). */
    public static void await(BooleanSupplier done, long stepMillis) throws InterruptedException {
        // The 10 s limit is wall-clock time, however far the looper clock is moved.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            // fail throws AssertionError, so a condition that never holds ends the test rather
            // than hanging it.
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Moves the looper clock by stepMillis and runs what is due. With a step of 0 only
            // tasks that are already due run, so delayed posts never become due.
            ShadowLooper.idleMainLooper(stepMillis, TimeUnit.MILLISECONDS);
            // The sleep gives worker threads time to produce what the condition waits for.
            Thread.sleep(10);
        }
    }

    /**
     * Clears the singletons that hold an earlier test's files, database or memory (their static
     * "instance"; the support library's LocalBroadcastManager keeps its own in "mInstance").
     */
    public static void reset(Class<?>... singletons) throws Exception {
        for (Class<?> singleton : singletons) {
            // getDeclaredField searches only the class itself. A class without that field throws
            // NoSuchFieldException, which stops the loop at that class.
            Field instance = singleton.getDeclaredField(singleton == LocalBroadcastManager.class ? "mInstance" : "instance");
            instance.setAccessible(true);
            // A null target writes the static field itself.
            instance.set(null, null);
        }
    }

    public static void connectWifi() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // This changes only shadow state: ConnectivityManager then reports an active Wi-Fi network
        // that is connected and available.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Keeps what an audio loader reports of a free chapter; an error or a fee is a failure. */
    public static class ChapterListener implements AudioOptionA {
        public boolean directoryLoaded;
        public List<TextChapterInfo> directory;
        public String siteId;
        /**
         * volatile makes a chapter written from another thread visible to the test thread that
         * polls it.
         */
        public volatile TextChapter chapter;

        @Override
        public void onDirectoryLoaded(AudioLoader loader, boolean success, List<TextChapterInfo> directory,
                                      String siteId, IflyException exception) {
            // A failed directory load is only recorded, leaving directoryLoaded false; it does not
            // fail the test here.
            directoryLoaded = success;
            this.directory = directory;
            this.siteId = siteId;
        }

        @Override
        public void onChapterLoaded(AudioLoader loader, TextChapter chapter) {
            this.chapter = chapter;
        }

        @Override
        public void onChapterError(AudioLoader loader, IflyException exception) {
            // fail throws in whatever thread runs the callback, so it ends the test directly only
            // when that is the test thread.
            fail("chapter error " + exception);
        }

        @Override
        public void onChapterNeedOrder(AudioLoader loader, Book book, TextChapter chapter, int chapterIndex,
                                       List<TextChapterInfo> directory, OrderListener orderListener) {
            fail("not a fee chapter");
        }
    }
}
