/*
 * Holds one chapter's server fields and HTML, and derives the rest lazily: content() converts the
 * HTML once and caches it, getParagraphEnds indexes that text, and the layout methods pass both to
 * PageLayoutManager for pages or lyric lines. Cache and pages are transient, so a deserialized
 * chapter rebuilds them on demand. The static checks classify chapters from their code, order URL
 * and text.
 */
package com.alnedex.hmreader.app.bean;

import android.graphics.Paint;

import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.config.DisplayConfig;
import com.alnedex.hmreader.common.util.PageLayoutManager;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One chapter's text. The server (and the chapter files) give it as HTML in {@code content};
 * {@link #content()} is its plain text, one paragraph a line, each ending with '\n'. The text is
 * split into pages by {@link PageLayoutManager} for the screen, and into short lines for the
 * lyric view.
 */
public class TextChapter implements Serializable {

    /** Code of a chapter that must be paid before it can be read. */
    public static final String CODE_PAY = "6004";

    public String bookId;
    public String contentId;
    /**
     * chapterId is an int while chapterIndex is a String; isValidChapterIndex(String) parses the
     * latter.
     */
    public int chapterId;
    public String chapterIndex;
    public String name;
    public String url;
    public String price;
    public String promotionPrice;
    public String orderUrl;
    public String code;
    /** The chapter's HTML. */
    public String content;

    /**
     * Filled on the first content() call and never cleared, so content must be set before that
     * call.
     */
    private transient String text;
    /**
     * Null until a layout runs; getPagesCount and getPage treat null as no pages.
     */
    private transient List<PageInfo> pages;

    public TextChapter() {
    }

    public TextChapter(String html) {
        // Only stores the HTML; content() derives the plain text from it on first use.
        this.content = html;
    }

    public String htmlText() {
        return content;
    }

    /** The plain text: paragraphs of the HTML, trimmed, each ending with '\n'. */
    public String content() {
        if (text == null) {
            text = toPlainText(content);
        }
        return text;
    }

    static String toPlainText(String html) {
        // A null HTML gives empty text, so content() never returns null.
        if (html == null) {
            return "";
        }
        // Drops title, script and style elements with their text, turns br and closing block tags
        // into line breaks, strips every other tag, then decodes a few entities, &amp; last so
        // that "&amp;lt;" ends as "&lt;" rather than "<".
        String s = html.replaceAll("(?is)<(title|script|style)[^>]*>.*?</\\1\\s*>", "")
                .replaceAll("(?i)<br\\s*/?>", "\n")
                .replaceAll("(?i)</(p|div|h[1-6]|li)\\s*>", "\n")
                .replaceAll("<[^>]*>", "")
                .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
        StringBuilder builder = new StringBuilder();
        for (String line : s.split("\r\n|\r|\n")) {
            // Trims ordinary, ideographic and no-break spaces at both ends and drops empty lines:
            // "<p>  Hi</p><p> </p>" becomes "  Hi\n \n", then "Hi\n".
            String paragraph = line.replaceAll("^[\\s\\u3000\\u00a0]+|[\\s\\u3000\\u00a0]+$", "");
            if (paragraph.length() > 0) {
                builder.append(paragraph).append('\n');
            }
        }
        return builder.toString();
    }

    /** The end (exclusive, after its '\n') of each paragraph of {@link #content()}. */
    public int[] getParagraphEnds() {
        String text = content();
        List<Integer> ends = new ArrayList<>();
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                // Stores the index just after each '\n': "ab\ncd\n" gives [3, 6], and empty text
                // gives an empty array.
                ends.add(i + 1);
            }
        }
        if (text.length() > 0 && text.charAt(text.length() - 1) != '\n') {
            ends.add(text.length());
        }
        int[] result = new int[ends.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ends.get(i);
        }
        return result;
    }

    /** Splits the text into pages unless that is done. */
    public void layoutPagesCheck() {
        if (pages == null) {
            layoutPages();
        }
    }

    /** Splits the text into pages anew (after a change of font or size). */
    public void layoutPages() {
        PageLayoutManager layoutManager = PageLayoutManager.getInstance();
        layoutManager.init(HMApp.getContext().getResources());
        // Replaces the list outright; a PageInfo a caller kept from before still belongs to the
        // old layout.
        pages = layoutManager.paginate(this, getParagraphEnds());
    }

    public List<PageInfo> getPages() {
        return pages;
    }

    public int getPagesCount() {
        return pages == null ? 0 : pages.size();
    }

    public PageInfo getPage(int index) {
        if (pages == null || index < 0 || index >= pages.size()) {
            return null;
        }
        return pages.get(index);
    }

    public int totalWordsCount() {
        // Counts characters of the plain text, '\n' included: "ab\ncd\n" gives 6.
        return content().length();
    }

    /** The [start, end) of the sentence at offset, or null when offset is outside the text. */
    public int[] getSentenceRangeByOffset(int offset) {
        // Works on content(), so offsets are positions in the plain text, not in the HTML.
        return StringUtils.getSentencesRangeByOffset(content(), offset, -1);
    }

    public String getSentenceByOffset(int offset) {
        int[] range = getSentenceRangeByOffset(offset);
        // Trims the slice, so surrounding spaces and the paragraph's '\n' are left out.
        return range == null ? null : content().substring(range[0], range[1]).trim();
    }

    /**
     * The text laid out for the lyric list at fontSize dp (the size TextLineView draws in): the
     * lines of its pages in order, each with its originX, originY and width.
     */
    public List<LineInfo> splitLinesForLrc(int fontSize) {
        PageLayoutManager layoutManager = PageLayoutManager.getInstance();
        layoutManager.init(HMApp.getContext().getResources());
        // A fresh Paint sized by fontSize through DisplayConfig.dp; these lines are computed apart
        // and leave the cached pages untouched.
        Paint paint = new Paint();
        paint.setTextSize(DisplayConfig.dp(fontSize));
        List<LineInfo> lines = new ArrayList<>();
        for (PageInfo page : layoutManager.paginateWithPaint(this, getParagraphEnds(), paint)) {
            for (LineInfo line : page.lines) {
                // A page's lines end at its first null slot, so the rest of that page is skipped.
                if (line == null) {
                    break;
                }
                lines.add(line);
            }
        }
        return lines;
    }

    public static boolean isValidChapterIndex(int chapterIndex) {
        // Indexes start at 1; 0 and negatives are invalid.
        return chapterIndex > 0;
    }

    public static boolean isValidChapterIndex(String chapterIndex) {
        // A string that does not parse falls back to -1 and so is invalid; "3" gives 3, which is
        // valid.
        return isValidChapterIndex(NumberUtils.parseInt(chapterIndex, -1));
    }

    /** A chapter the server did not give: it must be paid first (code 6004, or an order URL). */
    public static boolean isPayChapter(Book book, TextChapter chapter) {
        // Needs both book and chapter non-null; the book is read for nothing else.
        return book != null && chapter != null
                && (CODE_PAY.equals(chapter.code) || !StringUtils.isBlank(chapter.orderUrl));
    }

    /** A chapter that cannot be shown: missing, or without text while not a pay chapter. */
    public static boolean isErrorChapter(TextChapter chapter) {
        // Blank text counts as an error only without the pay code and without an order URL, so a
        // pay chapter is never an error; the content() call also fills the text cache.
        return chapter == null || (StringUtils.isBlank(chapter.content()) && !CODE_PAY.equals(chapter.code)
                && StringUtils.isBlank(chapter.orderUrl));
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(String chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public String getName() {
        return name;
    }

    public String getOrderUrl() {
        return orderUrl;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /** One page of a chapter: its lines (the array ends at the first null) and its text range. */
    public static class PageInfo implements Serializable {
        /** Lines a page can hold at most. */
        public static final int MAX_LINES = 200;

        public TextChapter chapter;
        /**
         * Every page allocates all MAX_LINES slots at once; unused slots stay null, which marks
         * the end of the lines.
         */
        public LineInfo[] lines = new LineInfo[MAX_LINES];
        public int startPosition;
        public int endPosition;

        public PageInfo(TextChapter chapter) {
            this.chapter = chapter;
        }
    }

    /**
     * One line of text: its range in the chapter text, its place on the page (originX from the
     * left of the text, originY the baseline from the top) and width. positionOffset shifts the
     * range when lines of several chapters are shown as one list.
     */
    public static class LineInfo implements Serializable {
        public TextChapter chapter;
        public int originX;
        public int originY;
        public int width;
        public int startPosition;
        public int endPosition;
        public int positionOffset;
    }
}
