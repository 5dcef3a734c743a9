package com.alnedex.hmreader.app.book.download;

import c.ak;
import c.i;
import c.j;

import com.iflytek.lab.util.Logging;

import java.io.IOException;

/**
 * Both outcomes move on to the next chapter, so one failed request does not end the run.
 */
class ChapterResponseCallback implements j {
    final ChapterDownloader downloader;

    ChapterResponseCallback(ChapterDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void onFailure(i request, IOException e) {
        e.printStackTrace();
        downloader.downloading = false;
        Logging.d("downloadChapterContent", "failure");
        downloader.downloadNext();
    }

    @Override
    public void onResponse(i request, ak response) throws IOException {
        Logging.d("downloadChapterContent", "success");
        // Counted on any response, before the content or completion flag is checked.
        downloader.successCount++;
        String chapterContent = response.h().f();
        downloader.writeChapterContent(chapterContent, response.d());
        downloader.downloadNext();
    }
}
