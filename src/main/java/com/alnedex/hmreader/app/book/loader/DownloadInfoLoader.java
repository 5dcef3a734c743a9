/*
 * Restores ChapterLoader.downloadedChapterIds from the "books" shared preferences on a background
 * thread. Each preference key is a book id, and its value is a comma-separated list of chapter ids
 * in the form DownloadInfoSaver writes. An id is kept only while AudioDownloadManager still
 * reports it cached or downloaded, so ids whose files are gone drop out. The run time is logged.
 */
package com.alnedex.hmreader.app.book.loader;

import android.content.Context;
import android.content.SharedPreferences;

import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.common.resource.AudioDownloadManager;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class DownloadInfoLoader implements Runnable {

    final Context context;
    final ChapterLoader cache;

    DownloadInfoLoader(ChapterLoader cache, Context context) {
        this.cache = cache;
        this.context = context;
    }

    @Override
    public void run() {
        long time = System.currentTimeMillis();

        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "books", Context.MODE_PRIVATE);
        Map<String, ?> preferences = sharedPreferences.getAll();

        cache.chapterStorage = AudioDownloadManager.getInstance();
        for (String key : preferences.keySet()) {
            // Assumes every stored value is a String; a different type would throw outside the
            // per-id try.
            String val = (String) preferences.get(key);
            // E.g. "4,9," splits to ["4","9"], since String.split drops trailing empty strings.
            String[] chapterIds = val.split(",");
            Set<Integer> chapterIdSet = new HashSet<Integer>();
            for (String chapterId : chapterIds) {
                // A non-numeric piece, such as the single "" from an empty value, is caught and
                // skipped.
                try {
                    int chapterIndex = Integer.parseInt(chapterId);
                    if (cache.chapterStorage.isChapterCached(key, chapterIndex) || cache.chapterStorage.isChapterDownloaded(key, chapterIndex)) {
                        chapterIdSet.add(Integer.parseInt(chapterId));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // Replaces any set already in the map for that book.
            cache.downloadedChapterIds.put(key, chapterIdSet);
        }
        Logging.d("ChapterLoader", "query download info : " + (System.currentTimeMillis() - time) + "ms");
    }
}
