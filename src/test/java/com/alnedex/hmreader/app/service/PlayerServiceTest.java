/*
 * Drives PlayerService under Robolectric against the stub server. setUp points AppConfig at that
 * server, starts the service and records every local broadcast it sends, keeping progress
 * broadcasts apart from state broadcasts. One test loads a text chapter through the audio loader
 * and advances the main looper to step through its sentences, pause, resume and reach chapter 2.
 * The other registers media files with the MediaPlayer shadow and plays two audio chapters in a
 * row. Both tests read results only from the recorded broadcasts and the service's static getters,
 * so looper idling must come before each assertion.
 */
package com.alnedex.hmreader.app.service;

import static com.alnedex.hmreader.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.e.factory.AudioLoader;
import com.alnedex.hmreader.app.book.e.factory.ReaderFactory;
import com.alnedex.hmreader.app.book.loader.AudioOptionA;
import com.alnedex.hmreader.app.book.loader.OrderListener;
import com.alnedex.hmreader.app.book.loader.OwnBookLoadingTest;
import com.alnedex.hmreader.TestSupport.ChapterListener;
import com.alnedex.hmreader.common.config.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The player speaking the stub server's book 1004 through the speech stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {

    private Application app;
    private PlayerService service;
    /**
     * Filled by the receiver registered in setUp: progress gets only ACTION_PLAYER_PROGRESS
     * intents, and states gets the rest the filter lets through, which are ACTION_PLAYER_STATE
     * intents.
     */
    private final List<Intent> progress = new ArrayList<>();
    private final List<Intent> states = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // AppConfig is initialised before the service is created, so any request the service makes
        // goes to the stub server's base URL.
        AppConfig.init(StubServer.shared().getBaseUrl());
        service = Robolectric.setupService(PlayerService.class);
        // A single receiver sorts intents by action into the two lists, so each list keeps its own
        // arrival order.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                (PlayerService.ACTION_PLAYER_PROGRESS.equals(intent.getAction()) ? progress : states).add(intent);
            }
        }, filter(PlayerService.ACTION_PLAYER_PROGRESS, PlayerService.ACTION_PLAYER_STATE));
    }

    @Test
    public void speaksTheChapterSentenceBySentenceAndGoesOnToTheNext() throws Exception {
        Book book = OwnBookLoadingTest.book();
        ChapterListener chapters = load(book, "1");
        String text = chapters.chapter.content();
        // Speech starts at offset 0 of the chapter content; idling the main looper once lets
        // anything the start posted run before the state is read as 4.
        service.playText(book, chapters.directory, null, chapters.chapter, 0, true);
        ShadowLooper.idleMainLooper();
        assertEquals(4, service.getPlayState());

        // sentence after sentence is reported as it is spoken
        int firstEnd = StringUtils.getSentencesRangeByOffset(text, 0, -1)[1];
        // The test advances CHAR_MILLIS of looper time per character up to the first sentence's
        // end. For example, a first sentence ending at offset 20 with CHAR_MILLIS 50 needs 1000
        // ms. The newest progress then spans firstEnd to the end of the text, so this chapter has
        // exactly two sentences.
        ShadowLooper.idleMainLooper(firstEnd * SpeechSynthesizer.CHAR_MILLIS, TimeUnit.MILLISECONDS);
        Intent second = last(progress);
        assertEquals(firstEnd, second.getIntExtra("sentenct.start", -1));
        assertEquals(text.length(), second.getIntExtra("sentenct.end", -1));

        // paused, nothing more is spoken until resumed
        service.pause();
        // A full minute of looper time while paused is far more than the remaining sentence needs,
        // so the state must still read 5. spoken records the progress count before resume.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(5, service.getPlayState());
        int spoken = progress.size();
        service.resume();
        ShadowLooper.idleMainLooper();
        assertEquals(4, service.getPlayState());

        // at the chapter's end the next chapter of the catalog is spoken
        await(() -> PlayerService.getPlayingTextChapter() != null
                && "2".equals(PlayerService.getPlayingTextChapter().getChapterIndex()), 500);
        // Once the static playing chapter has index 2, more progress must have been broadcast than
        // at the moment of the resume.
        assertTrue(progress.size() > spoken);
        ShadowLooper.idleMainLooper();
        assertEquals(4, service.getPlayState());
        // The newest state broadcast carries the new TextChapter under "chapter" and marks the
        // change with "key.switched". The false default makes a missing extra fail the test.
        assertEquals("2", ((TextChapter) last(states).getSerializableExtra("chapter")).getChapterIndex());
        assertTrue(last(states).getBooleanExtra("key.switched", false));
    }

    @Test
    public void playsRecordedAudioThroughMediaPlayerAndGoesOnToTheNextAudioChapter() throws Exception {
        Book book = OwnBookLoadingTest.book();
        // In the MediaPlayer shadow, chapter 1 lasts 40000 ms and chapter 2 lasts 30000 ms;
        // playback starts 10000 ms into chapter 1.
        AudioChapter first = audio(1, 40000);
        AudioChapter second = audio(2, 30000);
        List<AudioChapter> audios = new ArrayList<>();
        audios.add(first);
        audios.add(second);
        service.playAudio(book, null, first, audios, 10000, true);
        // One second of looper time lets playback start and at least one progress tick arrive,
        // which must report the full duration and a position at or past the 10000 ms start.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(4, service.getPlayState());
        assertTrue(PlayerService.isAudioMode());
        Intent tick = last(progress);
        assertEquals(40000, tick.getIntExtra("player.duration", 0));
        assertTrue(tick.getIntExtra("player.progress", 0) >= 10000);

        // Pause and resume are checked straight after the calls, with no looper idling, so both
        // state changes take effect at once.
        service.pause();
        assertEquals(5, service.getPlayState());
        service.resume();
        assertEquals(4, service.getPlayState());

        // at its end the next audio chapter plays
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertEquals(2, PlayerService.getPlayingAudioChapter().getChapterId());
        assertEquals(4, service.getPlayState());
        AudioChapter announced = last(states).getParcelableExtra("audio.chapter");
        assertEquals(2, announced.getChapterId());
    }

    /** An audio chapter as the audio catalog gives it, its file known to the MediaPlayer stand-in. */
    static AudioChapter audio(int chapterId, int duration) {
        AudioChapter chapter = new AudioChapter(null, "1004", chapterId, "第" + chapterId + "集",
                "audio/1004/" + chapterId + ".mp3", null, chapterId, chapterId, duration);
        // The relative path becomes the chapter's absoluteAudioUrl, and the shadow is given that
        // source with the chapter's duration, so playAudio can prepare it without a real file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(chapter.absoluteAudioUrl()),
                new ShadowMediaPlayer.MediaInfo(duration, 0));
        return chapter;
    }


    /**
     * Builds one filter matching any of the given actions, so a single receiver gets both kinds of
     * broadcast.
     */
    static IntentFilter filter(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        return filter;
    }

    /**
     * Returns the newest element. An empty list throws IndexOutOfBoundsException, which fails the
     * test instead of returning null.
     */
    static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    /**
     * Loads chapter index through the book's audio loader with the listener as option A, then
     * waits until the listener holds a chapter. The returned listener also carries the catalog
     * (directory) that playText is given.
     */
    ChapterListener load(Book book, String index) throws InterruptedException {
        ChapterListener chapters = new ChapterListener();
        ReaderFactory.createAudioLoader(app, book).withOptionA(chapters).startAudioBook(book, index);
        await(() -> chapters.chapter != null, 500);
        return chapters;
    }

}
