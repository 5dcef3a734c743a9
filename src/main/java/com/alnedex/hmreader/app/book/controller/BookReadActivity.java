package com.alnedex.hmreader.app.book.controller;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.CallHandler;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.ad.AdManager;
import com.alnedex.hmreader.app.ad.AdView;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.AudioLrc;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookRecommendation;
import com.alnedex.hmreader.app.bean.Bookmark;
import com.alnedex.hmreader.app.bean.FlowMsg;
import com.alnedex.hmreader.app.bean.Font;
import com.alnedex.hmreader.app.bean.HighlightSentence;
import com.alnedex.hmreader.app.bean.ReadTheme;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.download.DownloadListener;
import com.alnedex.hmreader.app.book.loader.AudioOptionB;
import com.alnedex.hmreader.app.book.loader.OrderListener;
import com.alnedex.hmreader.app.book.loader.OrderPayManager;
import com.alnedex.hmreader.app.book.loader.RecommendPresenter;
import com.alnedex.hmreader.app.book.e.factory.AudioLoader;
import com.alnedex.hmreader.app.book.e.factory.BookmarkListener;
import com.alnedex.hmreader.app.book.e.factory.Preloader;
import com.alnedex.hmreader.app.book.e.factory.ChapterListListener;
import com.alnedex.hmreader.app.book.e.factory.ChapterLoader;
import com.alnedex.hmreader.app.book.e.factory.ReaderFactory;
import com.alnedex.hmreader.app.book.model.AnchorLoader;
import com.alnedex.hmreader.app.book.model.AnchorUtils;
import com.alnedex.hmreader.app.book.view.RecommendView;
import com.alnedex.hmreader.app.mine.controller.LoginLauncher;
import com.alnedex.hmreader.app.mine.flow.FlowMsgHelper;
import com.alnedex.hmreader.app.service.PlayerService;
import com.alnedex.hmreader.common.base.BaseActivity;
import com.alnedex.hmreader.common.base.CellularPlayDialog;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.base.ShelfState;
import com.alnedex.hmreader.common.config.AppConfig;
import com.alnedex.hmreader.common.config.BookConfig;
import com.alnedex.hmreader.common.config.DisplayConfig;
import com.alnedex.hmreader.common.config.ListenConfig;
import com.alnedex.hmreader.common.dao.BookshelfManager;
import com.alnedex.hmreader.common.dao.TextChapterInfoHelper;
import com.alnedex.hmreader.common.resource.AudioDownloadManager;
import com.alnedex.hmreader.common.media.view.AudioPlayerView;
import com.alnedex.hmreader.common.timer.SleepTimerManager;
import com.alnedex.hmreader.common.util.ApkDownloadHelper;
import com.alnedex.hmreader.common.util.ExceptionHandler;
import com.alnedex.hmreader.common.util.FlowDownloadHelper;
import com.alnedex.hmreader.common.util.PageLayoutManager;
import com.alnedex.hmreader.common.util.PayStatistics;
import com.alnedex.hmreader.common.util.Statistics;
import com.alnedex.hmreader.common.util.UserSession;
import com.alnedex.hmreader.common.widget.BaseReadMenuView;
import com.alnedex.hmreader.common.widget.BatteryView;
import com.alnedex.hmreader.common.widget.BookView;
import com.alnedex.hmreader.common.widget.ChapterCatalogDialog;
import com.alnedex.hmreader.common.widget.ChapterLoadListener;
import com.alnedex.hmreader.common.widget.ToastHelper;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class BookReadActivity extends BaseActivity implements DownloadListener,
        RecommendView,
        BookView.PageFlipListener,
        BookView.PayButtonClickListener,
        ChapterCatalogDialog.CatalogSource {
    /**
     * Log tag from the simple class name; used when a subtitle line matches no text chapter and
     * when a bookmark is logged.
     */
    private static final String TAG = BookReadActivity.class.getSimpleName();

    /**
     * Public static flag, set to true in onResume and in onPause, so it can be read without a
     * reference to an instance.
     */
    public static boolean sResumed = false;

    /**
     * Formats the status-bar clock as 24-hour hours and minutes; SimpleDateFormat is not
     * thread-safe, and here it is only used from updateClock.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm", Locale.CHINESE);

    /**
     * resetIdleTimer posts this what-code 30 minutes ahead and ReadHandler clears the
     * keep-screen-on flag when it arrives; what-code 0 is the clock tick.
     */
    private static final int MSG_IDLE = 1;  //闲置定时器句柄消息

    /**
     * Reading menu; set to GONE when a book opens and made visible again in listen mode, and it
     * receives chapter names, progress, navigation state and the network URL.
     */
    BaseReadMenuView menuView;

    //当前屏幕上方的父容器
    ViewGroup rootLayout;

    //右下角的书签小图标
    ImageView bookmarkIcon;

    //自己绘制书籍文字的View
    BookView bookView;

    /**
     * Source-site row, visible only for third-party novels in read mode and hidden in listen mode.
     */
    View sourceSiteView;

    /**
     * Player panel for listen mode; its visibility also tells which mode is on screen, for example
     * in onExit, onKeyDown and onBackPressed.
     */
    AudioPlayerView playerView;

    /**
     * Parent of the stick ad added and removed in onChapterReady.
     */
    ViewGroup adContainer;

    ViewGroup bottomContainer;

    View overlayView;

    /**
     * Set on the between-chapter ad view when onBackPressed hides it.
     */
    Animation adHideAnimation;

    /**
     * Started on the between-chapter ad view when showReadAds adds it to the root layout.
     */
    Animation adShowAnimation;

    //底部广告栏
    LinearLayout adBottomLayout;

    /**
     * Download helper whose listener is pointed at the share dialog; releaseDownload cancels it
     * and drops the reference.
     */
    Preloader downloadHelper;

    /**
     * Catalog of the open book in order, set by onCatalogLoaded; some methods map a 1-based
     * chapter index n to list position n - 1, others search it by chapter id.
     */
    List<TextChapterInfo> chapterInfoList;

    //第三方书籍siteKey
    String siteKey;

    //听书章节列表信息
    List<AudioChapter> audioChapters;

    /**
     * Chapter on screen or being spoken; assigned only through setCurrentChapter, so chapterIndex
     * and the menu's network URL follow it.
     */
    TextChapter curTextChapter;

    /**
     * One-element list holding the chapter being spoken by TTS, or null while audio plays;
     * setAudioProgress walks it to map subtitle lines to text.
     */
    List<TextChapter> textChapterList;

    /**
     * Cleared when a new audio chapter starts in onPlayNextChapter; setAudioProgress does nothing
     * while it is null.
     */
    AudioLrc audioLrc;        //听书用到的字幕

    /**
     * Audio-to-TTS prompt, built once by showAudioToTtsDialog and shown again on later resumes.
     */
    AlertDialog ttsSwitchDialog;

    /**
     * Rebuilt on each refreshReadMode; the handle of its running load is kept in loadTask.
     */
    AudioLoader chapterLoader;

    /**
     * Handle of the running load; cancelled and cleared in onNewIntent, refreshReadMode and
     * onDestroy so an older load cannot finish into a newer state.
     */
    private CallHandler loadTask;

    /**
     * Sentence being read aloud, as chapter index plus start and end offsets; used for the
     * highlight layer and to resume playback at the same sentence.
     */
    HighlightSentence highlightSentence;

    /**
     * Recommendation received from RecommendPresenter; cleared in onNewIntent. While null,
     * reaching the end online requests one; once stored, the next end-of-book opens it.
     */
    private BookRecommendation recommendation;

    /**
     * Kept so showNetworkDialog and showRetryDialog do not open a second dialog while one is
     * showing.
     */
    private NetworkErrorDialog networkFailDialog;

    /**
     * Separate loader created in onPlayNextChapter to load the audio list when playback moves to
     * another audio chapter.
     */
    AudioLoader audioLoader;

    /**
     * Built on first use by getBookmarkStore from the book at that moment and then reused.
     */
    private BookmarkListener bookmarkStore;

    /**
     * Created for the book in initViews; attachContext is called on it when a download completes
     * and in onDestroy.
     */
    private ChapterLoader readStateObserver;

    /**
     * Bundle from onCreate, consumed once by loadSavedState and then set to null so later
     * initViews calls keep the intent's book.
     */
    private Bundle savedState;

    /**
     * Share dialog; also set as the download helper's listener.
     */
    private ChapterDownloadFragment flowDialog;

    /**
     * Ad container inside the between-chapter ad view; exactly one child means an ad is already
     * loaded and can be shown again.
     */
    LinearLayout adLayout;

    /**
     * Posts the clock tick and the idle timeout; created lazily by updateClock or cancelIdleTimer
     * and emptied of all messages in onDestroy.
     */
    private ReadHandler uiHandler;

    /**
     * Most recent purchase manager; every purchase path replaces it with a new one.
     */
    private OrderPayManager buyHelper;

    /**
     * Reset to null in initViews so the next prefetch builds one for the current book and site
     * key.
     */
    private ChapterListListener chapterPrefetcher;

    /**
     * Moves the player panel from its place to one width right over 500 ms; run when a listen
     * session opened from reading returns to the text.
     */
    private Animation slideOutAnimation;

    /**
     * Moves the player panel in from one width right over 500 ms when reading switches to
     * listening.
     */
    private Animation slideInAnimation;

    /**
     * Handle from AdManager.loadBottomAd, passed to AdManager.release in onDestroy.
     */
    private Object adRef;

    /**
     * Stick ad placed in the blank space below a chapter's last line; hidden during a flip and
     * shown again when a flip ends or is cancelled on the last page.
     */
    AdView bannerAd;

    /**
     * Progress format string loaded lazily from resources and reused.
     */
    private String progressFormat;

    /**
     * Chapter index of the page on screen when reading switched to listening.
     */
    String lastChapterIndex;

    /**
     * Start offset of that page in its chapter.
     */
    int lastPageStart;

    /**
     * Chapter object of that page; playAudio uses it as the text position when playback starts
     * immediately.
     */
    private TextChapter lastChapter;

    /**
     * While true, onPlayProgress returns at once so a running animation is not slowed.
     */
    boolean animating;

    /**
     * Book being read; its read type, chapter id, offset and listen time are synced from the shelf
     * copy and written back as progress changes.
     */
    Book book;

    //当前书籍的章节索引
    String chapterIndex;

    /**
     * 1 for text reading and 2 for listening, as put into the intent by the start helpers;
     * switchReadToListen and switchListenToRead change it before calling refreshReadMode.
     */
    int readType;

    //从哪个页面进来的
    String fromSource;

    /**
     * Audio chapter to play; when null in listen mode, playback works from text chapters.
     */
    AudioChapter audioChapter;

    TextView chapterNameView;    //章节名

    /**
     * Filled by updateProgress or updateProgressForPage; debug builds show the page number and
     * count instead of a percentage.
     */
    TextView progressView;   //进度百分比

    /**
     * Refreshed by updateClock once a minute.
     */
    TextView timeView;      //当前时间

    /**
     * Gauge filled by onBatteryChanged.
     */
    BatteryView batteryView;

    /**
     * Top download notice; onStart shows it only while the menu is hidden, onError and onComplete
     * hide it.
     */
    TextView downloadTip;

    /**
     * Bottom download notice; shown by every onStart and hidden with the top one.
     */
    TextView downloadTipBottom;

    /**
     * Offset within the chapter where reading or speech starts; 0 when entering from a catalog or
     * the audio download completion screen.
     */
    int chapterOffset = 0;

    /**
     * Audio playback position, taken from the saved book or recomputed from subtitles before a pay
     * chapter plays.
     */
    long listenTime = 0L;

    /**
     * Between-chapter ad view, inflated once and reused; onBackPressed removes it first when it is
     * visible.
     */
    View adView = null;

    /**
     * Makes the listen statistic log once per visit; reset in onPause.
     */
    private boolean playStatLogged = false;

    /**
     * Trail of page names joined by "|", starting with this page's path and growing on each
     * read/listen switch; sent with read and listen statistics.
     */
    private StringBuffer readPath = new StringBuffer();

    /**
     * Passed to the listen statistic; when 1 a text chapter from the player is required, otherwise
     * an audio chapter.
     */
    int listenMode = 0;

    /**
     * Set in switchReadToListen when the spoken sentence is not fully on the visible page, so the
     * player offers its new location.
     */
    boolean highlightNeedsTurn = false;

    /**
     * Menu callback object built around this activity.
     */
    private BaseReadMenuView.ReadMenuCallback menuCallback = new ReaderMenuCallback(this);

    /**
     * Player control callback object built around this activity.
     */
    private AudioPlayerView.PlayerControllerListener playerCallback = new ReadPageCallback(this);

    /**
     * Answers the player view's questions about the book; built around this activity.
     */
    AudioPlayerView.BookInfoProvider bookInfoProvider = new ReadDataProviderImpl(this);

    /**
     * Keeps the first-read guide from being added twice to the same instance.
     */
    boolean firstReadGuideShown = false;

    /**
     * Whether the page follows the sentence read aloud (the menu's auto page switch).
     */
    boolean autoPageTurn = true;


    /*=========== 不同进入方式的进入阅读界面的activity方法 ==================*/
    public static void startFromBookmark(Context context, Book book, Bookmark bookmark, Bundle extrasData) {
        // A bookmark reopens in read mode at its chapter and saved offset; startReadActivity
        // writes both to the shelf copy before launching.
        startReadActivity(context, book, String.valueOf(bookmark.getChapterIndex()), bookmark.getOffset(),
                "from_bookmark_list", extrasData);
    }

    /**
     * 根据chapterIndex阅读一本书
     *
     * @param context
     * @param book
     * @param chapterIndex
     * @param fromSource
     * @param extrasData
     */
    public static void startWithOffset(Context context, Book book, String chapterIndex, String fromSource, Bundle extrasData) {
        // Offset 0 opens the chapter at its start.
        startReadActivity(context, book, chapterIndex, 0, fromSource, extrasData);
    }

    /**
     * 从第0章的索引开始阅读
     *
     * @param context
     * @param book
     * @param fromSource
     * @param extrasData
     */
    public static void startWithChapter(Context context, Book book, String fromSource, Bundle extrasData) {
        // Index "0" fails the above-zero check in startReadActivity, so nothing is written to the
        // shelf copy and loadBookState settles which chapter opens.
        startWithOffset(context, book, String.valueOf(0), fromSource, extrasData);
    }

    /**
     * 听书
     *
     * @param context
     * @param book
     * @param chapterIndex
     * @param fromSource
     * @param extrasData
     */
    public static void startListen(Context context, Book book, String chapterIndex, String fromSource, Bundle extrasData) {
        // Without a book nothing is launched.
        if (book == null) {
            return;
        }

        // read.type 2 opens listen mode; CLEAR_TOP with SINGLE_TOP lets an existing instance at
        // the top take the intent through onNewIntent instead of stacking a new one.
        Intent intent = new Intent(context, BookReadActivity2_.class);
        intent.putExtra("book", book);
        intent.putExtra("chapter.index", chapterIndex);
        intent.putExtra("read.type", 2);
        intent.putExtra("from", fromSource);
        if (extrasData != null) {
            intent.putExtras(extrasData);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * 通知栏点击时打开听书界面的Intent
     * @param context
     * @param book
     * @return
     */
    public static Intent buildNotificationIntent(Context context, Book book) {
        // No chapter index is put in, so loadBookState and syncBookState decide the chapter;
        // REORDER_TO_FRONT brings an existing instance forward.
        Intent intent = new Intent(context, BookReadActivity2_.class);
        intent.putExtra("book", book);
        intent.putExtra("read.type", 2);
        intent.putExtra("from", "from_notification");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }

    /**
     * 听书，从第0章的索引开始
     *
     * @param context
     * @param book
     * @param fromSource
     * @param extrasData
     */
    public static void startListenChapter(Context context, Book book, String fromSource, Bundle extrasData) {
        // Index "0" is passed through unchanged as the chapter to listen from.
        startListen(context, book, String.valueOf(0), fromSource, extrasData);
    }

    /**
     * 听书，根据指定章节，选择从哪里跳转进来，有额外的数据也带进去
     *
     * @param context    哪个启动页面启动进来的
     * @param book       当前构造的书籍
     * @param audioChapter      指定章节
     * @param fromSource 从哪里跳转进来
     * @param extrasData 额外跳转数据
     */
    public static void startAudio(Context context, Book book, AudioChapter audioChapter, String fromSource, Bundle extrasData) {
        // Both the audio chapter and the book are required; the chapter travels under
        // "audio.chapter" and wins over text chapters in listen mode.
        if (audioChapter == null || book == null) {
            return;
        }
        Intent intent = new Intent(context, BookReadActivity2_.class);
        intent.putExtra("book", book);
        intent.putExtra("audio.chapter", audioChapter);
        intent.putExtra("read.type", 2);
        intent.putExtra("from", fromSource);
        if (extrasData != null) {
            intent.putExtras(extrasData);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * 打开阅读界面，有效的章节和偏移会先写入书籍的阅读记录
     *
     * @param context    启动页面
     * @param book       构造的书籍
     * @param chapterIndex      是哪一章
     * @param fromSource 从哪个入口进来的
     * @param extrasData 额外数据
     */
    private static void startReadActivity(Context context, Book book, String chapterIndex, int chapterOffset, String fromSource,
                                          Bundle extrasData) {
        if (book == null) {
            return;
        }

        Intent intent = new Intent(context, BookReadActivity2_.class);
        intent.putExtra("book", book);
        intent.putExtra("chapter.index", chapterIndex);
        // read.type 1 opens the text reader.
        intent.putExtra("read.type", 1);
        intent.putExtra("from", fromSource);
        if (extrasData != null) {
            intent.putExtras(extrasData);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The shelf copy is updated only when the offset is not negative and the index parses
        // above 0: index "12" with offset 300 saves chapter 12 at 300 in read mode, while "0" or a
        // non-number (parsed as -1) saves nothing.
        if(chapterOffset >= 0 && NumberUtils.parseInt(chapterIndex, -1) > 0 ) {
            book.setReadType(Book.BOOK_READ_TYPE_READ);
            book.setReadTextChapterId(NumberUtils.parseInt(chapterIndex, -1));
            book.setReadTextChapterOffset(chapterOffset);
            BookshelfManager.getInstance().saveBook(book);

        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only stored here; loadSavedState applies it when initViews runs.
        savedState = savedInstanceState;
        requestStoragePermission();
        readPath.append(getPagePath());
        // Hardware acceleration is requested from API 11 on, where the window flag exists.
        if (Build.VERSION.SDK_INT >= 11)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        //初始化页面布局
        PageLayoutManager.getInstance().init(getResources());
        // Marks the page as open; see markCrashing.
        markCrashing();
        initAnimation();
    }


    private void initAnimation() {
        //音频界面从右侧滑入和滑出
        slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        // Both animations move along x by the panel's own width over 500 ms; y stays 0.
        slideInAnimation.setDuration(500);
        slideInAnimation.setAnimationListener(new PageAnimationListener(this));
        slideOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        slideOutAnimation.setDuration(500);
        // The listeners get this activity so they can act at the start or end of each slide.
        slideOutAnimation.setAnimationListener(new MenuAnimationListener(this));


    }


    /*============================== 初始化过程 ==================================*/

    /**
     * 恢复保存的书籍和阅读方式
     */
    private void loadSavedState() {
        // Restores only the book and the read type; the position within the book comes from the
        // book itself.
        if (savedState != null) {
            book = (Book) savedState.getParcelable("book");
            readType = savedState.getInt("read.type");
            savedState = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The running load is cancelled before the book is replaced, so its callbacks cannot apply
        // to the new book.
        if (loadTask != null) {
            loadTask.cancel();
            loadTask = null;
        }

        markCrashing();

        book = (Book) intent.getParcelableExtra("book");
        chapterIndex = intent.getStringExtra("chapter.index");
        fromSource = intent.getStringExtra("from");
        audioChapter = (AudioChapter) intent.getParcelableExtra("audio.chapter");
        // A missing read.type defaults to 1, text reading.
        readType = intent.getIntExtra("read.type", 1);
        loadBookState();
        Log.d("ReadState", "onNewIntent: chapterId = " + chapterIndex + ", chapterOffset = " + chapterOffset);
        initViews();

        // The previous book's recommendation is dropped so it cannot open for this one.
        recommendation = null;
    }

    void loadBookState() {
        // Chapter choice order: the intent's index if valid, else the shelf copy's chapter (taken
        // in syncBookState), else the book's own saved chapter, else "1".
        if (book != null) {
            //同步数据库的书籍状态
            syncBookState();
            if (!TextChapter.isValidChapterIndex(chapterIndex)) {
                chapterIndex = String.valueOf(book.getReadTextChapterId());
                //忽略无效的readTextChapterId, 从第一章开始读
                if (!TextChapter.isValidChapterIndex(chapterIndex)) {
                    chapterIndex = "1";
                }
            }

            //从目录或听书下载完成进来时从章节开头读，否则恢复上次的阅读位置
            if (!"from_book_text_catalog".equals(fromSource)
                    && !"from_book_audio_catalog".equals(fromSource)
                    && !"from_book_audio_download_complete".equals(fromSource)) {
                chapterOffset = book.getReadTextChapterOffset();
                listenTime = book.getListenTime();
            } else {
                chapterOffset = 0;
                listenTime = 0L;
            }

            // The site id is recomputed for each book and used in catalog database lookups.
            siteKey = BookConfig.getSiteId(book);
        }
    }

    void initViews() {
        // Runs first so a restored bundle's book and read type override the intent's.
        loadSavedState();

        readStateObserver = ReaderFactory.createChapterLoader(this, book);
        applyBrightness(true);
        chapterPrefetcher = null;

        //最初打开时菜单是关闭的
        menuView.setVisibility(View.GONE);
        menuView.setBookName(book.getName());
        //初始化更换第三方书源按钮的点击监听
        initChangeSource();
        applyThemeColors();
        updateClock();

        bookmarkIcon.setVisibility(View.GONE);

        // Records reading (true) or listening (false) before the mode-specific setup.
        setCrashingType(readType == 1);
        if (readType == 1) {
            bookView.setVisibility(View.VISIBLE);

            if (book.isThirdNovel()) {
                sourceSiteView.setVisibility(View.VISIBLE);
            } else {
                sourceSiteView.setVisibility(View.GONE);
            }
            // In read mode the sleep timer is cancelled, and playback is stopped unless the same
            // book is still playing; when nothing plays, stopPlay is called anyway.
            SleepTimerManager.getInstance().cancel();
            //把不是当前阅读的book的音频播放停了
            PlayerService service = HMApp.getPlayerService();
            if (service != null && service.isPlaying()) {
                if (!service.getBook().getBookId().equals(book.bookId)) {
                    PlayerService.stopPlay();
                }
            } else {
                PlayerService.stopPlay();
            }
            playerView.resetPlayer();
            // Saves the opening position right away.
            prefetchChapter();
            //重置闲置定时器
            resetIdleTimer();

        }
        //听书
        else {
            checkAudioPlayback();
            menuView.setVisibility(View.VISIBLE);
        }
        // Player, font, menu, ad and page-flip wiring is the same for both modes;
        // refreshReadMode(false, false, false) then starts the first load.
        setupPlayer();
        menuView.setOnFontChangedListener(new FontChangeListener(this));
        menuView.setReadMenuViewInterface(menuCallback);
        updateBottomAd();
        //绑定页面滑转的监听
        bookView.setOnPageFlipListener(this);
        bookView.setOnPayButtonClickListener(this);
        bookView.setFlipMode(DisplayConfig.getFlipMode());


        bookView.setBook(book);
        //为bookView绑定章节提供器
        bindChapterProvider();
        refreshReadMode(false, false, false);
    }

    private void bindChapterProvider() {
        // bookView asks for chapters through this PageFlipCallback built around this activity.
        bookView.setChapterProvider(new PageFlipCallback(this));
    }

    /**
     * 根据chapterId加载章节，未付费的章节在未登录时先登录
     *
     * @param chapterId        文章id
     * @param payChapter       是否需要付费
     * @param chapterLoader    章节加载器
     * @param chapterCallback 加载回调
     */
    void checkAndLoadChapter(int chapterId, boolean payChapter, ChapterLoader chapterLoader,
                             com.alnedex.hmreader.app.book.loader.ChapterLoader.ChapterCallback chapterCallback) {
        // A missing chapter info is only logged. For a book whose isVt9Book is true, an unpaid
        // chapter requested as a pay chapter while logged out goes through login first and the
        // load resumes in the result listener; other chapters load directly with an empty extra
        // argument.
        TextChapterInfo info = getChapterInfo(book, chapterId);
        if (info == null) {
            Logging.e("ReadPage", "chapter info is null, chapterId:" + chapterId);
        } else if (book.isVt9Book() && info.isUnpaid() && payChapter && !UserSession.isLoggedIn()) {
            LoginLauncher.startLogin(this, this, new AudioSiteResultListener(this, chapterLoader, info, chapterCallback));
        } else {
            chapterLoader.loadChapter(book, info, "", chapterCallback);
        }
    }

    /**
     * 设置章节内容，需要立即阅读时发起购买
     *
     * @param chapterLoadListener
     * @param textChapter
     */
    void showChapter(ChapterLoadListener chapterLoadListener, TextChapter textChapter, boolean readImmediately,
                             int chapterId, String from) {
        // The listener gets the chapter before any purchase so the page can show; only with
        // readImmediately is a purchase started, tagged "loadChapter" plus from.
        chapterLoadListener.onChapterLoaded(textChapter, readImmediately);
        if (readImmediately) {
            buyChapter(textChapter, chapterId, false, new ChapterPayCallback(this, chapterLoadListener), "loadChapter" + from);
        }
    }

    /**
     * 设置章节内容，需要立即阅读时发起购买
     *
     * @param chapterLoadListener
     * @param textChapter
     */
    void showChapterAlt(ChapterLoadListener chapterLoadListener, TextChapter textChapter, boolean readImmediately,
                                int chapterId, String from) {
        // Same steps as showChapter, but the purchase result goes to a BuyChapterListener.
        chapterLoadListener.onChapterLoaded(textChapter, readImmediately);
        if (readImmediately) {
            buyChapter(textChapter, chapterId, false, new BuyChapterListener(this, chapterLoadListener), "loadChapter" + from);
        }
    }

    final void onChapterLoadFailed(BookView.ChapterLoadCallback chapterLoadCallback, Book book, int index, int offset,
                                   boolean payChapter, boolean readImmediately,
                                   ChapterLoadListener chapterLoadListener, String from, IflyException exception) {
        // A failed pay chapter of a third-party novel offers a retry first; loading stops in every
        // case.
        if (payChapter && book.isThirdNovel()) {
            showRetryDialog(chapterLoadCallback, book, index, offset, true, readImmediately, chapterLoadListener, from);
        }
        bookView.setLoading(false);

        // Offline, a network toast follows 1 second later; online, the exception message shows
        // only for pay chapters.
        if (!IflyHelper.isConnectNetwork(this)) {
            bookView.postDelayed(new NetworkErrorToast(this), 1000L);
            Logging.d("d", " onChapterLoadedFailure " + System.currentTimeMillis());
        } else if (exception != null && payChapter) {
            showError(this, exception.getMessage());
        }
    }

    /**
     * 章节加载完成
     *
     * @param b
     * @param textChapter
     * @param textChapterLoadListener
     */
    void onChapterLoaded(boolean b, TextChapter textChapter, ChapterLoadListener textChapterLoadListener) {
        // Loading stops before any check. A null chapter is reported as a blank-screen error; a
        // loaded chapter whose id fits the ad interval (see isAdChapter) also shows the
        // between-chapter ad.
        bookView.setLoading(false);
        if (textChapter == null) {
            showToast(R.string.network_not_available);
            ExceptionHandler.report("error.screen.blank", new Exception("逻辑错误, null == textChapter"));
        } else {
            Logging.d("ReadPage", "isCurrentChapter: " + b + " (" + textChapter.chapterId + ", " + textChapter.name + ")");
            textChapterLoadListener.onChapterLoaded(textChapter, b);
            if (isAdChapter(textChapter.getChapterId())) {
                showReadAds();
            }
        }
    }

    /**
     * 判断是否已经没有章节了
     *
     * @param chapterId
     * @param readImmediately
     * @param payChapter
     * @return
     */
    boolean isFirstChapter(int chapterId, boolean readImmediately, boolean payChapter) {
        // Any id of 0 or below means no earlier chapter and returns true; only then, and only with
        // readImmediately, onNoChapterLoaded is called with payChapter.
        if (chapterId <= 0) {
            if (readImmediately) {
                onNoChapterLoaded(payChapter);
            }
            return true;
        }
        return false;
    }


    private void initChangeSource() {
        // The web link command is always set; the change-source command is set only for
        // third-party novels and cleared otherwise, so the menu never keeps one from a previous
        // book.
        menuView.setJumpToNetworkCmd(new NovelLinkOpener(this));

        menuView.setThirdNovel(book.isThirdNovel(), NovelWebActivity.canOpenWeb());

        if (book.isThirdNovel()) {
            menuView.setChangeSourceSiteCmd(new NovelActionOpener(this));
        } else {
            menuView.setChangeSourceSiteCmd(null);
        }
    }

    final void openSourceSite() {
        // The source-site picker's result goes to SourceSiteResultHandler.
        SourceSiteActivity.start(this, this, book, new SourceSiteResultHandler(this));
    }

    private TextChapterInfo getChapterInfoFromList(Book book, int index) {
        // Looks up by position: index n maps to list item n - 1, only for the same book id and
        // isVt9Book flag and a non-empty catalog; otherwise null. Index 3 gives the third entry.
        return book != null && this.book != null && book.getBookId().equals(this.book.getBookId())
                && book.isVt9Book() == this.book.isVt9Book()
                && !ListUtils.isEmpty(chapterInfoList) ? ListUtils.getItem(chapterInfoList, index - 1) : null;
    }

    /**
     * Searches the catalog by chapter id, not position, when the book matches; with no match or
     * another book it queries the database using the current siteKey. A null book on either side
     * returns null.
     */
    public TextChapterInfo getChapterInfo(Book book, int index) {
        if (book == null || this.book == null) {
            return null;
        }
        if (book.getBookId().equals(this.book.getBookId()) && book.isVt9Book() == this.book.isVt9Book()) {
            if (!ListUtils.isEmpty(chapterInfoList)) {
                for (TextChapterInfo chapterInfo : chapterInfoList) {
                    if (chapterInfo != null && index == chapterInfo.getChapterId()) {
                        Logging.d("ReadState", "find the chapterId: " + index);
                        return chapterInfo;
                    }
                }
            }
        }
        TextChapterInfo chapterInfo = TextChapterInfoHelper.getInstance().queryChapter(
                book.getBookId(), book.isVt9Book(), siteKey, index);
        return chapterInfo;
    }

    private void onNoChapterLoaded(boolean readImmediately) {
        // false means the start was passed and shows the first-chapter toast; true means the end.
        // Online without a stored recommendation a request starts and the presenter answers
        // through setRecommendation or onNoRecommendation; with one stored it opens; offline the
        // last-chapter toast shows.
        if (!readImmediately) {
            showFirstChapter();
        } else {
            if (IflyHelper.isConnectNetwork(this)) {
                if (recommendation == null) {
                    new RecommendPresenter(this).loadRecommendation(book.getBookId());
                } else {
                    openRecommendation();
                }
            } else {
                showLastChapter();
            }
        }
    }

    private void applyThemeColors() {
        ReadTheme readTheme = DisplayConfig.getTheme();
        // The theme is loaded once if missing; if it still cannot be loaded the header colors stay
        // as they are.
        if (readTheme == null) {
            DisplayConfig.loadTheme(this);
            readTheme = DisplayConfig.getTheme();
        }
        if (readTheme != null) {
            chapterNameView.setTextColor(readTheme.getTextColor());
            progressView.setTextColor(readTheme.getTextColor());
            timeView.setTextColor(readTheme.getTextColor());
        }
    }

    //初始化音频播放条的回调监听
    private void setupPlayer() {
        playerView.setJumper(this);
        playerView.setPlayerControllerClickListener(playerCallback);
        playerView.setBookInfoProvider(bookInfoProvider);
        playerView.refreshBookTitle();
        // The player's more-menu shows only when isGenuineBook is true.
        playerView.setMoreMenuVisibility(book.isGenuineBook());
    }

    /*检查当前播放的是否是这本书，不是则停止播放*/
    private void checkAudioPlayback() {
        // With an audio chapter, playback stops unless the service has that same audio. With only
        // a valid text index, it stops when the book has no audio and the service is not on that
        // chapter. With neither, playback is left alone.
        if (audioChapter != null) {
            if (!PlayerService.isSameAudio(book, audioChapter)) {
                PlayerService.stopPlay();
                playerView.resetPlayer();
            }
        } else if (TextChapter.isValidChapterIndex(chapterIndex)) {
            if (!book.hasAudio() && !PlayerService.isSameChapter(book, chapterIndex)) {
                PlayerService.stopPlay();
                playerView.resetPlayer();
            }
        }
    }

    //设置正文字体，同时设置页尾广告的字体
    void applyFont(String fontPath, Font font) {
        // The typeface comes from the same font path so the stick ad's title and detail match the
        // body text.
        bookView.setFont(fontPath, true);
        if (bannerAd != null) {
            TextView title = (TextView) bannerAd.findViewById(R.id.title);
            TextView detail = (TextView) bannerAd.findViewById(R.id.detail);
            Typeface typeface = BookView.getTypeface(fontPath);
            title.setTypeface(typeface);
            detail.setTypeface(typeface);
        }
    }

    /*==================== 阅读 & 听书 模式转换 ======================*/
    final void switchToTts() {
        // Marks the player as opened from reading, so onExit slides back to the text instead of
        // leaving.
        playerView.switchedFromRead = true;
        if (readPath != null) {
            readPath.append("|").append(getPageName());
        }

        switchReadToListen();
        // The TTS read type is saved on the shelf copy when one exists, otherwise on the in-memory
        // book.
        Book localBook = BookshelfManager.getInstance().getBook(book.getBookId());
        if (localBook != null) {
            localBook.setReadType(Book.BOOK_READ_TYPE_TTS);
            BookshelfManager.getInstance().saveBook(localBook);
        } else {
            book.setReadType(Book.BOOK_READ_TYPE_TTS);
            BookshelfManager.getInstance().saveBook(book);
        }
    }

    /*切换阅读和听书模式，以及打开书籍时都会执行这个方法*/
    void refreshReadMode(boolean autoPlay, boolean fromTTSDialog, boolean updateProgress) {
        // Full-screen follows the menu in read mode and is always off in listen mode.
        if (readType == 1) {
            onMenuVisibilityChanged(false);
            UserSession.setFullScreen(this, !menuView.isShowing());
        } else {
            onMenuVisibilityChanged(true);
            UserSession.setFullScreen(this, false);
        }

        // Playback starts right away only when this is not an auto-play refresh, the page was
        // entered from book detail, shelf, notification or shortcut, and
        // PlayerService.isAutoPlay() is true.
        boolean payImmediately = !autoPlay
                && StringUtils.isIn(fromSource, "from_book_detail", "from_bookshelf", "from_notification", "from_shortcut")
                && PlayerService.isAutoPlay();
        ChapterLoadHandler chapterLoadHandler = new ChapterLoadHandler(this);

        // Any earlier load is cancelled before a new loader is created, so older results do not
        // land after a switch.
        if (loadTask != null) {
            loadTask.cancel();
            loadTask = null;
        }
        chapterLoader = ReaderFactory.createAudioLoader(this, book);
        chapterLoader.withOptionA(chapterLoadHandler);

        //如果当前模式是阅读
        if (readType == 1) {
            // 如果是第三方书籍显示更换阅读来源
            if (book.isThirdNovel()) {
                sourceSiteView.setVisibility(View.VISIBLE);
            } else {
                sourceSiteView.setVisibility(View.GONE);
            }

            playerView.setVisibility(View.GONE);
            bookView.setVisibility(View.VISIBLE);

            int playerVisible = playerView.getVisibility();
            bookView.setLoading(true);
            // startAudioBook is used in read mode as well; its handle replaces loadTask.
            loadTask = chapterLoader.startAudioBook(book, chapterIndex);

            if (!autoPlay) {
                playerView.onHide();
            } else {
                if (playerVisible == View.VISIBLE) {
                    playerView.onHide();
                }
            }
            // Clearing the highlight and refreshing that layer removes the spoken-sentence mark
            // from the text.
            highlightSentence = null;
            bookView.refreshLayer("highlight");
        }
        //如果当前模式是听书
        else {
            sourceSiteView.setVisibility(View.GONE);

            playerView.setVisibility(View.VISIBLE);


            int playerVisible = playerView.getVisibility();
            if (!autoPlay) {
                playerView.onShow();
            } else {
                if (playerVisible != View.VISIBLE) {
                    playerView.onShow();
                }
            }
            playerView.refreshPlayState();

            // In listen mode the loader gets a play starter with the switch flags and a load
            // callback built with fromRead true.
            chapterLoader.withOptionC(new AudioPlayStarter(this, fromTTSDialog, payImmediately, autoPlay, updateProgress))
                    .withOptionB(createLoadCallback(true));

            if (audioChapter != null) {
                Logging.i("ListenPage", "LogUtils message queryListenInfo:" + audioChapter.toString());
            }
            PlayerService service = HMApp.getPlayerService();
            // While the service plays and no progress update is asked for, loading resumes at the
            // highlighted sentence's chapter and start so playback keeps its place; otherwise it
            // uses chapterIndex and the book's saved offset.
            if (highlightSentence != null && service != null
                    && service.isPlaying() && !updateProgress) {
                loadTask = chapterLoader.loadAudio(book, audioChapter, String.valueOf(highlightSentence.chapterIndex), highlightSentence.start);
            } else {
                if(audioChapter!= null){
                    Logging.d("ListenPage","audio chapter:"+audioChapter.getName());
                }
                Logging.d("ListenPage","chapter index:"+chapterIndex+", chapter offset:"+book.getReadTextChapterOffset());
                loadTask = chapterLoader.loadAudio(book, audioChapter, chapterIndex, book.getReadTextChapterOffset());
            }
        }
    }

    //************* 播放TTS ********************//

    void playTts(TextChapter textChapter, boolean payChapter, boolean autoPlay) {
        PlayerService service = HMApp.getPlayerService();
        if (service != null) {
            // The spoken chapter becomes current and the only entry of textChapterList.
            setCurrentChapter(textChapter, "startPlayTTS");
            textChapterList = new ArrayList<>();
            textChapterList.add(textChapter);
            playerView.resetPlayButton();

            // For the same chapter without a pay flag, state 5 restarts, states 3 and 4 leave
            // playback untouched, and other states continue when auto-play is already on this
            // chapter or start from chapterOffset.
            if (!payChapter && PlayerService.isSameChapter(book, textChapter)) {
                int status = service.getState();
                if (status == 5) {
                    service.restart();
                } else if (!NumberUtils.isIn(status, 4, 3)) {
                    if (autoPlay && service.isPlayingChapter(book, textChapter.getChapterId())) {
                        service.continuePlay();
                    } else {
                        playTtsChapter(book, chapterInfoList, audioChapters, textChapter, chapterOffset, "111");
                    }
                }
            } else if (autoPlay && service.isPlayingChapter(book, textChapter.getChapterId())) {
                service.continuePlay();
            } else {
                playTtsChapter(book, chapterInfoList, audioChapters, textChapter, chapterOffset, "222");
            }
        }
    }

    //************* 播放Audio ********************//
    void playAudio(AudioChapter audioChapter, boolean payChapter, boolean readImmediately, boolean playImmediately) {
        this.audioChapter = audioChapter;
        playerView.showLoading();
        PlayerService service = HMApp.getPlayerService();
        if (service != null) {
            // Pay chapters recompute listenTime from subtitles: the text position (lastChapter
            // when playImmediately, else the chapter on screen) at chapterOffset maps to a time,
            // and a negative result keeps the old listenTime.
            if (payChapter) {
                TextChapter textChapter = bookView.getCurrentChapter();
                TextChapter positionChapter = playImmediately ? lastChapter : textChapter;
                AudioLrc lrc = audioLrc;
                long offset = calcPlaybackPosition(chapterOffset, lrc, positionChapter, false);
                if (offset >= 0L)
                    listenTime = offset;
            }
            // Same state rules as playTts, keyed on the audio chapter, starting from listenTime.
            if (!playImmediately && PlayerService.isSameAudio(book, audioChapter)) {
                int status = service.getState();
                if (status == 5) {
                    service.restart();
                } else if (!NumberUtils.isIn(status, 4, 3)) {
                    if (readImmediately && service.isPlayingChapter(book, audioChapter)) {
                        service.continuePlay();
                    } else {
                        playAudioChapter(book, chapterInfoList, audioChapters, audioChapter, listenTime);
                    }
                }
            } else if (readImmediately && service.isPlayingChapter(book, audioChapter)) {
                service.continuePlay();
            } else {
                playAudioChapter(book, chapterInfoList, audioChapters, audioChapter, listenTime);
            }
        }
    }

    void onCatalogLoaded(boolean success, List<TextChapterInfo> textChapterInfos, String siteKey, IflyException exception) {
        // A failure or empty catalog reports an error and keeps the old list.
        if (!success || ListUtils.isEmpty(textChapterInfos)) {
            showCatalogError(exception);
        } else {
            this.chapterInfoList = textChapterInfos;
            this.siteKey = siteKey;
            // chapterIndex is 1-based: "5" picks position 4, whose name and progress (chapter 5)
            // are shown; an index that fails to parse gives -2 and is skipped.
            int index = NumberUtils.parseInt(chapterIndex, -1) - 1;
            if (index >= 0) {
                TextChapterInfo chapterInfo = ListUtils.getItem(chapterInfoList, index);
                if (chapterInfo != null) {
                    showChapterName(chapterInfo);
                    updateProgress(chapterInfoList, index + 1);
                    if (book.isThirdNovel()) {
                        String chapterUrl = chapterInfo.getUrl();
                        menuView.setNetworkUrl(chapterUrl);
                    }
                }
            }
        }
    }

    void postChapterUpdate(final TextChapter textChapter) {
        // Posted to the view so the content update runs on the UI thread after pending layout
        // work.
        bookView.post(new ChapterContentUpdater(this, textChapter));
    }

    void showLoadError(IflyException exception) {
        // The failure handler runs 500 ms later on the UI thread; in read mode the network dialog
        // is also asked for, which does nothing for books that are not third-party novels.
        Dispatch.getInstance().postDelayedByUIThread(new ChapterFailureHandler(this, exception), 500L);
        if (readType == 1) {
            showNetworkDialog();
        }
    }

    /*用书架中保存的阅读记录更新当前书籍*/
    private void syncBookState() {
        if (book != null) {
            // The shelf copy wins for read type, chapter id, offset, audio chapter, listen time
            // and visibility; chapterIndex is replaced only when it is not valid, so an explicit
            // chapter from the intent is kept.
            Book localBook = BookshelfManager.getInstance().getBook(book.getBookId());
            if (localBook != null) {
                int readTextChapterOffset = localBook.getReadTextChapterOffset();
                book.setReadType(localBook.getReadType());
                book.setReadTextChapterId(localBook.getReadTextChapterId());
                if (!TextChapter.isValidChapterIndex(chapterIndex)) {
                    chapterIndex = String.valueOf(localBook.getReadTextChapterId());
                }
                book.setReadTextChapterOffset(readTextChapterOffset);
                book.setListenAudioChapterId(localBook.getListenAudioChapterId());
                book.setListenTime(localBook.getListenTime());
                book.setVisibility(localBook.getVisibility());
            }
        }
    }

    private void playAudioChapter(Book book, List<TextChapterInfo> catelogInfo, List<AudioChapter> flowInfo,
                                  AudioChapter audioChapter, long offset) {
        PlayerService service = HMApp.getPlayerService();
        if (service != null) {
            Logging.d("BookReadActivity2","LogUtils message catelogInfo:, seekTo:"+offset);
            // The callback carries the position to seek to; downloaded audio starts at once,
            // anything else goes through the cellular-data prompt first.
            CellularPlayDialog.PlayerStartCallback listener = new PlayerStartCallbackImpl(this, service, book, catelogInfo, audioChapter, flowInfo, offset);
            if (AudioDownloadManager.getInstance().isDownloaded(audioChapter)) {
                listener.onResult(true);
            } else {
                CellularPlayDialog.show(activity, R.string.play_audio_under_cellular_title, R.string.play_audio_under_cellular_message, listener);
            }
        }
    }

    /**
     * 开始TTS播放，非离线主播时先提示移动网络流量
     * @param book  书籍
     * @param catalogList  目录数据
     * @param playAudioList  听书章节列表
     * @param textChapter  开始播放的章节
     * @param chapterOffset    开始播放的位置
     * @param windowType   调用来源（用于日志）
     */
    private void playTtsChapter(Book book, List<TextChapterInfo> catalogList, List<AudioChapter> playAudioList,
                                TextChapter textChapter, int chapterOffset, String windowType) {
        Logging.e("ListenPage","LogUtils message chapterOffset:"+chapterOffset+", from:"+windowType);
        PlayerService service = HMApp.getPlayerService();
        if (service != null) {
            CellularPlayDialog.PlayerStartCallback listener
                    = new PayBookCallback(this, book, catalogList, playAudioList, textChapter, chapterOffset);
            // Offline anchor voices start at once; any other voice, or no anchor info, goes
            // through the cellular-data prompt.
            AnchorUtils.AnchorInfo info = service.getAnchorInfo();
            if (info != null && info.voice.isOffline()) {
                listener.onResult(true);
            } else {
                CellularPlayDialog.show(activity, R.string.play_audio_under_cellular_title, R.string.play_audio_under_cellular_message, listener);
            }
        }
    }

    /**
     * 没有主播信息时先加载主播再播放
     *
     * @param book
     * @param catalogList
     * @param playAudioList
     * @param textChapter
     * @param chapterOffset
     * @param showPlayer
     */
    void playTtsChapterAt(Book book, List<TextChapterInfo> catalogList, List<AudioChapter> playAudioList,
                                  TextChapter textChapter, int chapterOffset, boolean showPlayer) {
        PlayerService service = HMApp.getPlayerService();
        if (service != null) {
            // Without anchor info the play is wrapped in a runnable run after AnchorLoader
            // finishes; with it, playback starts now.
            if (service.getAnchorInfo() == null) {
                Runnable runnable = new PlayPayRunnable(this, service, book, catalogList,
                        playAudioList, textChapter, chapterOffset, showPlayer);
                runAfterCheck(runnable);
            } else {
                service.playTts(book, catalogList, playAudioList, textChapter, chapterOffset, showPlayer);
                // showPlayer decides whether the player state is refreshed or the loading
                // indicator gives way to the play button.
                if (showPlayer) {
                    playerView.refreshPlayState();
                } else {
                    playerView.hideLoading();
                    playerView.showPlayButton();
                }
            }
        }
    }


    private void runAfterCheck(Runnable runnable) {
        // AnchorLoader gets a callback holding the runnable, with true as its second argument.
        new AnchorLoader().load(new AnchorLoadCallback(this, runnable), true);
    }

    /**
     * 用于更改进度
     *
     * @param chapterInfoList
     * @param chapterNum
     */
    private void updateProgress(List<TextChapterInfo> chapterInfoList, int chapterNum) {
        float progress;
        int totalChapters = ListUtils.size(chapterInfoList);
        // An empty catalog, or a chapter number above its size, shows 0.
        if (totalChapters <= 0 || totalChapters < chapterNum) {
            progress = 0;
        } else {
            // Integer arithmetic before widening to float: chapter 2 of 3 gives (1 * 100) / 3 =
            // 33.
            progress = (chapterNum - 1) * 100 / totalChapters;
        }

        if (progressFormat == null) {
            progressFormat = getString(R.string.progress);
        }

        if (IflyHelper.isDebug() && curTextChapter != null) {
            progressView.setText(bookView.getCurrentPageIndex() + 1 + " / " + curTextChapter.getPagesCount());
        } else {
            progressView.setText(String.format(progressFormat, progress));
        }
        // No page is known here, so the menu's chapter progress is reset to 0.
        menuView.setChapterProgress(0);
    }

    /**
     * The third argument is compared with page end positions, so callers pass a text offset. Shown
     * progress is the chapter share plus the page share scaled to one chapter: with 10 chapters,
     * the current at position 4 and a 5-page chapter with the offset on page 2, pageProgress is 3
     * * 100 / 5 = 60, chapterProgress 40, shown 60 / 10 + 40 = 46.
     */
    private void updateProgressForPage(List<TextChapterInfo> infoList, TextChapter textChapter, int currentPageIndex, String from) {
        float chapterProgress, pageProgress = 0f, preview;

        if (textChapter != null && !ListUtils.isEmpty(infoList)) {
            int size = infoList.size();
            int index = 0;
            for (int i = 0; i < size; i++) {
                TextChapterInfo info = infoList.get(i);
                if ((info != null) && textChapter.getChapterId() == info.getChapterId()) {
                    index = i;
                    break;
                }
            }
            chapterProgress = (index * 100.f / infoList.size());

            // Pages are laid out first if needed so getPages has entries to search.
            textChapter.layoutPagesCheck();
            List<TextChapter.PageInfo> pageInfoList = textChapter.getPages();
            if (ListUtils.size(pageInfoList) > 1) {
                int total = pageInfoList.size();
                // 没有找到包含该偏移的页时按1计
                pageProgress = 1.0f;
                // Takes the first page whose end is at or past the offset; page 0 counts as 0 and
                // page i as i + 1.
                for (int i = 0; i < total; i++) {
                    TextChapter.PageInfo pageInfo = pageInfoList.get(i);
                    if (pageInfo == null || currentPageIndex > pageInfo.endPosition) {
                        continue;
                    }
                    if (i == 0) {
                        pageProgress = 0;
                    } else {
                        pageProgress = i + 1;
                    }
                    break;
                }

                // In the first chapter the fallback 1.0 becomes 0.
                if (index == 0 && pageProgress == 1.0f)
                    pageProgress = 0;
                // In the last chapter a value of total - 1 is raised to total, giving 100 for the
                // chapter.
                pageProgress = (index == size - 1 && pageProgress == total - 1 ? total : pageProgress) * 100.0f / total;
            }
            // 章进度与页进度的线性关系
            preview = pageProgress / size + chapterProgress;
        } else
            preview = 0f;

        if (progressFormat == null)
            progressFormat = getString(R.string.progress);
        if (IflyHelper.isDebug() && curTextChapter != null) {
            progressView.setText(bookView.getCurrentPageIndex() + 1 + " / " + curTextChapter.getPagesCount());
        } else {
            progressView.setText(String.format(progressFormat, preview));
        }
        // The menu gets the page share alone, truncated to an int; chapters with at most one page
        // give 0.
        menuView.setChapterProgress((int) pageProgress);
    }

    private BookmarkListener getBookmarkStore() {
        if (bookmarkStore == null) {
            bookmarkStore = ReaderFactory.createBookmarkListener(book);
        }
        return bookmarkStore;
    }

    final void refreshBookmarkIcon() {
        showChapterNameFor(curTextChapter);
        // The icon shows only when the page on screen is bookmarked.
        boolean bookmarked = getBookmarkStore().isPageBookmarked(book.getBookId(), bookView.getCurrentPage());
        bookmarkIcon.setVisibility(bookmarked ? View.VISIBLE : View.GONE);
    }

    public void showChapterName(TextChapterInfo chapterInfo) {
        // A null book or info blanks both the header and the menu name.
        if (book != null && chapterInfo != null) {
            String chapterName = chapterInfo.getName();
            chapterNameView.setText(chapterName);
            menuView.setChapterName(chapterName);
        } else {
            chapterNameView.setText("");
            menuView.setChapterName("");
        }
    }

    /**
     * 刷新章节名，章节本身没有名称时从目录或数据库中取
     *
     * @param textChapter
     */
    public void showChapterNameFor(TextChapter textChapter) {
        if (book != null && textChapter != null) {
            String chapterTitle = textChapter.getName();
            int chapterId = textChapter.getChapterId();
            // A name that is blank or equals the chapter's own HTML text is replaced by the
            // catalog entry with the same id, falling back to a database query; a blank
            // replacement keeps the original.
            if (StringUtils.isBlank(chapterTitle) || chapterTitle.equals(textChapter.htmlText())) {
                TextChapterInfo info = null;
                if (ListUtils.isNotEmpty(chapterInfoList)) {
                    info = ListUtils.get(chapterInfoList, new ChapterIndexCheck(this, chapterId));
                }
                if (info == null) {
                    info = TextChapterInfoHelper.getInstance().queryChapter(book.getBookId(), book.isVt9Book(), siteKey, textChapter.getChapterId());
                }
                if (info != null && !StringUtils.isBlank(info.getName())) {
                    chapterTitle = info.getName();
                }
            }
            chapterNameView.setText(chapterTitle);
            menuView.setChapterName(chapterTitle);
        } else {
            chapterNameView.setText("");
            menuView.setChapterName("");
        }
    }

    public void showFirstReadGuide() {
        // The guide shows only while the "first_read" preference is false and it has not been
        // added here yet.
        if (!PreferenceUtils.getInstance().getBoolean("first_read") && !firstReadGuideShown) {
            firstReadGuideShown = true;
            View guide = View.inflate(this, R.layout.book_first_read_guide, null);
            rootLayout.addView(guide);
            guide.setOnClickListener(new FirstReadTipClickListener(this));
        }

        // For third-party novels the declaration page opens once: the "first_read2" flag is
        // cleared before opening.
        if (book.isThirdNovel() && PreferenceUtils.getInstance().getBoolean("first_read2", true)) {
            PreferenceUtils.getInstance().putBoolean("first_read2", false);
            openDeclare();
        }

    }

    //购买章节
    void buyChapter(TextChapter textChapter, int chapterIndex, boolean readImmediately, OrderListener orderListener, String s) {
        Logging.d("xxx",  "buyBook: " + s);
        // The order listener is wrapped for pay logging; the purchase manager is told
        // !readImmediately, and initPayParams supplies the extra pay parameters.
        PayLoggingCallback payLoggingCallback = new PayLoggingCallback(this, orderListener, textChapter);
        buyHelper = new OrderPayManager(payLoggingCallback);
        buyHelper.purchaseWithResult(this, this, book, textChapter, chapterIndex, !readImmediately, initPayParams());
    }


    /*================================ 以下是页面声明周期调用方法 ========================================*/
    @Override
    public void onResume() {
        super.onResume();

        if (readType == 1) {
            onMenuVisibilityChanged(menuView.isShowing());
            // For a third-party novel whose site id changed while away, the views are rebuilt and
            // the book reloads from the new source.
            if (book.isThirdNovel()) {
                String siteKeys = BookConfig.getSiteId(book);
                if (!TextUtils.equals(siteKey, siteKeys)) {
                    siteKey = siteKeys;
                    initViews();
                }
            }
        } else {
            onMenuVisibilityChanged(true);
        }

        markCrashing();

        sResumed = true;

        // The audio-to-TTS prompt is checked on every resume.
        showAudioToTtsDialog();

        if (book != null) {
            // Listen mode logs a player page; reading logs a text page plus the start of the
            // words-show timing event that onPause ends.
            if (readType == 2) {
                Statistics.onPageStart("PAGE_BOOK_PLAY");
                HashMap<String, String> param = new HashMap<>();
                param.put("EVENT_AUDIO_BOOK_ID", book.getBookId());
                param.put("EVENT_AUDIO_BOOK_NAME", book.getName());
                param.put("EVENT_AUDIO_BOOK_AUTHOR", book.getAuthor());
                Statistics.onEvent("EVENT_OPEN_PALYER", param);
            } else {
                Statistics.onPageStart("PAGE_BOOK_TEXT");

                HashMap<String, String> params = new HashMap<>();
                params.put("EVENT_AUDIO_BOOK_ID", book.getBookId());
                params.put("EVENT_AUDIO_BOOK_NAME", book.getName());
                params.put("EVENT_AUDIO_BOOK_AUTHOR", book.getAuthor());
                Statistics.onEventStart("EVENT_INTO_WORDS_SHOW", params);

                params = new HashMap<>();
                params.put("EVENT_AUDIO_BOOK_ID", book.getBookId());
                params.put("EVENT_AUDIO_BOOK_NAME", book.getName());
                params.put("EVENT_AUDIO_BOOK_AUTHOR", book.getAuthor());
                Statistics.onEvent("EVENT_OPEN_WORDS", params);
            }
            if (PlayerService.hasSleepTimer()) {
                playerView.refreshSleepTimer();
            }

            // The page-open statistic is logged only for chapters that are not pay chapters.
            if (!TextChapter.isPayChapter(book, curTextChapter)) {
                logPageOpen();
            }
        }
    }

    //记录阅读/听书的统计信息
    final void logPageOpen() {
        // Read mode logs only when the current chapter's catalog entry is found by position.
        if (readType == 1) {
            if (curTextChapter != null) {
                TextChapterInfo chapterInfo = getChapterInfoFromList(book, NumberUtils.parseInt(curTextChapter.chapterIndex, 0));
                if (chapterInfo != null)
                    PayStatistics.logReadPage(readPath.toString(), book, chapterInfo);
            }
        } else {
            TextChapter t = PlayerService.getCurrentTextChapter();
            if (audioChapter == null && t == null) {
                return;
            }
            // When listenMode is 1 a text chapter from the player is needed, otherwise an audio
            // chapter; the log happens at most once until onPause clears playStatLogged.
            if ((listenMode == 1 ? t == null : audioChapter == null)) {
                return;
            }
            if (playStatLogged) {
                return;
            }
            PayStatistics.logListenPage(readPath.toString(), book, audioChapter, PlayerService.getCurrentTextChapter(), listenMode);
            playStatLogged = true;
        }
    }

    @Override
    public void onPause() {
        sResumed = true;
        // Allows the next resume to log the listen statistic again.
        playStatLogged = false;
        onMenuVisibilityChanged(true);
        // Progress is saved, a local shelf-refresh broadcast is sent and ShelfState.needRefresh is
        // set, so the shelf shows the latest position.
        prefetchChapter();
        Intent intent = new Intent("com.iflytek.ggread.action_REFRESH_SHELF");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        ShelfState.needRefresh = true;
        super.onPause();
        if (readType == 2) {
            if (book != null) {
                Statistics.onPageEnd("PAGE_BOOK_PLAY");
            }
        } else if (book != null) {
            Statistics.onPageEnd("PAGE_BOOK_TEXT");
            Statistics.onEventEnd("EVENT_INTO_WORDS_SHOW");
        }
    }

    final void onExit() {
        if (book != null) {
            PlayerService service = HMApp.getPlayerService();
            // Read type saved: reading when the player is hidden and nothing plays (progress saved
            // too), else audio or TTS according to the service mode.
            if (playerView.getVisibility() != View.VISIBLE && (service == null || !service.isPlaying())) {
                book.setReadType(Book.BOOK_READ_TYPE_READ);
                prefetchChapter();
            } else if (PlayerService.isAudioMode()) {
                book.setReadType(Book.BOOK_READ_TYPE_AUDIO);
            } else if (PlayerService.isTtsMode()) {
                book.setReadType(Book.BOOK_READ_TYPE_TTS);
            }
        }

        Logging.i("ListenPage", "LogUtils message close:" + book.getReadType());

        // A player opened from reading slides out and reading resumes through
        // refreshReadMode(true, false, false) with the menu's play controls refreshed.
        if (playerView.switchedFromRead) {
            //从阅读进入的听书界面，返回到阅读
            playerView.startAnimation(slideOutAnimation);
            playerView.setVisibility(View.GONE);
            bookView.setVisibility(View.VISIBLE);
            readType = 1;
            prefetchChapter();
            refreshReadMode(true, false, false);
            playerView.switchedFromRead = false;
            refreshAudioControls();
        } else if (book != null && !BookshelfManager.getInstance().isOnShelf(book.getBookId())) {
            showAddShelfDialog(this, book);
        } else {
            finish();
        }
    }

    /**
     * 根据播放状态刷新菜单中的播放控制
     */
    public void refreshAudioControls() {
        PlayerService service = HMApp.getPlayerService();
        // The menu shows the play state while the service plays, otherwise the stop state with a
        // reset.
        if (service != null && service.isPlaying()) {
            menuView.showPlayState();
        } else {
            menuView.showStopState();
            menuView.resetPlayState();
        }

        // The anchor avatar is set to null when there is no service.
        AnchorUtils.AnchorInfo player = service == null ? null : service.getAnchorInfo();
        menuView.setHostAvatar(player);
    }

    /**
     * 阅读转听书
     */
    private void switchReadToListen() {
        // readType changes first and the idle message is removed, since the idle screen timeout
        // applies only to reading; nothing more happens without a book or a current chapter.
        readType = 2;

        if (uiHandler != null) {
            uiHandler.removeMessages(MSG_IDLE);
        }

        if (book != null) {

            //加载音频页面
            playerView.setVisibility(View.VISIBLE);
            playerView.startAnimation(slideInAnimation);

            // The chapter on screen becomes current, and its page position is kept in
            // lastChapterIndex, lastPageStart and lastChapter for playAudio.
            setCurrentChapter(bookView.getCurrentChapter(), "switchReadToListen");
            if (curTextChapter != null) {
                chapterIndex = curTextChapter.getChapterIndex();
                chapterOffset = book.getReadTextChapterOffset();
                TextChapter.PageInfo pageInfo = bookView.getCurrentPage();
                if (pageInfo != null) {
                    Logging.i("ReadPage", "chapter index:" + chapterIndex + ", " + "[" + pageInfo.startPosition + ", " + pageInfo.endPosition + ")");
                    lastChapterIndex = chapterIndex;
                    lastPageStart = pageInfo.startPosition;
                    lastChapter = bookView.getCurrentChapter();
                } else {
                    Logging.e("ReadPage", "current page is null 8");
                }
                if (highlightSentence != null) {
                    Logging.i("ReadPage", "highlight sentence >>> chapter index : " + highlightSentence.chapterIndex + " [" + highlightSentence.start + ", " + highlightSentence.end + ")");
                }
                //高亮句子不在当前页时需要转页
                if (highlightSentence != null && pageInfo != null) {
                    // A turn is needed when the spoken sentence is in another chapter or not fully
                    // inside the page: page [1000, 1600) with sentence [1200, 1250) needs none;
                    // sentence [1580, 1650) does.
                    if (Integer.valueOf(chapterIndex) != highlightSentence.chapterIndex) {
                        highlightNeedsTurn = true;
                    } else if (pageInfo.startPosition <= highlightSentence.start && pageInfo.endPosition > highlightSentence.end) {
                        highlightNeedsTurn = false;
                    } else {
                        highlightNeedsTurn = true;
                    }
                }

                if (highlightNeedsTurn) {
                    playerView.showNewLocation();
                    // The reader panel runnable fires 10 seconds later on the UI thread.
                    Dispatch.getInstance().postDelayedByUIThread(new ReaderPanelRunnable(this), 10000L);
                } else {
                    playerView.hideNewLocation();
                }

                // listenTime comes from the saved book before the listen-mode refresh; the crash
                // type then records listening and the keep-screen-on flag is cleared.
                listenTime = book.getListenTime();
                refreshReadMode(true, false, false);
                setCrashingType(false);

                cancelIdleTimer();
                cancelIdleTimer();

                releaseScreenOn();
            }
        }
    }

    /*听书转阅读*/
    final void switchListenToRead() {
        refreshAudioControls();

        //首次阅读的引导提示
        showFirstReadGuide();

        resetIdleTimer();
        initChangeSource();

        // Leaving listening cancels the sleep timer and moves statistics from the player page to
        // the text page.
        SleepTimerManager.getInstance().cancel();

        Statistics.onPageEnd("PAGE_BOOK_PLAY");
        Statistics.onPageStart("PAGE_BOOK_TEXT");

        HashMap<String, String> params = new HashMap<>();
        params.put("EVENT_AUDIO_BOOK_ID", book.getBookId());
        params.put("EVENT_AUDIO_BOOK_NAME", book.getName());
        params.put("EVENT_AUDIO_BOOK_AUTHOR", book.getAuthor());
        Statistics.onEventStart("EVENT_INTO_WORDS_SHOW", params);

        params = new HashMap<>();
        params.put("EVENT_AUDIO_BOOK_ID", book.getBookId());
        params.put("EVENT_AUDIO_BOOK_NAME", book.getName());
        params.put("EVENT_AUDIO_BOOK_AUTHOR", book.getAuthor());
        Statistics.onEvent("EVENT_OPEN_WORDS", params);

        // readType is set to 1 before refreshReadMode, which branches on it.
        readType = 1;
        playerView.switchedFromRead = false;

        prefetchChapter();
        //从正在播放的句子处开始阅读
        int[] offsets = playerView.getSentence();
        if (offsets != null) {
            int offset = offsets[0];
            chapterOffset = offset >= 0 ? offset : 0;
        } else {
            chapterOffset = 0;
        }

        // The chapter comes from the current text chapter, else from the audio chapter's start
        // text chapter.
        if (curTextChapter != null) {
            chapterIndex = curTextChapter.getChapterIndex();
        } else {
            chapterIndex = String.valueOf(audioChapter.getStartTextChapterId());
        }

        if (readPath != null) {
            readPath.append("|").append(getPageName());
        }


        refreshReadMode(true, false, false);
        setCrashingType(true);
    }

    @Override
    public void onPageFlipStart() {
        Logging.d("xxx", "onPageFlipStart");
        // Hidden rather than removed so a cancelled flip can show it again.
        if (bannerAd != null) {
            bannerAd.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onPageFlipEnd(int previousChapterIndex, int previousPageIndex, int currentChapterIndex, int currentPageIndex) {
        // The current chapter follows the view; an invalid chapter index from the view returns
        // here, skipping progress, name, bookmark, save and ad.
        TextChapter textChapter = bookView.getCurrentChapter();
        if (textChapter == null) {
            setCurrentChapter((TextChapter) null, "onPageFlipEnd");
        } else {
            setCurrentChapter(textChapter, "onPageFlipEnd 2");
            int testChapterIndex = bookView.getCurrentChapterIndex();
            if(TextChapter.isValidChapterIndex(testChapterIndex)) {
                chapterIndex = String.valueOf(testChapterIndex);
            } else {
                return;
            }
        }

        // 翻页计算进度
        String feedUrl = null;
        if (textChapter != null) {
            Logging.d("ReadState", "正在计算进度: " + textChapter.getChapterId() + ", offset: " + bookView.getCurrentOffset());
            String index = textChapter.getChapterIndex();
            TextChapterInfo entity = ListUtils.getItem(chapterInfoList, NumberUtils.parseInt(index, -1) - 1);
            feedUrl = entity == null ? null : entity.getUrl();
            menuView.setNetworkUrl(feedUrl);
            updateProgressForPage(chapterInfoList, textChapter, bookView.getCurrentOffset(), "onPageFlipEnd");
        } else {
            TextChapterInfo entity = ListUtils.getItem(chapterInfoList, NumberUtils.parseInt(chapterIndex, -1) - 1);
            feedUrl = entity != null ? entity.getUrl() : feedUrl;
            menuView.setNetworkUrl(feedUrl);
            updateProgress(chapterInfoList, NumberUtils.parseInt(chapterIndex, -1));
        }

        // 显示章节名
        if (textChapter != null) {
            showChapterNameFor(textChapter);
        } else {
            showChapterName(ListUtils.getItem(chapterInfoList, NumberUtils.parseInt(chapterIndex, -1) - 1));
        }
        // 更新书签
        if (textChapter != null) {
            boolean mark = getBookmarkStore().isPageBookmarked(book.getBookId(), bookView.getCurrentPage());
            bookmarkIcon.setVisibility(mark ? View.VISIBLE : View.GONE);
        }
        // 翻页后保存阅读进度
        if (previousChapterIndex != currentChapterIndex) {
            prefetchChapter();
        } else if (previousPageIndex != currentPageIndex) {
            prefetchChapter();
        }
        // On a chapter's last page the stick ad appears 600 ms after the flip.
        if (textChapter != null && bookView.isLastPage() && bannerAd != null) {
            bannerAd.postDelayed(new StickAdShowRunnable(this), 600L);
        }
    }

    /**
     * 文章加载完成的回调
     *
     * @param textChapter
     */
    @Override
    public void onChapterReady(TextChapter textChapter) {
        if (bookView == null || textChapter == null) {
            return;
        }
        //预取后面的章节
        prefetchNextChapters(textChapter.chapterId);
        // The stick ad continues only for free books whose last-page ad config is open (getIfOpen
        // 1); an earlier stick ad is removed first.
        if (book == null || !book.isFree() || AdManager.config == null
                || AdManager.config.bookContentLastPageConfig == null
                || AdManager.config.bookContentLastPageConfig.getIfOpen() != 1) {
            return;
        }
        if (bannerAd != null) {
            adContainer.removeView(bannerAd);
            bookView.setStickADView(null);
        }
        List<TextChapter.PageInfo> pageInfos = textChapter.getPages();
        if (ListUtils.isEmpty(pageInfos)) {
            return;
        }
        int index = pageInfos.size() - 1;
        TextChapter.PageInfo pageInfo = pageInfos.get(index);
        if (pageInfo == null) {
            return;
        }

        TextChapter.LineInfo[] lineInfos = pageInfo.lines;
        if (lineInfos == null || lineInfos.length == 0) {
            return;
        }
        int i = 0;
        int len = lineInfos.length;
        for (; i < len; i++) {
            if (lineInfos[i] == null) {
                break;
            }
        }
        // 找到空行时取它的前一行，行数组已满时取第一行
        i = i < len ? i - 1 : 0;
        i = i >= 0 ? i : 0;

        TextChapter.LineInfo lineInfo = lineInfos[i];
        if (lineInfo == null) {
            return;
        }
        Paint nextPaint = DisplayConfig.getFontPaint();
        float descent = nextPaint != null ? nextPaint.getFontMetrics().bottom : 0.0f;
        int marginVertical = (int) getResources().getDimension(R.dimen.book_page_padding_vertical);
        int marginHorizontal = (int) getResources().getDimension(R.dimen.book_page_padding_horizontal);
        // The ad's top is the line's y plus the page margin plus the font's bottom metric: y 1000,
        // margin 40 and bottom 10 give 1050, and on a 1920-pixel screen the height is 1920 - 1050
        // - 80 = 790; width is screen width minus both side margins.
        final int preTop = (int) (descent + (lineInfo.originY + marginVertical));
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        final int preHeight = metrics.heightPixels - preTop - marginVertical * 2;
        final int preWidth = CommonUtils.getScreenWidth(this) - marginHorizontal * 2;
        Logging.d("xxx", "adWidth:" + preWidth + ", adHeight:" + preHeight);
        bannerAd = AdManager.createStickAd(this, preWidth, preHeight,
                new AdImageLoadCallback(this, preWidth, preHeight, preTop, marginHorizontal, metrics, marginVertical));
        // Added invisible; it shows after a flip ends on the last page or a flip is cancelled
        // there.
        if (bannerAd != null) {
            adContainer.addView(bannerAd);
            bannerAd.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onPageFlipCancel() {
        Logging.d("xxx", "onPageFlipCancel");
        // A cancelled flip leaves the reader on the same page, so the ad hidden at flip start
        // returns on the last page.
        if (bannerAd != null && bookView.isLastPage()) {
            bannerAd.setVisibility(View.VISIBLE);
        }

    }

    /*根据章节在目录中的位置更新菜单中上一章、下一章的可用状态*/
    void updateChapterNavigation(int position) {
        // The chapter id's catalog position sets the menu arrows: an id not found counts as
        // position 0, so no previous; found at position 9 of 10 gives previous but no next.
        // Exceptions are only printed.
        try {
            if (!ListUtils.isEmpty(chapterInfoList)) {
                int count = chapterInfoList.size();
                int index = 0;
                for (int i = 0; i < count; i++) {
                    TextChapterInfo chapterInfo = chapterInfoList.get(i);
                    if ((chapterInfo != null) && position == chapterInfo.getChapterId()) {
                        index = i;
                        break;
                    }
                }
                boolean hasPrevious = index > 0;
                boolean hasNext = index < --count;
                menuView.setChapterNavigation(hasPrevious, hasNext);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void goPreviousPage(boolean fromVolumeKey) {
        if (curTextChapter == null || bookView == null) {
            return;
        }

        // Moves back a page within the chapter; on page 0 the first chapter reports no earlier
        // chapter through onPreviousChapter(-1), any other goes to goPreviousChapter.
        int chapterIndex = NumberUtils.parseInt(curTextChapter.getChapterIndex(), 0);
        int chapterOffset = bookView.getCurrentPageIndex();
        if (chapterOffset > 0) {
            bookView.jumpToPage(chapterIndex, --chapterOffset);
        } else if (TextChapterInfoHelper.getInstance().isFirstChapter(book.getBookId(), book.isVt9Book(), siteKey, curTextChapter.getChapterId())) {
            onPreviousChapter(-1);
        } else {
            goPreviousChapter(fromVolumeKey);
        }

    }

    /*跳转到上一章*/
    void goPreviousChapter(boolean fromVolumeKey) {
        if (curTextChapter == null || ListUtils.isEmpty(chapterInfoList)) {
            return;
        }

        // The search starts at position 1, so the first catalog entry never finds a previous one
        // and nothing happens.
        int nextIndex = Integer.MAX_VALUE;
        int count = chapterInfoList.size();
        for (int i = 1; i < count; i++) {
            TextChapterInfo chapterInfo = chapterInfoList.get(i);
            if (chapterInfo != null && curTextChapter.getChapterId() == chapterInfo.getChapterId()) {
                nextIndex = i - 1;
                break;
            }
        }

        if (nextIndex != Integer.MAX_VALUE) {
            TextChapterInfo chapterInfo = chapterInfoList.get(nextIndex);
            if (chapterInfo == null) {
                // A null previous entry shows a toast only in debug builds.
                if (IflyHelper.isDebug()) {
                    ToastHelper.show(this, "previous chapter is not exist");
                }
                return;
            }

            int chapterId = chapterInfo.getChapterId();
            updateChapterNavigation(chapterId);

            int chapterIndex = NumberUtils.parseInt(chapterInfo.getChapterIndex(), -1);
            //音量键翻页时跳到上一章的最后一页，否则跳到上一章
            if (fromVolumeKey) {
                if (chapterIndex != -1) {
                    int chapterOffset = bookView.getCurrentPageIndex();
                    TextChapter testChapter = bookView.getChapter(chapterId);
                    // Acts only from page 0 and when the view already holds the previous chapter
                    // as a different object. A pay chapter opens at page 0 and a purchase starts
                    // when online; a free one opens at its last page.
                    if (chapterOffset == 0 && testChapter != null && testChapter != curTextChapter) {
                        int index = NumberUtils.parseInt(testChapter.getChapterIndex(), -1);
                        if (index != -1) {
                            if (TextChapter.isPayChapter(book, testChapter)) {
                                bookView.jumpToPage(index, 0);
                                if (IflyHelper.isConnectNetwork(this)) {
                                    buyChapter(testChapter, index, readType == 1, new BuyChapterCallback(this), "previousChapter");
                                } else {
                                    showToast(R.string.network_not_available);
                                }
                            } else {
                                bookView.jumpToPage(index, testChapter.getPagesCount() - 1);
                            }
                        }
                    }
                }
            } else {
                // Other paths load the previous chapter by id and index.
                bookView.loadChapter(chapterId, chapterIndex);
            }
        }
    }

    /*下一页，当前章已是最后一页时跳到下一章*/
    private void goNextPage(boolean fromVolumeKey) {
        if (curTextChapter == null || bookView == null) {
            return;
        }

        // Stays in the chapter until its last page; after that the latest chapter reports the end
        // through onNoChapterLoaded(true), any other goes to goNextChapter.
        int chapterOffset = bookView.getCurrentPageIndex();
        if (chapterOffset < curTextChapter.getPagesCount() - 1) {
            int chapterIndex = NumberUtils.parseInt(curTextChapter.getChapterIndex(), 0);
            bookView.jumpToPage(chapterIndex, ++chapterOffset);
        } else if (TextChapterInfoHelper.getInstance().isLatestChapter(book, siteKey, curTextChapter.getChapterId())) {
            onNoChapterLoaded(true);
        } else {
            goNextChapter(fromVolumeKey);
        }
    }

    /**
     * 跳转到下一章
     * @param resetChapterOffset
     */
    public void goNextChapter(boolean resetChapterOffset) {
        if (curTextChapter == null || ListUtils.isEmpty(chapterInfoList)) {
            Logging.e("ReadPage", "current chapter is null or catalog is empty");
            return;
        }
        int nextIndex = Integer.MAX_VALUE;
        // The search stops before the last entry, so the last chapter finds no next and only logs.
        int count = chapterInfoList.size() - 1;
        for (int i = 0; i < count; i++) {
            TextChapterInfo chapterInfo = chapterInfoList.get(i);
            if (chapterInfo != null && curTextChapter.getChapterId() == chapterInfo.getChapterId()) {
                nextIndex = i + 1;
                break;
            }
        }

        if (nextIndex == Integer.MAX_VALUE) {
            Logging.e("ReadPage", "current chapter is last chapter");
            return;
        }
        int chapterId = chapterInfoList.get(nextIndex).getChapterId();
        updateChapterNavigation(chapterId);
        // The index handed to bookView comes from getChapterIndexFor; the view then jumps to page
        // 0 of it.
        int chapterIndex = getChapterIndexFor(book.getBookId(), book.isVt9Book(), chapterId);
        bookView.loadChapter(chapterId, chapterIndex);
        bookView.jumpToPage(chapterIndex, 0);
    }

    private AudioOptionB createLoadCallback(boolean fromRead) {
        // fromRead is handed to the load callback unchanged.
        return new AudioLoadCallback(this, fromRead);
    }

    protected void onPlayNextChapter(TextChapter textChapter, AudioChapter audioChapter, boolean switched, int playerType) {
        // A TTS step swaps in the new text chapter as the only list entry.
        if (textChapter != null) {
            setCurrentChapter(textChapter, "onPlayNextChapter 1");
            textChapterList = new ArrayList<>(1);
            textChapterList.add(textChapter);
            playerView.resetPlayButton();
        } else {
            // An audio step clears subtitles and text, takes chapterIndex from the audio chapter's
            // start text chapter, and loads the audio list with the catalog.
            setCurrentChapter((TextChapter) null, "onPlayNextChapter 2");
            textChapterList = null;
            audioLrc = null;
            this.audioChapter = audioChapter;
            chapterIndex = String.valueOf(audioChapter.getStartTextChapterId());
            playerView.showLoading();
            playerView.resetPlayButton();
            playerView.resetLrc();
            audioLoader = ReaderFactory.createAudioLoader(this, book);
            audioLoader.withOptionB(createLoadCallback(false));
            audioLoader.loadAudioList(book, audioChapter, chapterInfoList);
        }
        // switched tells the player to show the next chapter; with playerType 2 the audio-to-TTS
        // prompt is checked again.
        if (switched) {
            playerView.onNextChapter();
            // With playerType 2, the audio-to-TTS prompt is checked again.
            if (playerType == 2) {
                showAudioToTtsDialog();
            }
        }
    }

    void onPlayProgress(int duration, int progress, int percent,int sentenceStart, int sentenceEnd,
                        int sentenceOffset, int textChapterIndex, int playerType) {
        // Returns before any work while an animation runs.
        if (animating) {
            Logging.d("ReadPage", "animation is starting, " +
                    "do less work to make the animation execute smoothly");
            return;
        }
        playerView.setProgress(percent);

        playerView.refreshPlayState();
        // Subtitle-based highlighting and the progress bar run only when the duration is known.
        if (duration > 0) {
            setAudioProgress(progress);
            playerView.updateProgress(duration, progress);
        }

        // Negative bounds mean no sentence; the highlight's chapter index comes from the player's
        // current text chapter, or 0.
        if (sentenceStart >= 0 && sentenceEnd >= 0) {
            TextChapter t = PlayerService.getCurrentTextChapter();
            int chapterIndex = t != null ? NumberUtils.parseInt(t.chapterIndex, 0) : 0;
            HighlightSentence sentence = new HighlightSentence(chapterIndex, sentenceStart, sentenceEnd);
            if (isNewHighlight(sentence)) {
                highlightSentence = sentence;
                // The text highlight layer is redrawn only while the player panel is hidden.
                if (playerView.getVisibility() != View.VISIBLE) {
                    bookView.refreshLayer("highlight");
                }
                playerView.scrollToSentence(new int[]{highlightSentence.start, highlightSentence.end}, true);
            }
            //读到当前页末尾时自动翻页
            if (highlightSentence.chapterIndex == bookView.getCurrentChapterIndex()) {
                TextChapter.PageInfo pageInfo = bookView.getCurrentPage();
                // The page turns once sentenceOffset is within 3 characters of the page end.
                if (autoPageTurn && pageInfo != null && Math.abs(sentenceOffset - pageInfo.endPosition) <= 3) {
                    goNextPage(false);
                }
            }
        }
    }

    private boolean isNewHighlight(HighlightSentence sentence) {
        // Equal sentences return false so redraws and scrolls are skipped; a missing highlight or
        // sentence returns true.
        return highlightSentence == null ||
                sentence == null ||
                highlightSentence.chapterIndex != sentence.chapterIndex ||
                highlightSentence.start != sentence.start ||
                highlightSentence.end != sentence.end;
    }

    //根据音频进度找到字幕行，高亮对应的句子并在需要时翻页
    private void setAudioProgress(int progress) {
        // Nothing happens without subtitles or a text chapter list.
        if (audioLrc == null || textChapterList == null) {
            return;
        }
        AudioLrc.LrcLine line = AudioPlayerView.findLrcLine(progress, audioLrc);
        if (line == null) {
            return;
        }

        TextChapter textChapter = null; //匹配的正文章节
        boolean hasAudioChapterIds = false;
        int precedingTextLength = 0;  //匹配章节之前各章节内容的总长度
        // Finds the text chapter of the subtitle line; precedingTextLength sums the content
        // lengths of list entries before the match and offsets the player scroll.
        for (TextChapter tmp : textChapterList) {
            int testChapterId = findChapterIdByIndex(line.getChapterIndex());
            if (tmp.getChapterId() == testChapterId) {
                textChapter = tmp;
                hasAudioChapterIds = true;
                break;
            }
            precedingTextLength = tmp.content().length() + precedingTextLength;
        }
        if (!hasAudioChapterIds) {
            precedingTextLength = 0;
        }

        if (textChapter == null) {
            Logging.e(TAG, "字幕和音频章节不匹配！");
            return;
        }

        setCurrentChapter(textChapter, "setAudioProgress");
        if (textChapter.content() == null) {
            Logging.e("ReadPage", "audio -> text chpater index : " + textChapter.chapterIndex + ", content is empty");
            return;
        }

        if (line.getText() == null) {
            Logging.d("ReadPage", "not found highlight sentence");
            return;
        }
        // The first occurrence of the subtitle text gives start; its length added gives end.
        int start = textChapter.content().indexOf(line.getText());
        if (start <= -1) {
            Logging.d("ReadPage", "highlight sentence is empty");
            return;
        }

        // 设置高亮句子
        int end = line.getText().length() + start;
        HighlightSentence sentence = new HighlightSentence(NumberUtils.parseInt(textChapter.chapterIndex, 0), start, end);
        if (isNewHighlight(sentence)) {
            highlightSentence = sentence;
            if (playerView.getVisibility() != View.VISIBLE) {
                bookView.refreshLayer("highlight");
            }
            if (start + precedingTextLength >= 0) {
                playerView.scrollToSentence(new int[]{start + precedingTextLength, precedingTextLength + end}, true);
            }
        }

        // 高亮自动翻页
        int startProgress = line.getFrom();
        // Linear position inside the line: from 10000 to 14000 ms at 12000 with sentence [200,
        // 240) gives 220; within 3 characters of the page end the page turns.
        int offset = (int) ((progress - startProgress) * 1.0f / (line.getTo() - startProgress) * (end - start) + start);
        Logging.d("ReadPage", "offset : " + offset);

        if (highlightSentence.chapterIndex == bookView.getCurrentChapterIndex()) {
            TextChapter.PageInfo pageInfo = bookView.getCurrentPage();
            if (autoPageTurn && pageInfo != null && Math.abs(offset - pageInfo.endPosition) <= 3) {
                goNextPage(false);
            }
        }
    }

    /**
     * Catalog position index - 1 gives the id; otherwise the database is asked with siteKey. No
     * book gives -1.
     */
    private int findChapterIdByIndex(int index) {
        int chapterId = -1;

        if (book == null) {
            return chapterId;
        }

        List<TextChapterInfo> chapterList = chapterInfoList;
        if (ListUtils.isNotEmpty(chapterList) && TextChapter.isValidChapterIndex(index)) {
            TextChapterInfo info = ListUtils.getItem(chapterList, index - 1);
            if (info != null) {
                return info.getChapterId();
            }
        }

        return TextChapterInfoHelper.getInstance().
                getNthChapterId(book.getBookId(), book.isVt9Book(), siteKey, index);
    }

    @Override
    protected void onPlayerStateChanged(int state) {
        // State 3 also updates the anchor shown, 4 only refreshes, and any other state is handled
        // as stopped.
        switch (state) {
            case 3:
                playerView.refreshPlayState();
                PlayerService service = HMApp.getPlayerService();
                AnchorUtils.AnchorInfo info = service == null ? null : service.getAnchorInfo();
                playerView.setAnchor(info);
                break;
            case 4:
                playerView.refreshPlayState();
                break;
            default:
                playerView.onPlayStopped();
                break;
        }
    }

    //音量键翻页，菜单键切换菜单
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        // Any key restarts the idle timer in read mode.
        if (readType == 1) {
            resetIdleTimer();
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Volume keys turn pages only when volume flipping is on, the menu is hidden, the
                // text is visible and a player service exists and is not playing; then the key is
                // consumed.
                if (DisplayConfig.isVolumeKeyFlip() && !menuView.isShowing() && bookView.getVisibility() == View.VISIBLE
                        && HMApp.getPlayerService() != null && !HMApp.getPlayerService().isPlaying()) {
                    goPreviousPage(true);
                    return handled;
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (DisplayConfig.isVolumeKeyFlip() && !menuView.isShowing() && bookView.getVisibility() == View.VISIBLE
                        && HMApp.getPlayerService() != null && !HMApp.getPlayerService().isPlaying()) {
                    goNextPage(true);
                    return handled;
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                // The menu key toggles the menu only while the player is hidden; all keys then
                // reach the superclass.
                if (playerView.getVisibility() != View.VISIBLE) {
                    updateMenuState(!menuView.isShowing(), true);
                    onMenuVisibilityChanged(menuView.isShowing());
                }
                break;
            default:
                break;
        }
        handled = super.onKeyDown(keyCode, event);
        return handled;
    }

    private void onMenuVisibilityChanged(boolean visible) {
    }

    /**
     * Asks for storage write access only when it is not already granted.
     */
    private void requestStoragePermission() {
        // The request uses code 2.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        }
    }

    void onFirstChapterReached() {
        showFirstChapter();
    }

    void onAudioUrlChanged(String url) {
        // Shows loading only when the changed URL equals the current audio chapter's absolute URL.
        if (audioChapter != null && url != null && url.equals(audioChapter.absoluteAudioUrl())) {
            playerView.showLoading();
        }
    }

    public void onLoadAnchorFailed() {
        postAnchorLoadFailed(true);
    }

    void postAnchorLoadFailed(final boolean showToast) {
        // Posted to the UI thread so callers on any thread can use it.
        Dispatch.getInstance().postByUIThread(new LoadAnchorFailedTask(this, showToast));
    }

    void onAudioFinished(boolean manual) {
        // A manual end shows a toast for a finished or a serialized book; a natural end shows a
        // dialog that ignores outside taps and stops the player.
        if (manual) {
            if (Book.isEnd(book)) {
                showToast(R.string.last_chapter);
            } else if (Book.isSerialize(book)) {
                showToast(R.string.serial_last_chapter);
            }
        } else {
            AlertDialog dialog = new AlertDialog(this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage(R.string.book_audio_is_over);
            dialog.setCenterButton(R.string.i_know_1);
            dialog.show();
            playerView.onPlayStopped();
        }
    }

    //*******************************  以下是广告方法  *****************************************//

    public void updateBottomAd() {
        // The bottom bar loads an ad when enabled; its handle is released in onDestroy.
        if (AdManager.isBottomAdEnabled()) {
            adBottomLayout.setVisibility(View.VISIBLE);
            adRef = AdManager.loadBottomAd(this, R.id.bottomAdView, null);
        } else {
            adBottomLayout.setVisibility(View.GONE);
        }
    }

    //退出时询问是否加入书架
    public static void showAddShelfDialog(Activity context, final Book book) {
        // The left button (do not add) goes to RemoveBookExitListener, the right (add) to
        // RestoreBookClickListener, and keys to BackKeyFinishListener.
        int direction = context.getResources().getColor(R.color.dialog_right_btn_color);
        int deny = context.getResources().getColor(R.color.dialog_left_btn_color);

        AlertDialog dialog = new AlertDialog(context);
        dialog.setMessage(R.string.add_to_bookshelf_tip);

        dialog.setLeftButton(context.getString(R.string.do_not_add), deny,
                new RemoveBookExitListener(book, context));
        dialog.setRightButton(context.getString(R.string.add_to_bookshelf), direction,
                new RestoreBookClickListener(book, context));
        dialog.setOnKeyListener(new BackKeyFinishListener(context));

        dialog.show();
    }

    void onBatteryChanged(Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        if (batteryView != null) {
            // Fills the gauge in proportion to level over scale inside its width minus 4 pixels
            // each side: level 50 of 100 in a 48-pixel view gives 50 * 40 / 100 = 20.
            int level2 = level * (batteryView.getLayoutParams().width - 4 - 4) / scale;
            batteryView.setLevel(level2);
        }
    }

    final void applyBackground() {
        // Assumes a loaded theme, as getTheme is used without a null check.
        if (adBottomLayout != null) {
            int backgroundColor = DisplayConfig.getTheme().getBackgroundColor();
            adBottomLayout.setBackgroundColor(backgroundColor);
        }
    }

    /*阅读状态下，弹出章节间广告*/
    private void showReadAds() {
        // Needs the content ad config open.
        if (AdManager.config == null || AdManager.config.getBookContentConfig() == null
                || AdManager.config.getBookContentConfig().getIfOpen() != 1) {
            return;
        }

        // Inflated once; background and slide tag follow the current theme, and an unlisted theme
        // keeps the previous image.
        if (adView == null) {
            adView = View.inflate(this, R.layout.book_read_ads, null);
        }

        adLayout = (LinearLayout) adView.findViewById(R.id.adViewLayout);
        LinearLayout layout2 = (LinearLayout) adView.findViewById(R.id.read_ads_tip_layout);
        ImageView imageView = (ImageView) adView.findViewById(R.id.slide_tag);
        if (DisplayConfig.getTheme() != null) {
            int backgroundColor = DisplayConfig.getTheme().getBackgroundColor();
            adView.setBackgroundColor(backgroundColor);
        }

        if ("blue".equals(DisplayConfig.getTheme().getName())) {
            imageView.setImageResource(R.drawable.slide_tag_blue);
        } else if ("white".equals(DisplayConfig.getTheme().getName())) {
            imageView.setImageResource(R.drawable.slide_tag_white);
        } else if ("yellow".equals(DisplayConfig.getTheme().getName())) {
            imageView.setImageResource(R.drawable.slide_tag_yellow);
        } else if ("green".equals(DisplayConfig.getTheme().getName())) {
            imageView.setImageResource(R.drawable.slide_tag_green);
        } else if ("night".equals(DisplayConfig.getTheme().getName())) {
            imageView.setImageResource(R.drawable.slide_tag_night);
        } else if ("dark_blue".equals(DisplayConfig.getTheme().getName())) {
            imageView.setImageResource(R.drawable.slide_tag_big_blue);
        }

        // An already loaded ad is shown again with the show animation; otherwise a new ad loads
        // and the tip area gets a touch listener.
        if (adLayout != null && adLayout.getChildCount() == 1) {
            adView.setVisibility(View.VISIBLE);
            rootLayout.addView(adView);
            adView.startAnimation(adShowAnimation);
        } else {
            AdManager.loadReadAd(activity, new DismissAdListener(this));
            layout2.setOnTouchListener(new TouchHideListener(this));
        }
    }

    /*按配置的起始章节和间隔判断该章节是否显示广告*/
    private boolean isAdChapter(int chapterIndex) {
        try {
            if (AdManager.config == null) {
                return false;
            }
            int pos = AdManager.config.getBookContentConfig().getStart();
            int cnt = AdManager.config.getBookContentConfig().getInterval();
            // An id matches when id % interval equals start: start 2 and interval 5 give 2, 7, 12;
            // interval 0 matches nothing. No config or any error gives false.
            if (cnt != 0 && chapterIndex % cnt == pos) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    void setFlipMode(int flipType) {
        Log.d("ReadState", "接收到flip_modegu");
        bookView.setFlipMode(flipType);
    }

    void showMoreMenu() {
        // Ignored while the view is busy.
        if (!bookView.isBusy()) {
            TextChapter textChapter = bookView.getCurrentChapter();
            if (textChapter != null) {
                TextChapter.PageInfo pageInfo = textChapter.getPage(bookView.getCurrentPageIndex());
                // Progress is page start over page end: start 500, end 1000 gives 50.
                int progress = pageInfo != null ? (int) ((pageInfo.startPosition * 100f) / pageInfo.endPosition) : 0;
                String title = textChapter.getName();
                // A blank chapter name falls back to the header text.
                if (StringUtils.isBlank(title)) {
                    title = (String) chapterNameView.getText();
                }
                ReadMoreMenuDialog
                        .create(book, String.valueOf(textChapter.getChapterId()), title, progress, pageInfo)
                        .setDismissListener(new ResetDismissListener(this))
                        .show(getSupportFragmentManager(), "");
            }
        }
    }

    public void onFeedbackSent() {
        // Clears the saved feedback draft keys once sending succeeded.
        PreferenceUtils.getInstance().putString("feed_book_error", "");
        PreferenceUtils.getInstance().putString("feed_book_error_contact", "");
        PreferenceUtils.getInstance().putString("feed__book_error_index", "");
        showToast(getString(R.string.read_feed_success));
    }

    public void showFeedbackToast(String str) {
        showToast(str);
    }

    private static TextChapterInfo findChapterInfo(TextChapter textChapter, List<TextChapterInfo> chapterInfoList) {
        // Linear search by chapter id, skipping null entries; null without a chapter or with an
        // empty catalog.
        if (textChapter == null || ListUtils.isEmpty(chapterInfoList)) {
            return null;
        }
        TextChapterInfo chapterInfo = null;
        for (TextChapterInfo info : chapterInfoList) {
            if (info == null) {
                continue;
            }

            if (info.getChapterId() == textChapter.getChapterId()) {
                chapterInfo = info;
                break;
            }
        }
        return chapterInfo;
    }


    void addBookmark() {
        TextChapter textChapter = bookView.getCurrentChapter();
        if (textChapter == null) {
            return;
        }

        // The bookmark stores the page's start offset (0 without a page), the content length as
        // total, and the parsed index (-1 if not a number).
        TextChapter.PageInfo page = bookView.getCurrentPage();
        int offset = page != null ? page.startPosition : 0;
        int total = textChapter.content().length();

        Bookmark bookmark = new Bookmark();
        bookmark.setBookId(book.getBookId());
        bookmark.setChapterIndex(NumberUtils.parseInt(textChapter.getChapterIndex(), -1));
        String chapterName = textChapter.getName();

        //章节本身没有名称时从目录中找
        if (StringUtils.isBlank(chapterName) || chapterName.equals(textChapter.htmlText())) {
            TextChapterInfo chapterInfo = findChapterInfo(textChapter, chapterInfoList);
            if (chapterInfo != null && !StringUtils.isBlank(chapterInfo.getName())) {
                chapterName = chapterInfo.getName();
            }
        }

        bookmark.setChapterName(chapterName);
        bookmark.setOffset(offset);
        bookmark.setTotal(total);
        // The sentence at that offset becomes the label when one exists.
        String sentence = textChapter.getSentenceByOffset(offset);
        if (sentence != null) {
            bookmark.setLabel(sentence);
        }
        Logging.d(TAG, bookmark.toString());

        getBookmarkStore().onBookmark(bookmark);

        if (bookmarkIcon != null) {
            bookmarkIcon.setVisibility(View.VISIBLE);
        }
        showToast(R.string.add_bookmark_success);
    }


    void removeBookmark() {
        TextChapter textChapter = bookView.getCurrentChapter();
        if (textChapter == null) {
            return;
        }

        int pageIndex = bookView.getCurrentPageIndex();
        TextChapter.PageInfo pageInfo = textChapter.getPage(pageIndex);
        // Removal goes through onPageSelected with the page at the current index; the icon is
        // hidden in any case.
        getBookmarkStore().onPageSelected(book.getBookId(), pageInfo);

        bookmarkIcon.setVisibility(View.GONE);
        showToast(R.string.delete_bookmark_success);
    }

    final void onShareClicked() {
        // Low storage shows a dialog and stops.
        if (!FileUtils.hasEnoughStorageSpace()) {
            new AlertDialog(this).setMessage(R.string.not_enough_storage_space)
                    .setCenterButton(R.string.i_know)
                    .show();
            return;
        }

        boolean share = false;
        try {
            //已下载或已安装流量应用且开关打开时引导到流量应用，否则显示分享下载框
            FlowMsg msg = FlowMsgHelper.parseFlowMsg(FlowMsgHelper.getSavedMsg());
            if (msg != null) {
                String flowUrl = FlowMsgHelper.getApkUrl(msg);
                String apkName = FlowMsgHelper.getApkPath(msg);
                boolean hasDownloadApk = ApkDownloadHelper.isDownloaded(this, flowUrl, apkName);
                boolean installed = IflyHelper.isInstalled(this, msg.getFlowAppPackageName());
                // A saved flow message leads to the flow app dialog when its APK is downloaded or
                // installed and getDownloadWordIsOpen is 1; any other case, including a parse
                // exception, opens the share dialog.
                if ((hasDownloadApk || installed) && msg.getDownloadWordIsOpen() == 1) {
                    FlowDownloadHelper.showFlowDialog(this, msg, installed, hasDownloadApk, apkName, null);
                } else {
                    share = true;
                }
            } else {
                share = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            share = true;
        }

        if (share) {
            showShareDialog();
        }
    }

    private void showShareDialog() {
        // Needs a current chapter.
        TextChapter textChapter = bookView.getCurrentChapter();
        if (textChapter == null) {
            return;
        }
        ChapterLoadCallback callback = new ChapterLoadCallback(this);
        flowDialog = ChapterDownloadFragment.newInstance(
                this, book, chapterInfoList, textChapter, 10000,
                callback, initPayParams());
        flowDialog.show(getSupportFragmentManager(), "");
        // The running download reports to the share dialog from here on.
        if (downloadHelper != null) {
            downloadHelper.setListener(flowDialog);
        }
        // The share statistic is sent only for books whose isVt9Book is false; errors are printed.
        if (!book.isVt9Book()) {
            try {
                Statistics.onShareEvent(book.getBookId(), "1", String.valueOf(textChapter.getChapterId()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    final void releaseDownload() {
        // Cancels and drops the download helper so a later share starts without it.
        if (downloadHelper != null) {
            downloadHelper.cancel();
            downloadHelper = null;
        }
    }

    /*****************************************************************************************/
    @Override
    public void onStart(int chapterIndex) {
        // The top notice appears only while the menu is hidden; the bottom one always.
        if (downloadTip.getVisibility() != View.VISIBLE && !menuView.isShowing()) {
            downloadTip.setVisibility(View.VISIBLE);
        }
        downloadTip.setText(getString(R.string.downloading_book));

        if (downloadTipBottom.getVisibility() != View.VISIBLE) {
            downloadTipBottom.setVisibility(View.VISIBLE);
        }
        downloadTipBottom.setText(getString(R.string.downloading_book));
    }

    @Override
    public void onError() {
        downloadTip.setVisibility(View.GONE);
        downloadTipBottom.setVisibility(View.GONE);
    }

    @Override
    public void onProgress(String bookId, int totalCount, int completeCount, int fileLength, int curLength) {
    }

    @Override
    public void onComplete() {
        downloadTip.setVisibility(View.GONE);
        downloadTipBottom.setVisibility(View.GONE);
        // The loader is handed this context again after a completed download.
        readStateObserver.attachContext(this);
    }

    private void showFirstChapter() {
        showToast(R.string.first_chapter);
    }

    private void showLastChapter() {
        showToast(R.string.serial_last_chapter);
    }

    @Override
    public void onRefreshRequired() {
        // Opens the menu with animation.
        updateMenuState(true, true);
        onMenuVisibilityChanged(true);
    }

    /*******************************************************************************/
    private void keepScreenOn() {
        Logging.d("keepScreenON", "open");
        // While set, the window keeps the screen on; the idle message and the switch to listening
        // clear it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void releaseScreenOn() {
        Logging.d("keepScreenON", "close");
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void onPlayTimeChanged(int playSeconds) {
        // The player shows the sleep timer mode with the seconds played.
        playerView.onTimerChanged(SleepTimerManager.getInstance().getMode(), playSeconds);
    }

    public void refreshPlayerSpeed() {
        // Same timer refresh with 0 seconds.
        playerView.onTimerChanged(SleepTimerManager.getInstance().getMode(), 0);
    }

    /**
     * 目录中有该章节时直接返回，否则从数据库中查询
     *
     * @param bookId
     * @param vt9
     * @param id
     * @return
     */
    public int getChapterIndexFor(String bookId, boolean vt9, int id) {
        // No book id gives -1.
        if (bookId == null) {
            return -1;
        }

        // When the catalog holds an entry whose chapter id equals id, that id is returned;
        // otherwise the database helper parses it with siteKey.
        if (chapterInfoList != null && book != null && bookId.equals(book.getBookId())) {
            for (TextChapterInfo chapterInfo : chapterInfoList) {
                if (chapterInfo != null && id == chapterInfo.getChapterId()) {
                    return chapterInfo.getChapterId();
                }
            }
        }

        return TextChapterInfoHelper.getInstance().parseChapterIndex(bookId, vt9, siteKey, id);
    }

    @Override
    public void onChapterPayRequired(TextChapter textChapter) {
        // Opens the purchase only for pay chapters.
        showPayDialog(textChapter);
    }

    private void showPayDialog(TextChapter curText) {
        if (curText != null && book != null && TextChapter.isPayChapter(book, curText)) {
            // The index comes from the database helper and true is passed as the purchase flag.
            buyHelper = new OrderPayManager(new ChapterOrderCallback(this));
            int chapterIndex = TextChapterInfoHelper.getInstance().parseChapterIndex(book.getBookId(), book.isVt9Book(), siteKey, curText.getChapterId());
            buyHelper.purchaseWithResult(this, this,
                    book, curText,
                    chapterIndex, true, initPayParams());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the book and read type that loadSavedState reads back; nothing is saved without a
        // book.
        if (book != null) {
            outState.putParcelable("book", book);
            outState.putInt("read.type", readType);
        }
    }

    //在后台保存当前阅读的章节
    private void prefetchChapter() {
        // Skipped while the text view is hidden; the save runs on the shared executor with the
        // chapter on screen.
        if (bookView.getVisibility() == View.VISIBLE) {
            TextChapter textChapter = bookView.getCurrentChapter();
            CommonExecutor.executeSingle(new SaveReadProgressTask(this, textChapter));
        }
    }

    @Override
    public void onDestroy() {
        // Stops the load, queued messages and the screen-on flag before teardown; uiHandler exists
        // by then because initViews created it through updateClock.
        if (loadTask != null) {
            loadTask.cancel();
            loadTask = null;
        }
        uiHandler.removeCallbacksAndMessages(null);
        releaseScreenOn();
        readStateObserver.attachContext(this);

        AdManager.release(adRef);

        super.onDestroy();

        // Clearing after super leaves no open-page marker for a normal close.
        clearCrashing();

        // The player view is released last.
        playerView.release();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Volume key-ups are consumed when volume flipping is on and the menu is hidden,
                // matching onKeyDown; otherwise the case falls through to the superclass.
                if (DisplayConfig.isVolumeKeyFlip() && !menuView.isShowing()) {
                    handled = true;
                    break;
                }
            default:
                handled = super.onKeyUp(keyCode, event);
                break;
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        // Back closes the ad overlay first, then the menu when the player is hidden, and only then
        // exits.
        if (adView != null && adView.getVisibility() == View.VISIBLE) {
            adView.setVisibility(View.GONE);
            adView.setAnimation(adHideAnimation);
            rootLayout.removeView(adView);
        } else if (menuView.isShowing() && playerView.getVisibility() != View.VISIBLE) {
            updateMenuState(false, true);
            onMenuVisibilityChanged(false);
        } else {
            onExit();
        }
    }

    private void updateMenuState(boolean show, boolean animate) {
        // Acts only while the text view is visible.
        if (bookView.getVisibility() == View.VISIBLE) {
            if (menuView != null) {
                if (show) {
                    // The menu is added to the root only when detached, so it is never added
                    // twice.
                    if (menuView.getParent() == null) {
                        rootLayout.addView(menuView);
                    }

                    if (book != null && bookView.getCurrentChapter() != null) {
                        updateChapterNavigation(bookView.getCurrentChapter().getChapterId());
                    } else {
                        menuView.setChapterNavigation(false, false);
                    }
                    if (book != null) {
                        // The charge flag is on when getChargeSys returns "1".
                        menuView.setChargeFlag("1".equals(book.getChargeSys()));
                    }

                    TextChapter textChapter = bookView.getCurrentChapter();
                    if (textChapter != null) {
                        int count = textChapter.getPagesCount();
                        if (count > 0) {
                            // Page 3 of 10 gives (3 * 100) / 10 = 30.
                            int progress = (bookView.getCurrentPageIndex() * 100) / count;
                            menuView.setChapterProgress(progress);
                        }
                    }

                    menuView.showMenu(true);
                    refreshAudioControls();
                    if (downloadTip.getVisibility() == View.VISIBLE) {
                        downloadTip.setVisibility(View.GONE);
                    }
                } else {
                    menuView.hideMenu(animate);
                }
            }
        }
    }

    /* 每分钟刷新一次当前时间 */
    private void updateClock() {
        // Shows the time now and schedules what-code 0 one minute later; ReadHandler calls back
        // here, so each tick schedules the next.
        Calendar calendar = Calendar.getInstance();
        timeView.setText(TIME_FORMAT.format(calendar.getTime()));
        if (uiHandler == null) {
            uiHandler = new ReadHandler(this);
        }
        uiHandler.sendEmptyMessageDelayed(0, 60 * 1000L);
    }


    /*联网时预取当前章节之后的五章*/
    private void prefetchNextChapters(int tId) {
        // Needs a book, a network connection and a catalog.
        if (book == null || !IflyHelper.isConnectNetwork(this) || ListUtils.isEmpty(chapterInfoList)) {
            return;
        }

        int size = chapterInfoList.size();
        int index = -1;
        for (int i = 0; i < size; i++) {
            TextChapterInfo chapterInfo = chapterInfoList.get(i);
            if (chapterInfo != null && tId == chapterInfo.getChapterId()) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            return;
        }

        List<TextChapterInfo> list = new ArrayList<>();
        // At most five following chapters: at position 8 of 10, count is min(14, 10) = 10, so only
        // position 9 is prefetched.
        int count = Math.min(index + 6, size);
        for (int i = index + 1; i < count; i++) {
            list.add(chapterInfoList.get(i));
        }
        if (!ListUtils.isEmpty(list)) {
            if (chapterPrefetcher == null) {
                // Built on first use for the current book and site key.
                chapterPrefetcher = ReaderFactory.createChapterListLoader(book, siteKey);
            }
            chapterPrefetcher.onChaptersLoaded(list);
        }
    }

    //音频切换到TTS的提示框
    private void showAudioToTtsDialog() {
        Book book = ListenConfig.getInstance().getLastBook();
        // Compares the last listened book from ListenConfig with the saved book id; the offset is
        // read each time but the dialog is built once, with the offset read then.
        String bookId = PreferenceUtils.getInstance().getString("audio_to_tts_book_id");
        int chapterOffset = PreferenceUtils.getInstance().getInt("audio_to_tts_chapter_index", 0);
        if (book != null
                && !TextUtils.isEmpty(bookId)
                && book.getBookId().equals(bookId)
                && bookId.equals(book.getBookId())) {
            if (ttsSwitchDialog == null) {
                ttsSwitchDialog = new AlertDialog(this);
                ttsSwitchDialog.setTitle(R.string.player_tip_title);
                ttsSwitchDialog.setMessage(R.string.audio_to_tts);
                ttsSwitchDialog.setLeftButton(R.string.alert_cancel, new ClearAudioTtsDialogListener(this));
                ttsSwitchDialog.setRightButton(R.string.listen_tts, new StartTtsListenListener(this, book, chapterOffset));
                ttsSwitchDialog.setHighlight(1);
            }
            ttsSwitchDialog.setCanceledOnTouchOutside(false);
            ttsSwitchDialog.show();
        }
    }

    @Override
    public void onPreviousChapter(int chapterIndex) {
        Logging.d("ReadPage", "onPreviousChapter chapterIndex:" + chapterIndex);
        // 0 and -1 both mean there is no earlier chapter.
        if (chapterIndex == 0 || chapterIndex == -1) {
            showFirstChapter();
        }
    }

    @Override
    public void onChapterChanged(int chapterIndex) {

    }

    @Override
    public void onLoadFinished() {

    }

    /**
     * 获取到的书籍推荐
     *
     * @param recommendation
     */
    @Override
    public void setRecommendation(final BookRecommendation recommendation) {
        // Only stores it; the next end-of-book reach opens it through onNoChapterLoaded.
        this.recommendation = recommendation;
    }

    @Override
    public void onError(IflyException exception) {
    }

    @Override
    public void onNoRecommendation() {
        // With no recommendation stored, openRecommendation changes source for third-party novels
        // or shows the last-chapter toast when nothing plays.
        openRecommendation();
    }

    private void openRecommendation() {
        if (book == null) {
            return;
        }

        if (recommendation == null) {
            if (book.isThirdNovel()) {
                openChangeSource();
            } else if (HMApp.getPlayerService() == null || !HMApp.getPlayerService().isPlaying()) {
                showLastChapter();
            }
        } else {
            // The recommendation gets the current book id before the browser opens.
            recommendation.bookId = book.getBookId();
            String url = recommendation.h5Url;
            if (!StringUtils.isBlank(url)) {

                // A URL that already has a query gets "&", one without gets "?"; then bookId
                // (recommendIds), chapterIndex (current or "1") and siteId (empty when blank) are
                // appended, and a URL not starting with "http" is made absolute through
                // UserSession.
                String params = url.contains("?") ? url + "&" : url + "?";
                String index = curTextChapter != null ? curTextChapter.chapterIndex : "1";
                url = params + "bookId=" + recommendation.recommendIds + "&chapterIndex=" + index;
                String siteId = StringUtils.isEmpty(book.siteId) ? "" : book.siteId;
                url = url + "&siteId=" + siteId;
                if (!url.startsWith("http")) {
                    url = UserSession.absoluteUrl(url);
                    SwipeBackBrowserActivity.start(this, url, recommendation);
                } else {
                    SwipeBackBrowserActivity.start(this, url, recommendation);
                }
            }
        }
    }

/***********************************************************************************************/

    @Override
    protected void buyChapterAndPlay(Book book, TextChapter textChapter) {
        // An index that does not parse (-1) starts no purchase; the read-mode flag is passed to
        // the purchase.
        int chapterIndex = NumberUtils.parseInt(textChapter.getChapterIndex(), -1);
        if (chapterIndex >= 0) {
            PaySuccessCallback payCallback = new PaySuccessCallback(this, book);
            buyHelper = new OrderPayManager(payCallback);
            buyHelper.purchaseWithResult(this, this, book, textChapter, chapterIndex, readType == 1, initPayParams());
        }
    }

    protected void playChapterOnCellular(Book book, TextChapter textChapter) {
        if (book == null || textChapter == null) {
            return;
        }
        PlayerService service = HMApp.getPlayerService();
        if (service != null) {
            // This path always goes through the cellular-data prompt.
            CellularPlayDialog.PlayerStartCallback listener = new PlayBookCallback(this, service, book, textChapter);
            CellularPlayDialog.show(activity, R.string.play_audio_under_cellular_title, R.string.play_audio_under_cellular_message, listener);
        }
    }

    //阅读时保持屏幕常亮，闲置30分钟后取消
    private void resetIdleTimer() {
        // Removing the pending message first keeps a single timeout in the queue before the new
        // one is posted.
        cancelIdleTimer();
        uiHandler.sendEmptyMessageDelayed(MSG_IDLE, 1800000L);
        keepScreenOn();
    }

    private void cancelIdleTimer() {
        // Creates the handler when needed, so this can run before updateClock.
        if (uiHandler == null) {
            uiHandler = new ReadHandler(this);
        }
        uiHandler.removeMessages(MSG_IDLE);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Any touch or key while reading restarts the timeout.
        if (readType == 1) {
            resetIdleTimer();
        }
    }

    /**
     * Preference key of the open-page marker.
     */
    private static final String KEY_READ_LISTEN_CRASH_MEMORY = "key.read.listen.crash.memory";

    /**
     * Preference key of the mode recorded with the marker.
     */
    private static final String KEY_READ_LISTEN_CRASH_MEMORY_TYPE = "key.read.listen.crash.memory.type";

    // 标记阅读页处于打开状态，正常离开页面时清除
    private static final void markCrashing() {
        // Set from onCreate, onNewIntent and onResume.
        PreferenceUtils.getInstance().putBoolean(KEY_READ_LISTEN_CRASH_MEMORY, true);
    }

    /**
     * Cleared in onDestroy and before each activity start from this page; onResume sets it again
     * on return.
     */
    private static final void clearCrashing() {
        PreferenceUtils.getInstance().putBoolean(KEY_READ_LISTEN_CRASH_MEMORY, false);
    }

    /**
     * True means the marker was set and neither destroy nor an activity start has cleared it
     * since.
     */
    public static final boolean isCrashing() {
        return PreferenceUtils.getInstance().getBoolean(KEY_READ_LISTEN_CRASH_MEMORY, false);
    }

    // 记录当时是阅读（true）还是听书（false）
    public static final void setCrashingType(boolean read) {
        // true for reading, false for listening.
        PreferenceUtils.getInstance().putBoolean(KEY_READ_LISTEN_CRASH_MEMORY_TYPE, read);
    }

    public static final boolean isCrashingType() {
        return PreferenceUtils.getInstance().getBoolean(KEY_READ_LISTEN_CRASH_MEMORY_TYPE);
    }

    private boolean shouldClearCrash(Intent intent) {
        // Every intent qualifies, so each activity start from this page clears the marker.
        return true;
    }

    @Override
    public void startActivity(Intent intent) {
        // Clears the marker before handing the start to the framework.
        if (shouldClearCrash(intent)) {
            clearCrashing();
        }
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Same marker rule for starts that expect a result.
        if (shouldClearCrash(intent)) {
            clearCrashing();
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    public static long calcPlaybackPosition(int chapterOffset, AudioLrc token, TextChapter textChapter,
                                            boolean useOffset) {
        // -1 means no time: missing subtitles or chapter, a negative index, or a time string that
        // fails to parse.
        long time = -1L;

        if (token == null || textChapter == null) {
            return time;
        }

        int chapterIndex = NumberUtils.parseInt(textChapter.getChapterIndex(), -1);
        if (chapterIndex < 0) {
            return time;
        }

        String timeText = "00:00";
        // Without useOffset the offset is moved to the start of its sentence; no sentence leaves
        // "00:00".
        if (!useOffset) {
            int[] sentence = textChapter.getSentenceRangeByOffset(chapterOffset);
            if (sentence != null) {
                timeText = findTimeString(token, chapterIndex, textChapter, sentence[0]);
            }
        } else {
            timeText = findTimeString(token, chapterIndex, textChapter, chapterOffset);
        }
        try {
            time = DateTimeUtil.timeStringToMills(timeText);
        } catch (Exception e) {

        }
        return time;
    }

    // 二分查找包含该章节位置的字幕行，返回它的时间
    private static String findTimeString(AudioLrc token, int chapterIndex, TextChapter textChapter, int offset) {
        // Without subtitles the time is "00:00".
        if (token == null) {
            return "00:00";
        }

        String time = "00:00";

        List<AudioLrc.LrcLine> lines = token.lrcItemList;
        if (!lines.isEmpty()) {
            int low = 0;
            int high = lines.size() - 1;
            int mid = 0;
            AudioLrc.LrcLine midVal = null;
            // The search key is the chapter index plus the offset's share of the chapter: chapter
            // 3, offset 501, 1000 words gives 3 + 500 / 1000 = 3.5, compared with each line's from
            // and to chapter offsets.
            float adjust = chapterIndex + ((offset - 1.0f) / textChapter.totalWordsCount());

            while (low <= high) {
                mid = (low + high) >>> 1;
                midVal = lines.get(mid);

                if (adjust < midVal.getFromChapterOffset())
                    high = mid - 1;
                else if (adjust > midVal.getToChapterOffset())
                    low = mid + 1;
                else {
                    time = midVal.getTime();
                    break;
                }
            }

            // When the search stops on the first or last line, that line's time is returned,
            // matched or not.
            if (mid == 0) {
                return lines.get(0).getTime();
            } else if (mid == lines.size() - 1) {
                return lines.get(lines.size() - 1).getTime();
            }

            // Otherwise a key nearer the line's end than its start takes the next line's time; mid
            // is not the last here, so mid + 1 exists.
            if ((adjust - midVal.getFromChapterOffset()) > (midVal.getToChapterOffset() - adjust)) {
                time = lines.get(mid + 1).getTime();
            }
        }

        return time;
    }

    void setCurrentChapter(TextChapter textChapter, String s) {
        boolean replace = false;
        // Change is by reference, so a reloaded copy of the same chapter counts as a new one.
        if (textChapter != curTextChapter) {
            replace = true;
        }
        curTextChapter = textChapter;
        String networkUrl = null;
        // chapterIndex follows only a non-null chapter; the string s is only a log label.
        if (curTextChapter != null) {
            chapterIndex = curTextChapter.getChapterIndex();
            Logging.d("ReadState", "curChapter != null: " + s);
        } else {
            Logging.d("ReadState", "curChapter == null: " + s);
        }
        // The URL is set only for third-party novels and is null otherwise, so the menu never
        // keeps an older chapter's link.
        if (curTextChapter != null && book.isThirdNovel()) {
            networkUrl = curTextChapter.url;
        }
        menuView.setNetworkUrl(networkUrl);

        // The player is told only when the chapter object changed.
        if(replace) {
            playerView.onChapterChanged();
        }
    }

    public void openDeclare() {
        RightDeclareActivity.start(this);
    }

    /**
     * Reports an error in the text of the chapter shown (type 1 while listening).
     */
    void showCorrectionDialog(boolean listening) {
        TextChapter textChapter = bookView.getCurrentChapter();
        // Without a chapter the current chapterIndex string is sent and the title is null;
        // listening sends type 1, reading 0.
        String chapterId = textChapter != null ? String.valueOf(textChapter.getChapterId()) : chapterIndex;
        String title = textChapter != null ? textChapter.getName() : null;
        FeedbackActivity.show(this, listening ? 1 : 0, book.getBookId(), chapterId, title, 0);
    }

    void switchAutoPage(boolean autoPage) {
        // Read by onPlayProgress and setAudioProgress before turning the page.
        autoPageTurn = autoPage;
    }

    @Override
    public List<TextChapterInfo> getCatalog() {
        // Null until the catalog has loaded.
        return chapterInfoList;
    }

    @Override
    public Book getBook() {
        return book;
    }

    /**
     * A chapter picked in the menu's catalog opens at its start.
     */
    @Override
    public void openCatalogChapter(TextChapterInfo info) {
        // The catalog source makes loadBookState reset offset and listen time to 0;
        // startReadActivity also writes the chapter to the shelf when its index is above 0.
        startWithOffset(this, book, info.getChapterIndex(), "from_book_text_catalog", null);
    }

    private void openChangeSource() {
        // First jumps to the start of the current chapter's last page, then opens the
        // recommendation page with bookId and siteId query parameters.
        if (curTextChapter != null) {
            int pageCount = curTextChapter.getPagesCount();
            if (pageCount >= 0) {
                TextChapter.PageInfo pageInfo = curTextChapter.getPage(pageCount - 1);
                if (pageInfo != null) {
                    int chapterIndex = NumberUtils.parseInt(curTextChapter.getChapterIndex(), -1);
                    if (chapterIndex > 0) {
                        bookView.jumpToOffset(chapterIndex, pageInfo.startPosition);
                    }
                }
            }
        }

        Uri.Builder builder = Uri.parse(AppConfig.getSourceRecommendUrl()).buildUpon();
        builder.appendQueryParameter("bookId",
                book.getBookId());
        builder.appendQueryParameter("siteId", siteKey);
        ChangeSourceSiteRecommendActivity.start(this, builder.build().toString(), new SourceSiteResultListener(this));
    }

    private void showCatalogError(IflyException exception) {
        // Reports a blank-screen error with the book id, resets the player to its play button and
        // asks for the network dialog.
        showToast(R.string.network_not_available);
        String msg = "查询书籍目录失败[bookid=" + book.getBookId() + "], " + exception;
        ExceptionHandler.report("error.screen.blank", new Exception(msg));
        playerView.hideLoading();
        playerView.showPlayButton();
        showNetworkDialog();
    }

    void showNetworkDialog() {
        // Returns for a destroyed activity and for books that are not third-party novels.
        if (isDestroyed()) {
            return;
        }

        if (!book.isThirdNovel()) {
            return;
        }
        // Online the dialog offers the novel's web page; offline it only cancels. Either way it
        // opens only when none is showing.
        if (IflyHelper.isConnectNetwork(this)) {
            if (networkFailDialog == null || !networkFailDialog.isShowing()) {
                menuView.closePanels();
                networkFailDialog = NetworkErrorDialog.show(this, new OpenNovelWebCallback(this));
            }
        } else {
            if (networkFailDialog == null || !networkFailDialog.isShowing()) {
                menuView.closePanels();
                networkFailDialog = NetworkErrorDialog.show(this, new DialogCancelCallback(this));
            }
        }
    }

    /**
     * 第三方书籍章节加载失败时的重试提示
     *
     * @param callback
     * @param book
     * @param chapterIndex
     * @param chapterOffset
     * @param payImmediately
     * @param readImmediately
     * @param listener
     * @param from
     */
    private void showRetryDialog(BookView.ChapterLoadCallback callback, Book book, int chapterIndex, int chapterOffset,
                                 boolean payImmediately, boolean readImmediately, ChapterLoadListener listener, String from) {
        // Online the dialog opens the web page with the book and offset; offline it carries the
        // full load request so a retry can repeat it.
        if (!book.isThirdNovel()) {
            return;
        }

        if (IflyHelper.isConnectNetwork(this)) {
            if (networkFailDialog == null || !networkFailDialog.isShowing()) {
                menuView.closePanels();
                networkFailDialog = NetworkErrorDialog.show(this, new OpenNovelWebWithBookCallback(this, book, chapterOffset));
            }
        } else {
            if (networkFailDialog == null || !networkFailDialog.isShowing()) {
                menuView.closePanels();
                networkFailDialog = NetworkErrorDialog.show(this, new PageLoadForwarder(this, callback, book, chapterIndex, chapterOffset,
                        payImmediately, readImmediately, listener, from));
            }
        }
    }

    //*******************************************************************************************************/
    private static class ReadHandler extends Handler {
        /**
         * Holds the activity weakly, so queued messages do not keep a destroyed page reachable.
         */
        private final WeakReference<BookReadActivity> ref;

        ReadHandler(BookReadActivity session) {
            ref = new WeakReference<BookReadActivity>(session);
        }

        @Override
        public void handleMessage(Message msg) {
            BookReadActivity outer = ref.get();
            if (outer == null || outer.isDestroyed() || outer.isFinishing()) {
                return;
            }
            // Messages that arrive after destroy or during finish are ignored. 0 is the clock tick.
            switch (msg.what) {
                case 0:
                    outer.updateClock();
                    break;
                case MSG_IDLE:
                    outer.releaseScreenOn();
                    break;
                default:
                    break;
            }
        }
    }
}
