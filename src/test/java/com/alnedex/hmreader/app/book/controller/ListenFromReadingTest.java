/*
 * Exercises the listening player reached from the reading screen over book 1001. listen() opens
 * chapter 1, taps the menu's listen button and waits for play state 4 with a highlighted sentence.
 * Tests then press the player's buttons, seek bar and dialogs, and read results from
 * PlayerService, the synthesizer's parameters and the page. ShadowLooper advances the main
 * looper's clock so speech progresses, timers expire and recorded audio plays. setUp must point
 * AppConfig at the stub server and create the service before any screen starts.
 */
package com.alnedex.hmreader.app.book.controller;

import static com.alnedex.hmreader.TestSupport.await;
import static com.alnedex.hmreader.TestSupport.connectWifi;
import static com.alnedex.hmreader.TestSupport.reset;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.common.util.UserSession;
import com.alnedex.hmreader.common.media.view.AudioPlayerView;
import com.alnedex.hmreader.app.service.PlayerService;
import com.alnedex.hmreader.common.config.AppConfig;
import com.alnedex.hmreader.common.dao.TextChapterInfoHelper;
import com.alnedex.hmreader.common.resource.AudioDownloadManager;
import com.alnedex.hmreader.common.timer.SleepTimerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * The listening player of the reading screen (BookReadActivity, its AudioPlayerController_) over
 * book 1001 of the stub server, speaking through the speech stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ListenFromReadingTest {

    private Activity launcher;
    /**
     * Read for play state and voice after each action on the player.
     */
    private PlayerService service;

    @Before
    public void setUp() throws Exception {
        AppConfig.init(StubServer.shared().getBaseUrl());
        reset(com.alnedex.hmreader.app.book.loader.ChapterLoader.class, AudioDownloadManager.class, TextChapterInfoHelper.class, LocalBroadcastManager.class);
        connectWifi();
        // The service the app starts; Robolectric leaves creating it to the test.
        service = Robolectric.setupService(PlayerService.class);
        launcher = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void listeningFromTheReadingScreenSpeaksTheChapterAndThePageFollows() throws Exception {
        BookReadActivity2_ activity = listen();
        AudioPlayerView player = (AudioPlayerView) activity.findViewById(R.id.player_view);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals("1", PlayerService.getPlayingTextChapter().getChapterIndex());

        // the spoken sentence is highlighted on the page and in the lyrics
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNotNull(player.getSentence());
        assertTrue(player.getSentence()[1] > 0);
        // The player's sentence start equals the page highlight's start, so page and lyrics track
        // the same sentence.
        assertEquals(player.getSentence()[0], activity.highlightSentence.start);
    }

    @Test
    public void pauseSeekSpeedAndVoiceActOnThePlayback() throws Exception {
        BookReadActivity2_ activity = listen();
        AudioPlayerView player = (AudioPlayerView) activity.findViewById(R.id.player_view);
        // The test reads speed and voice parameters from the instance this call returns, after the
        // player sets them.
        SpeechSynthesizer synthesizer = SpeechSynthesizer.createSynthesizer(null, null);

        player.findViewById(R.id.play_pause_btn).performClick();
        ShadowLooper.idleMainLooper();
        // One press turns play state 4 into 5, and the second press below returns it to 4; idling
        // after each lets posted changes land.
        assertEquals(5, service.getPlayState());
        player.findViewById(R.id.play_pause_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(4, service.getPlayState());

        player.findViewById(R.id.btn_speed_layout).performClick();
        // A single tap on the speed control must set 63 both in the service and in the
        // synthesizer's speed parameter.
        assertEquals(63, PlayerService.getAudioSpeed());
        assertEquals("63", synthesizer.getParameter("speed"));

        SeekBar seekBar = (SeekBar) player.findViewById(R.id.seekBar);
        seekBar.setProgress(80);
        // The seek is triggered by calling onStopTrackingTouch after setProgress; progress 80 must
        // move the highlight past the middle of the chapter text: with 1000 characters, past 500.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        int length = PlayerService.getPlayingTextChapter().content().length();
        assertTrue(activity.highlightSentence.start > length / 2);

        // the voices come from the stub server; picking another speaks on in it
        player.findViewById(R.id.btn_host).performClick();
        AlertDialog anchors = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The first voice listed comes from the stub server; picking position 1 must switch
        // synthesizer and service to the same voice name while play state stays 4.
        assertEquals("小燕", anchors.getListView().getAdapter().getItem(0));
        anchors.getListView().performItemClick(null, 1, 1);
        assertEquals("xiaofeng", synthesizer.getParameter("voice_name"));
        assertEquals("xiaofeng", service.getAnchorInfo().voice.voiceName);
        assertEquals(4, service.getPlayState());
    }

    @Test
    public void theSleepTimerStopsAtTheChaptersEnd() throws Exception {
        BookReadActivity2_ activity = listen();
        AudioPlayerView player = (AudioPlayerView) activity.findViewById(R.id.player_view);
        player.findViewById(R.id.btn_timer_layout).performClick();
        AlertDialog timer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Position 4 is the timer option the test expects to stop playback at the chapter's end.
        timer.getListView().performItemClick(null, 4, 4);
        assertFalse(SleepTimerManager.getInstance().isUnset());

        // Sixty seconds of looper time let chapter 1 end; the service then reports state 2, stays
        // on chapter 1 instead of going on to chapter 2, and the timer is unset again.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(2, service.getPlayState());
        assertEquals("1", PlayerService.getPlayingTextChapter().getChapterIndex());
        assertTrue(SleepTimerManager.getInstance().isUnset());
    }

    @Test
    public void recordedAudioShowsItsTimeAndLength() throws Exception {
        Book book = BookReadActivityTest.book();
        book.setBookId("1004");
        book.audioLatestChapterCount = 1;
        // ShadowMediaPlayer is told the file at the storage URL for this chapter lasts 40000 ms,
        // which is why the end label reads 00:40.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(UserSession.absoluteStorageUrl("audio/1004/1.mp3")),
                new ShadowMediaPlayer.MediaInfo(40000, 0));
        BookReadActivity.startWithChapter(launcher, book, "from_book_detail", null);
        BookReadActivity2_ activity = Robolectric.buildActivity(BookReadActivity2_.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        await(() -> activity.bookView.getCurrentPage() != null && activity.chapterInfoList != null, 100);
        activity.onRefreshRequired();
        activity.menuView.findViewById(R.id.btn_listen).performClick();
        // isAudioMode must be true, so the book's recorded audio plays instead of speech.
        await(() -> service.getPlayState() == 4 && PlayerService.isAudioMode(), 100);
        ShadowLooper.idleMainLooper(25, TimeUnit.SECONDS);
        // After 25 seconds of looper time the two labels read 00:25 and 00:40.
        assertEquals("00:25 / 00:40", ((TextView) activity.findViewById(R.id.time_start)).getText() + " / "
                + ((TextView) activity.findViewById(R.id.time_end)).getText());
    }

    /** A chapter of a source-site novel that fails while listening opens the novel's web page instead. */
    @Test
    public void aFailedChapterOfASourceSiteNovelOpensItsWebPage() throws Exception {
        BookReadActivity.startListen(launcher, BookReadActivityTest.novel(), "1", "from_book_detail", null);
        BookReadActivity2_ activity = Robolectric.buildActivity(BookReadActivity2_.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        await(() -> activity.chapterInfoList != null, 100);
        // Earlier starts are cleared so the next started activity can only come from the error
        // handler.
        shadowOf(activity).clearNextStartedActivities();
        // The handler is called directly with an exception built by the test instead of making the
        // server fail; for this source-site novel it must start NovelWebActivity.
        new ChapterLoadHandler(activity).onChapterError(activity.chapterLoader, new IflyException("-1", "章节加载失败"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NovelWebActivity.class.getName(), intent.getComponent().getClassName());
    }

    /** Opens chapter 1 for reading, then listens from the menu until the player speaks. */
    private BookReadActivity2_ listen() throws InterruptedException {
        BookReadActivity.startWithChapter(launcher, BookReadActivityTest.book(), "from_book_detail", null);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        final BookReadActivity2_ activity = Robolectric.buildActivity(BookReadActivity2_.class, intent).setup().get();
        await(() -> activity.bookView.getCurrentPage() != null && activity.chapterInfoList != null, 100);
        activity.onRefreshRequired();
        activity.menuView.findViewById(R.id.btn_listen).performClick();
        // A non-null highlightSentence shows a spoken sentence has reached the page, which callers
        // read at once.
        await(() -> service.getPlayState() == 4 && activity.highlightSentence != null, 100);
        return activity;
    }
}
