/*
 * Drives the reading screen under Robolectric against the shared stub server. Each test calls a
 * BookReadActivity starter on a plain launcher activity, builds BookReadActivity2_ from the intent
 * that starter recorded, and waits until a page and the chapter list exist. Tests then click menu
 * views, turn pages or replay lifecycle steps, and check the page, stored bookmarks, shelf state
 * and started intents. Chapters load and pages turn without blocking the test, so every check
 * after an action polls bookView through TestSupport.await. setUp must run first; book() and
 * novel() are shared with the listening tests in this package.
 */
package com.alnedex.hmreader.app.book.controller;

import static com.alnedex.hmreader.TestSupport.await;
import static com.alnedex.hmreader.TestSupport.connectWifi;
import static com.alnedex.hmreader.TestSupport.reset;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.ad.AdManager;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.Bookmark;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.config.AppConfig;
import com.alnedex.hmreader.common.config.DisplayConfig;
import com.alnedex.hmreader.common.dao.BookshelfManager;
import com.alnedex.hmreader.common.dao.TextChapterInfoHelper;
import com.alnedex.hmreader.common.resource.AudioDownloadManager;
import com.alnedex.hmreader.common.util.PageLayoutManager;
import com.alnedex.hmreader.common.widget.ChapterCatalogDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;

/**
 * The reading screen over book 1001 of the stub server (three chapters, the third a fee chapter),
 * started as the app starts it: through BookReadActivity's starters.
 */
@RunWith(RobolectricTestRunner.class)
public class BookReadActivityTest {

    /**
     * Plain activity whose shadow records the intents that starters send; openSent takes the next
     * one from it, so every starter call in these tests must use this as its context.
     */
    private Activity launcher;

    @Before
    public void setUp() throws Exception {
        // Must run before any request so loaders build their URLs from the stub server's base URL.
        AppConfig.init(StubServer.shared().getBaseUrl());
        // Passes the static loaders, helpers and managers to TestSupport.reset before each test;
        // PageLayoutManager appears only in this class's list.
        reset(com.alnedex.hmreader.app.book.loader.ChapterLoader.class, AudioDownloadManager.class, TextChapterInfoHelper.class,
                PageLayoutManager.class, LocalBroadcastManager.class);
        connectWifi();
        // setup() carries the launcher through create, start and resume, so starters can be called
        // on it.
        launcher = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Book 1001 is charged per chapter from chapter 3, with 3 chapters in total. A new instance is
     * built on each call, so a test may change its copy without affecting another.
     */
    static Book book() {
        Book book = new Book();
        book.setBookId("1001");
        book.setName("山间小站");
        book.chargeMode = Book.CHARGE_MODE_CHAPTER;
        book.startChargeChapter = "3";
        book.latestChapterCount = 3;
        return book;
    }

    /** Starts the reading screen from the intent the last starter sent, and waits for its page. */
    private ActivityController<BookReadActivity2_> openSent() throws InterruptedException {
        // getNextStartedActivity removes the intent it returns, so each starter call supports
        // exactly one openSent; a second call with no new start gets null and fails on
        // getComponent.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(BookReadActivity2_.class.getName(), intent.getComponent().getClassName());
        ActivityController<BookReadActivity2_> controller = Robolectric.buildActivity(BookReadActivity2_.class, intent).setup();
        final BookReadActivity2_ activity = controller.get();
        // Both the first page and chapterInfoList must be present before callers read them.
        await(() -> activity.bookView.getCurrentPage() != null && activity.chapterInfoList != null);
        return controller;
    }

    private ActivityController<BookReadActivity2_> open() throws InterruptedException {
        // A fresh book() carries no read position, so any restored page must come from the saved
        // shelf record, as leavingAndStartingAgainRestoresThePage relies on.
        BookReadActivity.startWithChapter(launcher, book(), "from_book_detail", null);
        return openSent();
    }

    /** Turns one page (animated, or a chapter loaded) and waits until another page shows. */
    static void turn(final BookReadActivity activity, boolean forward) throws InterruptedException {
        // Chapter and page are recorded before the turn so the wait can tell a finished turn from
        // the old page. Comparing both covers a turn that crosses into another chapter, where the
        // page index may fall back to 0.
        final int chapter = activity.bookView.getCurrentChapterIndex();
        final int page = activity.bookView.getCurrentPageIndex();
        activity.bookView.turnPage(forward);
        // isBusy must also be false, so the next turn never starts during an animation or a
        // chapter load.
        await(() -> !activity.bookView.isBusy() && (activity.bookView.getCurrentChapterIndex() != chapter
                || activity.bookView.getCurrentPageIndex() != page));
    }

    /** Turns pages until the chapter shows. */
    private static void turnUntilChapter(BookReadActivity activity, int chapterIndex, boolean forward)
            throws InterruptedException {
        // Capped at 50 turns, so a chapter that never shows fails the assertion below instead of
        // looping forever. Chapter indices are 1-based here: going back from chapter 2 lands on
        // index 1.
        for (int i = 0; i < 50 && activity.bookView.getCurrentChapterIndex() != chapterIndex; i++) {
            turn(activity, forward);
        }
        assertEquals(chapterIndex, activity.bookView.getCurrentChapterIndex());
    }

    @Test
    public void opensTheFirstChapterAndDrawsItsText() throws Exception {
        BookReadActivity activity = open().get();
        TextChapter chapter = activity.bookView.getCurrentChapter();
        assertEquals("1", chapter.getChapterIndex());
        TextChapter.PageInfo page = activity.bookView.getCurrentPage();
        assertEquals(0, page.startPosition);
        assertNotNull(page.lines[0]);
        // Three entries, matching latestChapterCount in book().
        assertEquals(3, activity.chapterInfoList.size());
        assertEquals(activity.chapterInfoList.get(0).getName(), activity.chapterNameView.getText().toString());
        assertTrue(activity.progressView.getText().toString().endsWith("%"));
    }

    @Test
    public void flippingPastTheLastPageOpensTheNextChapterAndBack() throws Exception {
        final BookReadActivity activity = open().get();
        // The count is saved before leaving chapter 1 so the backward turn can be checked to land
        // on its last page: with 4 pages, index 3.
        int firstChapterPages = activity.bookView.getCurrentChapter().getPagesCount();
        turnUntilChapter(activity, 2, true);
        assertEquals(0, activity.bookView.getCurrentPageIndex());
        assertEquals(activity.chapterInfoList.get(1).getName(), activity.chapterNameView.getText().toString());

        turn(activity, false);
        assertEquals(1, activity.bookView.getCurrentChapterIndex());
        assertEquals(firstChapterPages - 1, activity.bookView.getCurrentPageIndex());
    }

    @Test
    public void menuChangesFontSizeThemeAndBrightness() throws Exception {
        final BookReadActivity activity = open().get();
        // The first line's baseline sits one text size below the top of the text.
        final int firstBaseline = activity.bookView.getCurrentPage().lines[0].originY;
        // The starting level sets the number of increase clicks below: from level 2 with a maximum
        // of 5 the loop clicks three times.
        int level = DisplayConfig.getFontLevel();
        // Calling onRefreshRequired makes menuView show; every menu test in this file opens the
        // menu this way.
        activity.onRefreshRequired();
        assertTrue(activity.menuView.isShowing());

        activity.menuView.findViewById(R.id.btn_settings).performClick();
        for (int i = level; i < DisplayConfig.MAX_FONT_LEVEL; i++) {
            activity.menuView.findViewById(R.id.btn_font_increase).performClick();
        }
        assertEquals(DisplayConfig.MAX_FONT_LEVEL, DisplayConfig.getFontLevel());
        final int largest = DisplayConfig.getFontSizePx(DisplayConfig.MAX_FONT_LEVEL);
        // The baseline equals the largest font size in pixels only after the page is laid out
        // again, so the test waits for it.
        await(() -> activity.bookView.getCurrentPage().lines[0].originY == largest);
        assertTrue(largest > firstBaseline);

        GridView themes = (GridView) activity.menuView.findViewById(R.id.theme_gridView);
        // Grid position 5 is the item the test expects to be named night.
        themes.performItemClick(null, 5, 5);
        assertEquals("night", DisplayConfig.getTheme().getName());
        // The chapter name view must take the new theme's text color.
        assertEquals(DisplayConfig.getTheme().getTextColor(), activity.chapterNameView.getCurrentTextColor());

        SeekBar brightness = (SeekBar) activity.menuView.findViewById(R.id.bright_seekbar);
        brightness.setProgress(30);
        // The listener is invoked directly with fromUser true; progress 30 must give window
        // brightness 0.3.
        shadowOf(brightness).getOnSeekBarChangeListener().onProgressChanged(brightness, 30, true);
        assertEquals(0.3f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void bookmarkAddedFromTheMoreMenuOpensAgain() throws Exception {
        final BookReadActivity activity = open().get();
        // One page is turned first so the bookmark offset is a non-zero page start; on the first
        // page it would be 0 and could not show that the offset is stored.
        turn(activity, true);
        TextChapter.PageInfo page = activity.bookView.getCurrentPage();

        Fragment menu = openMoreMenu(activity);
        menu.getView().findViewById(R.id.btn_bookmark).performClick();
        // Lets posted work run before the database is read.
        ShadowLooper.idleMainLooper();

        List<Bookmark> bookmarks = HMApp.getApp().getDaoSession().getBookmarkDao().loadAll();
        assertEquals(1, bookmarks.size());
        assertEquals(page.startPosition, bookmarks.get(0).getOffset());
        assertEquals(View.VISIBLE, activity.bookmarkIcon.getVisibility());

        // Reopens through the bookmark starter; openSent reads the intent this call just sent.
        BookReadActivity.startFromBookmark(launcher, book(), bookmarks.get(0), null);
        BookReadActivity reopened = openSent().get();
        assertEquals(page.startPosition, reopened.bookView.getCurrentPage().startPosition);
        assertEquals(View.VISIBLE, reopened.bookmarkIcon.getVisibility());
    }

    /** A more menu open while the system recreates the screen comes back with its book and page. */
    @Test
    public void moreMenuOpenWhileTheScreenIsRecreatedStillAddsTheBookmark() throws Exception {
        ActivityController<BookReadActivity2_> controller = open();
        openMoreMenu(controller.get());
        // The fragment manager restores the more menu after recreate; the test needs that restored
        // menu to regain its book and page before it can add the bookmark.
        controller.recreate();
        final BookReadActivity activity = controller.get();
        await(() -> activity.bookView.getCurrentPage() != null);
        // The more menu is held under an empty tag, the same lookup openMoreMenu uses.
        Fragment menu = activity.getSupportFragmentManager().findFragmentByTag("");
        menu.getView().findViewById(R.id.btn_bookmark).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, HMApp.getApp().getDaoSession().getBookmarkDao().loadAll().size());
    }

    @Test
    public void leavingAndStartingAgainRestoresThePage() throws Exception {
        ActivityController<BookReadActivity2_> controller = open();
        final BookReadActivity activity = controller.get();
        turnUntilChapter(activity, 2, true);
        // Taken after reaching chapter 2, so the saved shelf record must hold chapter id 2 and
        // this offset.
        int offset = activity.bookView.getCurrentOffset();
        controller.pause().stop().destroy();
        // Destroying the screen leads to the save, which may land later, so the record is polled
        // instead of read once.
        await(() -> {
            Book saved = BookshelfManager.getInstance().getBook("1001");
            return saved != null && saved.getReadTextChapterId() == 2 && saved.getReadTextChapterOffset() == offset;
        });

        // open() passes a fresh book() with no read position, so chapter 2 and the offset can only
        // come from the saved record.
        BookReadActivity again = open().get();
        assertEquals(2, again.bookView.getCurrentChapterIndex());
        assertEquals(offset, again.bookView.getCurrentOffset());
    }

    @Test
    public void bookNotOnTheShelfAsksToBeAddedOnExit() throws Exception {
        BookReadActivity activity = open().get();
        assertFalse(BookshelfManager.getInstance().isOnShelf("1001"));
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Button add = null;
        // The add button is found by its label among every button in the dialog's view tree; if
        // none matches, add stays null and performClick throws.
        for (Button button : buttons(dialog.getWindow().getDecorView())) {
            if (activity.getString(R.string.add_to_bookshelf).contentEquals(button.getText())) {
                add = button;
            }
        }
        add.performClick();
        assertTrue(BookshelfManager.getInstance().isOnShelf("1001"));
        // Adding must also finish the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void catalogFromTheMenuOpensThePickedChapter() throws Exception {
        ActivityController<BookReadActivity2_> controller = open();
        final BookReadActivity activity = controller.get();
        activity.onRefreshRequired();
        activity.menuView.findViewById(R.id.btn_text_catalog).performClick();
        // Lets the catalog dialog fragment attach before it is found by its "catalog" tag.
        ShadowLooper.idleMainLooper();
        ChapterCatalogDialog catalog = (ChapterCatalogDialog) activity.getSupportFragmentManager().findFragmentByTag("catalog");
        ListView chapters = ((AlertDialog) catalog.getDialog()).getListView();
        assertEquals(3, chapters.getCount());
        // Position 1 is the second row, chapter 2, which the wait below checks.
        chapters.performItemClick(null, 1, 1);

        // The pick starts a new intent instead of changing the page itself; the test feeds that
        // intent back through newIntent and expects chapter 2 from offset 0.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("from_book_text_catalog", intent.getStringExtra("from"));
        controller.newIntent(intent);
        await(() -> activity.bookView.getCurrentChapterIndex() == 2);
        assertEquals(0, activity.bookView.getCurrentOffset());
    }

    /** Past the end of source-site book 2001 (no other novel to recommend) its other sites are offered. */
    @Test
    public void pagingPastTheEndOfASourceSiteBookOffersItsOtherSites() throws Exception {
        BookReadActivity.startWithChapter(launcher, novel(), "from_book_detail", null);
        final BookReadActivity activity = openSent().get();
        turnUntilChapter(activity, 3, true);
        // Earlier starts are cleared so the wait below can only see the start caused by paging
        // past the end.
        shadowOf(activity).clearNextStartedActivities();
        // Turns with the waiting helper up to the last page of chapter 3; the final turn below
        // calls turnPage directly because no other page will show, so turn would never see a
        // change.
        while (activity.bookView.getCurrentPageIndex() < activity.bookView.getCurrentChapter().getPagesCount() - 1) {
            turn(activity, true);
        }
        activity.bookView.turnPage(true);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChangeSourceSiteRecommendActivity.class.getName(), intent.getComponent().getClassName());
        // The recommendation URL must carry book 2001 and a site id.
        assertTrue(intent.getStringExtra("url").startsWith(AppConfig.getSourceRecommendUrl() + "?bookId=2001&siteId="));
    }

    @Test
    public void moreMenuOpensBookDetailAndSendsFeedback() throws Exception {
        final BookReadActivity activity = open().get();
        Fragment menu = openMoreMenu(activity);
        menu.getView().findViewById(R.id.btn_book_detail).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        assertEquals(BookDetailActivity.getDetailUrl("1001"), shadowOf(detail.webView).getLastLoadedUrl());

        menu = openMoreMenu(activity);
        menu.getView().findViewById(R.id.btn_feedback).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        feedback.contentView.setText("第一章有错字");
        feedback.sendButton.performClick();
        // The finished feedback screen is the test's sign that sending completed; the toast must
        // then read read_feed_success.
        await(feedback::isFinishing);
        assertEquals(activity.getString(R.string.read_feed_success), ShadowToast.getTextOfLatestToast());
    }

    /** With the server's ad configs (start 3, interval 5) a free book gets its end-of-chapter ad and the ad page at chapter 3. */
    @Test
    public void theServersAdConfigsBuildTheChapterEndAdAndTheAdPageAtTheirChapter() throws Exception {
        // Configs are loaded before opening so the screen sees them from its first chapter;
        // AdManager.config is static and is set back to null at the end.
        AdManager.loadConfigs();
        await(() -> AdManager.config != null);
        BookReadActivity.startWithChapter(launcher, novel(), "from_book_detail", null);
        BookReadActivity activity = openSent().get();
        assertNotNull(activity.bannerAd);
        turnUntilChapter(activity, 2, true);
        // No ad page by chapter 2, but one once chapter 3 shows, the start chapter named in the
        // test's description.
        assertNull(activity.adView);
        turnUntilChapter(activity, 3, true);
        assertNotNull(activity.adView);
        AdManager.config = null;
    }

    /** The stub server's source-site novel 2001. */
    static Book novel() {
        // Only the id and content type are set; chapters and their counts come from the server.
        Book novel = new Book();
        novel.bookId = "2001";
        novel.contentType = Book.CONTENT_TYPE_THIRD_NOVEL;
        return novel;
    }

    /** The menu's "more" button announces the more menu, which the page opens. */
    private static Fragment openMoreMenu(BookReadActivity activity) {
        // The more button sits in menuView, so the reading menu is opened first.
        activity.onRefreshRequired();
        activity.menuView.findViewById(R.id.btn_more).performClick();
        // Lets the fragment transaction commit before the lookup by the empty tag.
        ShadowLooper.idleMainLooper();
        Fragment menu = activity.getSupportFragmentManager().findFragmentByTag("");
        assertTrue(menu instanceof ReadMoreMenuDialog);
        return menu;
    }

    /**
     * Depth-first walk that collects the view itself when it is a Button, otherwise recurses
     * through a ViewGroup's children; any other view adds nothing, and views inside a Button are
     * not visited.
     */
    private static List<Button> buttons(View view) {
        List<Button> buttons = new java.util.ArrayList<>();
        if (view instanceof Button) {
            buttons.add((Button) view);
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                buttons.addAll(buttons(group.getChildAt(i)));
            }
        }
        return buttons;
    }
}
