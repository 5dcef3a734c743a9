/*
 * Builds file paths for a book's chapters under two roots: "books" in the external files folder
 * (or the internal files folder when there is none) and "books" in the cache folder. It also
 * checks whether those files exist. Own-book chapters are <root>/<bookId>/<n>.txt, third-party
 * pages are <root>/<bookId>/<sourceId>/<n>.html, and recorded audio is <download
 * root>/<bookId>/audio/<chapterId>.mp3, so all of a book's downloads share one folder. Several
 * methods are other names for the same lookups. Two static helpers delete a book's downloaded
 * files and its download records, either at once or on CommonExecutor.
 */
package com.alnedex.hmreader.common.resource;

import android.content.Context;

import com.alnedex.hmreader.app.bean.AudioDownloadRecordDao;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.common.base.HMApp;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.FileUtils;

import java.io.File;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Where chapter files live on the device. Two folders per book: download storage, kept for books
 * on the shelf, and cache storage, which the system may clear. Own-book chapters are files named
 * by their number; third-party chapters hold the site page and sit in a folder per source site.
 */
public class AudioDownloadManager {

    private static AudioDownloadManager instance;

    /**
     * Fixed when the singleton is created; a later change of storage does not move it.
     */
    private final File downloadDir;
    private final File cacheDir;

    private AudioDownloadManager(Context context) {
        File external = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, and the internal
        // files folder is used then.
        downloadDir = new File(external != null ? external : context.getFilesDir(), "books");
        cacheDir = new File(context.getCacheDir(), "books");
    }

    public static synchronized AudioDownloadManager getInstance() {
        if (instance == null) {
            // Built on first use from HMApp's context; later calls reuse the same roots.
            instance = new AudioDownloadManager(HMApp.getContext());
        }
        return instance;
    }

    // ---- own books: chapter text, one file per chapter number

    public String getDownloadedChapterPath(String bookId, int chapter) {
        // Book "b1", chapter 3 gives <downloadDir>/b1/3.txt; nothing is created on disk.
        return new File(new File(downloadDir, bookId), chapter + ".txt").getAbsolutePath();
    }

    public String getCachedChapterPath(String bookId, int chapter) {
        return new File(new File(cacheDir, bookId), chapter + ".txt").getAbsolutePath();
    }

    /** Path of a batch-downloaded chapter of a book that is on the shelf. */
    public String getVt9ChapterPath(String bookId, int chapter) {
        // Same file as getDownloadedChapterPath; only the name differs.
        return getDownloadedChapterPath(bookId, chapter);
    }

    /** Path of a batch-downloaded chapter of a book that is not on the shelf. */
    public String getChapterPath(String bookId, int chapter) {
        // Same file as getCachedChapterPath.
        return getCachedChapterPath(bookId, chapter);
    }

    public boolean isChapterCached(String bookId, int chapter) {
        return new File(getCachedChapterPath(bookId, chapter)).exists();
    }

    public boolean isVt9ChapterDownloaded(String bookId, int chapter) {
        return new File(getDownloadedChapterPath(bookId, chapter)).exists();
    }

    /** True when the chapter is on the device, in either storage. */
    public boolean isChapterDownloaded(String bookId, int chapter) {
        // Download storage is checked first, and a hit in either storage gives true.
        return isVt9ChapterDownloaded(bookId, chapter) || isChapterCached(bookId, chapter);
    }

    public boolean isCached(String bookId, int chapter) {
        return isChapterCached(bookId, chapter);
    }

    public boolean isDownloaded(String bookId, int chapter) {
        return isVt9ChapterDownloaded(bookId, chapter);
    }

    // ---- third-party books: the site's page of a chapter, per source site

    public File getChapterFile(String bookId, String sourceId, int chapterId) {
        // Book "b1", site "s2", chapter 7 gives <downloadDir>/b1/s2/7.html. String.valueOf turns a
        // null sourceId into a folder named "null".
        return new File(new File(new File(downloadDir, bookId), String.valueOf(sourceId)), chapterId + ".html");
    }

    public File getCacheFile(String bookId, String sourceId, int chapterId) {
        return new File(new File(new File(cacheDir, bookId), String.valueOf(sourceId)), chapterId + ".html");
    }

    public boolean isCached(String bookId, String sourceId, int chapterId) {
        return getCacheFile(bookId, sourceId, chapterId).exists();
    }

    public boolean isDownloaded(String bookId, String sourceId, int chapterId) {
        return getChapterFile(bookId, sourceId, chapterId).exists();
    }

    // ---- removing a book's downloads

    /**
     * Deletes the book's downloaded chapter files: the given chapters, or all of them when
     * chapterIds is null. With async the work runs on the common executor.
     */
    public static void deleteDownloads(final String bookId, final List<Integer> chapterIds, boolean async) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                AudioDownloadManager manager = getInstance();
                // With no list the whole book folder is deleted, which also removes its
                // third-party pages and its audio folder. Cache storage is never touched.
                if (chapterIds == null) {
                    FileUtils.delete(new File(manager.downloadDir, bookId));
                } else {
                    for (Integer chapterId : chapterIds) {
                        // A list removes only <n>.txt chapter files, and an empty list deletes
                        // nothing.
                        FileUtils.delete(new File(manager.getDownloadedChapterPath(bookId, chapterId)));
                    }
                }
            }
        };
        if (async) {
            // The method returns before the files are gone.
            CommonExecutor.execute(task);
        } else {
            task.run();
        }
    }

    /**
     * Deletes the book's download records (table AUDIO_DOWNLOAD_RECORD): those of the given
     * chapters, or all of them when chapterIds is null. With async the work runs on the common
     * executor.
     */
    public static void deleteDownloadRecords(final String bookId, final List<Integer> chapterIds, boolean async) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                QueryBuilder<?> query = HMApp.getApp().getDaoSession().getAudioDownloadRecordDao().queryBuilder()
                        .where(AudioDownloadRecordDao.Properties.BookId.eq(bookId));
                if (chapterIds != null) {
                    query.where(AudioDownloadRecordDao.Properties.ChapterId.in(chapterIds));
                }
                // Rows are deleted in SQL, and entities already loaded in the DAO session are not
                // detached.
                query.buildDelete().executeDeleteWithoutDetachingEntities();
            }
        };
        if (async) {
            CommonExecutor.execute(task);
        } else {
            task.run();
        }
    }

    // ---- recorded audio of own books, and the speech voices

    /** Where a recorded-audio chapter is kept once downloaded. */
    public File getAudioFile(AudioChapter audioChapter) {
        return new File(new File(new File(downloadDir, audioChapter.getBookId()), "audio"),
                audioChapter.getChapterId() + ".mp3");
    }

    public boolean isDownloaded(AudioChapter audioChapter) {
        // A null chapter counts as not downloaded.
        return audioChapter != null && getAudioFile(audioChapter).exists();
    }

    /**
     * The resource of a local speech voice: the app's bundled asset "tts/<voice>.jet" unless the
     * voice was downloaded into the voices folder.
     */
    public String getResourcePath(String voiceName) {
        // The voices folder sits beside the books folder, under the same external or internal
        // files root.
        File downloaded = new File(new File(downloadDir.getParentFile(), "voices"), voiceName + ".jet");
        // There are two kinds of result: an absolute file path, or an asset-relative path such as
        // "tts/v1.jet" for voice "v1". The caller must load each kind from the right place.
        return downloaded.exists() ? downloaded.getAbsolutePath() : "tts/" + voiceName + ".jet";
    }
}
