/*
 * Writes ChapterLoader.downloadedChapterIds back to the "books" shared preferences in the format
 * DownloadInfoLoader reads. Each book id becomes a key whose value lists its chapter ids, each
 * followed by a comma; e.g. {3, 8} becomes "3,8," in HashSet iteration order. apply() commits
 * asynchronously, and the elapsed time is logged.
 */
package com.alnedex.hmreader.app.book.loader;

import android.content.Context;
import android.content.SharedPreferences;

import com.iflytek.lab.util.Logging;

import java.util.Set;

class DownloadInfoSaver implements Runnable {

    final Context context;
    final ChapterLoader cache;

    DownloadInfoSaver(ChapterLoader cache, Context context) {
        this.cache = cache;
        this.context = context;
    }

    @Override
    public void run() {
        long time = System.currentTimeMillis();
        SharedPreferences sharedPreferences = context.
                getSharedPreferences("books", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Only keys present in the map are written; other stored keys are left untouched.
        for (String key : cache.downloadedChapterIds.keySet()) {
            Set<Integer> chapterIdSet = cache.downloadedChapterIds.get(key);
            StringBuilder chapterIds = new StringBuilder();
            for (Integer chapterId : chapterIdSet) {
                chapterIds.append(chapterId).append(",");
            }
            editor.putString(key, chapterIds.toString());
        }
        editor.apply();
        Logging.d("ChapterLoader", "update download info : " + (System.currentTimeMillis() - time) + "ms");
    }
}
