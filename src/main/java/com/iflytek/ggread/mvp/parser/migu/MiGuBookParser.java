/*
 * Builds a GuGuBook from the other source's book object, mapping "bookId", "showName",
 * "bigCoverLogo" and the counts onto the same bean and tagging it with book source 1.
 */
package com.iflytek.ggread.mvp.parser.migu;

import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.mvp.parser.AbstractParser;

import org.json.JSONException;
import org.json.JSONObject;

public class MiGuBookParser extends AbstractParser<GuGuBook> {

    @Override
    public GuGuBook parse(String data) throws JSONException {
        JSONObject dataJson = new JSONObject(data);

        GuGuBook book = new GuGuBook();
        book.setContentID(dataJson.optString("bookId"));
        book.setContentName(dataJson.optString("showName"));
        book.setWriterName(dataJson.optString("author"));
        book.setCoverURL(dataJson.optString("bigCoverLogo"));
        book.setChapterListSize(dataJson.optInt("chapterSize"));
        book.setFeeChapterIndex(dataJson.optInt("freeChapterCount"));
        // chapterSize fills both the list size and the latest chapter index.
        book.setLatestChapterIndex(dataJson.optInt("chapterSize"));
        // status "0" marks the book serial and "1" marks it finished; any other status leaves both
        // false.
        book.setSerial("0".equals(dataJson.optString("status")));
        book.setIsFinish("1".equals(dataJson.optString("status")));
        book.setBookSource(1);

        return book;
    }
}
