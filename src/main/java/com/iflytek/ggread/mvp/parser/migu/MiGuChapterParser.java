/*
 * Turns a chapter response into a Chapter. "content" is kept as the text, its <title> part becomes
 * the name and "chapterSort" the index, and ordered is true only when "isOrdered" is the string
 * "1". Pages are split last, after all fields are set.
 */
package com.iflytek.ggread.mvp.parser.migu;

import com.iflytek.business.content.readtext.ReadUtil;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.ggread.mvp.parser.AbstractParser;
import com.iflytek.util.common.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MiGuChapterParser extends AbstractParser<Chapter> {

    @Override
    public Chapter parse(String data) throws JSONException {
        JSONObject dataJson = new JSONObject(data);

        Chapter chapter = new Chapter();
        String t = dataJson.optString("content");
        chapter.setName(StringUtils.substr(t, "<title>", "</title>"));
        chapter.setIndex(dataJson.optInt("chapterSort"));
        chapter.setContent(t);
        chapter.setOrder("1".equals(dataJson.optString("isOrdered"))); // 获取到章节阅读权限
        chapter.setBookId(dataJson.optString("bookId"));

        ReadUtil.splitPages(chapter);
        return chapter;
    }
}
