/*
 * Loads a book's text and audio chapters through a chain of callbacks that read and write this
 * loader's package-private fields. startAudioBook and loadAudio store the book and the starting
 * point, then load the directory. BookDirectoryCallback reports the directory and calls
 * loadChapterContent, which picks a chapter and requests it from ChapterLoader; unpaid VT9
 * chapters go through login first. When auto-loading is off, the audio directory is also fetched,
 * and each loaded chapter continues into loadTextForAudio. loadLrc and loadTextForLrc fetch lyrics
 * and then the text chapters they cover. Results reach the caller only through the three option
 * listeners, because every public entry point returns null.
 */
package com.alnedex.hmreader.app.book.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.CallHandler;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.app.book.listener.AudioChapterListener;
import com.alnedex.hmreader.app.book.listener.AudioDirectoryListener;
import com.alnedex.hmreader.app.book.listener.ChapterSource;
import com.alnedex.hmreader.app.book.listener.LrcListener;
import com.alnedex.hmreader.app.book.e.factory.AudioLoader;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.AudioLrc;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.mine.controller.LoginLauncher;
import com.alnedex.hmreader.common.base.BaseActivity;
import com.alnedex.hmreader.common.dao.TextChapterInfoHelper;
import com.alnedex.hmreader.common.util.UserSession;

import java.util.ArrayList;
import java.util.List;

public class BookChapterLoader implements AudioLoader {

    /**
     * Shared with the callback classes, which read it directly; loadDirectory does nothing while
     * it is null.
     */
    Book book;

    /**
     * Set through the withOption builder methods and read directly by the callback classes.
     */
    AudioOptionA chapterListener;
    AudioOptionB lrcListener;
    AudioOptionC audioListener;

    private Context context;

    private AudioChapterListener textChapterCallback;
    private LrcListener lrcCallback;

    /**
     * Requested text chapter index as a string; loadChapterContent replaces it with a fallback
     * when TextChapter.isValidChapterIndex rejects it.
     */
    private String startChapterIndex = null;
    /**
     * Set by loadAudio and cleared by startAudioBook; when present it decides the first text
     * chapter, and loadTextForAudio passes it straight to the callback instead of fetching an
     * audio chapter.
     */
    private AudioChapter audioChapter;
    /**
     * Audio chapter index from loadAudio, passed on to AudioChapterLoader; startAudioBook leaves
     * it at its previous value.
     */
    private int chapterIndex = 0;
    private ChapterSource directoryCallback;
    private AudioDirectoryListener audioDirectoryCallback;
    /**
     * Text chapters gathered for lyric display; loadTextForLrc drains it through sortChaptersByKey
     * once it is past the lyric's last chapter, and a null array yields an empty list.
     */
    SparseArray<TextChapter> textChapters = null;
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Receives the callback of every chapter request made by loadChapterContent and
     * loadTextForLrc.
     */
    List<ChapterLoader.ChapterCallback> pendingCallbacks = new ArrayList();

    public BookChapterLoader(Context context) {
        this.context = context;
    }

    @Override
    public AudioLoader withOptionA(AudioOptionA listener) {
        this.chapterListener = listener;
        return this;
    }

    @Override
    public AudioLoader withOptionC(AudioOptionC listener) {
        this.audioListener = listener;
        return this;
    }

    @Override
    public AudioLoader withOptionB(AudioOptionB listener) {
        this.lrcListener = listener;
        return this;
    }

    @Override
    public CallHandler startAudioBook(Book book, String startTextChapterIndex) {
        this.book = book;
        this.audioChapter = null;
        this.startChapterIndex = startTextChapterIndex;
        loadDirectory(true);
        return null;
    }

    @Override
    public CallHandler loadAudio(Book book, AudioChapter audioChapter, String startTextChapterIndex, int startAudioChapterIndex) {
        this.book = book;
        this.startChapterIndex = startTextChapterIndex;
        this.audioChapter = audioChapter;
        this.chapterIndex = startAudioChapterIndex;
        loadDirectory(false);
        return null;
    }

    @Override
    public CallHandler loadAudioList(Book book, AudioChapter curAudio, List<TextChapterInfo> directory) {
        // Does nothing when ListUtils.hasNull reports a missing argument or the directory is
        // empty.
        if(!ListUtils.hasNull(book, curAudio) && !ListUtils.isEmpty(directory)) {
            this.book = book;
            loadLrc(curAudio, directory);
        }
        return null;
    }

    private void loadDirectory(boolean autoLoadFirst) {
        if (book != null) {
            // The callback is kept in a field while the EPUB loader runs; its flag later decides
            // whether the audio path is taken.
            directoryCallback = new BookDirectoryCallback(this, autoLoadFirst);
            new EpubBookLoader(directoryCallback).load(book);
        }
    }

    /**
     * Requires a non-empty directory, since several fallbacks read its first entry.
     */
    void loadChapterContent(List<TextChapterInfo> directory, boolean autoLoadFirst) {
        if (context != null) {
            ChapterLoader loader = ChapterLoader.getInstance(context);
            String chapterIndex;
            // Auto-load order: the requested index, then the book's last-read chapter id, then the
            // first directory entry.
            if (autoLoadFirst) {
                if (TextChapter.isValidChapterIndex(startChapterIndex)) {
                    chapterIndex = startChapterIndex;
                } else {
                    chapterIndex = String.valueOf(book.getReadTextChapterId());
                    if (!TextChapter.isValidChapterIndex(chapterIndex)) {
                        chapterIndex = directory.get(0).getChapterIndex();
                    }
                }
            } else {
                // Audio path: with no audio chapter, use the requested index or the first entry;
                // with one, start from its first text chapter id.
                if (audioChapter == null) {
                    chapterIndex = TextChapter.isValidChapterIndex(startChapterIndex) ? startChapterIndex : directory.get(0).getChapterIndex();
                } else {
                    String startTextChapterId = String.valueOf(audioChapter.getStartTextChapterId());
                    chapterIndex = startTextChapterId;
                    Logging.d("audio_dev", "audio found: [" + audioChapter.getStartTextChapterId() + ", " + audioChapter.getEndTextChapterId());
                }
            }

            // A null index falls back to the first entry's index. If that is also null,
            // chapterListener gets the error and nothing loads.
            if (chapterIndex == null) {
                if ((chapterIndex = directory.get(0).getChapterIndex()) == null) {
                    if (chapterListener != null) {
                        chapterListener.onChapterError(this, new IflyException("-1", "chapterIndex为空"));
                    }
                    return;
                }
            }

            // Chapter indexes are 1-based, so index "3" reads list position 2. If no entry comes
            // back, for example with a two-entry directory, the first entry and its index are used
            // instead.
            TextChapterInfo chapterInfo = ListUtils.getItem(directory, NumberUtils.parseInt(chapterIndex, 0) - 1);

            int chapterId;
            if (chapterInfo == null) {
                chapterInfo = directory.get(0);
                chapterIndex = chapterInfo.getChapterIndex();
                chapterId = chapterInfo.getChapterId();
            } else {
                chapterId = chapterInfo.getChapterId();
            }

            // The same 1-based number is the offset handed to ChapterLoader, and
            // ChapterLoadCallback later reports it when a chapter needs ordering.
            int offset = NumberUtils.parseInt(chapterIndex, 0);
            ChapterLoadCallback callback = new ChapterLoadCallback(this, autoLoadFirst, directory, offset);
            pendingCallbacks.add(callback);
            Logging.d("loader_dev", "加载章节ID:" + chapterId + ", index = " + offset);
            // When no stored record exists for the chapter, it loads without the login check.
            TextChapterInfo textChapterInfo = TextChapterInfoHelper.getInstance()
                .queryChapter(book.getBookId(), book.isVt9Book(), "", chapterId);
            // Unpaid VT9 chapters go through LoginLauncher first; loading resumes from its result.
            if (textChapterInfo == null || !book.isVt9Book() || !textChapterInfo.isUnpaid() || UserSession.isLoggedIn) {
                loader.loadChapter(book, chapterId,"", offset, callback);
            } else {
                // If the context is not a BaseActivity, the chapter is not loaded and no listener
                // is told.
                if (context != null && context instanceof BaseActivity) {
                    BaseActivity activity = (BaseActivity) context;
                    // After a successful login, LoginResultCallback reruns this method with the
                    // same directory and flag.
                    LoginLauncher.startLogin(activity, activity, new LoginResultCallback(this, directory, autoLoadFirst));
                }
            }
        }
    }


    final void loadAudioDirectory() {
        // Called by BookDirectoryCallback only when auto-loading is off; AudioListCallback
        // receives the result.
        audioDirectoryCallback = new AudioListCallback(this);
        new AudioDirectoryLoader(audioDirectoryCallback).load(book);
    }

    OrderListener createChapterCallback(boolean autoLoadFirst, List<TextChapterInfo> directory) {
        return new ChapterOrderListener(this, autoLoadFirst, directory);
    }


    void loadTextForAudio(TextChapter textChapter, List<TextChapterInfo> directory) {
        textChapterCallback = new AudioChapterCallback(this, textChapter, directory);
        // Without a preset audio chapter, the audio chapter is requested using the DAO's
        // countChaptersUpTo value for this text chapter and the stored audio index. With a preset
        // one, the callback is fed it directly and synchronously.
        if (audioChapter == null) {
            AudioChapterLoader orderLoader = new AudioChapterLoader(textChapterCallback);
            int chapterID = textChapter.getChapterId();
            int chapterOffset = TextChapterInfoHelper.getInstance()
                .countChaptersUpTo(book.getBookId(), book.isVt9Book(), "", chapterID);
            orderLoader.load(book.getBookId(), chapterOffset, chapterIndex);
        } else {
            textChapterCallback.onAudioChapterLoaded(audioChapter);
        }
    }

    void loadLrc(AudioChapter audioChapter, List<TextChapterInfo> directory) {
        Logging.d("loader_dev", "正在请求lrc");
        // Held in a field while LrcLoader runs; the callback carries the audio chapter and
        // directory into the later text load.
        lrcCallback = new LrcLoadCallback(this, audioChapter, directory);
        new LrcLoader(lrcCallback).load(audioChapter);
    }


    /**
     * Each call loads one text chapter while chapterIndex is at most audioLrc.toChapterIndex. Past
     * that point, it hands the gathered chapters, sorted by key, to lrcListener.
     */
    void loadTextForLrc(AudioLrc audioLrc, AudioChapter audioChapter, List<TextChapterInfo> directory, int chapterIndex) {
        if (!ListUtils.isEmpty(directory)) {
            ChapterLoader loader = ChapterLoader.getInstance(context);
            LrcChapterLoadCallback chatperCallback = new LrcChapterLoadCallback(this, audioLrc, audioChapter, directory, chapterIndex);
            pendingCallbacks.add(chatperCallback);
            if (chapterIndex <= audioLrc.toChapterIndex) {
                // Linear search for the entry whose parsed index equals chapterIndex; if none
                // matches, chapter id 0 is requested.
                int chapterId = 0;
                for (TextChapterInfo chapterInfo : directory) {
                    if (NumberUtils.parseInt(chapterInfo.getChapterIndex(), -1) == chapterIndex) {
                        chapterId = chapterInfo.getChapterId();
                        break;
                    }
                }
                Log.d("loader_dev", "正在为了lrc而加载文本: id = " + chapterId + ", index = " + chapterIndex);
                loader.loadChapter(book, chapterId,"", chapterIndex, chatperCallback);
            } else {
                List<TextChapter> tempChapters = sortChaptersByKey(textChapters);
                if (lrcListener != null) {
                    lrcListener.onAudioTextLoaded(this, audioChapter, audioLrc, tempChapters);
                }
            }
        }
    }

    // Drains the array into a list ordered by ascending key.
     static List<TextChapter> sortChaptersByKey(SparseArray<TextChapter> textChapters) {
        List<TextChapter> tempChapters = new ArrayList<>();
        if (textChapters != null) {
            while (textChapters.size() > 0) {
                // Each pass finds the smallest remaining key and moves that chapter into the list.
                // For example, keys {5, 2, 9} give chapters 2, 5, 9 and leave the array empty.
                // Every pass scans the whole array, so the cost is quadratic in its size.
                int position = Integer.MAX_VALUE;
                for (int i = 0, size = textChapters.size(); i < size; i++) {
                    int key = textChapters.keyAt(i);
                    if (key < position) {
                        position = key;
                    }
                }
                tempChapters.add(textChapters.get(position));
                textChapters.remove(position);
            }
        }
        return tempChapters;
    }
}
