/*
 * Hosts a reading fragment and a listening fragment in one container and switches between them,
 * while an audio loader fetches the current chapter and reports back through callback objects
 * built with this activity. On creation it reads the book and start position from the intent and
 * merges in the stored bookshelf progress. It then picks a fragment by actionType (1 for reading,
 * 2 for listening), starts a load, and registers a local broadcast receiver. Package-private
 * fields such as textChapter, audioLrc, chapterIndex and textChapterInfoList are state that the
 * callbacks and fragments read and update. Playback goes through PlayerService, for text via
 * startTextTts and for audio via playAudioChapter, each behind a cellular-play confirmation unless
 * the anchor is offline or the audio is downloaded. findLrcTime maps a text offset to a lyric
 * time, and highlightSentence maps a playback position back to a span of text.
 */
package com.alnedex.hmreader.app.book.controller;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.CallHandler;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.AudioLrc;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.loader.OrderListener;
import com.alnedex.hmreader.app.book.loader.OrderPayManager;
import com.alnedex.hmreader.app.book.e.factory.AudioLoader;
import com.alnedex.hmreader.app.book.e.factory.ReaderFactory;
import com.alnedex.hmreader.app.book.model.AnchorLoader;
import com.alnedex.hmreader.app.book.model.AnchorUtils;
import com.alnedex.hmreader.app.service.PlayerService;
import com.alnedex.hmreader.common.base.BaseActivity;
import com.alnedex.hmreader.common.base.CellularPlayDialog;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.config.BookConfig;
import com.alnedex.hmreader.common.config.DisplayConfig;
import com.alnedex.hmreader.common.dao.BookshelfManager;
import com.alnedex.hmreader.common.dao.TextChapterInfoHelper;
import com.alnedex.hmreader.common.resource.AudioDownloadManager;
import com.alnedex.hmreader.common.media.view.AudioPlayerView;
import com.alnedex.hmreader.common.util.ExceptionHandler;
import com.alnedex.hmreader.common.util.PageLayoutManager;
import com.alnedex.hmreader.common.util.PayStatistics;
import com.alnedex.hmreader.common.util.UserSession;
import com.alnedex.hmreader.common.widget.ToastHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is the chapter-select listener for the listening fragment and the page-load and
 * chapter-info callback for the reading fragment, so both fragments drive the switches between
 * modes.
 */
public class BookReadListenActivity extends BaseActivity implements BookListenFragment.ChapterSelectListener, BookReadFragment.PageLoadCallback, BookReadFragment.ChapterInfoCallback {
    Book book;
    /**
     * Passed to the loaders as text. updateCurrentChapter resets it from the current chapter, and
     * sets -1 when that chapter's index does not parse.
     */
    int chapterIndex;
    private String fromSource;
    /**
     * 1 means reading and any other value means listening. It is set from the "read.type" extra
     * (default 1), from saved state, and to 2 on a switch to listening.
     */
    int actionType;
    /**
     * Both objects hold this activity. The receiver is registered in onCreate and unregistered in
     * onDestroy.
     */
    BookListenFragment.ListenDataProvider ttsListener = new ActivityListenDataProvider(this);
    private BroadcastReceiver actionReceiver = new PlayerProgressReceiver2(this);

    /**
     * Chapters whose contents are laid end to end for highlight offsets. startTextTts replaces it
     * with a one-element list.
     */
    List<TextChapter> textChapters;
    BookListenFragment ttsFragment;
    /**
     * Handle of the pending chapter load, cancelled before each new load starts.
     */
    private CallHandler loadCallHandler = null;
    /**
     * Start positions for text and audio. They are zero when the screen is opened from a catalog
     * or after a download completes.
     */
    private int readOffset;
    private long listenTime;
    /**
     * Timed text lines of the current audio, read by highlightSentence and
     * calcAudioPositionMillis.
     */
    AudioLrc audioLrc;
    AudioChapter audioChapter;
    List<TextChapterInfo> textChapterInfoList;
    String siteId;
    /**
     * Replaced by a fresh loader on every loadBookChapters call.
     */
    AudioLoader chapterLoader;
    AudioLoader preloadLoader;
    /**
     * Page path for statistics: the source page first, then the page name appended when the screen
     * switches to listening.
     */
    private StringBuffer logBuffer = new StringBuffer();
    List<AudioChapter> audioChapterList;
    private FragmentManager fragmentManager;
    /**
     * Kept only until restoreState reads it once, after which it is nulled.
     */
    private Bundle savedState;
    TextChapter textChapter;
    private ViewGroup readFragmentContainer;
    private ViewGroup listenFragmentContainer;
    /**
     * Holds the reading fragment, BookReadFragment. It is added to the same fragment_listen
     * container as ttsFragment.
     */
    private BookReadFragment listenFragment;
    private OrderPayManager chapterBuyer;
    /**
     * Limits logListenPage to one call per activity instance.
     */
    private boolean hasLogged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_read_listen);
        fragmentManager = getSupportFragmentManager();
        savedState = savedInstanceState;
        // Uses request code 2 and is asked only when write access is not already granted.
        this.requestStoragePermission();
        logBuffer.append(getSourcePage());
        // The hardware acceleration window flag is set only on API 11 and above.
        if (Build.VERSION.SDK_INT >= 11) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        PageLayoutManager.getInstance().init(getResources());

        // Writes a persistent preference flag on every creation.
        markCrashMemory();
        // Must run before any fragment is shown, because the fragments and the load read book,
        // chapterIndex, fromSource and actionType.
        loadIntentExtras(savedInstanceState);
        bindViews();

        // The TTS fragment is created first and hidden, so it can be shown by actionType below. The
        // reading fragment is made only when reading is shown (here or on a switch): made while
        // listening, its own load of the chapter would replace the listening load's callback in
        // the chapter loader, which answers only the latest caller of a pending chapter.
        showTtsFragment();

        hideTtsFragment();

        // Chooses the fragment by the intent's actionType. For listening, a player busy with other
        // content is stopped before the listening fragment is shown.
        if (actionType == 1) {
            showListenFragment();
        } else if (actionType == 2) {
            stopPlayerIfNeeded();
            showTtsFragment();
        }

        // restoreState runs after the fragment has been chosen. A restored actionType therefore
        // changes only the load and full-screen mode, not which fragment is visible.
        resetAndRefresh();
        // Only anchor-load failures and sentence progress are delivered to actionReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.load.anchor.failed");
        filter.addAction("action.progress.sentence");
        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, filter);
    }

    private void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        }
    }

    private static void markCrashMemory() {
        PreferenceUtils.getInstance().putBoolean("key.read.listen.crash.memory", true);
    }

    /**
     * With no intent or no "book" extra it returns early, and every field it would set keeps its
     * default.
     */
    private void loadIntentExtras(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        book = intent.getParcelableExtra("book");
        if (book == null) {
            return;
        }

        // When the book is on the bookshelf, its read type, progress, listen time and visibility
        // override the values in the parcel.
        Book shelfBook = BookshelfManager.getInstance().getBook(book.bookId);
        if (shelfBook != null) {
            book.setReadType(shelfBook.getReadType());
            book.setReadTextChapterId(shelfBook.getReadTextChapterId());
            book.setReadTextChapterOffset(shelfBook.getReadTextChapterOffset());
            book.setListenAudioChapterId(shelfBook.getListenAudioChapterId());
            book.setListenTime(shelfBook.getListenTime());
            book.setVisibility(shelfBook.getVisibility());
        }

        // Defaults to the book's last read chapter. Anything isValidChapterIndex rejects falls
        // back to chapter 1.
        // The extras BookReadActivity's starters send: "chapter.index" as text, "read.type".
        chapterIndex = NumberUtils.parseInt(intent.getStringExtra("chapter.index"), book.readTextChapterId);
        if (!TextChapter.isValidChapterIndex(chapterIndex)) {
            chapterIndex = 1;
        }
        fromSource = intent.getStringExtra("from");
        // Opening from the text or audio catalog, or after a download completes, starts at offset
        // 0 and time 0. Any other source resumes the saved positions, read after the bookshelf
        // merge.
        if (!"from_book_text_catalog".equals(fromSource)
                && !"from_book_audio_catalog".equals(fromSource)
                && !"from_book_audio_download_complete".equals(fromSource)) {
            readOffset = book.getReadTextChapterOffset();
            listenTime = book.getListenTime();
        } else {
            readOffset = 0;
            listenTime = 0;
        }
        siteId = BookConfig.getSiteId(book);
        actionType = intent.getIntExtra("read.type", 1);
        // May be null; a null audio chapter leads stopPlayerIfNeeded to test the text chapter
        // index instead.
        audioChapter = intent.getParcelableExtra("audio.chapter");
    }

    private void bindViews() {
        readFragmentContainer = (ViewGroup) findViewById(R.id.fragment_read);
        listenFragmentContainer = (ViewGroup) findViewById(R.id.fragment_listen);
    }

    /**
     * Restores saved state first, so the initial load uses the restored book and actionType; the
     * load is neither a switch nor a page append.
     */
    private void resetAndRefresh() {
        restoreState();
        loadBookChapters(false, false);
    }

    /**
     * 加载书籍
     */
    void loadBookChapters(final boolean isSwitchTts2Read, final boolean isForAppendPage) {
        if (actionType == 1) {
            UserSession.setFullScreen(this, true);
        } else {
            UserSession.setFullScreen(this, false);
        }
        // True only on a first load, not a switch, that comes from detail, bookshelf, notification
        // or shortcut while the player is already playing. It is passed to PlaybackStartCallback.
        final boolean isLocalTextBook = !isSwitchTts2Read
                && StringUtils.isIn(fromSource, "from_book_detail", "from_bookshelf", "from_notification", "from_shortcut")
                && PlayerService.isPlaying();

        // Cancelling the previous handle keeps a stale load from reporting into the new state.
        if (loadCallHandler != null) {
            loadCallHandler.cancel();
            loadCallHandler = null;
        }

        // Every load builds a new loader. Both modes share ChapterLoadCallback3, and listening
        // adds playback and audio option callbacks.
        chapterLoader = ReaderFactory.createAudioLoader(this, book);
        chapterLoader.withOptionA(new ChapterLoadCallback3(this));
        // Reading asks for the chapter by index, for example chapterIndex 5 becomes "5". Listening
        // also passes the audio chapter and the book's saved offset, not readOffset.
        if (actionType == 1) {
            //阅读
            loadCallHandler = chapterLoader.startAudioBook(book, String.valueOf(chapterIndex));
        } else {
            chapterLoader.withOptionC(new PlaybackStartCallback(this, isForAppendPage, isLocalTextBook, isSwitchTts2Read))
                    .withOptionB(new AudioOptionListener(this, true));
            loadCallHandler = chapterLoader.loadAudio(book, audioChapter, String.valueOf(chapterIndex), book.getReadTextChapterOffset());
        }
    }

    /**
     * value is only logged. Each purchase replaces chapterBuyer with a new OrderPayManager, and
     * the flag passed on is the negation of isBook.
     */
    void buyChapter(final TextChapter chapter, int price, boolean isBook, final OrderListener callback, String value) {
        Logging.d("xxx", "buyBook: " + value);
        chapterBuyer = new OrderPayManager(new PayResultCallback(this, callback, chapter));
        chapterBuyer.purchaseWithResult(this, this, book, chapter, price, !isBook, getLogBundle());
    }

    void setTextChapter(TextChapter textChapter) {
        this.textChapter = textChapter;
    }

    /**
     * The toast is posted 500 ms later on the UI thread and is skipped when e is null. The network
     * dialog is shown only in reading mode.
     */
    private void onLoadFailed(final IflyException e) {
        BookReadListenActivity activity = this;
        Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
            @Override
            public void run() {
                if (e != null) {
                    showToast(e.getMessage());
                }
            }
        }, 500L);
        if (actionType == 1) {
            activity.showNetworkDialog();
        }
    }

    /**
     * On success with a non-empty list it stores the catalog and site id, then looks up the entry
     * at chapterIndex used directly as a list index. A failure or an empty list goes to
     * showLoadError.
     */
    void onChapterListLoaded(boolean success, List<TextChapterInfo> chapterInfoList, String siteId, IflyException e) {
        if (success && ListUtils.isNotEmpty(chapterInfoList)) {
            textChapterInfoList = chapterInfoList;
            this.siteId = siteId;
            int index = chapterIndex;
            if (index >= 0) {
                TextChapterInfo item = ListUtils.getItem(textChapterInfoList, index);
                if (item != null) {
                    onChapterInfoSelected(item);
                    if (book.isThirdNovel()) {
                        item.getUrl();
                    }
                }
            }
        } else {
            showLoadError(e);
        }
    }

    private NetworkErrorDialog networkDialog;

    /**
     * Does nothing once the activity is destroyed or for books that are not third-party novels. At
     * most one dialog is shown at a time: when connected its action opens the source site, and
     * when offline it finishes the activity.
     */
    private void showNetworkDialog() {
        if (this.isDestroyed() || !book.isThirdNovel()) {
            return;
        }
        if (IflyHelper.isConnectNetwork(this)) {
            if (networkDialog == null || !this.networkDialog.isShowing()) {
                networkDialog = NetworkErrorDialog.show(this, new ConfirmDialog.SingleCallback() {
                    @Override
                    public void onAction(ConfirmDialog dialog) {
                        openSourceSite();
                    }
                });
            }
        } else {
            if (networkDialog == null || !this.networkDialog.isShowing()) {
                networkDialog = NetworkErrorDialog.show(this, new ConfirmDialog.SingleCallback() {
                    @Override
                    public void onAction(ConfirmDialog dialog) {
                        finish();
                    }
                });
            }
        }
    }


    /**
     * Reports the failure with the book id, resets the listening fragment to its play button, then
     * may show the network dialog.
     */
    void showLoadError(IflyException e) {
        showToast(R.string.network_not_available);
        String msg = "查询书籍目录失败[bookid=" + book.getBookId() + "], " + e;
        ExceptionHandler.report("error.screen.blank", new Exception(msg));
        ttsFragment.hideLoading();
        ttsFragment.showPlayButton();
        showNetworkDialog();
    }

    public void onChapterInfoSelected(TextChapterInfo chapterInfo) {
        if (book != null && chapterInfo != null) {
            chapterInfo.getName();
        }
    }

    void updateCurrentChapter(TextChapter textChapter, String position) {
        // Compares object identity, so a different instance of the same chapter still counts as a
        // change and refreshes the subtitle.
        boolean isChapterNotEqual = textChapter != this.textChapter;
        this.textChapter = textChapter;
        if (this.textChapter == null) {
            Log.d("fgtian", "curChapter == null: " + position);
        } else {
            // A chapter index that does not parse sets chapterIndex to -1; position is used only
            // in the log.
            int parsedChapterIndex = NumberUtils.parseInt(this.textChapter.getChapterIndex(), -1);
            chapterIndex = parsedChapterIndex;
            Log.d("fgtian", "curChapter != null: " + position);
        }
        if (this.textChapter != null && book.isThirdNovel()) {
            String chapterUrl = this.textChapter.url;
        }
        if (isChapterNotEqual) {
            ttsFragment.updateSubtitle();
        }
    }


    /**
     * Without a player service it returns before the current chapter or textChapters change.
     */
    void startTextTts(TextChapter textChapter, boolean playWhenSuccess, boolean isLocalBook) {
        PlayerService playerService = HMApp.getPlayerService();
        if (playerService == null) {
            return;
        }
        updateCurrentChapter(textChapter, "startPlayTTS");
        textChapters = new ArrayList<>();
        textChapters.add(textChapter);
        ttsFragment.updateLrc();
        // Applies when the caller does not require a fresh start and the player already holds this
        // text. State 5 resumes, and states 3 and 4 leave playback as it is.
        if (!playWhenSuccess && PlayerService.isPlayingText(book, textChapter)) {
            int playState = playerService.getPlayState();
            if (playState == 5) {
                playerService.resume();
            } else if (!NumberUtils.isIn(playState, 4, 3)) {
                // A local book that the player can resume continues from its record; otherwise
                // playback restarts at readOffset.
                if (isLocalBook && playerService.canResumeText(book, textChapter.getChapterId())) {
                    playerService.resumeFromRecord();
                } else {
                    playTextChapter(book, textChapterInfoList, audioChapterList, textChapter, readOffset);
                }
            }
        } else {
            if (isLocalBook && playerService.canResumeText(book, textChapter.getChapterId())) {
                playerService.resumeFromRecord();
            } else {
                playTextChapter(book, textChapterInfoList, audioChapterList, textChapter, readOffset);
            }
        }
    }


    /**
     * With an offline anchor the callback runs at once. Otherwise the cellular-play dialog is
     * shown with the same callback.
     */
    private void playTextChapter(final Book book, final List<TextChapterInfo> chapterInfoList, final List<AudioChapter> audioChapterList, final TextChapter textChapter, final int readOffset) {
        PlayerService playerService = HMApp.getPlayerService();
        if (playerService == null) return;
        CellularPlayDialog.PlayerStartCallback callback = new PlayerStartTextListener(this, book, chapterInfoList, audioChapterList, textChapter, readOffset);
        AnchorUtils.AnchorInfo anchorInfo = playerService.getAnchorInfo();
        if (anchorInfo != null && anchorInfo.anchor.isOffline()) {
            callback.onResult(true);
        } else {
            CellularPlayDialog.show(this, R.string.play_audio_under_cellular_title, R.string.play_audio_under_cellular_message, callback);
        }
    }

    /**
     * Without anchor info, the anchors are loaded first and playback runs in PlayTextRunnable
     * afterwards. With anchor info it plays now, showing loading for a TTS switch and the play
     * button otherwise.
     */
    final void playTextFromOffset(final Book book, final List<TextChapterInfo> chapterInfoList, final List<AudioChapter> audioChapterList, final TextChapter textChapter, final int readOffset, final boolean switchTextTts) {
        final PlayerService playerService = HMApp.getPlayerService();
        if (playerService == null) return;
        AnchorUtils.AnchorInfo info = playerService.getAnchorInfo();
        if (info == null) {
            Runnable runnable = new PlayTextRunnable(this, playerService, book, chapterInfoList, audioChapterList, textChapter, readOffset, switchTextTts);
            runAfterSync(runnable);
        } else {
            playerService.playText(book, chapterInfoList, audioChapterList, textChapter, readOffset, switchTextTts);
            if (switchTextTts) {
                ttsFragment.showLoading();
            } else {
                ttsFragment.hideLoading();
                ttsFragment.showPlayButton();
            }
        }
    }

    private void runAfterSync(final Runnable runnable) {
        AnchorLoader anchorLoader = new AnchorLoader();
        anchorLoader.load(new AnchorSyncCallback(this, runnable), true);
    }

    /**
     * Switches to listening: the page name goes into the log path, syncChapterForListen starts the
     * load, and then the read type is saved as TTS.
     */
    private void markBookAsTts() {
        actionType = 2;
        if (logBuffer != null) {
            logBuffer.append("|").append(getPageName());
        }
        syncChapterForListen();

        // The bookshelf copy is updated when it exists. Otherwise this book is marked TTS and
        // saved.
        Book storeBook = BookshelfManager.getInstance().getBook(this.book.getBookId());
        if (storeBook != null) {
            storeBook.setReadType(Book.BOOK_READ_TYPE_TTS);
            BookshelfManager.getInstance().saveBook(storeBook);
        } else {
            book.setReadType(Book.BOOK_READ_TYPE_TTS);
            BookshelfManager.getInstance().saveBook(book);
        }
    }


    /**
     * The failure toast is shown only when playback was requested.
     */
    void showListenLoadError(boolean playWhenSuccess) {
        ttsFragment.showPlayButton();
        ttsFragment.hideLoading();
        if (playWhenSuccess) {
            showToast("加载主播失败");
        }
    }

    /**
     * The download state is updated before the service check, so it refreshes even without a
     * player.
     */
    void playAudioChapter(final AudioChapter audioChapter, final boolean isSegmentChapter, final boolean isSwitch2ReadTts) {
        this.audioChapter = audioChapter;
        ttsFragment.updateDownloadState();
        PlayerService playerService = HMApp.getPlayerService();
        if (playerService == null) {
            return;
        }
        // For segment chapters, readOffset is turned into a time through the lyrics. A -1 result
        // keeps the previous listenTime.
        if (isSegmentChapter) {
            TextChapter textChapter = this.textChapter;
            AudioLrc audioLrc = this.audioLrc;
            long listenTime = calcAudioPositionMillis(readOffset, audioLrc, textChapter, false);
            if (listenTime >= 0) {
                this.listenTime = listenTime;
            }
        }
        // Uses the same state rules as startTextTts, but resuming from the record depends on
        // isSwitch2ReadTts and on whether the player can resume this audio.
        if (PlayerService.isPlayingAudio(book, audioChapter)) {
            int playState = playerService.getPlayState();
            if (playState == 5) {
                playerService.resume();
            } else if (!NumberUtils.isIn(playState, 4, 3)) {
                if (isSwitch2ReadTts && playerService.canResumeAudio(book, audioChapter)) {
                    playerService.resumeFromRecord();
                } else {
                    playAudio(book, textChapterInfoList, audioChapterList, audioChapter, listenTime);
                }
            }
        } else {
            if (isSwitch2ReadTts && playerService.canResumeAudio(book, audioChapter)) {
                playerService.resumeFromRecord();
            } else {
                playAudio(book, textChapterInfoList, audioChapterList, audioChapter, listenTime);
            }
        }
    }

    /**
     * A downloaded chapter starts at once. Otherwise the cellular-play dialog is shown with the
     * same callback.
     */
    private void playAudio(final Book book, final List<TextChapterInfo> chapterInfoList, final List<AudioChapter> audioChapterList, final AudioChapter audioChapter, final long listenTime) {
        final PlayerService playerService = HMApp.getPlayerService();
        if (playerService == null) return;

        CellularPlayDialog.PlayerStartCallback callback = new PlayAudioCallback(this, playerService, book, chapterInfoList, audioChapter, audioChapterList, listenTime);
        if (AudioDownloadManager.getInstance().isDownloaded(audioChapter)) {
            callback.onResult(true);
        } else {
            CellularPlayDialog.show(this, R.string.play_audio_under_cellular_title, R.string.play_audio_under_cellular_message, callback);
        }
    }

    /**
     * Returns -1 when the lyrics or chapter are missing, when the chapter index does not parse or
     * is negative, or when the time string fails to parse.
     */
    public static long calcAudioPositionMillis(int offset, AudioLrc lrc, TextChapter textChapter, boolean compare) {
        if (lrc == null || textChapter == null) {
            return -1;
        }
        int chapterId = NumberUtils.parseInt(textChapter.getChapterIndex(), -1);
        if (chapterId < 0) {
            return -1;
        }
        String lrcTime = "00:00";
        // Without compare, the offset is first moved to the start of its sentence. An offset in no
        // sentence falls back to "00:00".
        if (!compare) {
            int[] range = textChapter.getSentenceRangeByOffset(offset);
            if (range != null) {
                lrcTime = findLrcTime(lrc, chapterId, textChapter, range[0]);
            }
        } else {
            lrcTime = findLrcTime(lrc, chapterId, textChapter, offset);
        }
        try {
            return DateTimeUtil.timeStringToMills(lrcTime);
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * Returns a lyric time string. Missing lyrics or an empty line list give "00:00".
     */
    private static String findLrcTime(AudioLrc lrc, int chapterIndex, TextChapter textChapter, int offset) {
        if (lrc == null) {
            return "00:00";
        }
        List<AudioLrc.LrcLine> lrcLineList = lrc.lrcItemList;
        if (lrcLineList.isEmpty()) {
            return "00:00";
        }
        int high = lrcLineList.size() - 1;
        int low = 0;

        // Fractional chapter position: chapter 3, offset 51 and 200 words give 3 + 50/200 = 3.25.
        // A zero word count gives an infinite or NaN value through float division, not an
        // exception.
        float currentPosition = (float) chapterIndex + ((float) offset - 1) / textChapter.totalWordsCount();
        AudioLrc.LrcLine lrcLine = null;
        int currentLineIndex = 0;
        String lrcTime = "00:00";
        // binary search for the lyric line covering the position
        while (low <= high) {
            currentLineIndex = (low + high) >>> 1;
            lrcLine = lrcLineList.get(currentLineIndex);
            if (currentPosition < lrcLine.getFromChapterOffset()) {
                high = currentLineIndex - 1;
            } else if (currentPosition > lrcLine.getToChapterOffset()) {
                low = currentLineIndex + 1;
            } else {
                lrcTime = lrcLine.getTime();
                break;
            }
        }
        // currentLineIndex is the last line probed. If that is the first or last line, its time is
        // returned whether it matched or not.
        if (currentLineIndex == 0) {
            return lrcLineList.get(0).getTime();
        }
        if (currentLineIndex == lrcLineList.size() - 1) {
            return lrcLineList.get(lrcLineList.size() - 1).getTime();
        }
        // When the position lies nearer the probed line's end, the next line's time is used
        // instead. For a line spanning 3.20 to 3.30, 3.27 gives 0.07 > 0.03, so the next line is
        // used. If nothing matched and the position is nearer the start, "00:00" stays.
        float fromPerSate = currentPosition - lrcLine.getFromChapterOffset();
        float endPerSate = lrcLine.getToChapterOffset() - currentPosition;
        if (fromPerSate > endPerSate) {
            lrcTime = lrcLineList.get(currentLineIndex + 1).getTime();
        }
        return lrcTime;
    }

    final void logPlayEvent() {
        // In reading mode it logs the current chapter's page and skips the log when the chapter
        // has no catalog entry.
        if (actionType == 1) {
            if (textChapter != null) {
                int chapterIndex = NumberUtils.parseInt(textChapter.chapterIndex, 0);
                TextChapterInfo chapterInfo = findChapterInfo(book, chapterIndex);
                if (chapterInfo == null) {
                    return;
                }
                PayStatistics.logReadPage(logBuffer.toString(), book, chapterInfo);
            }
        } else {
            TextChapter textChapter = PlayerService.getPlayingTextChapter();
            boolean hasChapter = audioChapter != null || textChapter != null;
            // playMode 1 needs a playing text chapter, and any other mode needs audioChapter. A
            // listen page is logged at most once.
            boolean hasPlayingChapter = playMode == 1 ? textChapter != null : audioChapter != null;
            if (hasChapter && hasPlayingChapter && !hasLogged) {
                PayStatistics.logListenPage(logBuffer.toString(), book, audioChapter, PlayerService.getPlayingTextChapter(), playMode);
                hasLogged = true;
            }
        }
    }

    /**
     * Returns an entry only when the given book matches this one by id and vt9 flag. The index is
     * 1-based, so chapter 1 is list item 0.
     */
    private TextChapterInfo findChapterInfo(Book book, int chapterIndex) {
        if (book != null && this.book != null
                && book.getBookId().equals(this.book.getBookId())
                && book.isVt9Book() == this.book.isVt9Book()) {
            if (!ListUtils.isEmpty(textChapterInfoList)) {
                return ListUtils.getItem(textChapterInfoList, chapterIndex - 1);
            }
        }
        return null;
    }

    /**
     * Compared against 1 in logPlayEvent to choose between text and audio logging.
     */
    int playMode = 0;

    /**
     * Reads the "book" and "action.type" keys only when present, then drops the bundle so a later
     * call restores nothing.
     */
    private void restoreState() {
        if (savedState != null) {
            if (savedState.containsKey("book")) {
                book = savedState.getParcelable("book");
            }
            if (savedState.containsKey("action.type")) {
                actionType = savedState.getInt("action.type");
            }
            savedState = null;
        }
    }

    private void hideTtsFragment() {
        if (ttsFragment != null) {
            fragmentManager.beginTransaction().hide(ttsFragment).commit();
        }
    }

    /**
     * The first call adds a new fragment to fragment_listen, and later calls only show it.
     * Listener, data provider and book info are set again on every call, right after commit
     * schedules the transaction.
     */
    private void showTtsFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (ttsFragment == null) {
            ttsFragment = BookListenFragment.newInstance();
            transaction.add(R.id.fragment_listen, ttsFragment);
        } else {
            transaction.show(ttsFragment);
        }
        transaction.commit();
        if (ttsFragment != null) {
            ttsFragment.setChapterSelectListener(this);
            ttsFragment.setDataProvider(ttsListener);
            ttsFragment.updateBookInfo();
        }
    }

    /**
     * Created once, with the log bundle plus the source and chapter index. This activity is its
     * flip listener and recommendCallback.
     */
    private void showListenFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (listenFragment == null) {
            // The fragment opens the chapter and offset that this screen was started for.
            Bundle args = getLogBundle();
            args.putString("from", fromSource);
            args.putString("chapter.index", String.valueOf(chapterIndex));
            listenFragment = BookReadFragment.newInstance(book, args);
            listenFragment.setFlipListener(this);
            listenFragment.recommendCallback = this;
            transaction.add(R.id.fragment_listen, listenFragment);
        } else {
            transaction.show(listenFragment);
        }
        transaction.commit();
    }

    private void hideListenFragment() {
        if (listenFragment != null) {
            fragmentManager.beginTransaction().hide(listenFragment).commit();
        }
    }


    /**
     * With an audio chapter, the player is stopped unless it plays that audio. Otherwise, for a
     * valid index, it is stopped only for a book without audio that is not playing that chapter;
     * an invalid index stops nothing.
     */
    private void stopPlayerIfNeeded() {
        if (audioChapter != null) {
            if (!PlayerService.isPlayingAudio(book, audioChapter)) {
                PlayerService.stop();
            }
        } else if (TextChapter.isValidChapterIndex(chapterIndex)) {
            if (!book.hasAudio() && !PlayerService.isPlayingChapter(book, String.valueOf(chapterIndex))) {
                PlayerService.stop();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Volume keys turn pages only when the setting is on and the reading fragment exists. The
        // key is then consumed, and every other case falls through to default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (DisplayConfig.isVolumeKeyFlip()) {
                    if (listenFragment != null) {
                        listenFragment.goNextPage(true);
                        return result;
                    }
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (DisplayConfig.isVolumeKeyFlip()) {
                    if (listenFragment != null) {
                        listenFragment.goPreviousPage(true);
                        return result;
                    }
                }
                break;

        }

        result = super.onKeyDown(keyCode, event);
        return result;
    }

    @Override
    public void onBackPressed() {
        if (listenFragment != null) {
            if (listenFragment.readMenu.isShowing()) {
                listenFragment.setMenuVisible(false, true);
                listenFragment.onReadMenuToggle(false);
            } else {
                listenFragment.backOrAddShelf();
            }
        }
    }

    @Override
    public void onSwitchToListen(Book book, TextChapter textChapter, int sentenceId, boolean probablyTtsPlay) {
        // A null book or chapter is logged, and toasted in debug builds, then ignored. sentenceId
        // and probablyTtsPlay are used only in the log.
        if (book == null) {
            if (IflyHelper.isDebug()) {
                ToastHelper.show(this, "book is null");
            }
            Logging.e("djtang", "book is null");
            return;
        }
        if (textChapter == null) {
            if (IflyHelper.isDebug()) {
                ToastHelper.show(this, "current chapter is null");
            }
            Logging.e("djtang", "current chapter is null");
            return;
        }
        Logging.d("djtang", "book:{" + book.bookId + ", " + book.name + "}, text chapter:{"
                + textChapter.chapterIndex + ", " + textChapter.name + "}, offset:" + sentenceId + ", showProbableListenTipView:" + probablyTtsPlay);
        // The chapter the reading fragment shows is the one to listen to.
        this.textChapter = textChapter;
        // The fragments are swapped before markBookAsTts starts the listening load.
        hideListenFragment();
        showTtsFragment();
        markBookAsTts();
    }

    private void syncChapterForListen() {
        actionType = 2;
        if (book == null) {
            return;
        }
        updateCurrentChapter(textChapter, "switchReadToListen");
        if (textChapter == null) {
            return;
        }
        // An unparsable index gives 0. Offsets come from the book's saved values, not from the
        // intent-based reset.
        chapterIndex = NumberUtils.parseInt(this.textChapter.getChapterIndex(), 0);
        readOffset = book.getReadTextChapterOffset();
        listenTime = book.getListenTime();
        // The switch flag makes isLocalTextBook false for this load.
        loadBookChapters(true, false);

        saveCrashMemoryType(false);
    }

    public static void saveCrashMemoryType(boolean readType) {
        PreferenceUtils.getInstance().putBoolean("key.read.listen.crash.memory.type", readType);
    }

    @Override
    public void onChapterSelected(Book book, TextChapter textChapter, int sentenceId) {
        if (book == null) {
            if (IflyHelper.isDebug()) {
                ToastHelper.show(this, "book is null");
            }
            Logging.e("djtang", "book is null");
            return;
        }
        if (textChapter == null) {
            if (IflyHelper.isDebug()) {
                ToastHelper.show(this, "current chapter is null");
            }
            Logging.e("djtang", "current chapter is null");
            return;
        }
        Logging.d("djtang", "book:{" + book.bookId + ", " + book.name + "}, text chapter:{"
                + textChapter.chapterIndex + ", " + textChapter.name + "}, offset:" + sentenceId);
        hideTtsFragment();
        showListenFragment();
    }

    /** The reading fragment's book, chapter, catalog and site become this screen's (before it opens the web page). */
    @Override
    public void onChapterInfoLoaded(Book book, String bookIndex, List<TextChapterInfo> chapterInfos, String siteId, String source) {
        this.book = book;
        // An index that does not parse keeps the current chapterIndex.
        chapterIndex = NumberUtils.parseInt(bookIndex, chapterIndex);
        textChapterInfoList = chapterInfos;
        this.siteId = siteId;
    }

    final void openSourceSite() {
        SourceSiteActivity.start(this, this, book, new SourceSiteResultListener3(this));
    }

    /** A third-party novel's chapter could not be had while listening: offer site, web or reload. */
    final void handleThirdNovel(Book book) {
        // The listening controls are reset before the dialog opens.
        ttsFragment.hideLoading();
        ttsFragment.showPlayButton();
        NovelNotAddDialog.show(this, new NovelOpenListener(this), new DialogDismissListener(this));
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before super.onDestroy.
        if (actionReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        }
        super.onDestroy();

    }

    /**
     * The last highlighted line; repeating an equal line skips the highlight work.
     */
    private AudioLrc.LrcLine lastLrcLine = null;

    /**
     * Sums the content lengths of the chapters before the matching one to get an absolute offset.
     * With chapters of 1200 and 800 characters and a match in the second, start is 1200; text at
     * 40 with length 25 highlights 1240 to 1265.
     */
    void highlightSentence(int offset) {
        if (audioLrc == null || textChapters == null) {
            return;
        }
        AudioLrc.LrcLine lrcLine = AudioPlayerView.findLrcLine(offset, audioLrc);
        if (lrcLine == null || lrcLine.equals(lastLrcLine)) {
            return;
        }
        lastLrcLine = lrcLine;
        TextChapter curChapter = null;
        int start = 0;
        boolean chapterFound = false;
        for (TextChapter chapter : textChapters) {
            int lrcChapterId = getChapterIdForIndex(lrcLine.getChapterIndex());
            if (chapter.getChapterId() == lrcChapterId) {
                curChapter = chapter;
                chapterFound = true;
                break;
            }
            start += chapter.content().length();
        }
        if (!chapterFound) {
            if (curChapter != null) {
                start = 0;
                for (TextChapter chapter : textChapters) {
                    if (chapter.getChapterId() == curChapter.getChapterId()) {
                        break;
                    }
                    start += chapter.content().length();
                }
            } else {
                start = 0;
            }
        }
        // A line whose chapter id matches no loaded chapter is logged and ignored.
        if (curChapter == null) {
            Logging.e("djtang", "字幕和音频章节不匹配！");
            return;
        }

        updateCurrentChapter(curChapter, "setAudioProgress");
        // indexOf gives -1 when the line's text is not in the chapter. The scroll happens only
        // when the shifted start is not negative.
        int startIndex = curChapter.content().indexOf(lrcLine.getText());
        int endIndex = startIndex + lrcLine.getText().length();
        if (startIndex + start >= 0) {
            ttsFragment.scrollToLine(new int[]{startIndex + start, endIndex + start}, true);
        }
    }

    /**
     * chapterIndex is 1-based. The loaded list is tried first, then TextChapterInfoHelper by book
     * id, vt9 flag and site id.
     */
    private int getChapterIdForIndex(int chapterIndex) {
        if (book == null) {
            return -1;
        }
        List<TextChapterInfo> chapterInfoList = textChapterInfoList;
        if (ListUtils.isNotEmpty(chapterInfoList) && TextChapter.isValidChapterIndex(chapterIndex)) {
            TextChapterInfo chapterInfo = ListUtils.getItem(chapterInfoList, chapterIndex - 1);
            if (chapterInfo != null) {
                return chapterInfo.getChapterId();
            }
        }
        // Used when the catalog is empty, the index is invalid or no entry exists at that
        // position.
        return TextChapterInfoHelper.getInstance().getNthChapterId(book.getBookId(), book.isVt9Book(), siteId, chapterIndex);
    }

}
