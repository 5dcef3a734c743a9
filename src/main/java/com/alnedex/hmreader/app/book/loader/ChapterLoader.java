/*
 * Process-wide loader that delivers a book chapter's text to ChapterCallback listeners from a
 * small in-memory cache, from a file on disk, or from the network. loadChapter first checks the
 * memory cache. Otherwise it registers the callback under "bookId:chapterIndex" in
 * chapterCallbacks, then starts LoadOfflineChapterTask when AudioDownloadManager reports the
 * chapter downloaded, or asks BookNetworkModel with an OnlineChapterCallback. Both paths notify
 * the callbacks registered for the key, remove the key and put a non-blank chapter in the memory
 * cache. downloadedChapterIds maps book ids to chapter ids stored on disk; DownloadInfoLoader
 * fills it at construction, DownloadInfoSaver persists it and SaveChapterTask adds ids of saved
 * chapters.
 */
package com.alnedex.hmreader.app.book.loader;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.SparseArray;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.model.BookNetworkModel;
import com.alnedex.hmreader.common.dao.BookshelfManager;
import com.alnedex.hmreader.common.resource.AudioDownloadManager;
import com.alnedex.hmreader.common.util.ChapterTextCodec;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ChapterLoader {

    /**
     * Book id to ids of chapters stored as files. It is filled on a background thread by
     * DownloadInfoLoader, extended by SaveChapterTask and written out by DownloadInfoSaver as
     * comma-separated values.
     */
    ConcurrentHashMap<String, Set<Integer>> downloadedChapterIds = new ConcurrentHashMap<>();
	private static ChapterLoader instance;
	/**
	 * DownloadInfoLoader reassigns this with the same getInstance() result.
	 */
	AudioDownloadManager chapterStorage = AudioDownloadManager.getInstance();
    /**
     * Waiting callbacks keyed by "bookId:chapterIndex"; an entry lives from loadChapter until a
     * load path delivers and removes it.
     */
    ConcurrentHashMap<String, List<ChapterCallback>> chapterCallbacks = new ConcurrentHashMap<>();
    /**
     * Keyed by chapterId only, so cacheChapter keeps entries of one book at a time and loadChapter
     * checks the book id on a hit.
     */
    private SparseArray<TextChapter> chapterCache = new SparseArray<>();

    private BookNetworkModel chapterModel = new BookNetworkModel();

	private ChapterLoader(Context context) {
        // Download info is loaded off the calling thread, so downloadedChapterIds may still be
        // empty right after getInstance returns.
        CommonExecutor.execute(new DownloadInfoLoader(this, context));
	}

    /**
     * 保存已下载的章节的信息，方便后续判断是否从本地或者网络加载章节信息
     */
    public void saveDownloadInfo(Context context) {
        CommonExecutor.execute(new DownloadInfoSaver(this, context));
    }

	/**
	 * Only the context from the first call is used; DownloadInfoLoader keeps that one.
	 */
	public static ChapterLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ChapterLoader(context);
		}
		return instance;
	}

	public static interface ChapterCallback {
		void onStart();
		void onError(IflyException e);
		void onChapterLoaded(TextChapter chapter);
		void onFinish();
		void onPayRequired(TextChapter chapter);
		void onChapterUnavailable(TextChapter textChapter);
	}

	/**
	 * A cache hit returns early only when the chapter belongs to this book and
	 * TextChapter.isPayChapter is false. On a hit the callback receives onChapterLoaded and
	 * onFinish directly, with no onStart, and nothing is registered.
	 */
	public void loadChapter(Book book, final int chapterId, final String source, final int chapterIndex, final ChapterCallback callback) {
        TextChapter cacheChapter = chapterCache.get(chapterId);
        if (cacheChapter != null && book.bookId.equals(cacheChapter.getBookId()) &&
                !TextChapter.isPayChapter(book, cacheChapter)) {
            if  (callback != null) {
                callback.onChapterLoaded(cacheChapter);
                callback.onFinish();
            } else {
                Logging.e("ChapterLoader", "load chapter callback is null");
            }
            return;
        }

        // E.g. book "b1" at index 3 gives "b1:3". Waiting callbacks are keyed by index here, while
        // chapterCache is keyed by chapterId.
        final String cacheKey = book.bookId + ":" + chapterIndex;

        if (callback != null) {
            // If a non-empty list already exists for the key, it is replaced by this callback
            // alone, so an earlier caller for the same chapter is no longer notified.
            if (chapterCallbacks.containsKey(cacheKey)) {
                List<ChapterCallback> chapterCallbacks = this.chapterCallbacks.get(cacheKey);
                if (!ListUtils.isEmpty(chapterCallbacks)) {
                    chapterCallbacks.clear();
                    chapterCallbacks.add(callback);
                }
            } else {
                List<ChapterCallback> chapterCallbacks = new LinkedList<>();
                chapterCallbacks.add(callback);
                this.chapterCallbacks.put(cacheKey, chapterCallbacks);
            }
        } else {
            Logging.e("ChapterLoader", "load chapter callback is null");
        }

        // The check is by chapterId; doInBackground then locates the file by chapterIndex.
        if (AudioDownloadManager.getInstance().isChapterDownloaded(book.bookId, chapterId)) {
            Logging.d("ChapterLoader", "load downloaded chapter : " + chapterIndex);
            LoadOfflineChapterTask offlineChapterTask = new LoadOfflineChapterTask(cacheKey);
            // From API 11 on, plain execute runs tasks one at a time, so the thread pool lets
            // offline loads run concurrently.
            if (Build.VERSION.SDK_INT >= 11) {
                offlineChapterTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, book.bookId, chapterIndex, chapterId);
            } else {
                offlineChapterTask.execute(book.bookId, chapterIndex, chapterId);
            }
            return;
        }

        Logging.d("ChapterLoader", "load online chapter : " + chapterIndex);
        // The callback also goes to OnlineChapterCallback, which sends onStart, onFinish and
        // errors to it alone.
        chapterModel.requestChapter(book, chapterId, source, chapterIndex, new OnlineChapterCallback(this, callback, chapterId, book,
                chapterIndex, cacheKey, source));
	}

	/**
	 * Reads a stored chapter file on a background thread and hands the result to the callbacks
	 * registered under cacheKey. Parameters are bookId, chapterIndex and chapterId, in that order.
	 */
	private class LoadOfflineChapterTask extends AsyncTask {

        private String cacheKey;
        LoadOfflineChapterTask(String cacheKey) {
            this.cacheKey = cacheKey;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Logging.d("ChapterLoader", "onPreExecute >>> load offline chapter : " + cacheKey);

            // Runs on the main thread before loading, so every callback registered by then gets
            // onStart.
            List<ChapterCallback> chapterCallbacks = ChapterLoader.this.chapterCallbacks.get(cacheKey);
            if (!ListUtils.isEmpty(chapterCallbacks)) {
                for (ChapterCallback chapterCallback : chapterCallbacks) {
                    if (chapterCallback != null) {
                        chapterCallback.onStart();
                    }
                }
            }
        }

        @Override
		protected Object doInBackground(Object... params) {
            Logging.d("ChapterLoader", "doInBackground >>> load offline chapter : " + cacheKey);
			String bookId = (String) params[0];
			int chapterIndex = (Integer) params[1];
			int chapterId = (Integer) params[2];

			String chapterPath;
			// Prefers the cache path when a cached copy exists, and otherwise uses the downloaded
			// path.
			if (chapterStorage.isChapterCached(bookId, chapterIndex)) {
				chapterPath = chapterStorage.getCachedChapterPath(bookId, chapterIndex);
			} else {
				chapterPath =  chapterStorage.getDownloadedChapterPath(bookId, chapterIndex);
			}

            TextChapter textChapter = null;
			try {
                File chapterFile = new File(chapterPath);
                // A missing or blank file throws into the catch below, which reports the error and
                // returns null.
                if (!chapterFile.exists()) {
                    Logging.e("ChapterLoader", "load downloaded chapter is not exist : " + chapterIndex);
                    throw new Exception("[BLANK_SCREEN]" + "章节文件不存在"
                            +" bookId = "+bookId+
                            "chapterId = "+chapterId +"\n");
                }

				String text = FileUtils.readDataFromFile(chapterPath);
                if (StringUtils.isBlank(text)) {
                    Logging.e("ChapterLoader", "load downloaded chapter is empty : " + chapterIndex);
                    throw new Exception("	" + "[BLANK_SCREEN]" + "章节文件内容为空"
                            +" bookId = "+bookId+
                            "chapterId = "+chapterId +"\n");
                }

                // Stored text is decoded with ChapterTextCodec, matching the encode in
                // SaveChapterTask.saveChapterToFile.
                String html = ChapterTextCodec.decode(text);
                textChapter = new TextChapter(html);
                textChapter.setBookId(bookId);
                textChapter.setChapterId(chapterId);
                textChapter.setChapterIndex(String.valueOf(chapterIndex));
            } catch (Throwable e) {
                Logging.e("ChapterLoader", "load downloaded chapter error : " + chapterIndex);
                String error = "	" + "[BLANK_SCREEN]" + "阅读出现白屏"
                        +" bookId = "+bookId+
                        "chapterId = "+chapterId +"\n";
                ExceptionHandler.report("BLANK_SCREEN", new Exception(error, e));
                textChapter = null;
			}
			return textChapter;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			TextChapter textChapter = (TextChapter) result;
            deliverChapter(textChapter);
		}


        /**
         * On success, every callback under cacheKey gets onChapterLoaded then onFinish, the key is
         * removed and the chapter goes into the memory cache. Exceptions thrown by callbacks are
         * caught, so removal and caching still run.
         */
        protected void deliverChapter(TextChapter textChapter) {
            try {
                Logging.d("ChapterLoader", "onPostExecute >>> load offline chapter : " + cacheKey);
                // A null or blank chapter is logged here, and waiting callbacks get an error and
                // onFinish without a chapter.
                if (!(textChapter == null || downloadedChapterIds == null)) {
                    // A parsed chapter with blank content is also treated as a failure, and its id
                    // is dropped from the book's downloaded set.
                    if (StringUtils.isBlank(textChapter.content())) {
                        Logging.e("ChapterLoader", "load downloaded chapter is empty : " + cacheKey);
                        finishWithoutChapter();
                        downloadedChapterIds.get(textChapter.getBookId()).remove(textChapter.getChapterId());
                    } else {
                        try {
                            if (chapterCallbacks != null) {
                                List<ChapterCallback> chapterCallbacks = ChapterLoader.this.chapterCallbacks.get(cacheKey);
                                if (!ListUtils.isEmpty(chapterCallbacks)) {
                                    for (ChapterCallback chapterCallback : chapterCallbacks) {
                                        if (chapterCallback != null) {
                                            chapterCallback.onChapterLoaded(textChapter);
                                            chapterCallback.onFinish();
                                        } else {
                                            Logging.e("ChapterLoader", "load chapter callback is null :" + cacheKey);
                                        }
                                    }
                                } else {
                                    Logging.e("ChapterLoader", "load chapter callbacks is empty : " + cacheKey);
                                }
                            } else {
                                Logging.e("ChapterLoader", "mLoaderQueue is null");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Removing the key ends the registration; a later loadChapter for the same
                        // key creates a fresh list.
                        chapterCallbacks.remove(cacheKey);
                        cacheChapter(textChapter);
                    }
                } else {
                    Logging.e("ChapterLoader", "book cache or chapter is empty : " + cacheKey);
                    finishWithoutChapter();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Removes the key first, then sends each callback onError with code "-1" followed by
         * onFinish.
         */
        private void finishWithoutChapter() {
            List<ChapterCallback> callbacks = chapterCallbacks.remove(cacheKey);
            if (!ListUtils.isEmpty(callbacks)) {
                for (ChapterCallback chapterCallback : callbacks) {
                    if (chapterCallback != null) {
                        chapterCallback.onError(new IflyException("-1", "章节内容为空"));
                        chapterCallback.onFinish();
                    }
                }
            }
        }
	}

    /**
     * Keeps a few chapters of a single book: a chapter from another book clears the cache first.
     * When the size exceeds 5 and the new id is the smallest key, the largest key is evicted; when
     * it is the largest, the smallest goes. E.g. with 11–15 cached, adding 10 makes six entries
     * and removes 15. With 10, 11, 12, 14, 15, 16 cached, adding 13 removes nothing, so seven
     * remain.
     */
    void cacheChapter(TextChapter textChapter) {
        try {
            if (textChapter != null && !StringUtils.isBlank(textChapter.content())) {
                // valueAt(0) stands for the whole cache, because this method only ever holds
                // entries of one book.
                if (chapterCache != null && (chapterCache.size() > 0 && !chapterCache.valueAt(0).getBookId().equals(textChapter.getBookId()))) {
                    chapterCache.clear();
                    if (!StringUtils.isBlank(textChapter.content())) {
                        chapterCache.put(textChapter.getChapterId(), textChapter);
                    }
                } else {
                    if (!StringUtils.isBlank(textChapter.content())) {
                        chapterCache.put(textChapter.getChapterId(), textChapter);
                    }
                }

                if (chapterCache != null && chapterCache.size() > 5) {
                    //缓存头和尾的chapterId
                    int head = textChapter.getChapterId();
                    int tail = textChapter.getChapterId();
                    int size = chapterCache.size();
                    // head ends as the largest cached key and tail as the smallest, both starting
                    // from the new chapter's id.
                    for (int i = 0; i < size; i++) {
                        int temp = chapterCache.keyAt(i);
                        if (temp > head) {
                            head = temp;
                        }
                        if (temp < tail) {
                            tail = temp;
                        }
                    }
                    if (textChapter.getChapterId() == tail) {
                        chapterCache.remove(head);
                    } else if (textChapter.getChapterId() == head) {
                        chapterCache.remove(tail);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a fetched chapter to disk on a background thread and, on success, records its id in
     * downloadedChapterIds. Each instance carries the chapter from doInBackground to onPostExecute
     * in the textChapter field, so one instance serves one chapter.
     */
    class SaveChapterTask extends AsyncTask<Object, Object, Boolean> {

        private TextChapter textChapter;

        @Override
        protected Boolean doInBackground(Object... params) {
            return saveChapterToFile(params);
        }
        @Override
        protected void onPostExecute(Boolean success) {
            markChapterCached(success);
        }

        protected Boolean saveChapterToFile(Object... params) {
            textChapter = (TextChapter) params[0];
            try {
                if (!StringUtils.isBlank(textChapter.htmlText())) {
                    Logging.d("TTS_PAY", textChapter.getChapterId() + " chapter ：" + textChapter.htmlText());
                    String path;
                    // Books on the shelf go to the downloaded path and others to the cache path,
                    // both keyed by the chapter index parsed from its string form.
                    if (BookshelfManager.getInstance().isOnShelf(textChapter.getBookId())) {
                        path = chapterStorage.getDownloadedChapterPath(textChapter.getBookId(), Integer.parseInt(textChapter.getChapterIndex()));
                    } else {
                        path = chapterStorage.getCachedChapterPath(textChapter.getBookId(), Integer.parseInt(textChapter.getChapterIndex()));
                    }
                    // Encoded with ChapterTextCodec so LoadOfflineChapterTask can decode it.
                    String chapterText = ChapterTextCodec.encode(textChapter.htmlText());
                    FileUtils.writeDataToFile(path, chapterText);
                    return true;
                } else {
                    Logging.d("TTS_PAY", textChapter.getChapterId() + " chapter没有内容不缓存 ：");
                }
            } catch (Exception e) {
                // Any failure, including a non-numeric index, is reported and turns into false.
                ExceptionHandler.report("error.screen.blank", e);
            }
            return false;
        }

        protected void markChapterCached(Boolean success) {
            if (textChapter != null && success) {
                if (!StringUtils.isBlank(textChapter.content())) {
                    // The book's set is created on its first saved chapter.
                    if (downloadedChapterIds.containsKey(textChapter.getBookId())) {
                        downloadedChapterIds.get(textChapter.getBookId()).add(textChapter.getChapterId());
                    } else {
                        Set<Integer> downloadedChapterIds = new HashSet<Integer>();
                        downloadedChapterIds.add(textChapter.getChapterId());
                        ChapterLoader.this.downloadedChapterIds.put(textChapter.getBookId(), downloadedChapterIds);
                    }
                }
            }
        }
    }
}
