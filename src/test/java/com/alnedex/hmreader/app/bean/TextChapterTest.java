/*
 * Checks TextChapter's parsing, paging and classification helpers under Robolectric, which
 * supplies the platform classes that layout needs. The first test sends the HTML through
 * ChapterTextCodec encode and decode before parsing, so the codec round trip is covered too.
 */
package com.alnedex.hmreader.app.bean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alnedex.hmreader.common.util.ChapterTextCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextChapterTest {

    /** The HTML (as stored through ChapterTextCodec) becomes trimmed paragraphs, pages and lyric lines. */
    @Test
    public void htmlBecomesParagraphsPagesAndLines() {
        // The title, the full-width indents, the entity and the trailing br all have to be dropped
        // or decoded by the parser.
        String html = "<title>第一章</title>\n<p>\u3000\u3000山脚下有一个小站。</p><p>老陈&amp;慢车。</p><br/>";
        TextChapter chapter = new TextChapter(ChapterTextCodec.decode(ChapterTextCodec.encode(html)));
        // Each paragraph ends with a newline. The first has 9 characters plus a newline and ends
        // at 10; the second has 6 plus a newline and ends at 17, matching getParagraphEnds.
        assertEquals("山脚下有一个小站。\n老陈&慢车。\n", chapter.content());
        assertArrayEquals(new int[]{10, 17}, chapter.getParagraphEnds());
        chapter.layoutPagesCheck();
        assertEquals(1, chapter.getPagesCount());
        // All 17 characters fit on one page, so its end is the whole content length.
        assertEquals(17, chapter.getPage(0).endPosition);
        // the lyric rows take their heights from the gaps between the lines' baselines
        List<TextChapter.LineInfo> lines = chapter.splitLinesForLrc(36);
        TextChapter.LineInfo last = lines.get(lines.size() - 1);
        assertTrue(last.originY > lines.get(0).originY);
        assertEquals(17, last.endPosition);
        // Offset 12 falls inside the second paragraph, which starts at 10, so that sentence is
        // returned.
        assertEquals("老陈&慢车。", chapter.getSentenceByOffset(12));
    }

    /** A chapter answered with the pay code (or an order URL) is a pay chapter, not an error. */
    @Test
    public void payChapters() {
        // An empty chapter counts as an error until a pay code is set on it.
        TextChapter chapter = new TextChapter("");
        assertTrue(TextChapter.isErrorChapter(chapter));
        chapter.setCode(TextChapter.CODE_PAY);
        assertTrue(TextChapter.isPayChapter(new Book(), chapter));
        assertFalse(TextChapter.isErrorChapter(chapter));
        // "0" is rejected while "3" is accepted, so valid indexes start above zero.
        assertFalse(TextChapter.isValidChapterIndex("0"));
        assertTrue(TextChapter.isValidChapterIndex("3"));
    }
}
