/*
 * Builds a GuGuBook from one book object, mapping "contentId", "name", "author", "coverUrl" and
 * the chapter counters onto the bean and tagging it with book source 0.
 */
package com.iflytek.ggread.mvp.parser.gugu;

import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.mvp.parser.AbstractParser;

import org.json.JSONException;
import org.json.JSONObject;

public class GuGuBookParser extends AbstractParser<GuGuBook> {

    @Override
    public GuGuBook parse(String data) throws JSONException {
        JSONObject dataJson = new JSONObject(data);

        GuGuBook book = new GuGuBook();
        book.setContentID(dataJson.optString("contentId"));
        book.setContentName(dataJson.optString("name"));
        book.setWriterName(dataJson.optString("author"));
        book.setCoverURL(dataJson.optString("coverUrl"));
        book.setChapterListSize(dataJson.optInt("count"));
        book.setFeeChapterIndex(dataJson.optInt("feeChapter"));
        book.setLatestChapterIndex(dataJson.optInt("latestChapterIndex"));
        book.setContentType(dataJson.optInt("bookType"));
        // bookType is read twice, as an int for the content type and as a string for serial, so
        // bookType 2 gives contentType 2 and serial true; any other value leaves serial false.
        book.setSerial("2".equals(dataJson.optString("bookType")));
        // Finished only when isOver equals 1; an absent key reads as 0.
        book.setIsFinish(dataJson.optInt("isOver") == 1);
        book.setBookSource(0);

        return book;
    }
}
