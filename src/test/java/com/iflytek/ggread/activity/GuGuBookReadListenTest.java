/*
 * Robolectric tests that drive the reader activity in listen mode against StubServer, checking
 * that the pager, the player label and the saved history follow the speech. open() launches
 * GuGuBookReadActivity through its own start() from a plain caller activity, replays the captured
 * intent into a controller and waits for the first chapter to load. listen() then presses play,
 * and runService() builds the ListenBookService from the intent the app started. The fields are
 * filled by these helpers and read by the tests and tearDown. Time only moves through idleFor,
 * which advances the main looper's virtual clock, so speech progress depends on the milliseconds
 * passed.
 */
package com.iflytek.ggread.activity;

import static com.alnedex.hmreader.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.business.content.readtext.ReadTextDefine;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.ggread.GuGuApp;
import com.iflytek.ggread.db.db_manager.HistoryBookManager;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.service.ListenBookService;
import com.iflytek.ggread.xszssq.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

/**
 * Listening in the reader: the player starts ListenBookService (speech SDK stand-in), the page
 * follows the spoken sentence, and the service goes on through the book (stub server books 1001
 * and 1002, the latter two chapters long).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(qualifiers = "w320dp-h240dp")
public class GuGuBookReadListenTest {
    /**
     * Controller is kept, not just the activity, so tearDown can run the destroy lifecycle.
     */
    private ActivityController<GuGuBookReadActivity> activity;
    private GuGuBookReadActivity reader;
    /**
     * Assigned only by runService, from the service intent the activity started.
     */
    private ServiceController<ListenBookService> service;

    @Before
    public void setUp() throws Exception {
        // Must run before any activity is built, so every request the app makes goes to the
        // StubServer base URL.
        VersionInfo.init(StubServer.shared().getBaseUrl());
        // When a reading configuration is already loaded, font height is pinned to 30 and the
        // layout flag set, so page breaks on the 320x240 dp screen, such as the move to page index
        // 1 asserted below, come from a fixed text size.
        if (SystemInfo.readingConfigs != null) {
            SystemInfo.readingConfigs.nFontHeight = 30;
            ReadTextDefine.INIT_LAYOUT_PARAM = true;
        }
    }

    /** The receivers of both stay registered with LocalBroadcastManager (one instance) otherwise. */
    @After
    public void tearDown() {
        service.destroy();
        activity.destroy();
    }

    @Test
    public void pageFollowsTheSpokenSentenceAndThePositionIsSaved() throws Exception {
        // Right after play, the listen panel shows, the pager is on its first page and the label
        // holds the opening of chapter one.
        listen("1001");
        assertEquals(View.VISIBLE, reader.bookListenView.getVisibility());
        assertEquals(0, reader.viewPager.getCurrentItem());
        assertTrue(playText().startsWith("第一章 慢车"));

        // The pager moving to index 1 shows that it followed the spoken sentence onto the second
        // page; the second click on play then pauses.
        await(() -> reader.viewPager.getCurrentItem() == 1, 100);
        reader.findViewById(R.id.player_play).performClick();
        idleFor(15000);
        // After 15 s paused, the history record for 1001 must mark the book as last listened to.
        GuGuBook saved = HistoryBookManager.getIntance().getBookById("1001");
        assertTrue(saved.isListenLastTime());
        // An offset beyond the character count of page 0 places the saved position on the second
        // page or later.
        assertTrue(saved.getBookmarkOffset() > reader.curChapter.getPages().get(0).totalTextCount());
        // Paused, the pager stays on the page where speech stopped.
        assertEquals(1, reader.viewPager.getCurrentItem());
    }

    @Test
    public void pauseAndResumeHoldTheSentenceAndANewVoiceGoesOn() throws Exception {
        listen("1001");
        // Three seconds of speech, so the captured sentence is whatever is being read at that
        // moment.
        idleFor(3000);
        String sentence = playText();
        // Play toggles, so this click pauses; 20 s of idling must leave the label and the
        // synthesizer unchanged.
        reader.findViewById(R.id.player_play).performClick();
        idleFor(20000);
        assertEquals(sentence, playText());
        assertFalse(SpeechSynthesizer.createSynthesizer(null, null).isSpeaking());

        // Resume first, then choose a voice: player_host opens a dialog whose list item at
        // position 2 is clicked.
        reader.findViewById(R.id.player_play).performClick();
        reader.findViewById(R.id.player_host).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
        idleFor(50);
        // The chosen voice is read back from the synthesizer's voice_name parameter, and speaking
        // must go on with it.
        assertEquals("xiaohong20", SpeechSynthesizer.createSynthesizer(null, null).getParameter("voice_name"));
        assertTrue(SpeechSynthesizer.createSynthesizer(null, null).isSpeaking());
        // A voice change keeps the paused sentence, and only afterwards does the label move on.
        assertEquals(sentence, playText());
        await(() -> !sentence.equals(playText()), 100);
    }

    @Test
    public void endOfAChapterGoesOnAndTheEndOfTheBookStops() throws Exception {
        listen("1002");
        // Chapter index 2 is the second chapter of 1002, so the service went past the end of
        // chapter one without a click.
        await(() -> reader.curChapter.getIndex() == 2 && playText().startsWith("第二章"), 100);
        assertEquals("第二章 来信", ((TextView) reader.findViewById(R.id.chapterName)).getText().toString());
        // A new chapter starts on its first page.
        assertEquals(0, reader.viewPager.getCurrentItem());

        // After the last chapter the listen panel hides, the exit message is toasted and the
        // service has called stopSelf.
        await(() -> reader.bookListenView.getVisibility() == View.GONE, 100);
        assertEquals(GuGuApp.getApp().getString(R.string.setting_speak_txt_exit), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void stopEndsTheServiceAndShowsTheBookAgain() throws Exception {
        listen("1001");
        // Stop ends listening at once; 50 ms is enough for the service to stop itself and the
        // reader to show its book view again.
        reader.findViewById(R.id.player_stop).performClick();
        idleFor(50);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(View.GONE, reader.bookListenView.getVisibility());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.book_read_view).getVisibility());
        // Ten more seconds must not change the label, so nothing is still speaking.
        String text = playText();
        idleFor(10000);
        assertEquals(text, playText());
    }

    @Test
    public void listenInTheSettingsOfABookOpenedForReadingSpeaksTheChapter() throws Exception {
        // Opened for reading (isListen false); a tap in the middle of the page brings up the
        // settings panel.
        open("1001", false);
        GuGuBookReadActivityTest.tap(reader, 1 / 2f, 1 / 2f);
        assertTrue(reader.settingView.isShow());
        reader.findViewById(R.id.read_settings_listen).performClick();
        // The listen button starts the service itself, so only runService is needed, with no play
        // click.
        runService();
        assertEquals(View.VISIBLE, reader.bookListenView.getVisibility());
        assertTrue(SpeechSynthesizer.createSynthesizer(null, null).isSpeaking());
        assertTrue(playText().startsWith("第一章 慢车"));
    }

    /** Opens the book in listen mode and presses play; the started service is run. */
    private void listen(String bookId) throws Exception {
        // Listen mode is asked for through the start intent; speech only begins with the play
        // click.
        open(bookId, true);
        reader.findViewById(R.id.player_play).performClick();
        runService();
    }

    private void open(String bookId, boolean isListen) throws Exception {
        // A plain caller activity lets GuGuBookReadActivity.start build its real intent, which is
        // then caught from the caller's shadow.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        GuGuBookReadActivity.start(caller, bookId, 1, isListen, 0);
        activity = Robolectric.buildActivity(GuGuBookReadActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
        reader = activity.get();
        // Clicks are only valid once a chapter is loaded and the book has a non-empty catalog.
        await(() -> reader.curChapter != null && !reader.isLoadingChapter && reader.curBook != null
                && reader.curBook.getChapterListSize() > 0);
    }

    private void runService() {
        Intent started;
        // Other services the app may have started are skipped until the ListenBookService intent
        // comes up.
        do {
            started = shadowOf(GuGuApp.getApp()).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(ListenBookService.class.getName()));
        // Create, then one start command with flags 0 and start id 1, as the system would deliver
        // it.
        service = Robolectric.buildService(ListenBookService.class, started).create().startCommand(0, 1);
        // 50 ms of idling lets the service begin speaking and the reader show the first sentence.
        idleFor(50);
    }

    private String playText() {
        return ((TextView) reader.findViewById(R.id.player_current_text)).getText().toString();
    }

    private static void idleFor(long millis) {
        // Runs every main-looper task due within the span and advances the virtual clock by it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
