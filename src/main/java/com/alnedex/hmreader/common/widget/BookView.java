/*
 * Shows a book one page at a time and turns pages. Chapters arrive from a ChapterLoadCallback and
 * are held in a SparseArray keyed by chapter index, keeping only the current chapter and its
 * immediate neighbours. currentChapterIndex and pageIndex form the position, which is reported
 * through onPageFlipEnd whenever it settles. The shown page is painted off screen through
 * leftCanvas, and during a turn the target page through rightCanvas; onDraw copies or slides these
 * bitmaps according to flipOffset. Drags, taps and turnPage all go through findTarget, startFlip,
 * finishFlip and endFlip, and a turn with no held target asks for the neighbouring chapter
 * instead.
 */
package com.alnedex.hmreader.common.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.HighlightSentence;
import com.alnedex.hmreader.app.bean.ReadTheme;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.common.config.DisplayConfig;
import com.alnedex.hmreader.common.util.PageLayoutManager;

import java.io.File;

/**
 * The reading page: shows one page of a chapter at a time, drawn by {@link PageLayoutManager}, and
 * turns pages by dragging, by tapping the left or right third, or from code. Chapters are asked for
 * through the {@link ChapterLoadCallback} and kept by chapter index; a chapter that is not held yet is
 * requested when the reader turns past the current one. Tapping the middle asks the host for the menu,
 * and tapping the pay button of a fee chapter reports it to the {@link PayButtonClickListener}.
 */
public class BookView extends View {
    private static final String TAG = "BookView";

    /**
     * The values double as signs: finishFlip and drawFlip multiply by direction, so a forward turn
     * moves the shown page toward negative offsets.
     */
    private static final int DIRECTION_NONE = 0;
    private static final int DIRECTION_NEXT = 1;
    private static final int DIRECTION_PREVIOUS = -1;

    /**
     * Page events for the host.
     */
    public interface PageFlipListener {
        void onPageFlipStart();

        void onPageFlipEnd(int previousChapterIndex, int previousPageIndex, int currentChapterIndex, int currentPageIndex);

        void onPageFlipCancel();

        void onChapterReady(TextChapter textChapter);

        void onPreviousChapter(int chapterIndex);

        void onChapterChanged(int chapterIndex);

        void onLoadFinished();

        void onRefreshRequired();
    }

    /**
     * The pay button drawn on a fee chapter's page was tapped.
     */
    public interface PayButtonClickListener {
        void onChapterPayRequired(TextChapter textChapter);
    }

    /**
     * Supplies chapters to the view. chapterId at or below 0 means there is no such chapter: the
     * provider then handles the start or the end of the book (isFlipToNext tells which).
     */
    public interface ChapterLoadCallback {
        void loadChapter(Book book, int chapterId, int pageIndex, boolean isCurrentChapter, boolean isFlipToNext,
                         ChapterLoadListener listener, String sourceTag);

        TextChapterInfo getChapterInfo(Book book, int chapterId);

        HighlightSentence getHighlightSentence();
    }

    /**
     * The sentence being read aloud, asked of the chapter provider at each draw.
     */
    class HighlightProvider {
        HighlightSentence getHighlight() {
            return chapterProvider != null ? chapterProvider.getHighlightSentence() : null;
        }
    }

    Book book;
    /**
     * Chapters held by the view, keyed by chapter index.
     */
    SparseArray<TextChapter> chapters = new SparseArray<>();
    /**
     * -1 means no chapter is shown, and getCurrentChapter then returns null.
     */
    int currentChapterIndex = -1;
    /**
     * makeCurrent clamps this into the current chapter's page range.
     */
    int pageIndex;
    /**
     * leftCanvas draws into the page shown; rightCanvas into the page a turn is moving to.
     */
    Canvas leftCanvas;
    Canvas rightCanvas;
    /**
     * The page background in the theme's colour, drawn under the text of every page.
     */
    Bitmap pageBitmap;
    /**
     * The end-of-chapter ad, drawn into the last page of a chapter.
     */
    View pageView;
    final HighlightProvider highlightProvider = new HighlightProvider();
    /**
     * False while LayoutPagesTask lays out the chapters again.
     */
    boolean pagesReady = true;
    /**
     * 0 idle, 1 laying out, 2 a chapter arrived while the pages were not ready.
     */
    int loadState;

    private Bitmap leftBitmap;
    private Bitmap rightBitmap;
    private ChapterLoadCallback chapterProvider;
    private PageFlipListener pageFlipListener;
    private PayButtonClickListener payButtonClickListener;
    /**
     * Only FLIP_MODE_SCROLL makes turns vertical; only COVER and EMULATE change how the two pages
     * are stacked in drawFlip.
     */
    private int flipMode = DisplayConfig.FLIP_MODE_EMULATE;
    /**
     * The loading hint is drawn only while this is set and there is no current page.
     */
    private boolean loading;

    // The position last reported through onPageFlipEnd.
    private int shownChapterIndex = -1;
    /**
     * Starts at -1, so the first onPageFlipEnd after setBook reports -1, -1 as the previous
     * position.
     */
    private int shownPageIndex = -1;

    // Touch and turn state.
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean dragging;
    /**
     * Set on the first move past the slop even when no target page is held, so that ACTION_UP
     * knows to ask for the neighbouring chapter.
     */
    private int direction = DIRECTION_NONE;
    /**
     * The target fields are written by findTarget and are only meaningful while direction is not
     * DIRECTION_NONE.
     */
    private int targetChapterIndex;
    private int targetPageIndex;
    /**
     * Pixels the shown page has moved: at most 0 for a forward turn, at least 0 for a backward
     * one, and 0 at rest.
     */
    private float flipOffset;
    private ValueAnimator flipAnimator;

    private final Paint hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BookView(Context context) {
        this(context, null);
    }

    public BookView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A finger that moves no further than this before lifting counts as a tap.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        hintPaint.setTextSize(CommonUtils.dp2px(context, 16));
    }

    /*============================ set up ============================*/

    public void setBook(Book book) {
        this.book = book;
        // Every position field goes back to its empty state, so the chapters of the old book can
        // never be shown or reported for the new one.
        chapters.clear();
        currentChapterIndex = -1;
        pageIndex = 0;
        shownChapterIndex = -1;
        shownPageIndex = -1;
        // Stops a running turn first, so its end cannot write a target page of the old book into
        // pageIndex.
        cancelFlip();
        drawCurrentPage();
    }

    public void setChapterProvider(ChapterLoadCallback chapterProvider) {
        this.chapterProvider = chapterProvider;
    }

    public void setOnPageFlipListener(PageFlipListener pageFlipListener) {
        this.pageFlipListener = pageFlipListener;
    }

    public void setOnPayButtonClickListener(PayButtonClickListener payButtonClickListener) {
        this.payButtonClickListener = payButtonClickListener;
    }

    public void setFlipMode(int flipMode) {
        this.flipMode = flipMode;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        invalidate();
    }

    /**
     * The font file at fontPath (the system font when blank) is used for the text. With
     * relayout the held chapters are laid out again for it.
     */
    public void setFont(String fontPath, boolean relayout) {
        // The typeface is set on the shared PageLayoutManager instance, so it applies to every
        // page drawn afterwards, including pages that are not laid out again.
        PageLayoutManager.getInstance().setTypeface(getTypeface(fontPath));
        if (relayout) {
            layoutPagesAgain();
        } else {
            drawCurrentPage();
        }
    }

    /**
     * The layout manager already has the new size; the held chapters are laid out again and the
     * page that held the current position is shown.
     */
    public void setFontSize(int fontSize) {
        Logging.d(TAG, "font size " + fontSize);
        layoutPagesAgain();
    }

    public static Typeface getTypeface(String fontPath) {
        // A blank path or a missing file gives the default typeface without trying to load
        // anything.
        if (TextUtils.isEmpty(fontPath) || !new File(fontPath).exists()) {
            return Typeface.DEFAULT;
        }
        try {
            return Typeface.createFromFile(fontPath);
        } catch (Exception e) {
            Logging.e(TAG, "font not loaded: " + fontPath);
            return Typeface.DEFAULT;
        }
    }

    public void setStickADView(View adView) {
        this.pageView = adView;
        drawCurrentPage();
    }

    public void refreshTheme() {
        // The background is refilled before the page is redrawn because every page is painted over
        // pageBitmap.
        fillBackground();
        drawCurrentPage();
    }

    /**
     * Draws the current page again, e.g. after the highlighted sentence changed.
     */
    public void refreshLayer(String layer) {
        Logging.d(TAG, "refresh layer " + layer);
        drawCurrentPage();
    }

    /*============================ chapters ============================*/

    /**
     * Holds the chapter; a current chapter is shown from its first page (seekTo places it after).
     */
    public void setChapter(TextChapter textChapter, boolean isCurrentChapter) {
        if (textChapter == null) {
            return;
        }
        // putChapter lays the chapter out and replaces any held chapter with the same key.
        int index = putChapter(textChapter);
        if (isCurrentChapter) {
            // The page is reset only when another chapter becomes current; giving the current
            // chapter again keeps its page, clamped by makeCurrent.
            if (index != currentChapterIndex) {
                pageIndex = 0;
            }
            // fresh is true, so onChapterReady fires even when the chapter was already current.
            // Unlike showChapter, no position is reported here.
            makeCurrent(index, true);
            drawCurrentPage();
        }
    }

    /**
     * Holds the chapter; a current chapter is shown at pageIndex (as set by the caller) and the
     * new position is reported.
     */
    public void showChapter(TextChapter textChapter, boolean isCurrentChapter) {
        if (textChapter == null) {
            return;
        }
        int index = putChapter(textChapter);
        if (isCurrentChapter) {
            makeCurrent(index, true);
            drawCurrentPage();
            notifyPageShown();
        }
    }

    /**
     * Replaces a held chapter with new content (e.g. after it was bought); the page shown stays.
     */
    public void reloadChapter(TextChapter textChapter, boolean isCurrentChapter) {
        if (textChapter == null) {
            return;
        }
        int index = putChapter(textChapter);
        // A held chapter that is current is refreshed even when the caller passes isCurrentChapter
        // false.
        if (isCurrentChapter || index == currentChapterIndex) {
            makeCurrent(index, true);
            drawCurrentPage();
            notifyPageShown();
        }
    }

    /**
     * Opens a chapter at its first page, asking the provider for it when it is not held.
     */
    public void loadChapter(int chapterId, int chapterIndex) {
        // chapters is keyed by chapterIndex, while the provider is asked by chapterId.
        TextChapter textChapter = chapters.get(chapterIndex);
        if (textChapter != null) {
            pageIndex = 0;
            showChapter(textChapter, true);
        } else if (chapterProvider != null) {
            // The provider is asked for page 0 of the chapter as the current chapter, reading
            // forward.
            chapterProvider.loadChapter(book, chapterId, 0, true, true, new NextChapterCallback(this), "loadChapter");
        }
    }

    /**
     * Shows the page of a held chapter that contains the character offset.
     */
    public void seekTo(int chapterIndex, int offset) {
        TextChapter textChapter = chapters.get(chapterIndex);
        if (textChapter == null) {
            return;
        }
        // Cancelling first keeps a running turn from ending later and overwriting pageIndex with
        // its own target page.
        cancelFlip();
        pageIndex = findPage(textChapter, offset);
        // fresh is false, so a seek within the current chapter does not fire onChapterReady.
        makeCurrent(chapterIndex, false);
        drawCurrentPage();
        notifyPageShown();
    }

    public void jumpToOffset(int chapterIndex, int offset) {
        seekTo(chapterIndex, offset);
    }

    /**
     * Shows a page of a held chapter; a chapter that is not held is left to its pending load.
     */
    public void jumpToPage(int chapterIndex, int page) {
        TextChapter textChapter = chapters.get(chapterIndex);
        if (textChapter == null) {
            return;
        }
        cancelFlip();
        textChapter.layoutPagesCheck();
        // For example, page 10 in a 4-page chapter gives 3 and -2 gives 0. A chapter with no pages
        // gives max(0, -1), which is 0.
        pageIndex = Math.max(0, Math.min(page, textChapter.getPagesCount() - 1));
        makeCurrent(chapterIndex, false);
        drawCurrentPage();
        notifyPageShown();
    }

    public TextChapter getCurrentChapter() {
        return currentChapterIndex < 0 ? null : chapters.get(currentChapterIndex);
    }

    /**
     * Unlike getCurrentChapter, this searches the held chapters by chapter id, not by the index
     * key.
     */
    public TextChapter getChapter(int chapterId) {
        for (int i = 0; i < chapters.size(); i++) {
            TextChapter textChapter = chapters.valueAt(i);
            if (textChapter != null && textChapter.getChapterId() == chapterId) {
                return textChapter;
            }
        }
        return null;
    }

    public int getCurrentChapterIndex() {
        return currentChapterIndex;
    }

    public int getCurrentPageIndex() {
        return pageIndex;
    }

    public TextChapter.PageInfo getCurrentPage() {
        TextChapter textChapter = getCurrentChapter();
        return textChapter == null ? null : textChapter.getPage(pageIndex);
    }

    /**
     * The character offset where the page shown starts.
     */
    public int getCurrentOffset() {
        TextChapter.PageInfo pageInfo = getCurrentPage();
        // With nothing shown, the offset is 0.
        return pageInfo == null ? 0 : pageInfo.startPosition;
    }

    public boolean isLastPage() {
        TextChapter textChapter = getCurrentChapter();
        // A chapter with no pages counts as being on its last page, since 0 >= -1.
        return textChapter != null && pageIndex >= textChapter.getPagesCount() - 1;
    }

    /**
     * True while a page turn is dragged or animated.
     */
    public boolean isBusy() {
        return dragging || (flipAnimator != null && flipAnimator.isRunning());
    }

    /**
     * Called by LayoutPagesTask once the chapters are laid out again: shows the page holding the
     * offset that was shown before.
     */
    void applyPageProgress(int chapterIndex, int offset) {
        // The flags are reset before anything else so that a chapter arriving during these
        // callbacks is handled as usual.
        pagesReady = true;
        loadState = 0;
        TextChapter textChapter = chapters.get(chapterIndex);
        if (textChapter != null) {
            // If the chapter was dropped in the meantime, pageIndex is left as it was.
            pageIndex = findPage(textChapter, offset);
        }
        drawCurrentPage();
        if (pageFlipListener != null) {
            // The listener hears onLoadFinished before the position is reported through
            // onPageFlipEnd.
            pageFlipListener.onLoadFinished();
        }
        notifyPageShown();
    }

    void logStep(String step) {
        Logging.d(TAG, step + " (chapter " + currentChapterIndex + ", page " + pageIndex + ")");
    }

    private int putChapter(TextChapter textChapter) {
        // The layout is checked before storing, so getPagesCount is valid for everything that
        // reads the chapter from the array.
        textChapter.layoutPagesCheck();
        int index = indexOf(textChapter);
        chapters.put(index, textChapter);
        return index;
    }

    /**
     * fresh: the chapter's content was just handed in, so the host hears of it even when it stays
     * the current chapter.
     */
    private void makeCurrent(int index, boolean fresh) {
        // Computed before currentChapterIndex is overwritten; afterwards the comparison would
        // always be false.
        boolean changed = index != currentChapterIndex;
        currentChapterIndex = index;
        TextChapter textChapter = chapters.get(index);
        if (textChapter != null) {
            pageIndex = Math.max(0, Math.min(pageIndex, textChapter.getPagesCount() - 1));
        }
        // Trimming runs after the new index is set, so neighbours are kept relative to the new
        // chapter. With current chapter 5, only keys 4, 5 and 6 stay.
        trimChapters();
        if (pageFlipListener != null && textChapter != null) {
            if (changed) {
                pageFlipListener.onChapterChanged(index);
            }
            if (changed || fresh) {
                pageFlipListener.onChapterReady(textChapter);
            }
        }
    }

    /**
     * Keeps the current chapter and its neighbours only.
     */
    private void trimChapters() {
        // Iterates backwards because removeAt shifts the entries that follow.
        for (int i = chapters.size() - 1; i >= 0; i--) {
            if (Math.abs(chapters.keyAt(i) - currentChapterIndex) > 1) {
                chapters.removeAt(i);
            }
        }
    }

    private void notifyPageShown() {
        // The previous position is saved before it is overwritten, so the listener receives both
        // the old and the new one.
        int previousChapter = shownChapterIndex;
        int previousPage = shownPageIndex;
        shownChapterIndex = currentChapterIndex;
        shownPageIndex = pageIndex;
        if (pageFlipListener != null) {
            pageFlipListener.onPageFlipEnd(previousChapter, previousPage, currentChapterIndex, pageIndex);
        }
    }

    private void layoutPagesAgain() {
        // With nothing held there is nothing to lay out, and pagesReady stays true.
        if (chapters.size() == 0) {
            return;
        }
        cancelFlip();
        pagesReady = false;
        loadState = 1;
        // The offset of the page shown is taken before the layout changes, so applyPageProgress
        // can return to the same text afterwards.
        new LayoutPagesTask(this).execute(getCurrentOffset());
    }

    static int indexOf(TextChapter textChapter) {
        // The key is NumberUtils.parseInt of the chapter's index, with the chapter id passed as
        // the second argument.
        return NumberUtils.parseInt(textChapter.getChapterIndex(), textChapter.getChapterId());
    }

    /**
     * Returns the first page whose endPosition is greater than the offset. With pages ending at
     * 500, 1000 and 1400, offset 499 gives page 0, offset 500 gives page 1, and offset 2000 gives
     * the last page, 2. A chapter with no pages gives 0.
     */
    static int findPage(TextChapter textChapter, int offset) {
        textChapter.layoutPagesCheck();
        int count = textChapter.getPagesCount();
        for (int i = 0; i < count; i++) {
            TextChapter.PageInfo pageInfo = textChapter.getPage(i);
            if (pageInfo != null && offset < pageInfo.endPosition) {
                return i;
            }
        }
        return Math.max(0, count - 1);
    }

    /*============================ turning pages ============================*/

    /**
     * Turns one page forward (direction 1) or back (-1). Past the ends of the chapter the
     * neighbouring chapter is shown when held, otherwise asked for.
     */
    public void turnPage(boolean forward) {
        // A turn requested while another is dragged or animated is dropped, not queued.
        if (isBusy()) {
            return;
        }
        int dir = forward ? DIRECTION_NEXT : DIRECTION_PREVIOUS;
        if (findTarget(dir)) {
            direction = dir;
            // A turn started from code runs the same animation as a released drag, from offset 0
            // to a full page.
            startFlip();
            finishFlip(true);
        } else {
            requestNeighbourChapter(dir);
        }
    }

    /**
     * Finds the page a turn in this direction goes to among the held chapters.
     */
    private boolean findTarget(int dir) {
        TextChapter textChapter = getCurrentChapter();
        if (textChapter == null) {
            return false;
        }
        int count = textChapter.getPagesCount();
        if (dir == DIRECTION_NEXT) {
            // A turn inside the chapter needs no other chapter.
            if (pageIndex < count - 1) {
                targetChapterIndex = currentChapterIndex;
                targetPageIndex = pageIndex + 1;
                return true;
            }
            TextChapter next = chapters.get(currentChapterIndex + 1);
            if (next != null) {
                // The neighbour's layout is checked here because its page count is read for the
                // target page.
                next.layoutPagesCheck();
                targetChapterIndex = currentChapterIndex + 1;
                targetPageIndex = 0;
                return true;
            }
        } else if (dir == DIRECTION_PREVIOUS) {
            if (pageIndex > 0) {
                targetChapterIndex = currentChapterIndex;
                targetPageIndex = pageIndex - 1;
                return true;
            }
            TextChapter previous = chapters.get(currentChapterIndex - 1);
            if (previous != null) {
                previous.layoutPagesCheck();
                targetChapterIndex = currentChapterIndex - 1;
                // A backward turn enters the previous chapter at its last page, or page 0 when it
                // has none.
                targetPageIndex = Math.max(0, previous.getPagesCount() - 1);
                return true;
            }
        }
        return false;
    }

    /**
     * The neighbouring chapter is not held: ask the provider for it as the chapter to read now.
     * Before the first chapter the listener shows that there is none; past the last chapter the
     * provider gets id 0 and handles the end of the book.
     */
    private void requestNeighbourChapter(int dir) {
        TextChapter textChapter = getCurrentChapter();
        if (textChapter == null || chapterProvider == null) {
            return;
        }
        if (dir == DIRECTION_NEXT) {
            int nextId = textChapter.getChapterId() + 1;
            if (chapterProvider.getChapterInfo(book, nextId) == null) {
                // An id with no chapter info becomes 0, the interface's sign that there is no such
                // chapter.
                nextId = 0;
            }
            chapterProvider.loadChapter(book, nextId, 0, true, true, new NextChapterCallback(this), "flipNext");
        } else {
            int previousId = textChapter.getChapterId() - 1;
            // At or before the first chapter nothing is loaded; the listener receives the id,
            // which is then 0 or below.
            if (previousId <= 0) {
                if (pageFlipListener != null) {
                    pageFlipListener.onPreviousChapter(previousId);
                }
                return;
            }
            // isFlipToNext is false here, so the provider knows the chapter was reached by turning
            // backwards.
            chapterProvider.loadChapter(book, previousId, 0, true, false,
                    new PrevChapterCallback(this, previousId), "flipPrevious");
        }
    }

    private void startFlip() {
        if (pageFlipListener != null) {
            pageFlipListener.onPageFlipStart();
        }
        // The target page is painted into rightCanvas before the first frame of the turn is drawn.
        drawTargetPage();
    }

    /**
     * Animates the turn to its end (complete) or back (cancel).
     */
    private void finishFlip(final boolean complete) {
        dragging = false;
        int size = isVertical() ? getHeight() : getWidth();
        // For example, at width 1080 a completed forward turn ends at -1080 and a backward one at
        // 1080. A cancelled turn returns to 0.
        float end = complete ? -direction * size : 0f;
        if (flipAnimator != null) {
            // The old animator's own listener marks it cancelled, so its endFlip never runs.
            flipAnimator.cancel();
        }
        flipAnimator = ValueAnimator.ofFloat(flipOffset, end);
        // With no size yet, the animation ends at once.
        flipAnimator.setDuration(size == 0 ? 0 : 250);
        flipAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                flipOffset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        flipAnimator.addListener(new AnimatorListenerAdapter() {
            // The flag belongs to this animator alone; ValueAnimator also calls onAnimationEnd
            // after a cancel, and the flag keeps that call from completing the turn.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    endFlip(complete);
                }
            }
        });
        flipAnimator.start();
    }

    private void endFlip(boolean complete) {
        flipOffset = 0;
        // Kept only for the log line, since direction is reset immediately.
        int dir = direction;
        direction = DIRECTION_NONE;
        if (complete) {
            // pageIndex is set before makeCurrent so that its clamp applies to the target page.
            // makeCurrent runs only when the chapter changes, with fresh false.
            pageIndex = targetPageIndex;
            if (targetChapterIndex != currentChapterIndex) {
                makeCurrent(targetChapterIndex, false);
            }
            drawCurrentPage();
            notifyPageShown();
        } else {
            drawCurrentPage();
            if (pageFlipListener != null) {
                pageFlipListener.onPageFlipCancel();
            }
        }
        Logging.d(TAG, "flip " + (dir == DIRECTION_NEXT ? "next" : "previous") + (complete ? " done" : " cancelled"));
    }

    private void cancelFlip() {
        // Cancelling here skips endFlip, so no listener callback fires and pageIndex is unchanged.
        if (flipAnimator != null) {
            flipAnimator.cancel();
            flipAnimator = null;
        }
        dragging = false;
        direction = DIRECTION_NONE;
        flipOffset = 0;
    }

    private boolean isVertical() {
        return flipMode == DisplayConfig.FLIP_MODE_SCROLL;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are swallowed while a turn animates, so a new gesture cannot start halfway
        // through one.
        if (flipAnimator != null && flipAnimator.isRunning()) {
            return true;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                dragging = false;
                direction = DIRECTION_NONE;
                return true;
            case MotionEvent.ACTION_MOVE: {
                // A negative delta is a swipe left, or up in scroll mode, which turns forward.
                float delta = isVertical() ? y - downY : x - downX;
                // The direction is decided once per gesture and then kept, even if the finger
                // moves back.
                if (!dragging && direction == DIRECTION_NONE && Math.abs(delta) > touchSlop) {
                    int dir = delta < 0 ? DIRECTION_NEXT : DIRECTION_PREVIOUS;
                    if (findTarget(dir)) {
                        direction = dir;
                        dragging = true;
                        startFlip();
                    } else {
                        // Remembered so that the release asks for the neighbouring chapter.
                        direction = dir;
                    }
                }
                if (dragging) {
                    // The page moves only in the direction of the turn.
                    flipOffset = direction == DIRECTION_NEXT ? Math.min(0, delta) : Math.max(0, delta);
                    invalidate();
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                if (dragging) {
                    int size = isVertical() ? getHeight() : getWidth();
                    // The turn completes past a sixth of the page. At width 1080 that is 180 px: a
                    // 200 px drag turns the page and a 150 px drag springs back.
                    finishFlip(Math.abs(flipOffset) > size / 6f);
                } else if (direction != DIRECTION_NONE) {
                    int dir = direction;
                    direction = DIRECTION_NONE;
                    // The swipe found no held target, so releasing it asks for the neighbouring
                    // chapter.
                    requestNeighbourChapter(dir);
                } else {
                    // Only a gesture that never moved past the slop is a tap.
                    onTap(x, y);
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    finishFlip(false);
                }
                // Cleared so that the next gesture starts with no direction.
                direction = DIRECTION_NONE;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Left third: previous page; right third: next page; middle: the pay button of a fee chapter,
     * else the menu.
     */
    private void onTap(float x, float y) {
        int width = getWidth();
        // At width 1080, x below 360 turns back and x above 720 turns forward.
        if (x < width / 3f) {
            turnPage(false);
        } else if (x > width * 2 / 3f) {
            turnPage(true);
        } else {
            TextChapter textChapter = getCurrentChapter();
            // The pay button is looked for only in the middle third; a tap anywhere else there
            // asks for the menu.
            if (textChapter != null && TextChapter.isPayChapter(book, textChapter) && isOnPayButton(x, y)) {
                if (payButtonClickListener != null) {
                    payButtonClickListener.onChapterPayRequired(textChapter);
                }
            } else if (pageFlipListener != null) {
                pageFlipListener.onRefreshRequired();
            }
        }
        // Reports the tap as a click, which accessibility services rely on.
        performClick();
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * The button PageLayoutManager draws on a fee chapter: 200 by 44 dp, centred, 20 dp below the
     * middle of the screen.
     */
    private boolean isOnPayButton(float x, float y) {
        Context context = getContext();
        int screenWidth = CommonUtils.getScreenWidth(context);
        int screenHeight = CommonUtils.getScreenHeight(context);
        int buttonWidth = CommonUtils.dp2px(context, 200);
        int buttonHeight = CommonUtils.dp2px(context, 44);
        // The button is placed relative to the whole screen, so the touch is moved into screen
        // coordinates before testing. For example, on a 1080 by 1920 screen at 3 px per dp the
        // button is 600 by 132 px, spanning x 240 to 840 and y 1020 to 1152.
        float left = (screenWidth - buttonWidth) / 2f;
        float top = screenHeight / 2f + CommonUtils.dp2px(context, 20);
        int[] location = new int[2];
        getLocationOnScreen(location);
        float screenX = x + location[0];
        float screenY = y + location[1];
        return new RectF(left, top, left + buttonWidth, top + buttonHeight).contains(screenX, screenY);
    }

    /*============================ drawing ============================*/

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size keeps the old bitmaps; a bitmap cannot be created with a zero dimension.
        if (w <= 0 || h <= 0) {
            return;
        }
        // New bitmaps start blank, so the background is refilled and the page redrawn at the new
        // size.
        pageBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        leftBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        rightBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        leftCanvas = new Canvas(leftBitmap);
        rightCanvas = new Canvas(rightBitmap);
        fillBackground();
        drawCurrentPage();
    }

    private void fillBackground() {
        if (pageBitmap == null) {
            return;
        }
        ReadTheme theme = DisplayConfig.getTheme();
        // Without a theme the background is white.
        pageBitmap.eraseColor(theme != null ? theme.getBackgroundColor() : Color.WHITE);
    }

    /**
     * Draws the current page into both canvases; the end-of-chapter ad only on the last page.
     */
    private void drawCurrentPage() {
        // Before the first size change there are no canvases, so only a redraw is scheduled.
        if (leftCanvas == null) {
            invalidate();
            return;
        }
        // With no page, both canvases show just the background, so a turn never slides stale
        // content.
        if (getCurrentPage() == null) {
            leftCanvas.drawBitmap(pageBitmap, 0, 0, null);
            rightCanvas.drawBitmap(pageBitmap, 0, 0, null);
            invalidate();
        } else if (isLastPage() && pageView != null) {
            new DrawPageRunnable(this).run();
        } else {
            new DrawPageStaticRunnable(this).run();
        }
    }

    private void drawTargetPage() {
        if (rightCanvas == null) {
            return;
        }
        TextChapter textChapter = chapters.get(targetChapterIndex);
        TextChapter.PageInfo pageInfo = textChapter == null ? null : textChapter.getPage(targetPageIndex);
        // A missing target page is shown as the bare background.
        if (pageInfo == null) {
            rightCanvas.drawBitmap(pageBitmap, 0, 0, null);
            return;
        }
        // The ad view is passed only when the target is the last page of its chapter.
        boolean last = targetPageIndex >= textChapter.getPagesCount() - 1;
        PageLayoutManager.getInstance().drawPage(book, textChapter, pageInfo, rightCanvas, pageBitmap,
                last ? pageView : null, highlightProvider.getHighlight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (leftBitmap == null) {
            return;
        }
        // The turn is drawn while a direction is set and the page is dragged, offset or animating;
        // otherwise the shown page is copied as is.
        if (direction != DIRECTION_NONE && (dragging || flipOffset != 0 || isBusy())) {
            drawFlip(canvas);
        } else {
            canvas.drawBitmap(leftBitmap, 0, 0, null);
        }
        if (loading && getCurrentPage() == null) {
            String hint = getContext().getString(R.string.reader_loading);
            ReadTheme theme = DisplayConfig.getTheme();
            hintPaint.setColor(theme != null ? theme.getTextColor() : Color.GRAY);
            // The hint is centred horizontally, with its baseline at mid-height.
            canvas.drawText(hint, (getWidth() - hintPaint.measureText(hint)) / 2f, getHeight() / 2f, hintPaint);
        }
    }

    /**
     * Slide and scroll move both pages together; cover and emulate move the upper page over the
     * other one.
     */
    private void drawFlip(Canvas canvas) {
        int size = isVertical() ? getHeight() : getWidth();
        float offset = flipOffset;
        // The target page sits one page away on the side it comes from. For example, in a forward
        // turn at width 1080 with offset -300, it is drawn at 780.
        float targetOffset = offset + direction * size;
        switch (flipMode) {
            case DisplayConfig.FLIP_MODE_COVER:
            case DisplayConfig.FLIP_MODE_EMULATE:
                // Forward: the target lies still underneath while the shown page slides off over
                // it.
                if (direction == DIRECTION_NEXT) {
                    drawAt(canvas, rightBitmap, 0);
                    drawAt(canvas, leftBitmap, offset);
                } else {
                    // Backward: the shown page stays still while the target slides in over it from
                    // the left or top. At offset 300 and width 1080, the target is drawn at -780.
                    drawAt(canvas, leftBitmap, 0);
                    drawAt(canvas, rightBitmap, targetOffset);
                }
                break;
            default:
                // Slide and scroll move both pages by the same amount, keeping them edge to edge.
                drawAt(canvas, leftBitmap, offset);
                drawAt(canvas, rightBitmap, targetOffset);
                break;
        }
    }

    private void drawAt(Canvas canvas, Bitmap bitmap, float offset) {
        if (isVertical()) {
            canvas.drawBitmap(bitmap, 0, offset, null);
        } else {
            canvas.drawBitmap(bitmap, offset, 0, null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping the animation keeps it from updating and invalidating a view that is no longer
        // attached.
        cancelFlip();
        super.onDetachedFromWindow();
    }
}
