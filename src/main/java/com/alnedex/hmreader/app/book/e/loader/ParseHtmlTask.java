/*
 * Runs on CommonExecutor to handle a chapter page response. A non-200 code is reported as "-9998"
 * with the code appended. A 200 body is parsed by the site, posted to the listener, and saved when
 * its content is non-blank. Any exception while reading, parsing or saving becomes "-9997".
 */
package com.alnedex.hmreader.app.book.e.loader;

import okhttp3.Response;

import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.TextChapter;

import java.net.HttpURLConnection;

class ParseHtmlTask implements Runnable {

    final Response response;
    final HtmlFetchCallback parent;

    ParseHtmlTask(HtmlFetchCallback parent, Response response) {
        this.parent = parent;
        this.response = response;
    }

    @Override
    public void run() {
        final int code = response.code();
        if (code != HttpURLConnection.HTTP_OK) {
            parent.downloader.reportError( "-9998", "Http错误: " + code, null, parent.listener);
        } else {
            try {
                byte[] data = response.body().bytes();
                TextChapter chapter = parent.site.parseHtml(data, parent.book, parent.chapterInfo);
                // The chapter is posted before saving, so the listener doesn't wait for the write.
                // Only pages whose parsed content is non-blank are stored.
                Dispatch.getInstance().postByUIThread(new PostChapterTask(this, chapter));
                if (StringUtils.isNotBlank(chapter.content())) {
                    parent.downloader.saveChapterData(data, parent.book, String.valueOf(parent.site.siteId), parent.chapterInfo.getChapterId(), parent.downloader.busy);
                }
            } catch (Exception e) {
                parent.downloader.reportError( "-9997", "解析网页异常", e, parent.listener);
            }
        }
    }

}
