/*
 * Builds a Catalog from a book's chapter list. Each object in "chapterList" becomes a Chapter
 * carrying its "chapterSort" and "chapterName", and every chapter takes the top-level "bookId" as
 * its book id.
 */
package com.iflytek.ggread.mvp.parser.migu;

import com.iflytek.ggread.mvp.bean.Catalog;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.ggread.mvp.parser.AbstractParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiGuCatalogParser extends AbstractParser<Catalog> {

    @Override
    public Catalog parse(String data) throws JSONException {
        JSONObject dataJson = new JSONObject(data);

        Catalog catalog = null;
        JSONArray array = dataJson.optJSONArray("chapterList");
        // Without a "chapterList" array the method returns null rather than an empty Catalog,
        // while an empty array gives a Catalog with no chapters.
        if (array != null) {
            JSONObject object = null;
            catalog = new Catalog();
            // Read once before the loop because the book id sits on the outer object, not on each
            // entry.
            String bookId = dataJson.optString("bookId");
            List<Chapter> chapterList = new ArrayList<Chapter>();
            for (int i = 0; i < array.length(); i++) {
                object = array.optJSONObject(i);

                Chapter chapter = new Chapter();
                chapter.setIndex(object.optInt("chapterSort"));
                chapter.setName(object.optString("chapterName"));
                chapter.setBookId(bookId);

                chapterList.add(chapter);
            }
            catalog.setChapters(chapterList);
        }
        return catalog;
    }
}
