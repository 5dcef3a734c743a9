/*
 * Turns one chapter response into a Chapter and splits it into pages.
 */
package com.iflytek.ggread.mvp.parser.gugu;

import com.iflytek.business.content.readtext.ReadUtil;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.ggread.mvp.parser.AbstractParser;
import com.iflytek.util.common.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GuGuChapterParser extends AbstractParser<Chapter> {

    @Override
    public Chapter parse(String data) throws JSONException {
        JSONObject dataJson = new JSONObject(data);

        Chapter chapter = new Chapter();
        String t = dataJson.optString("chapter");
        // The raw "chapter" text is kept whole as the content, and the name is the part between
        // its <title> tags.
        chapter.setName(StringUtils.substr(t, "<title>", "</title>"));
        chapter.setIndex(dataJson.optInt("chapterIndex"));
        chapter.setContent(t);
        chapter.setOrder(dataJson.optBoolean("isOrder"));

        JSONObject object = dataJson.optJSONObject("download");
        // bookId stays unset when the response has no "download" object.
        if (object != null) {
            chapter.setBookId(object.optString("contentID"));
        }

        // Runs after the content is set, so the page split works on the filled chapter.
        ReadUtil.splitPages(chapter);
        return chapter;
    }
}
