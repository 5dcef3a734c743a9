/*
 * Turns a downloaded chapter page of a site into a TextChapter. parseRuleInfo reads the selectors
 * out of ruleInfo into transient fields; parseHtml runs it on demand, parses the bytes with Jsoup,
 * picks paragraphs and title, and rebuilds a small HTML document for TextChapter. The selectors
 * are per-instance state, so a changed ruleInfo takes effect only after parseRuleInfo runs again.
 */
package com.alnedex.hmreader.app.bean;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.iflytek.lab.util.StringUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * A third-party site a novel can be read from, with the rules (ruleInfo) to read its pages.
 * ruleInfo is a JSON object of CSS selectors: "content" picks the chapter text (each element
 * found is one paragraph), "title" the chapter title, e.g.
 * {"title": "h1", "content": "div#content p"}.
 */
public class SourceSite {

    public Long siteId;
    public String name;
    public String ruleInfo;

    /** Selectors read from ruleInfo by {@link #parseRuleInfo()}. */
    transient String titleRule;
    /**
     * Transient, so serialization skips them and a restored object parses ruleInfo again on its
     * first parseHtml.
     */
    transient String contentRule;

    /** Reads the selectors from ruleInfo; false when ruleInfo is not such a JSON object. */
    public boolean parseRuleInfo() {
        // Cleared first, so a failed parse never leaves selectors from an earlier ruleInfo behind.
        titleRule = null;
        contentRule = null;
        try {
            JsonObject rules = new JsonParser().parse(ruleInfo).getAsJsonObject();
            JsonElement content = rules.get("content");
            JsonElement title = rules.get("title");
            contentRule = content == null || content.isJsonNull() ? null : content.getAsString();
            titleRule = title == null || title.isJsonNull() ? null : title.getAsString();
        } catch (RuntimeException e) {
            // Malformed JSON, a non-object, or a selector that is not a string all land here and
            // leave no content selector, so the method returns false.
            contentRule = null;
        }
        // Only the content selector decides the result; a missing title selector is acceptable.
        return StringUtils.isNotBlank(contentRule);
    }

    /**
     * The chapter in a page of this site. Throws when the page does not hold the text the rules
     * look for.
     */
    public TextChapter parseHtml(byte[] data, Book book, TextChapterInfo chapterInfo) throws IOException {
        if (StringUtils.isBlank(contentRule) && !parseRuleInfo()) {
            throw new IllegalStateException("no rules for site " + siteId);
        }
        String url = chapterInfo.getUrl();
        // A null charset lets Jsoup detect the encoding itself; the URL serves as base for
        // relative links.
        Document document = Jsoup.parse(new ByteArrayInputStream(data), null, url == null ? "" : url);
        Elements paragraphs = document.select(contentRule);
        if (paragraphs.isEmpty()) {
            throw new IllegalStateException("no text found by " + contentRule + " on " + url);
        }
        String title = null;
        if (StringUtils.isNotBlank(titleRule)) {
            Element titleElement = document.selectFirst(titleRule);
            title = titleElement == null ? null : titleElement.text();
        }
        // Falls back to the chapter info's name when there is no title rule, no match, or only
        // blank text.
        if (StringUtils.isBlank(title)) {
            title = chapterInfo.getName();
        }
        StringBuilder html = new StringBuilder();
        // A null title writes an empty title element; toPlainText later drops the title element
        // with its text in any case.
        html.append("<title>").append(title == null ? "" : title).append("</title>\n");
        for (Element paragraph : paragraphs) {
            // Each match keeps its inner HTML inside its own p element, so the plain text later
            // gets one line per match.
            html.append("<p>").append(paragraph.html()).append("</p>\n");
        }
        TextChapter chapter = new TextChapter(html.toString());
        chapter.bookId = book.getBookId();
        chapter.chapterId = chapterInfo.getChapterId();
        chapter.chapterIndex = chapterInfo.getChapterIndex();
        chapter.name = title;
        chapter.url = url;
        return chapter;
    }
}
