/*
 * Feeds small JSON strings to the GuGu and Migu parsers and checks how each maps server codes to
 * bean state. Each parser is exercised with its own field names.
 */
package com.iflytek.ggread.mvp.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.mvp.parser.gugu.GuGuBookParser;
import com.iflytek.ggread.mvp.parser.gugu.GuGuCatalogParser;
import com.iflytek.ggread.mvp.parser.gugu.GuGuChapterParser;
import com.iflytek.ggread.mvp.parser.migu.MiGuBookParser;
import com.iflytek.ggread.mvp.parser.migu.MiGuCatalogParser;
import com.iflytek.ggread.mvp.parser.migu.MiGuChapterParser;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    @Test
    public void bookStateFollowsEachServersCodes() throws JSONException {
        // GuGu codes: bookType 2 with isOver 0 gives serial and unfinished, while bookType 1 with
        // isOver 1 gives the reverse.
        GuGuBook serial = new GuGuBookParser().parse("{\"bookType\":2,\"isOver\":0}");
        GuGuBook finished = new GuGuBookParser().parse("{\"bookType\":1,\"isOver\":1}");
        assertTrue(serial.isSerial() && !serial.getIsFinish());
        assertTrue(!finished.isSerial() && finished.getIsFinish());

        // A Migu status of "2" sets neither flag, freeChapterCount 5 becomes fee chapter index 5,
        // and the source is always 1.
        GuGuBook unknown = new MiGuBookParser().parse("{\"status\":\"2\",\"freeChapterCount\":5}");
        assertFalse(unknown.isSerial() || unknown.getIsFinish());
        assertEquals(5, unknown.getFeeChapterIndex());
        assertEquals(1, unknown.getBookSource());
    }

    @Test
    public void catalogWithoutListIsNullButEmptyListIsEmptyCatalog() throws JSONException {
        // With no "lists" field, GuGu gives null. Migu gives null even for an empty list, while
        // GuGu turns an empty list into an empty catalog.
        assertNull(new GuGuCatalogParser().parse("{\"contentId\":\"1\"}"));
        assertNull(new MiGuCatalogParser().parse("{\"bookId\":\"1\",\"lists\":[]}"));
        assertTrue(new GuGuCatalogParser().parse("{\"lists\":[]}").getChapters().isEmpty());
    }

    @Test
    public void chapterOrderStateAndTitle() throws JSONException {
        // The doubled backslash leaves \n inside the JSON string, so the parsed content holds a
        // real newline after the title tag.
        String text = "<title>第一章</title>\\n正文。";
        // Migu's "true" string does not count as ordered, while "1" does.
        assertFalse(new MiGuChapterParser().parse("{\"isOrdered\":\"true\",\"content\":\"" + text + "\"}").isOrder());
        assertTrue(new MiGuChapterParser().parse("{\"isOrdered\":\"1\",\"content\":\"" + text + "\"}").isOrder());
        assertTrue(new GuGuChapterParser().parse("{\"isOrder\":true,\"chapter\":\"" + text + "\"}").isOrder());
        // The name is taken from the title tag inside the chapter text.
        assertEquals("第一章", new GuGuChapterParser().parse("{\"chapter\":\"" + text + "\"}").getName());
        // The parser leaves the book id unset.
        assertNull(new GuGuChapterParser().parse("{\"chapter\":\"" + text + "\"}").getBookId());
    }

    /**
     * A missing order list throws instead of giving an empty list.
     */
    @Test(expected = NullPointerException.class)
    public void orderListIsRequired() throws JSONException {
        new OrderTypeParser().parseList("{}");
    }
}
