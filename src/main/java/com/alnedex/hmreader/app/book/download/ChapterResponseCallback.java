/*
 * Continues the ChapterDownloader chain after each chapter request. Success and failure both end
 * with downloadNext, so a failed chapter is counted and the run goes on.
 */
package com.alnedex.hmreader.app.book.download;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import com.iflytek.lab.util.Logging;

import java.io.IOException;

class ChapterResponseCallback implements Callback {
    final ChapterDownloader downloader;

    ChapterResponseCallback(ChapterDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void onFailure(Call request, IOException e) {
        e.printStackTrace();
        downloader.downloading = false;
        Logging.d("downloadChapterContent", "failure");
        downloader.downloadNext();
    }

    @Override
    public void onResponse(Call request, Response response) throws IOException {
        Logging.d("downloadChapterContent", "success");
        String chapterContent;
        try {
            // A failure while reading the body takes the same path as a network failure.
            chapterContent = response.body().string();
        } catch (IOException e) {
            onFailure(request, e);
            return;
        }
        // Counted once the body is read, before the content or completion flag is checked.
        downloader.successCount++;
        // Responses that are not successful are still counted but not written, since
        // writeChapterContent requires response.isSuccessful().
        downloader.writeChapterContent(chapterContent, response.isSuccessful());
        downloader.downloadNext();
    }
}
