/*
 * Lays out a 480 × 800 BookView with a chapter provider that records each requested chapter id and
 * has catalog entries only for ids 1 and 2. Chapters are built from repeated long paragraphs so
 * that they span several pages. The tests check page boundaries, repagination after a font change,
 * and which neighbouring chapter a page turn asks for. PageLayoutManager and DisplayConfig are set
 * up before the view is created.
 */
package com.alnedex.hmreader.common.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.HighlightSentence;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.common.config.DisplayConfig;
import com.alnedex.hmreader.common.util.PageLayoutManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class BookViewTest {

    private BookView bookView;
    /**
     * Chapter ids passed to loadChapter, in call order. The provider never calls its listener
     * back, so a request only records the id.
     */
    private final List<Integer> requested = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PageLayoutManager.getInstance().init(activity.getResources());
        DisplayConfig.loadTheme(activity);
        bookView = new BookView(activity);
        bookView.layout(0, 0, 480, 800);
        Book book = new Book();
        book.setBookId("1001");
        bookView.setBook(book);
        bookView.setChapterProvider(new BookView.ChapterLoadCallback() {
            @Override
            public void loadChapter(Book book, int chapterId, int pageIndex, boolean isCurrentChapter,
                                    boolean isFlipToNext, ChapterLoadListener listener, String sourceTag) {
                requested.add(chapterId);
            }

            @Override
            public TextChapterInfo getChapterInfo(Book book, int chapterId) {
                // Only ids 1 and 2 have a catalog entry; past chapter 2 the turn test expects a
                // request for id 0.
                return chapterId <= 2 ? new TextChapterInfo() : null;
            }

            @Override
            public HighlightSentence getHighlightSentence() {
                return null;
            }
        });
    }

    /**
     * Every paragraph is the same long sentence prefixed with its number, so paragraphs sets the
     * chapter's length and therefore its page count.
     */
    private static TextChapter chapter(int index, int paragraphs) {
        StringBuilder html = new StringBuilder();
        for (int i = 0; i < paragraphs; i++) {
            html.append("<p>第").append(i).append("段，这一段话写得很长很长，为的是让一页放不下整章的文字。</p>");
        }
        TextChapter chapter = new TextChapter(html.toString());
        chapter.chapterId = index;
        chapter.chapterIndex = String.valueOf(index);
        return chapter;
    }

    /**
     * Pages follow each other without gaps, and after a larger font the page shown still holds
     * the text that was shown (the position survives the new layout).
     */
    @Test
    public void pagesCoverTheChapterAndKeepThePlaceAfterAFontChange() {
        TextChapter chapter = chapter(1, 60);
        bookView.setChapter(chapter, true);
        int count = chapter.getPagesCount();
        assertTrue(count > 2);
        // Each page must start where the previous one ended, and the last page must end at the
        // content length, so no text is skipped or repeated.
        for (int i = 1; i < count; i++) {
            assertEquals(chapter.getPage(i - 1).endPosition, chapter.getPage(i).startPosition);
        }
        assertEquals(chapter.content().length(), chapter.getPage(count - 1).endPosition);

        // An offset 5 characters into the middle page must put the view on that page; with 7
        // pages, for example, that is page 3.
        int offset = chapter.getPage(count / 2).startPosition + 5;
        bookView.seekTo(1, offset);
        assertEquals(count / 2, bookView.getCurrentPageIndex());

        // Async tasks run on the calling thread, so the relayout started by the font change
        // finishes at once, and idling the main looper then delivers anything it posted.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        // The new font level goes into the config, the layout manager and the view, in that order.
        DisplayConfig.setFontSize(DisplayConfig.MAX_FONT_LEVEL);
        PageLayoutManager.getInstance().applyFontSize(DisplayConfig.MAX_FONT_LEVEL);
        bookView.setFontSize(DisplayConfig.MAX_FONT_LEVEL);
        shadowOf(Looper.getMainLooper()).idle();

        // Larger text needs more pages, and the page now shown must still contain the saved
        // offset.
        assertTrue(chapter.getPagesCount() > count);
        TextChapter.PageInfo page = bookView.getCurrentPage();
        assertTrue(page.startPosition <= offset && offset < page.endPosition);
    }

    /**
     * Turning past the last page asks for the next chapter, past the last chapter for id 0 (the
     * end of the book), and before the first page of chapter 1 asks for nothing.
     */
    @Test
    public void turningPastAChapterAsksForItsNeighbour() {
        TextChapter first = chapter(1, 3);
        bookView.setChapter(first, true);
        bookView.jumpToPage(1, first.getPagesCount() - 1);
        // Turning forward from the last page of chapter 1 must request chapter 2.
        bookView.turnPage(true);
        assertEquals(Integer.valueOf(2), requested.get(0));

        TextChapter second = chapter(2, 3);
        bookView.showChapter(second, true);
        assertEquals(2, bookView.getCurrentChapterIndex());
        bookView.jumpToPage(2, 0);
        bookView.turnPage(false);
        // Turning back from page 0 of chapter 2 returns to the last page of chapter 1, which the
        // view already holds. A second of looper time is idled before checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, bookView.getCurrentChapterIndex());
        assertEquals(first.getPagesCount() - 1, bookView.getCurrentPageIndex());

        bookView.jumpToPage(2, second.getPagesCount() - 1);
        bookView.turnPage(true);
        // Chapter 2 has no next catalog entry, so turning past its last page requests id 0.
        assertEquals(Integer.valueOf(0), requested.get(1));

        bookView.jumpToPage(1, 0);
        bookView.turnPage(false);
        // Turning back from the first page of chapter 1 requests nothing, so there are still two
        // requests, and a page is still shown.
        assertEquals(2, requested.size());
        assertNotNull(bookView.getCurrentPage());
    }
}
