/*
 * Lays out small chapters with ReadUtil in a tiny text area, then checks the pages, line breaks,
 * character offsets and counts it builds. It also checks how a chapter is split into sentences and
 * how a page's first word is mapped back to its sentence. setUp puts a shared ReadingConfigs into
 * the static SystemInfo and raises INIT_LAYOUT_PARAM. The tests raise that flag again after each
 * config change, before calling splitPages.
 */
package com.iflytek.business.content.readtext;

import static org.junit.Assert.assertEquals;

import com.iflytek.business.common.serverinterface.ReadingConfigs;
import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.ggread.mvp.bean.Chapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Page layout and sentence splitting. In legacy graphics every character measures 1 pixel, so a
 * 10-pixel text area holds 10 characters a line.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ReadUtilTest {

    @Before
    public void setUp() {
        ReadingConfigs configs = new ReadingConfigs();
        configs.nViewWidth = 10;
        configs.nFontHeight = 10;
        configs.nLineMargin = 2;
        configs.nViewHeight = 34;// 3 lines of 10 with 2 between
        SystemInfo.readingConfigs = configs;
        // The flag is raised here and again after every config change, so that the next splitPages
        // uses the current sizes.
        ReadTextDefine.INIT_LAYOUT_PARAM = true;
    }

    @Test
    public void paragraphsStartNewLinesAndFullPagesStartNewPages() {
        // The title takes a line of its own, "ABCDEFGHIJKL" wraps after 10 characters into two
        // lines, the blank line adds no line and "  XY  " loses its spaces. Three lines fill page
        // 0, so XY starts page 1.
        Chapter chapter = chapter("<title>T</title>\nABCDEFGHIJKL\n\n  XY  \n");
        ReadUtil.splitPages(chapter);
        List<ReadTextPage> pages = chapter.getPages();
        assertEquals(2, pages.size());
        assertEquals("T\nABCDEFGHIJ\nKL\n", pages.get(0).getText());
        assertEquals("XY\n", pages.get(1).getText());
        assertEquals(1, pages.get(1).getIndex());
        // The page reports the index 7 that the chapter helper sets.
        assertEquals(7, pages.get(1).getChapterIndex());
        // Offsets count only shown characters, not newlines: T is 0 and A to L are 1 to 12, so X
        // is 13. With Y added, the chapter counts 15.
        assertEquals(13, pages.get(1).getLines().get(0).mTextWords.get(0).offset);
        assertEquals(15, chapter.totalTextCount());

        // a larger font (as the settings' font button sets it) lays the chapter out again
        SystemInfo.readingConfigs.nFontHeight = 15;
        ReadTextDefine.INIT_LAYOUT_PARAM = true;
        ReadUtil.splitPages(chapter);
        // At height 15 with a margin of 2, two lines take 32 of the 34 pixels and a third would
        // need 49. The four lines T, ABCDEFGHIJ, KL and XY therefore still make two pages.
        assertEquals(2, chapter.getPages().get(0).getLines().size());
        assertEquals(2, chapter.getPages().size());
    }

    @Test
    public void sentencesEndAtStopsWithTheirClosingQuotesAndAtParagraphEnds() {
        // The title covers offsets 0 to 2. "他说：“走吧。”" is 8 characters from 3, and it ends after
        // the closing quote that follows 。. The next sentences then start at 11 and 17. "天黑了" has
        // no stop and ends at the end of its paragraph.
        Chapter chapter = chapter("<title>第一章</title>\n他说：“走吧。”她没有回答。\n真的吗？！天黑了");
        List<String> sentences = new ArrayList<String>();
        for (Sentence sentence : ReadUtil.splitSentences(chapter)) {
            sentences.add(sentence.start + ":" + sentence.content);
        }
        assertEquals("[0:第一章, 3:他说：“走吧。”, 11:她没有回答。, 17:真的吗？！, 22:天黑了]", sentences.toString());

        SystemInfo.readingConfigs.nViewHeight = 22;// 2 lines a page: page 2 starts inside a sentence
        ReadUtil.splitPages(chapter);
        // Page 0 holds the title line and "他说：“走吧。”她没", so page 1 begins at 有, in the middle of
        // the sentence that starts at 11. getSentenceByHeadWord must return that whole sentence.
        ReadTextWord headWord = chapter.getPages().get(1).getLines().get(0).mTextWords.get(0);
        assertEquals("她没有回答。", ReadUtil.getSentenceByHeadWord(chapter, headWord).content);
    }

    private static Chapter chapter(String content) {
        Chapter chapter = new Chapter();
        chapter.setIndex(7);
        chapter.setContent(content);
        return chapter;
    }
}
