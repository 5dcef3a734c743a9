/*
 * Hosts the text reading screen for one book. It reads the book and its starting chapter from the
 * fragment arguments, merges in reading progress from the bookshelf store, builds the page view
 * and read menu, and starts an asynchronous load whose callbacks come back through helper listener
 * classes into methods such as onChapterListLoaded, bindChapter and onChapterLoadFailed. The
 * chapter catalogue (chapterInfos), the current chapter (curChapter) and the string chapterIndex
 * are shared state that page flips, chapter navigation, progress text, bookmarks and purchase
 * prompts all read and update. Local broadcasts registered in onViewCreated drive the more-menu,
 * flip mode, feedback and bookmark actions until onDestroy unregisters them. Paid chapters go
 * through OrderPayManager, and ad views are added when the ad configuration enables them.
 */
package com.alnedex.hmreader.app.book.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.CallHandler;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.CommonUtils;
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
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.BookRecommendation;
import com.alnedex.hmreader.app.bean.Bookmark;
import com.alnedex.hmreader.app.bean.FlowMsg;
import com.alnedex.hmreader.app.bean.Font;
import com.alnedex.hmreader.app.bean.ReadTheme;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapter.LineInfo;
import com.alnedex.hmreader.app.bean.TextChapter.PageInfo;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.download.DownloadListener;
import com.alnedex.hmreader.app.book.loader.RecommendPresenter;
import com.alnedex.hmreader.app.book.loader.OrderListener;
import com.alnedex.hmreader.app.book.loader.OrderPayManager;
import com.alnedex.hmreader.app.book.e.factory.AudioLoader;
import com.alnedex.hmreader.app.book.e.factory.BookmarkListener;
import com.alnedex.hmreader.app.book.e.factory.ChapterListListener;
import com.alnedex.hmreader.app.book.e.factory.ChapterLoader;
import com.alnedex.hmreader.app.book.e.factory.Preloader;
import com.alnedex.hmreader.app.book.e.factory.ReaderFactory;
import com.alnedex.hmreader.app.book.reader.ReadPageHelper;
import com.alnedex.hmreader.app.book.view.RecommendView;
import com.alnedex.hmreader.app.mine.controller.LoginLauncher;
import com.alnedex.hmreader.app.mine.flow.FlowMsgHelper;
import com.alnedex.hmreader.app.service.PlayerService;
import com.alnedex.hmreader.common.base.ShelfState;
import com.alnedex.hmreader.common.base.BaseActivity;
import com.alnedex.hmreader.common.base.BaseFragment;
import com.alnedex.hmreader.common.base.FragmentHost;
import com.alnedex.hmreader.common.config.AppConfig;
import com.alnedex.hmreader.common.config.BookConfig;
import com.alnedex.hmreader.common.config.DisplayConfig;
import com.alnedex.hmreader.common.dao.BookshelfManager;
import com.alnedex.hmreader.common.dao.TextChapterInfoHelper;
import com.alnedex.hmreader.common.timer.SleepTimerManager;
import com.alnedex.hmreader.common.util.Statistics;
import com.alnedex.hmreader.common.util.ApkDownloadHelper;
import com.alnedex.hmreader.common.util.ExceptionHandler;
import com.alnedex.hmreader.common.util.FlowDownloadHelper;
import com.alnedex.hmreader.common.util.PageLayoutManager;
import com.alnedex.hmreader.common.util.UserSession;
import com.alnedex.hmreader.common.widget.BaseReadMenuView;
import com.alnedex.hmreader.common.widget.BatteryView;
import com.alnedex.hmreader.common.widget.BookView;
import com.alnedex.hmreader.common.widget.ChapterLoadListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookReadFragment extends BaseFragment implements DownloadListener, RecommendView, BookView.PageFlipListener, BookView.PayButtonClickListener {

    private static final String TAG = BookReadActivity.class.getSimpleName();
    /**
     * Static, so one flag is shared by all instances and readable from other classes; it is
     * written in the resume and pause callbacks below.
     */
    public static boolean isInForeground = false;

    /**
     * One-based chapter index kept as a string; lookups parse it with NumberUtils.parseInt(...,
     * -1) and subtract one to index chapterInfos, so "3" selects chapterInfos.get(2).
     */
    String chapterIndex;
    /**
     * Character offset inside the starting chapter. It is zeroed when the screen is opened from a
     * catalogue or after an audio download, and otherwise taken from the book's saved reading
     * offset.
     */
    int chapterOffset = 0;
    Book book;
    /**
     * Reading mode from the arguments. newInstance stores 1, and the view setup, loading UI and
     * loading call in initViews and loadBook run only when it is 1.
     */
    int type;
    long listenTime = 0L;

    /**
     * Entry point from the "from" argument; onViewCreated uses it to decide whether saved offsets
     * are reused.
     */
    String source;
    /**
     * Loaded lazily from R.string.progress and formatted with a float percentage by both progress
     * methods.
     */
    private String progressFormat;
    private ReadPageHelper pageHelper;
    private ActionReceiver actionReceiver;
    private BookRecommendation recommendation;
    /**
     * Recreated on every loadBook call, so callbacks go to the loader of the latest load.
     */
    AudioLoader chapterLoader;
    private NetworkErrorDialog errorDialog;
    BatteryView batteryView;
    /**
     * Created lazily by preloadNextChapters on the first prefetch and reused after that.
     */
    private ChapterListListener chapterPreloader;

    TextView chapterNameView;
    TextView progressView;
    TextView timeView;
    TextView downloadProgressView;
    TextView menuDownloadProgressView;
    BaseReadMenuView readMenu;
    ChapterInfoCallback recommendCallback;

    ViewGroup rootView;
    ViewGroup contentView;

    BookView bookView;
    View rightDeclaration;
    LinearLayout adLayout;

    ViewGroup bookReadContainer;
    ViewGroup recommendContainer;
    View progressBarLayout;
    LinearLayout bottomAdLayout;
    /**
     * Inflated once by showReadAds and reused for later ad displays.
     */
    View readAdsView = null;
    ImageView bookmarkImage;
    /**
     * Set through setCurrentChapter; goPreviousPage and goNextPage return early while it is null.
     */
    TextChapter curChapter;
    /**
     * Catalogue in reading order. Positional lookups assume position i holds the chapter with
     * index i + 1; id-based lookups scan the list instead.
     */
    List<TextChapterInfo> chapterInfos;
    private ChapterLoader bookLoader;
    Animation outAnimation;
    Animation inAnimation;
    private OrderPayManager chapterBuyer;
    private BookmarkListener bookmarkStore;
    /**
     * Final and filled once by registerActions; the same filter is used for the single
     * registration.
     */
    private final IntentFilter intentFilter = new IntentFilter();
    private BaseReadMenuView.ReadMenuCallback menuListener = new ReadMenuListener(this);
    String siteId;
    AdView stickAdView;
    com.alnedex.hmreader.app.book.loader.ChapterLoader.ChapterCallback chapterCallback;
    /**
     * Handle of the in-flight startAudioBook call. It is cancelled before a new load and in
     * onDestroy, so only one load stays live.
     */
    private CallHandler loadCall = null;
    /**
     * Opaque handle from AdManager.loadBottomAd, handed back to AdManager.release in onDestroy.
     */
    private Object bottomAd;
    private ChapterDownloadFragment orderDialog;
    /**
     * When present, it is given the order dialog as its listener; dismissPopup cancels it and
     * clears the field.
     */
    Preloader popupHolder;

    /**
     * Copies the caller's bundle so extras such as "from" and "chapter.index" are kept, then adds
     * the book and sets type to 1.
     */
    public static BookReadFragment newInstance(Book book, Bundle arg) {
        BookReadFragment fragment = new BookReadFragment();
        Bundle args = new Bundle(arg);
        args.putParcelable("book", book);
        args.putInt("type", 1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_book_read, null);
    }

    /**
     * Order matters. Arguments are read first. refreshBookProgress then fills chapterIndex from
     * the shelf record when the argument was missing or invalid. The choice of saved offset
     * follows. initViews runs last because it starts loading the book with these values.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        book = (Book) args.getParcelable("book");
        type = args.getInt("type");
        source = args.getString("from");
        chapterIndex = args.getString("chapter.index");
        Logging.i("BookReadFragment" , "LogUtils message book:"+book);
        siteId = BookConfig.getSiteId(book);
        registerActions();
        refreshBookProgress();
        // The chapter to open is picked in priority order: the index the arguments give, else the
        // shelf copy's (refreshBookProgress), then the book's saved reading chapter, then
        // chapter "1".
        if (!TextChapter.isValidChapterIndex(chapterIndex)) {
            chapterIndex = String.valueOf(book.getReadTextChapterId());
            if (!TextChapter.isValidChapterIndex(chapterIndex)) {
                chapterIndex = "1";
            }
        }
        // Opening from a text or audio catalogue, or after an audio download, lands at the start
        // of the chosen chapter, so the saved offset and listening time are dropped. Any other
        // source resumes where the stored book left off.
        if ("from_book_text_catalog".equals(source) // 从文字目录进
                || "from_book_audio_catalog".equals(source) // 从音频目录进
                || "from_book_audio_download_complete".equals(source) // 从音频下载完进
                ) {
            chapterOffset = 0;
            listenTime = 0L;
        } else {
            chapterOffset = book.getReadTextChapterOffset();
            listenTime = book.getListenTime();
        }
        siteId = BookConfig.getSiteId(book);
        pageHelper = new ReadPageHelper(getContext());
        initViews(view);
        // The battery listener is attached only after initViews has found batteryView.
        pageHelper.setListener(new BatteryLevelReceiver(this));
    }

    /**
     * All eight actions share one ActionReceiver registered with LocalBroadcastManager, so only
     * broadcasts sent inside the app reach it. onDestroy unregisters it.
     */
    private void registerActions() {
        intentFilter.addAction("com.alnedex.hmread.CHANGE_FLIP_MODE");
        intentFilter.addAction("com.alnedex.hmread.MORE_MENU");
        intentFilter.addAction("action.no.prev.chapter");
        intentFilter.addAction("action.no.next.chapter");
        intentFilter.addAction("com.iflytek.ggread.action.FEED_SUCCESS");
        intentFilter.addAction("com.iflytek.ggread.action.FEED_FAILD");
        intentFilter.addAction("com.alnedex.hmread.ADD_BOOKMARK");
        intentFilter.addAction("com.alnedex.hmread.DELETE_BOOKMARK");
        actionReceiver = new ActionReceiver();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(actionReceiver, intentFilter);
    }

    /**
     * Finds the views and applies menu and theme settings. For type 1 it stops audio playback and
     * the sleep timer before showing text. It then wires the BookView listeners and chapter
     * provider before loadBook, so callbacks from the first load already have their targets.
     */
    private void initViews(View root) {
        PageLayoutManager.getInstance().init(getResources());
        outAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.out_of_left);
        inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.in_from_right);
        bookLoader = ReaderFactory.createChapterLoader(getContext(), book);

        chapterNameView = (TextView) root.findViewById(R.id.chapter_name);
        progressView = (TextView) root.findViewById(R.id.bottomText);
        timeView = (TextView) root.findViewById(R.id.timeText);
        batteryView = (BatteryView) root.findViewById(R.id.batteryView);
        downloadProgressView = (TextView) root.findViewById(R.id.download_progress);
        menuDownloadProgressView = (TextView) root.findViewById(R.id.menu_download_progress);
        readMenu = (BaseReadMenuView) root.findViewById(R.id.read_menu);
        rootView = (ViewGroup) root.findViewById(R.id.root);
        bookmarkImage = (ImageView) root.findViewById(R.id.bookmarkImgView);
        contentView = (ViewGroup) root.findViewById(R.id.contentView);
        bookView = (BookView) root.findViewById(R.id.book_view);
        rightDeclaration = root.findViewById(R.id.right_declaration);
        rightDeclaration.setOnClickListener(new RightDeclareClickListener(this));
        bookReadContainer = (ViewGroup) root.findViewById(R.id.book_read_view);
        recommendContainer = (ViewGroup) root.findViewById(R.id.recommend_listen_book_fragment);
        progressBarLayout = root.findViewById(R.id.progressBarLayout);
        bottomAdLayout = (LinearLayout) root.findViewById(R.id.bottomAdView);
        chapterPreloader = null;
        readMenu.setVisibility(View.GONE);

        readMenu.setBookName(book.getName());

        initReadMenu();
        applyTheme();
        bookmarkImage.setVisibility(View.GONE);
        // Records whether this session reads text (type 1) under a preference key separate from
        // the crash flag itself.
        setReadingCrashType(type == 1);
        if (type == 1) {
            bookView.setVisibility(View.VISIBLE);
            if (book.isThirdNovel()) {
                rightDeclaration.setVisibility(View.VISIBLE);
            } else {
                rightDeclaration.setVisibility(View.GONE);
            }
            // Text reading and audio playback are not run together here: the sleep timer is
            // cancelled and the player stopped before the text view is used.
            SleepTimerManager.getInstance().cancelTimer();
            PlayerService.stopPlayback();
            // Queues SaveReadProgressRunnable for the view's current chapter; it runs only while
            // bookView is visible.
            preloadPages();
        }
        readMenu.setOnFontChangedListener(new FontChangedListener(this));
        readMenu.setReadMenuViewInterface(menuListener);
        initBottomAd();
        bookView.setOnPageFlipListener(this);
        bookView.setOnPayButtonClickListener(this);
        bookView.setFlipMode(DisplayConfig.getFlipMode());
        bookView.setBook(book);
        // The chapter provider must be in place before loadBook, because the view asks it for
        // chapter content.
        initChapterProvider();
        loadBook(false, false);
    }

    private void initChapterProvider() {
        bookView.setChapterProvider(new ReadChapterCallback(this));
    }

    /**
     * Loads one chapter by catalogue id. For a Vt9 book whose chapter is unpaid, a retry by a
     * logged-out user first launches login, and LoginResultListener keeps the loader and chapter
     * for the follow-up. Otherwise the chapter loads at once with an empty string argument.
     * Nothing happens when no chapter info is found.
     */
    void openChapterInfo(int chapterIndex, boolean retry, ChapterLoader loader) {
        TextChapterInfo chapterInfo = getChapterInfo(book, chapterIndex);
        if (chapterInfo != null && book.isVt9Book() && chapterInfo.isUnpaid() && retry && !UserSession.isLoggedIn()) {
            LoginLauncher.startLogin((Activity) getContext(), (FragmentHost) getContext(), new LoginResultListener(this, loader, chapterInfo));
        } else if (chapterInfo != null) {
            loader.loadChapter(book, chapterInfo, "", chapterCallback);
        }
    }

    /**
     * Hands the loaded chapter to the view listener. For the current chapter it then runs the
     * purchase flow with autoPayDirect false, so a paid chapter prompts once shown. The observer
     * key is prefixed with "loadChapter".
     */
    void bindChapter(ChapterLoadListener listener, TextChapter chapter, boolean isCurrent, int chapterIndex, String observerKey) {
        listener.onChapterLoaded(chapter, isCurrent);
        if (isCurrent) {
            buyChapter(chapter, chapterIndex, false, new ChapterBuyListener(this, listener), "loadChapter" + observerKey);
        }
    }

    /**
     * Same flow as bindChapter, but the purchase result goes to ChapterBuyListenerAlt instead of
     * ChapterBuyListener.
     */
    final void bindChapterAgain(ChapterLoadListener listener, TextChapter chapter, boolean isCurrent, int chapterIndex, String observerKey) {
        listener.onChapterLoaded(chapter, isCurrent);
        if (isCurrent) {
            buyChapter(chapter, chapterIndex, false, new ChapterBuyListenerAlt(this, listener), "loadChapter" + observerKey);
        }
    }

    /**
     * For the current chapter of a third novel a retry dialog is offered first, and then the
     * loading indicator is cleared. Without network, NetworkUnavailableRunnable is posted after
     * one second. With network, the exception message is shown as a toast, and only for the
     * current chapter.
     */
    final void onChapterLoadFailed(BookView.ChapterLoadCallback host, Book book,
                                   int chapterIndex, int chapterOffset, boolean isCurrentChapter,
                                   boolean showRetryDialog, ChapterLoadListener listener,
                                   String observerKey, IflyException ex) {
        if (isCurrentChapter && book.isThirdNovel()) {
            showRetryDialog(host, book, chapterIndex, chapterOffset, true, showRetryDialog, listener, observerKey);
        }
        bookView.setLoading(false);
        if (!IflyHelper.isConnectNetwork(getContext())) {
            bookView.postDelayed(new NetworkUnavailableRunnable(this), 1000L);
            Logging.d("d", " onChapterLoadedFailure " + System.currentTimeMillis());
        } else if (ex != null && isCurrentChapter) {
            showToast(ex.getMessage());
        }
    }

    /**
     * A null chapter is treated as a blank-screen error: it shows a toast, reports to
     * ExceptionHandler and stops. Otherwise the chapter goes to the listener, and if its id falls
     * on an ad position (see isAdPosition) the interstitial read ad is shown.
     */
    void onChapterLoaded(boolean isCurrent, TextChapter textChapter, ChapterLoadListener listener) {
        bookView.setLoading(false);
        if (textChapter == null) {
            //内容为空
            showToast(R.string.network_not_available);
            ExceptionHandler.report("error.screen.blank", new Exception("逻辑错误, null == textChapter"));
            return;
        }
        Logging.d("djtang", "isCurrentChapter: " + isCurrent + " (" + textChapter.chapterId + ", " + textChapter.name + ")");
        listener.onChapterLoaded(textChapter, isCurrent);
        if (isAdPosition(textChapter.getChapterId())) {
            showReadAds();
        }
    }

    /**
     * Returns true when chapterIndex is zero or less, meaning there is no earlier chapter and the
     * caller should stop. The boundary prompt appears only when jumpToChapterList is set, and
     * viewChapterList picks between the recommendation path and the first-chapter toast.
     */
    boolean checkFirstChapter(int chapterIndex, boolean jumpToChapterList, boolean viewChapterList) {
        if (chapterIndex <= 0) {
            if (jumpToChapterList) {
                showChapterBoundary(viewChapterList);
            }
            return true;
        }
        return false;
    }

    /**
     * Third novels get a change-source command in the menu; for other books the command is cleared
     * with null.
     */
    private void initReadMenu() {
        readMenu.setJumpToNetworkCmd(new ReadMenuLinkListener(this));
        readMenu.setThirdNovel(book.isThirdNovel(), NovelWebActivity.canOpenWeb());
        if (book.isThirdNovel()) {
            readMenu.setChangeSourceSiteCmd(new ReadMenuAdListener(this));
        } else {
            readMenu.setChangeSourceSiteCmd(null);
        }
    }

    final void openSourceSite() {
        SourceSiteActivity.start((Activity) getContext(), (FragmentHost) getContext(), book, new SourceSiteResultListener2(this));
    }

    /**
     * Positional lookup: chapterId is taken as a one-based position, so chapterId 5 reads
     * chapterInfos.get(4). It returns null when the book differs from this.book by id or Vt9 flag,
     * or when the catalogue is empty. Positions outside the list are left to ListUtils.getItem.
     */
    private TextChapterInfo findChapterInfo(Book book, int chapterId) {
        if (book != null && this.book != null && book.getBookId().equals(this.book.getBookId())
                && book.isVt9Book() == this.book.isVt9Book() && !ListUtils.isEmpty(chapterInfos)) {
            TextChapterInfo item = ListUtils.getItem(chapterInfos, chapterId - 1);
            return item;
        }
        return null;
    }

    /**
     * Unlike findChapterInfo, this matches by id by scanning chapterInfos. If the book differs or
     * no entry matches, it falls back to a TextChapterInfoHelper query that uses the current
     * siteId.
     */
    public TextChapterInfo getChapterInfo(final Book book, final int chapterId) {
        if (book == null || this.book == null) {
            return null;
        }
        if (book.getBookId().equals(this.book.getBookId()) && book.isVt9Book() == this.book.isVt9Book() && !ListUtils.isEmpty(chapterInfos)) {
            for (TextChapterInfo chapterInfo : chapterInfos) {
                if (chapterInfo != null && chapterInfo.getChapterId() == chapterId) {
                    Logging.d("fgtian", "find the chapterId: " + chapterId);
                    return chapterInfo;
                }
            }
        }
        return TextChapterInfoHelper.getInstance().queryChapter(book.getBookId(), book.isVt9Book(), siteId, chapterId);
    }

    /**
     * When checkBookRecommend is false, only the first-chapter toast is shown. Otherwise, while
     * online, it loads a recommendation on first use (RecommendPresenter answers through
     * setRecommendation or onNoRecommendation) or opens the stored one. Offline it shows the
     * last-chapter toast.
     */
    private void showChapterBoundary(boolean checkBookRecommend) {
        if (!checkBookRecommend) {
            showFirstChapterToast();
            return;
        }

        if (IflyHelper.isConnectNetwork(getContext())) {
            if (recommendation == null) {
                new RecommendPresenter(this).loadRecommendation(book.getBookId());
            } else {
                openRecommendation();
            }
        } else {
            showLastChapterToast();
        }
    }

    /**
     * Loads the theme on demand when none is cached. If it is still null, the three text views
     * keep their current colours.
     */
    private void applyTheme() {
        ReadTheme theme = DisplayConfig.getTheme();
        if (theme == null) {
            DisplayConfig.loadTheme(getContext());
            theme = DisplayConfig.getTheme();
        }
        if (theme != null) {
            chapterNameView.setTextColor(theme.getTextColor());
            progressView.setTextColor(theme.getTextColor());
            timeView.setTextColor(theme.getTextColor());
        }
    }

    /**
     * Applies the font to the page text and also to the stick ad's title and detail views, so the
     * ad on the last page uses the reader's typeface.
     */
    void applyFont(String path, Font font) {
        bookView.setFont(path, true);
        if (stickAdView != null) {
            TextView title = (TextView) stickAdView.findViewById(R.id.title);
            TextView detail = (TextView) stickAdView.findViewById(R.id.detail);
            Typeface typeface = BookView.getTypeface(path);
            title.setTypeface(typeface);
            detail.setTypeface(typeface);
        }
    }

    /**
     * For type 1 it hides the menu and shows the host's loading UI. A previous load call is
     * cancelled first so its callbacks cannot overwrite the new load. A fresh audio loader gets
     * ChapterLoadCallback2, and startAudioBook is called with the current chapterIndex; its handle
     * is kept in loadCall.
     */
    private void loadBook(boolean needClearDownloadQueue, boolean deleteDownloadFile) {
        if (type == 1) {
            onReadMenuToggle(false);
            ((BaseActivity) getActivity()).showLoading();
        }
        ChapterLoadCallback2 callback = new ChapterLoadCallback2(this);
        if (loadCall != null) {
            loadCall.cancel();
            loadCall = null;
        }
        chapterLoader = ReaderFactory.createAudioLoader(getContext(), book);
        chapterLoader.withOptionA(callback);
        if (type == 1) {
            bookView.setVisibility(View.VISIBLE);
            if (book.isThirdNovel()) {
                rightDeclaration.setVisibility(View.VISIBLE);
            } else {
                rightDeclaration.setVisibility(View.GONE);
            }
            bookView.setLoading(true);
            loadCall = chapterLoader.startAudioBook(book, chapterIndex);
        }
    }

    /**
     * On a successful non-empty list, the catalogue and siteId are replaced, then the current
     * chapter's name, chapter progress and, for third novels, its source URL are shown.
     * chapterIndex "3" selects position 2. A value of "0" or an unparsable one gives a negative
     * position and returns after the catalogue is stored. A failed or empty list goes to
     * onChapterListError.
     */
    void onChapterListLoaded(boolean isSuccess, final List<TextChapterInfo> chapterInfoList, String siteId, IflyException ex) {
        if (isSuccess && ListUtils.isNotEmpty(chapterInfoList)) {
            chapterInfos = chapterInfoList;
            this.siteId = siteId;
            final int chapterIndex = NumberUtils.parseInt(this.chapterIndex, -1) - 1;
            if (chapterIndex < 0) {
                return;
            }
            final TextChapterInfo chapterInfo = ListUtils.getItem(this.chapterInfos, chapterIndex);
            if (chapterInfo != null) {
                showChapterName(chapterInfo);
                // The one-based index is passed back, because updateChapterProgress subtracts one
                // itself.
                updateChapterProgress(this.chapterInfos, chapterIndex + 1);
                if (book.isThirdNovel()) {
                    String url = chapterInfo.getUrl();
                    readMenu.setNetworkUrl(url);
                }
            }
        } else {
            onChapterListError(ex);
        }
    }

    void postChapterLoaded(final TextChapter chapter) {
        // Posted to the view's message queue, so ChapterContentRunnable runs on the view's thread
        // after the current work finishes.
        bookView.post(new ChapterContentRunnable(this, chapter));
    }

    /**
     * The error runnable is delayed 500 ms on the UI thread, while for type 1 the network retry
     * dialog is shown straight away.
     */
    void onLoadError(IflyException ex) {
        Dispatch.getInstance().postDelayedByUIThread(new ChapterErrorRunnable(this, ex), 500L);
        if (type == 1) {
            showNetworkRetry();
        }
    }

    /**
     * Copies read type, reading chapter, offset, listening chapter, listening time and visibility
     * from the shelf's stored copy into the passed-in book, so a database record overrides the
     * values that came with the arguments. chapterIndex is replaced only when the arguments gave
     * no valid one.
     */
    private void refreshBookProgress() {
        if (book != null) {
            Book bookDb = BookshelfManager.getInstance().getBook(book.getBookId());
            if (bookDb != null) {
                int chapterOffset = bookDb.getReadTextChapterOffset();
                //章节进度
                book.setReadType(bookDb.getReadType());
                book.setReadTextChapterId(bookDb.getReadTextChapterId());
                if (!TextChapter.isValidChapterIndex(chapterIndex)) {
                    chapterIndex = String.valueOf(bookDb.getReadTextChapterId());
                }
                //阅读进度
                book.setReadTextChapterOffset(chapterOffset);
                //听的章节进度
                book.setListenAudioChapterId(bookDb.getListenAudioChapterId());
                book.setListenTime(bookDb.getListenTime());
                //可见性
                book.setVisibility(bookDb.getVisibility());
            }
        }
    }

    /**
     * Progress counted in whole chapters: the share of chapters before this one. The division is
     * done on ints before the float assignment, so with 7 chapters and chapterIndex 3, (3 - 1) *
     * 100 / 7 gives 28, not 28.57. An empty list or an index beyond the list size leaves 0. The
     * menu's chapter progress is reset to 0.
     */
    private void updateChapterProgress(List<TextChapterInfo> chapterInfoList, int chapterIndex) {
        float totalProgress = 0;
        int chapterTotal = ListUtils.size(chapterInfoList);
        if (chapterTotal > 0 && chapterTotal >= chapterIndex) {
            totalProgress = (chapterIndex - 1) * 100 / chapterTotal;
        }
        if (progressFormat == null) {
            progressFormat = getString(R.string.progress);
        }
        progressView.setText(String.format(progressFormat, totalProgress));
        readMenu.setChapterProgress(0);
    }

    /**
     * Combines the chapters before this one with the position inside it. The chapter's list
     * position p gives p * 100 / size, and the page reached by offset gives pageIndex * 100 /
     * pageCount, which is divided by the chapter count and added. Example: 10 chapters, position
     * 2, 5 pages, offset on page i = 2 (pageIndex 3): 20 + 60 / 10 = 26 percent.
     */
    private void updatePageProgress(List<TextChapterInfo> chapterInfoList, TextChapter textChapter, int offset, String from) {
        float chapterProgress = 0;
        float totalProgress = 0;
        if (textChapter != null && !ListUtils.isEmpty(chapterInfoList)) {
            int chapterSize = chapterInfoList.size();
            // A chapter id not found in the catalogue is counted as position 0.
            int chapterIndex = 0;
            for (int i = 0; i < chapterSize; i++) {
                TextChapterInfo chapterInfo = chapterInfoList.get(i);
                if (chapterInfo == null) {
                    continue;
                }
                if (textChapter.getChapterId() == chapterInfo.getChapterId()) {
                    chapterIndex = i;
                    break;
                }
            }
            float firstChapterIncrement = chapterIndex * 100F / chapterInfoList.size();
            textChapter.layoutPagesCheck();
            List<PageInfo> pages = textChapter.getPages();
            // Chapters with one page or none keep chapterProgress at 0, so only the chapter share
            // counts.
            if (ListUtils.size(pages) > 1) {
                int pageIndex = 1;
                int pageSize = pages.size();
                for (int i = 0; i < pageSize; i++) {
                    PageInfo page = pages.get(i);
                    if (page == null) {
                        continue;
                    }
                    // The first page whose end reaches the offset wins. Page 0 maps to 0 and page
                    // i > 0 maps to i + 1, so a match yields 0 or at least 2.
                    if (offset <= page.endPosition) {
                        if (i == 0) {
                            pageIndex = 0;
                        } else {
                            pageIndex = i + 1;
                        }
                        break;
                    }
                }
                // pageIndex is still 1 only when no page matched; in the first chapter that case
                // reads as 0 percent.
                if (chapterIndex == 0 && pageIndex == 1) {
                    pageIndex = 0;
                }
                // In the last chapter, a pageIndex of pageSize - 1 is raised to pageSize so the
                // end reads as 100 percent. With 5 pages, a match at i = 3 gives 4, which is
                // raised to 5.
                if (chapterIndex == chapterInfoList.size() - 1 && pageIndex == pageSize - 1) {
                    pageIndex = pageSize;
                }
                chapterProgress = pageIndex * 100F / pageSize;
            }
            float sencondChapterIncrement = chapterProgress / chapterInfoList.size();
            totalProgress = firstChapterIncrement + sencondChapterIncrement;
        }

        if (progressFormat == null) {
            progressFormat = getString(R.string.progress);
        }
        progressView.setText(String.format(progressFormat, totalProgress));
        // The cast truncates, so 59.9 shows as 59 in the menu.
        readMenu.setChapterProgress((int) (chapterProgress));
    }

    /**
     * Created on first use from the current book and reused for every later bookmark query.
     */
    private BookmarkListener getBookmarkStore() {
        if (bookmarkStore == null) {
            bookmarkStore = ReaderFactory.createBookmarkListener(book);
        }
        return bookmarkStore;
    }

    /**
     * Refreshes the title, then shows the bookmark icon only when the store reports the page on
     * screen as bookmarked.
     */
    final void updateBookmarkIcon() {
        showChapterTitle(curChapter);
        boolean exist = getBookmarkStore().isPageBookmarked(book.getBookId(), bookView.getCurrentPage());
        bookmarkImage.setVisibility(exist ? View.VISIBLE : View.GONE);
    }

    /**
     * Uses the catalogue name. A missing book or chapter info blanks both the header and the menu
     * title.
     */
    public void showChapterName(TextChapterInfo selectedChapterInfo) {
        if (book != null && selectedChapterInfo != null) {
            String name = selectedChapterInfo.getName();
            chapterNameView.setText(name);
            readMenu.setChapterName(name);
        } else {
            chapterNameView.setText("");
            readMenu.setChapterName("");
        }
    }

    /**
     * A chapter whose name is blank or equal to its HTML text is treated as untitled. Its title
     * then comes from the catalogue entry with the same id, falling back to the database query.
     * The chapter's own name is shown only when neither source has a non-blank name.
     */
    public void showChapterTitle(TextChapter textChapter) {
        if (book != null && textChapter != null) {
            String name = textChapter.getName();
            int chapterId = textChapter.getChapterId();
            if (StringUtils.isBlank(name) || name.equals(textChapter.htmlText())) {
                TextChapterInfo chapterInfo = null;
                if (ListUtils.isNotEmpty(chapterInfos)) {
                    chapterInfo = ListUtils.get(chapterInfos, new ChapterIdCheck(this, chapterId));
                }
                if (chapterInfo == null) {
                    chapterInfo = TextChapterInfoHelper.getInstance().queryChapter(book.getBookId(), book.isVt9Book(), siteId, textChapter.getChapterId());
                }
                if (chapterInfo != null && !StringUtils.isBlank(chapterInfo.getName())) {
                    chapterNameView.setText(chapterInfo.getName());
                    readMenu.setChapterName(chapterInfo.getName());
                } else {
                    chapterNameView.setText(name);
                    readMenu.setChapterName(name);
                }
            } else {
                chapterNameView.setText(name);
                readMenu.setChapterName(name);
            }
        } else {
            chapterNameView.setText("");
            readMenu.setChapterName("");
        }
    }

    /**
     * Stops the guide view from being added twice by this fragment while the "first_read"
     * preference is still false.
     */
    boolean firstReadGuideShown = false;

    public void showFirstReadGuide() {
        if (!PreferenceUtils.getInstance().getBoolean("first_read") && !firstReadGuideShown) {
            firstReadGuideShown = true;
            View guideview = View.inflate(getContext(), R.layout.book_first_read_guide, null);
            rootView.addView(guideview);
            guideview.setOnClickListener(new FirstReadTipClickListener2(this));
        }

        // For third novels the "first_read2" preference is switched off the first time; nothing
        // else reads it here.
        if (book.isThirdNovel() && PreferenceUtils.getInstance().getBoolean("first_read2", true)) {
            PreferenceUtils.getInstance().putBoolean("first_read2", false);
        }
    }

    /**
     * Each call replaces chapterBuyer with a new OrderPayManager wired to BuyChapterCallback2,
     * which carries the caller's listener and the chapter. autoPayDirect is inverted before it is
     * passed to purchaseWithResult. The observer key is only logged here.
     */
    void buyChapter(TextChapter tc, int chapterIndex, boolean autoPayDirect, OrderListener lsn, String observerKey) {
        Logging.d("xxx", "buyBook: " + observerKey);
        BuyChapterCallback2 callback = new BuyChapterCallback2(this, lsn, tc);
        chapterBuyer = new OrderPayManager(callback);
        chapterBuyer.purchaseWithResult((Activity) getContext(), (FragmentHost) getContext(), book, tc, chapterIndex, !autoPayDirect, getLogBundle());
    }

    /**
     * For type 1 it re-syncs the menu hook with the menu's actual visibility. It marks a reading
     * session as live through the crash flag and starts page timing, whose end is reported in
     * onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (type == 1) {
            onReadMenuToggle(readMenu.isShowing());
        }
        setReadingCrashFlag();
        isInForeground = true;
        if (book != null) {
            Statistics.onPageStart("PAGE_BOOK_TEXT");
            HashMap<String, String> map = new HashMap<>();
            map.put("EVENT_AUDIO_BOOK_ID", book.getBookId());
            map.put("EVENT_AUDIO_BOOK_NAME", book.getName());
            map.put("EVENT_AUDIO_BOOK_AUTHOR", book.getAuthor());
            Statistics.onEventStart("EVENT_INTO_WORDS_SHOW", map);

            HashMap<String, String> map2 = new HashMap<>();
            map2.put("EVENT_AUDIO_BOOK_ID", book.getBookId());
            map2.put("EVENT_AUDIO_BOOK_NAME", book.getName());
            map2.put("EVENT_AUDIO_BOOK_AUTHOR", book.getAuthor());
            Statistics.onEvent("EVENT_OPEN_WORDS", map2);
        }
    }

    /**
     * Saves progress through preloadPages, then broadcasts a shelf refresh and sets
     * ShelfState.needRefresh so the shelf shows the new position. Analytics timing ends after
     * super.onPause.
     */
    @Override
    public void onPause() {
        isInForeground = true;
        onReadMenuToggle(true);
        preloadPages();
        Intent shelfIntent = new Intent("com.iflytek.ggread.action_REFRESH_SHELF");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(shelfIntent);
        ShelfState.needRefresh = true;
        super.onPause();
        if (book != null) {
            Statistics.onPageEnd("PAGE_BOOK_TEXT");
            Statistics.onEventEnd("EVENT_INTO_WORDS_SHOW");
        }
    }

    /**
     * Marks the book as read as text. If it is not on the shelf, the user is asked whether to add
     * it; otherwise the activity closes.
     */
    public void backOrAddShelf() {
        if (book != null) {
            book.setReadType(Book.BOOK_READ_TYPE_READ);
        }
        if (book != null && !BookshelfManager.getInstance().isOnShelf(book.getBookId())) {
            showAddToShelfDialog((Activity) getContext(), book);
        } else {
            getActivity().finish();
        }
    }

    /**
     * The stick ad is hidden during a flip; onPageFlipCancel and onPageFlipEnd on a last page
     * bring it back.
     */
    @Override
    public void onPageFlipStart() {
        Logging.d("xxx", "onPageFlipStart");
        if (stickAdView != null) {
            stickAdView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Re-syncs fragment state with the page the view landed on: current chapter, chapterIndex,
     * source URL, progress text, title and bookmark icon. It then saves progress when the chapter
     * or page changed. When the view has no chapter, the catalogue entry at chapterIndex supplies
     * the name and chapter-level progress instead.
     */
    @Override
    public void onPageFlipEnd(int fromChapterIndex, int fromPageIndex, int toChapterIndex, int toPageIndex) {
        TextChapter curChapter = bookView.getCurrentChapter();
        if (curChapter == null) {
            setCurrentChapter(curChapter, "onPageFlipEnd");
        } else {
            setCurrentChapter(curChapter, "onPageFlipEnd 2");
            int curChapterIndex = bookView.getCurrentChapterIndex();
            // setCurrentChapter has already run, but an invalid index from the view stops the
            // method before the progress, title and bookmark updates.
            if (!TextChapter.isValidChapterIndex(curChapterIndex)) {
                return;
            }
            this.chapterIndex = String.valueOf(curChapterIndex);
        }
        if (curChapter != null) {
            //正在计算进度
            Log.d("fgtian", "正在计算进度: " + curChapter.getChapterId() + ", offset: " + bookView.getCurrentOffset());
            String curChapterIndex = curChapter.getChapterIndex();
            // The chapter's string index "4" selects catalogue position 3.
            int nChapterIndex = NumberUtils.parseInt(curChapterIndex, -1) - 1;
            TextChapterInfo chapterInfo = ListUtils.getItem(chapterInfos, nChapterIndex);
            String url = chapterInfo == null ? null : chapterInfo.getUrl();
            readMenu.setNetworkUrl(url);
            updatePageProgress(chapterInfos, curChapter, bookView.getCurrentOffset(), "onPageFlipEnd");
        } else {
            int nChapterIndex = NumberUtils.parseInt(this.chapterIndex, -1) - 1;
            TextChapterInfo chapterInfo = ListUtils.getItem(chapterInfos, nChapterIndex);
            String url = chapterInfo == null ? null : chapterInfo.getUrl();
            readMenu.setNetworkUrl(url);
            updateChapterProgress(chapterInfos, NumberUtils.parseInt(this.chapterIndex, -1));
        }
        if (curChapter != null) {
            showChapterTitle(curChapter);
        } else {
            showChapterName(ListUtils.getItem(this.chapterInfos, NumberUtils.parseInt(this.chapterIndex, -1) - 1));
        }
        if (curChapter != null) {
            boolean exist = getBookmarkStore().isPageBookmarked(book.getBookId(), bookView.getCurrentPage());
            bookmarkImage.setVisibility(exist ? View.VISIBLE : View.GONE);
        }
        // Progress is saved only when the chapter or page changed; a flip back to the same page
        // saves nothing.
        if (fromChapterIndex != toChapterIndex) {
            preloadPages();
        } else if (fromPageIndex != toPageIndex) {
            preloadPages();
        }
        if (curChapter != null && bookView.isLastPage() && stickAdView != null) {
            // Shown 600 ms after a flip lands on the last page of a chapter.
            stickAdView.postDelayed(new StickAdShowRunnable2(this), 600L);
        }
    }

    /**
     * Each ready chapter triggers a prefetch of the chapters after it. For free books with the
     * last-page ad switched on, any earlier stick ad is removed, and a new one is sized to fill
     * the space below the last text line of the chapter's final page.
     */
    @Override
    public void onChapterReady(TextChapter textChapter) {
        if (bookView == null) {
            return;
        }
        if (textChapter == null) {
            return;
        }
        preloadNextChapters(textChapter.chapterId);
        if (book != null) {
            if (book.isFree()) {
                // 如果有最后一页广告，在此处初始化
                if (AdManager.config != null && AdManager.config.bookContentLastPageConfig != null && AdManager.config.bookContentLastPageConfig.getIfOpen() == 1) {
                    if (stickAdView != null) {
                        bookReadContainer.removeView(stickAdView);
                        bookView.setStickADView(null);
                    }
                    List<PageInfo> pages = textChapter.getPages();
                    if (ListUtils.isEmpty(pages)) {
                        return;
                    }
                    PageInfo lastPage = pages.get(pages.size() - 1);
                    if (lastPage == null) {
                        return;
                    }
                    LineInfo[] lines = lastPage.lines;
                    if (lines == null || lines.length == 0) {
                        return;
                    }
                    // Scans for the first null slot, and the line before it marks the end of the
                    // text. If lines[0] is null the index becomes -1, is clamped to 0, and the
                    // null check below then returns.
                    int endLineIndex = lines.length - 1;
                    for (int i = 0; i < lines.length; i++) {
                        if (lines[i] == null) {
                            endLineIndex = i - 1;
                            break;
                        }
                    }
                    if (endLineIndex < 0) {
                        endLineIndex = 0;
                    }
                    LineInfo endLineInfo = lines[endLineIndex];
                    if (endLineInfo == null) {
                        return;
                    }
                    Paint paint = DisplayConfig.getFontPaint();
                    float paintBottom = paint == null ? 0 : paint.getFontMetrics().bottom;
                    int verticalMargin = (int) getResources().getDimension(R.dimen.book_page_padding_vertical);
                    int horizontalMargin = (int) getResources().getDimension(R.dimen.book_page_padding_horizontal);
                    // The ad starts below the last line's originY plus the vertical padding and
                    // the font's bottom metric. Example: originY 1500, padding 40, bottom 8 gives
                    // adTopY 1548; on a 1920-pixel screen the height is 1920 - 1548 - 80 = 292.
                    int adTopY = (int) (endLineInfo.originY + verticalMargin + paintBottom);
                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                    int adViewHeight = metrics.heightPixels - adTopY - 2 * verticalMargin;
                    int adViewWidth = CommonUtils.getScreenWidth(getContext()) - 2 * horizontalMargin;
                    Logging.d("xxx", "adWidth:" + adViewWidth + ", adHeight:" + adViewHeight);
                    stickAdView = AdManager.createStickAd((Activity) getContext(), adViewWidth, adViewHeight, new AdImageLoadListener(this, adViewWidth, adViewHeight, adTopY, horizontalMargin, metrics, verticalMargin));
                    if (stickAdView != null) {
                        bookReadContainer.addView(stickAdView);
                        // Added hidden; it becomes visible once the reader reaches the last page.
                        stickAdView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * A cancelled flip leaves the reader on the same page, so the ad comes back if that page is
     * the last one.
     */
    @Override
    public void onPageFlipCancel() {
        Logging.d("xxx", "onPageFlipCancel");
        if (stickAdView != null && bookView.isLastPage()) {
            stickAdView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Previous is enabled unless the chapter is first in the catalogue, and next unless it is
     * last. An id not found falls back to position 0, which disables previous. Any exception is
     * printed and ignored.
     */
    void updateNavButtons(int chapterId) {
        try {
            if (!ListUtils.isEmpty(chapterInfos)) {
                int chapterIndex = 0;
                int chapterSize = chapterInfos.size();
                for (int i = 0; i < chapterSize; i++) {
                    TextChapterInfo chapterInfo = chapterInfos.get(i);
                    if (chapterInfo == null) {
                        continue;
                    }
                    if (chapterId == chapterInfo.getChapterId()) {
                        chapterIndex = i;
                        break;
                    }
                }
                boolean prevEnabled = chapterIndex > 0;
                boolean nextEnabled = chapterIndex < chapterSize - 1;
                readMenu.setChapterNavigation(prevEnabled, nextEnabled);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the current chapter's catalogue position, scanning only up to the second-to-last
     * entry, so the last chapter has no successor and nInfoIndex 0 means there is nothing to open.
     * For a user action on the last page, if the next chapter is already held by the view and is
     * paid, a purchase starts with direct pay when type is 1. The view then loads the next
     * chapter.
     */
    public void goNextChapter(boolean byUser) {
        TextChapter currentChapter = bookView.getCurrentChapter();
        if (currentChapter == null || ListUtils.isEmpty(chapterInfos)) {
            return;
        }
        int nInfoIndex = 0;
        int chapterSize = chapterInfos.size();
        for (int i = 0; i < chapterSize - 1; i++) {
            TextChapterInfo chapterInfo = chapterInfos.get(i);
            if (chapterInfo == null) {
                continue;
            }
            if (currentChapter.getChapterId() == chapterInfo.getChapterId()) {
                nInfoIndex = i + 1;
                break;
            }
        }
        if (nInfoIndex != 0) {
            int chapterId = chapterInfos.get(nInfoIndex).getChapterId();
            updateNavButtons(chapterId);
            // Returns the same id when it is in the catalogue, otherwise the database's answer.
            final int chapterIndex = resolveChapterId(book.getBookId(), book.isVt9Book(), chapterId);
            if (byUser) {
                TextChapter textChapter1 = bookView.getCurrentChapter();
                if (textChapter1 != null) {
                    int pageIndex = bookView.getCurrentPageIndex();
                    int pageCount = textChapter1.getPagesCount();
                    TextChapter textChapter2 = bookView.getChapter(chapterId);
                    if (textChapter2 != null && textChapter2 != textChapter1 && pageIndex == pageCount - 1 && TextChapter.isPayChapter(book, textChapter2)) {
                        buyChapter(textChapter2, chapterIndex, type == 1, new PayCallbackA(this), "nextChapter");
                    }
                }
            }
            bookView.loadChapter(chapterId, chapterIndex);
        }
    }

    /**
     * The scan starts at position 1, so the first chapter leaves the Integer.MAX_VALUE sentinel
     * and nothing happens. A purchase is started only when the user is on page 0 and the previous
     * chapter is already loaded and paid.
     */
    void goPreviousChapter(boolean byUser) {
        TextChapter currentChapter = bookView.getCurrentChapter();
        if (currentChapter == null || ListUtils.isEmpty(chapterInfos)) {
            return;
        }

        int nInfoIndex = Integer.MAX_VALUE;
        int chapterSize = chapterInfos.size();
        for (int i = 1; i < chapterSize; i++) {
            TextChapterInfo chapterInfo = chapterInfos.get(i);
            if (chapterInfo == null) {
                continue;
            }
            if (currentChapter.getChapterId() == chapterInfo.getChapterId()) {
                nInfoIndex = i - 1;
                break;
            }
        }
        if (nInfoIndex != Integer.MAX_VALUE) {
            int chapterId = chapterInfos.get(nInfoIndex).getChapterId();
            updateNavButtons(chapterId);
            if (byUser) {
                TextChapter textChapter1 = bookView.getCurrentChapter();
                if (textChapter1 != null) {
                    int pageIndex = bookView.getCurrentPageIndex();
                    TextChapter textChapter2 = bookView.getChapter(chapterId);
                    if (pageIndex == 0 && textChapter2 != null && textChapter2 != textChapter1 && TextChapter.isPayChapter(book, textChapter2)) {

                        // The chapter's own index string is used here; an unparsable one gives -1
                        // and skips the purchase.
                        int chapterIndex = NumberUtils.parseInt(textChapter2.getChapterIndex(), -1);
                        if (chapterIndex != -1) {
                            buyChapter(textChapter2, chapterIndex, type == 1, new PayCallbackB(this), "previousChapter");
                        }
                    }
                }
            }
            bookView.loadChapter(chapterId, resolveChapterId(book.getBookId(), book.isVt9Book(), chapterId));
        }
    }

    /**
     * 显示或隐藏菜单栏回调
     */
    public void onReadMenuToggle(boolean isShowing) {

    }

    /**
     * 底部ad
     */
    public void initBottomAd() {
        // The ad slot is shown and filled only when bottom ads are enabled; otherwise it is
        // removed from the layout.
        if (AdManager.isBottomAdEnabled()) {
            bottomAdLayout.setVisibility(View.VISIBLE);
            bottomAd = AdManager.loadBottomAd((Activity) getContext(), R.id.bottomAdView, null);
        } else {
            bottomAdLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Static and needing only an activity and a book, so it does not depend on fragment state. The
     * back key goes to BackKeyFinishListener built with the same activity.
     */
    public static void showAddToShelfDialog(Activity activity, Book book) {
        int rightTextColor = activity.getResources().getColor(R.color.dialog_right_btn_color);
        int leftTextColor = activity.getResources().getColor(R.color.dialog_left_btn_color);
        AlertDialog dialog = new AlertDialog(activity);
        dialog.setMessage(R.string.add_to_bookshelf_tip);
        dialog.setLeftButton(activity.getString(R.string.do_not_add), leftTextColor, new RemoveBookExitListener(book, activity));
        dialog.setRightButton(activity.getString(R.string.add_to_bookshelf), rightTextColor, new ShelfClickListener(book, activity));
        dialog.setOnKeyListener(new BackKeyFinishListener(activity));
        dialog.show();
    }

    /**
     * Matches the bottom ad strip to the theme's background colour.
     */
    final void updateBottomBackground() {
        if (bottomAdLayout != null) {
            int color = DisplayConfig.getTheme().getBackgroundColor();
            bottomAdLayout.setBackgroundColor(color);
        }
    }

    /**
     * Shows an ad page over the reader when the book-content ad config is open. The view is
     * inflated once, and its slide tag image follows the theme name. If the ad container already
     * holds exactly one child, the view is added again and animated in from the right; otherwise a
     * new ad is requested through ReadAdsCallback, and the tip area gets PopupTouchListener.
     */
    private void showReadAds() {
        if (AdManager.config == null || AdManager.config.getBookContentConfig() == null) {
            return;
        }

        if (AdManager.config.getBookContentConfig().getIfOpen() == 1) {
            if (readAdsView == null) {
                readAdsView = View.inflate(getContext(), R.layout.book_read_ads, null);
            }
            adLayout = (LinearLayout) readAdsView.findViewById(R.id.adViewLayout);
            LinearLayout tipsLayout = (LinearLayout) readAdsView.findViewById(R.id.read_ads_tip_layout);
            ImageView slideTag = (ImageView) readAdsView.findViewById(R.id.slide_tag);

            if (DisplayConfig.getTheme() != null) {
                int color = DisplayConfig.getTheme().getBackgroundColor();
                readAdsView.setBackgroundColor(color);
            }
            if ("blue".equals(DisplayConfig.getTheme().getName())) {
                slideTag.setImageResource(R.drawable.slide_tag_blue);
            } else if ("white".equals(DisplayConfig.getTheme().getName())) {
                slideTag.setImageResource(R.drawable.slide_tag_white);
            } else if ("yellow".equals(DisplayConfig.getTheme().getName())) {
                slideTag.setImageResource(R.drawable.slide_tag_yellow);
            } else if ("green".equals(DisplayConfig.getTheme().getName())) {
                slideTag.setImageResource(R.drawable.slide_tag_green);
            } else if ("night".equals(DisplayConfig.getTheme().getName())) {
                slideTag.setImageResource(R.drawable.slide_tag_night);
            } else if ("dark_blue".equals(DisplayConfig.getTheme().getName())) {
                slideTag.setImageResource(R.drawable.slide_tag_big_blue);
            }
            // 已有ad，显示ads
            if (adLayout != null && adLayout.getChildCount() == 1) {
                readAdsView.setVisibility(View.VISIBLE);
                rootView.addView(readAdsView);
                readAdsView.startAnimation(inAnimation);
            } else {
                AdManager.loadReadAd((Activity) getContext(), new ReadAdsCallback(this));
                tipsLayout.setOnTouchListener(new PopupTouchListener(this));
            }
        }
    }

    /**
     * True when position modulo interval equals start. An interval of 0 means no ad positions and
     * avoids division by zero. Example: start 2 and interval 5 mark chapters 2, 7 and 12. A
     * missing content config throws inside the try and yields false.
     */
    private boolean isAdPosition(int position) {
        boolean isPosition = false;
        try {
            if (AdManager.config != null) {
                int start = AdManager.config.getBookContentConfig().getStart();
                int interval = AdManager.config.getBookContentConfig().getInterval();
                if (interval != 0 && position % interval == start) {
                    isPosition = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isPosition;
    }

    /**
     * Low storage shows a notice and stops. Otherwise, when a saved flow message exists, its app
     * is installed or its apk is already downloaded, and its download switch is 1, the flow dialog
     * replaces the order dialog. Any exception while reading the message falls back to the order
     * dialog.
     */
    final void checkDownloadFlow() {
        boolean showOrder = true;
        if (!FileUtils.hasEnoughStorageSpace()) {
            new AlertDialog(getContext()).setMessage(R.string.not_enough_storage_space).setCenterButton(R.string.i_know).show();
        } else {
            try {
                FlowMsg flowMsg = FlowMsgHelper.parseFlowMsg(FlowMsgHelper.getSavedMsg());
                if (flowMsg != null) {
                    String apkUrl = FlowMsgHelper.getApkUrl(flowMsg);
                    String apkName = FlowMsgHelper.getApkPath(flowMsg);
                    boolean apkAvailable = ApkDownloadHelper.isDownloaded(getContext(), apkUrl, apkName);
                    boolean isInstalled = IflyHelper.isInstalled(getContext(), flowMsg.getFlowAppPackageName());
                    // 如果应用没有安装，且本地无apk，则继续显示订购页
                    if ((apkAvailable || isInstalled) && flowMsg.getDownloadWordIsOpen() == 1) {
                        FlowDownloadHelper.showFlowDialog(getContext(), flowMsg, isInstalled, apkAvailable, apkName, null);
                        showOrder = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                showOrder = true;
            }
            if (showOrder) {
                showOrderDialog();
            }
        }
    }

    /**
     * Does nothing without a current chapter. The dialog gets the catalogue and the current
     * chapter, and popupHolder, if present, is linked to it. Books that are not Vt9 also report
     * the chapter as read.
     */
    private void showOrderDialog() {
        TextChapter curChapter = bookView.getCurrentChapter();
        if (curChapter != null) {
            DownloadCallback host = new DownloadCallback(this);
            orderDialog = ChapterDownloadFragment.newInstance((FragmentHost) getContext(), book, chapterInfos, curChapter, 10000, host, getLogBundle());
            orderDialog.show(getActivity().getSupportFragmentManager(), "");
            if (popupHolder != null) {
                popupHolder.setListener(orderDialog);
            }
            if (!book.isVt9Book()) {
                try {
                    Statistics.reportChapterRead(book.getBookId(), "1", String.valueOf(curChapter.getChapterId()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    final void dismissPopup() {
        if (popupHolder != null) {
            popupHolder.cancel();
            popupHolder = null;
        }
    }

    /**
     * The inline download label appears only while the menu is hidden, while the menu's own label
     * is always shown.
     */
    @Override
    public void onStart(int taskId) {
        if (downloadProgressView.getVisibility() != View.VISIBLE && !readMenu.isShowing()) {
            downloadProgressView.setVisibility(View.VISIBLE);
        }
        downloadProgressView.setText(getString(R.string.downloading_book));
        if (menuDownloadProgressView.getVisibility() != View.VISIBLE) {
            menuDownloadProgressView.setVisibility(View.VISIBLE);
        }
        menuDownloadProgressView.setText(getString(R.string.downloading_book));
    }

    @Override
    public void onError() {
        downloadProgressView.setVisibility(View.GONE);
        menuDownloadProgressView.setVisibility(View.GONE);
    }

    @Override
    public void onProgress(String bookId, int totalCount, int completeCount, int fileLength, int curLength) {

    }

    @Override
    public void onComplete() {
        downloadProgressView.setVisibility(View.GONE);
        menuDownloadProgressView.setVisibility(View.GONE);
    }

    private void showFirstChapterToast() {
        showToast(R.string.first_chapter);
    }

    private void showLastChapterToast() {
        showToast(R.string.serial_last_chapter);
    }

    /**
     * Shows the menu with animation and calls the menu hook.
     */
    @Override
    public void onRefreshRequired() {
        setMenuVisible(true, true);
        onReadMenuToggle(true);
    }

    /**
     * Clears keep-screen-on on the host window; onDestroy calls it.
     */
    private void releaseScreenOn() {
        Logging.d("keepScreenON", "close");
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * The chapterIndex parameter is compared with getChapterId(), and a match returns that id
     * unchanged. A book other than the current one, or no match, defers to
     * TextChapterInfoHelper.parseChapterIndex. A null bookId gives -1.
     */
    public int resolveChapterId(String bookId, boolean isVt9, int chapterIndex) {
        if (bookId == null) {
            return -1;
        }
        if (chapterInfos != null && book != null && bookId.equals(book.getBookId())) {
            for (TextChapterInfo chapterInfo : chapterInfos) {
                if (chapterInfo == null) {
                    continue;
                }
                if (chapterIndex == chapterInfo.getChapterId()) {
                    return chapterInfo.getChapterId();
                }
            }
        }
        return TextChapterInfoHelper.getInstance().parseChapterIndex(bookId, isVt9, siteId, chapterIndex);
    }

    @Override
    public void onChapterPayRequired(TextChapter textChapter) {
        buyChapterIfPay(textChapter);
    }

    /**
     * Ignores free chapters. It replaces chapterBuyer with one wired to OrderResultListener, and
     * takes the index from the database helper rather than from the catalogue.
     */
    private void buyChapterIfPay(TextChapter textChapter) {
        if (textChapter == null || book == null) {
            return;
        }
        if (!TextChapter.isPayChapter(book, textChapter)) {
            return;
        }
        chapterBuyer = new OrderPayManager(new OrderResultListener(this));
        int chapterIndex = TextChapterInfoHelper.getInstance().parseChapterIndex(book.getBookId(), book.isVt9Book(), siteId, textChapter.getChapterId());
        chapterBuyer.purchaseWithResult((Activity) getContext(), (FragmentHost) getContext(), book, textChapter, chapterIndex, true, getLogBundle());
    }

    /**
     * Runs SaveReadProgressRunnable for the view's current chapter through
     * CommonExecutor.executeSingle, only while bookView is visible; a null chapter is passed as it
     * is.
     */
    private void preloadPages() {
        if (bookView.getVisibility() == View.VISIBLE) {
            TextChapter chapter = bookView.getCurrentChapter();
            CommonExecutor.executeSingle(new SaveReadProgressRunnable(this, chapter));
        }
    }

    /**
     * Cancels the pending load, releases the battery helper, unregisters the receiver, clears
     * keep-screen-on and releases the bottom ad. The crash flag is cleared after super.onDestroy,
     * so a normal exit leaves it false.
     */
    @Override
    public void onDestroy() {
        if (loadCall != null) {
            loadCall.cancel();
            loadCall = null;
        }
        if (pageHelper != null) {
            pageHelper.release();
        }
        if (actionReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(actionReceiver);
        }
        releaseScreenOn();
        bookLoader.attachContext(getContext());
        AdManager.release(bottomAd);
        super.onDestroy();
        clearReadingCrashFlag();
    }

    /**
     * Inside a chapter it steps back one page. On page 0 of the first chapter it shows the
     * first-chapter toast through onPreviousChapter(-1). Otherwise it opens the previous chapter
     * and jumps to that chapter's last page.
     */
    public void goPreviousPage(boolean byUser) {
        if (curChapter == null || bookView == null) {
            return;
        }
        int currentPageIndex = this.bookView.getCurrentPageIndex();
        if (bookView.getCurrentChapter() != null) {
            if (currentPageIndex > 0) {
                bookView.jumpToPage(bookView.getCurrentChapterIndex(), currentPageIndex - 1);
            } else if (TextChapterInfoHelper.getInstance().isFirstChapter(book.getBookId(), book.isVt9Book(), siteId, bookView.getCurrentChapter().getChapterId())) {
                onPreviousChapter(-1);
            } else {
                goPreviousChapter(byUser);
                bookView.jumpToPage(bookView.getCurrentChapterIndex(), bookView.getCurrentChapter().getPagesCount() - 1);
            }
        }
    }

    /**
     * Steps forward inside the chapter. On the last page of the latest chapter it shows the
     * boundary with the recommendation path; otherwise it moves to the next chapter.
     */
    public void goNextPage(boolean byUser) {
        if (curChapter == null || bookView == null || bookView.getCurrentChapter() == null) {
            return;
        }
        int size = this.bookView.getCurrentChapter().getPagesCount();
        int currentPageIndex = bookView.getCurrentPageIndex();
        if (currentPageIndex < size - 1) {
            bookView.jumpToPage(bookView.getCurrentChapterIndex(), currentPageIndex + 1);
        } else if (TextChapterInfoHelper.getInstance().isLatestChapter(book, siteId, bookView.getCurrentChapter().getChapterId())) {
            showChapterBoundary(true);
            onChapterChanged(-1);
        } else {
            goNextChapter(byUser);
        }
    }

    /**
     * Does nothing unless the book view is visible. The menu is re-attached to the root if it was
     * detached. Navigation buttons, the charge flag (chargeSys "1") and chapter progress are
     * refreshed before the menu shows. Progress is the page index times 100 over the page count,
     * so page index 3 of 10 gives 30. The inline download label is hidden while the menu is up.
     */
    public void setMenuVisible(boolean visible, boolean animate) {
        if (bookView.getVisibility() != View.VISIBLE || readMenu == null) {
            return;
        }
        if (visible) {
            if (readMenu.getParent() == null) {
                rootView.addView(readMenu);
            }
            if (book != null && bookView.getCurrentChapter() != null) {
                updateNavButtons(bookView.getCurrentChapter().getChapterId());
            } else {
                readMenu.setChapterNavigation(false, false);
            }
            if (book != null) {
                readMenu.setChargeFlag("1".equals(book.getChargeSys()));
            }
            TextChapter textChapter1 = bookView.getCurrentChapter();
            if (textChapter1 != null) {
                int pageCount = textChapter1.getPagesCount();
                if (pageCount > 0) {
                    int progress = bookView.getCurrentPageIndex() * 100 / pageCount;
                    readMenu.setChapterProgress(progress);
                }
            }

            readMenu.showMenu(animate);
            if (downloadProgressView.getVisibility() == View.VISIBLE) {
                downloadProgressView.setVisibility(View.GONE);
            }
        } else {
            readMenu.hideMenu(animate);
        }
    }

    /**
     * Requests up to five chapters after the given one, because SIZE 6 bounds the exclusive end at
     * position + 6. At position 10 in a 100-chapter list that is positions 11 to 15. Near the end
     * the range is cut at the catalogue size, and the last chapter requests nothing. Needs network
     * and a loaded catalogue.
     */
    private void preloadNextChapters(final int chapterId) {
        if (book != null && IflyHelper.isConnectNetwork(getContext()) && !ListUtils.isEmpty(chapterInfos)) {
            int chapterIndex = -1;
            int chapterSize = chapterInfos.size();
            for (int i = 0; i < chapterSize; i++) {
                TextChapterInfo chapterInfo = chapterInfos.get(i);
                if (chapterInfo == null) {
                    continue;
                }
                if (chapterId == chapterInfo.getChapterId()) {
                    chapterIndex = i;
                    break;
                }
            }
            if (chapterIndex >= 0) {
                List<TextChapterInfo> infoList = new ArrayList<>();
                int SIZE = 6;
                int lastIndex = Math.min(chapterIndex + SIZE, chapterSize);
                for (int i = chapterIndex + 1; i < lastIndex; i++) {
                    infoList.add(chapterInfos.get(i));
                }
                if (!ListUtils.isEmpty(infoList)) {
                    if (chapterPreloader == null) {
                        chapterPreloader = ReaderFactory.createChapterListLoader(book, siteId);
                    }
                    chapterPreloader.onChaptersLoaded(infoList);
                }
            }
        }
    }

    /**
     * Both 0 and -1 mean there is no earlier chapter; goPreviousPage passes -1.
     */
    @Override
    public void onPreviousChapter(int chapterIndex) {
        Logging.d("djtang", "onPreviousChapter chapterIndex:" + chapterIndex);
        if (chapterIndex == 0 || chapterIndex == -1) {
            showFirstChapterToast();
        }
    }

    @Override
    public void onChapterChanged(int newChapterIndex) {

    }

    @Override
    public void onLoadFinished() {

    }

    @Override
    public void setRecommendation(BookRecommendation recommendation) {
        // Stored for openRecommendation, which showChapterBoundary calls on later boundary hits
        // instead of loading again.
        this.recommendation = recommendation;
    }

    @Override
    public void onError(IflyException ex) {

    }

    @Override
    public void onNoRecommendation() {
        // With no recommendation stored, openRecommendation falls through to the change-source
        // page for third novels or the last-chapter toast.
        openRecommendation();
    }

    /**
     * Builds the H5 URL, appending with "?" or "&" as needed: bookId (the recommended ids), the
     * current chapter index ("1" when there is no chapter) and siteId (empty when unset). Example:
     * "page?x=1" becomes "page?x=1&bookId=...&chapterIndex=3&siteId=". Relative URLs go through
     * UserSession.absoluteUrl, and a blank h5Url does nothing.
     */
    private void openRecommendation() {
        if (book != null) {
            if (recommendation == null) {
                if (book.isThirdNovel()) {
                    openChangeSourceSite();
                } else {
                    showLastChapterToast();
                }
                return;
            }
            recommendation.bookId = book.getBookId();
            String url = recommendation.h5Url;
            if (!StringUtils.isBlank(url)) {
                String requestUrl = url.contains("?") ? url + "&" : url + "?";
                String chapterIndex = curChapter != null ? curChapter.chapterIndex : "1";
                requestUrl += "bookId=" + recommendation.recommendIds
                        + "&" + "chapterIndex=" + chapterIndex;
                requestUrl += "&" + "siteId=" + (StringUtils.isEmpty(book.siteId) ? "" : book.siteId);
                // The "http" prefix test also matches "https" URLs.
                if (requestUrl.startsWith("http")) {
                    SwipeBackBrowserActivity.start(getContext(), requestUrl, recommendation);
                } else {
                    SwipeBackBrowserActivity.start(getContext(), UserSession.absoluteUrl(requestUrl), recommendation);
                }

            }
        }
    }

    /**
     * The flag is true while a reading session is live; onDestroy and both activity-start
     * overrides reset it to false.
     */
    private static final void setReadingCrashFlag() {
        PreferenceUtils.getInstance().putBoolean("key.read.listen.crash.memory", true);
    }

    private static final void clearReadingCrashFlag() {
        PreferenceUtils.getInstance().putBoolean("key.read.listen.crash.memory", false);
    }

    /**
     * Public and static so the reading type can be recorded without an instance; it uses a key
     * separate from the flag itself.
     */
    public static final void setReadingCrashType(boolean toReadText) {
        PreferenceUtils.getInstance().putBoolean("key.read.listen.crash.memory.type", toReadText);
    }

    /**
     * Returns true for every intent, so each activity launch from this fragment clears the crash
     * flag.
     */
    private boolean shouldClearCrashFlag(Intent intent) {
        return true;
    }

    /**
     * Clears the crash flag before another screen starts.
     */
    @Override
    public void startActivity(Intent intent) {
        if (shouldClearCrashFlag(intent)) {
            clearReadingCrashFlag();
        }
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (shouldClearCrashFlag(intent)) {
            clearReadingCrashFlag();
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    /**
     * Also copies the chapter's index into chapterIndex and, for third novels, its URL into the
     * menu. A null chapter leaves chapterIndex unchanged and clears the menu URL.
     */
    void setCurrentChapter(TextChapter textChapter, String tag) {
        if (textChapter != curChapter) {
            //章节变了
        }
        curChapter = textChapter;
        if (curChapter != null) {
            chapterIndex = curChapter.getChapterIndex();
            Log.d("fgtian", "curChapter != null: " + tag);
        } else {
            Log.d("fgtian", "curChapter == null: " + tag);
        }
        String url = curChapter != null
                && book.isThirdNovel() ? curChapter.url : null;
        readMenu.setNetworkUrl(url);
    }

    /**
     * Moves the view to the start of the current chapter's last page when one exists, then opens
     * the site recommendation page with bookId and siteId query parameters;
     * SourceSiteResultListener2 receives the result.
     */
    private void openChangeSourceSite() {
        if (curChapter != null) {
            int pageCount = curChapter.getPagesCount();
            if (pageCount >= 0) {
                int pageIndex = pageCount - 1;
                PageInfo pageInfo = curChapter.getPage(pageIndex);
                if (pageInfo != null) {
                    int saveChapterIndex = NumberUtils.parseInt(curChapter.getChapterIndex(), -1);
                    if (saveChapterIndex > 0) {
                        bookView.jumpToOffset(saveChapterIndex, pageInfo.startPosition);
                    }
                }
            }
        }
        Uri.Builder builder = Uri.parse(AppConfig.getRecommendSiteUrl()).buildUpon();
        builder.appendQueryParameter("bookId", book.getBookId());
        builder.appendQueryParameter("siteId", siteId);
        String url = builder.build().toString();

        ChangeSourceSiteRecommendActivity.start((BaseActivity) getContext(), url, new SourceSiteResultListener2(this));
    }

    /**
     * Shows a toast, reports the failure with the book id and exception under the blank-screen
     * key, and then offers the network retry dialog.
     */
    private void onChapterListError(IflyException ex) {
        showToast(R.string.network_not_available);
        String msg = "查询书籍目录失败[bookid=" + book.getBookId() + "], " + ex;
        ExceptionHandler.report("error.screen.blank", new Exception(msg));
        showNetworkRetry();
    }

    /**
     * On API 17 and later it returns when the activity is already destroyed, since isDestroyed
     * exists only from that level. Dialogs apply only to third novels: online, the action opens
     * the source site; offline, it hides the menu. A dialog that is already showing is not
     * stacked.
     */
    private void showNetworkRetry() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (getActivity().isDestroyed()) {
                //如果当前activity已经结束，则返回
                return;
            }
        }
        if (book.isThirdNovel()) {
            if (IflyHelper.isConnectNetwork(getContext())) {
                if (errorDialog == null || !errorDialog.isShowing()) {
                    readMenu.closePanels();
                    errorDialog = NetworkErrorDialog.show((BaseActivity) getContext(), new OpenSourceSiteListener(this));
                }
            } else {
                if (errorDialog == null || !errorDialog.isShowing()) {
                    readMenu.closePanels();
                    errorDialog = NetworkErrorDialog.show((BaseActivity) getContext(), new SetMenuHiddenListener(this));
                }
            }
        }
    }

    /**
     * Online, the dialog action opens the chapter on the web at chapterOffset. Offline,
     * RetryLoadListener keeps every load argument so the same load can be issued again. One dialog
     * is shown at a time.
     */
    private void showRetryDialog(BookView.ChapterLoadCallback host, final Book book,
                                 final int chapterIndex, final int chapterOffset, boolean isCurrentChapter,
                                 boolean showRetryDialog, final ChapterLoadListener chapterLoadListener, String observerKey) {
        if (book.isThirdNovel()) {
            if (IflyHelper.isConnectNetwork(getContext())) {
                if (errorDialog == null || !errorDialog.isShowing()) {
                    readMenu.closePanels();
                    errorDialog = NetworkErrorDialog.show((BaseActivity) getContext(), new NovelWebListener(this, book, chapterOffset));
                }
            } else {
                if (errorDialog == null || !errorDialog.isShowing()) {
                    readMenu.closePanels();
                    errorDialog = NetworkErrorDialog.show((BaseActivity) getContext(), new RetryLoadListener(this, host, book, chapterIndex, chapterOffset, isCurrentChapter, showRetryDialog, chapterLoadListener, observerKey));
                }
            }
        }
    }

    private void setFlipMode(int flipMode) {
        Log.d("fgtian", "接收到flip_modegu");
        bookView.setFlipMode(flipMode);
    }

    /**
     * Ignored while the view is busy. Progress is the page's startPosition over its endPosition:
     * start 900 and end 1200 give 75. Without a page it is 0.
     */
    private void openMoreMenu() {
        if (bookView.isBusy()) {
            return;
        }
        TextChapter chapter = bookView.getCurrentChapter();
        if (chapter != null) {
            PageInfo pageInfo = chapter.getPage(bookView.getCurrentPageIndex());
            int progress = pageInfo != null ? (int) (pageInfo.startPosition * 100f / pageInfo.endPosition) : 0;
            ReadMoreMenuDialog.create(book, String.valueOf(chapter.getChapterId()), chapter.getName(), progress, pageInfo)
                    .setDismissListener(new ReadMenuDismissListener(this))
                    .show(getActivity().getSupportFragmentManager(), "");
        }
    }

    /**
     * Empties the three feed_book_error preferences, then confirms success with a toast.
     */
    public void onFeedSuccess() {
        PreferenceUtils.getInstance().putString("feed_book_error", "");
        PreferenceUtils.getInstance().putString("feed_book_error_contact", "");
        PreferenceUtils.getInstance().putString("feed__book_error_index", "");
        showToast(getString(R.string.read_feed_success));
    }

    /**
     * A blank failure message shows nothing.
     */
    public void onFeedFailed(String msg) {

        if (!StringUtils.isBlank(msg)) {
            showToast(msg);
        }
    }

    /**
     * The bookmark stores the start of the current page (0 without a page), the chapter's content
     * length as total, and the sentence at that offset as its label. An untitled chapter takes its
     * name from the catalogue only, with no database fallback as in showChapterTitle.
     */
    void addBookmark() {
        TextChapter curChapter = bookView.getCurrentChapter();
        if (curChapter != null) {
            PageInfo pageInfo = bookView.getCurrentPage();
            int bookMarkOffset = pageInfo == null ? 0 : pageInfo.startPosition;
            int total = curChapter.content().length();
            Bookmark bookmark = new Bookmark();
            bookmark.setBookId(book.getBookId());
            bookmark.setChapterIndex(NumberUtils.parseInt(curChapter.getChapterIndex(), -1));

            String chapterName = curChapter.getName();
            if (StringUtils.isBlank(chapterName) || chapterName.equals(curChapter.htmlText())) {
                TextChapterInfo chapterInfo = findChapterInfoIn(curChapter, chapterInfos);
                if (chapterInfo != null && !StringUtils.isBlank(chapterInfo.getName())) {
                    chapterName = chapterInfo.getName();
                }
            }
            bookmark.setChapterName(chapterName);
            bookmark.setOffset(bookMarkOffset);
            bookmark.setTotal(total);
            String sentenceByOffset = curChapter.getSentenceByOffset(bookMarkOffset);
            if (sentenceByOffset != null) {
                bookmark.setLabel(sentenceByOffset);
            }
            Logging.d(TAG, bookmark.toString());
            getBookmarkStore().onBookmark(bookmark);
            if (bookmarkImage != null) {
                bookmarkImage.setVisibility(View.VISIBLE);
            }
            showToast(R.string.add_bookmark_success);
        }
    }

    /**
     * Static id match over the catalogue; null entries are skipped and no match gives null.
     */
    private static TextChapterInfo findChapterInfoIn(TextChapter textChapter, List<TextChapterInfo> chapterInfos) {
        if (textChapter != null && !ListUtils.isEmpty(chapterInfos)) {
            for (TextChapterInfo chapterInfo : chapterInfos) {
                if (chapterInfo == null) {
                    continue;
                }
                if (chapterInfo.getChapterId() == textChapter.getChapterId()) {
                    return chapterInfo;
                }
            }
        }
        return null;
    }

    /**
     * Passes the page on screen to the bookmark store's onPageSelected, then hides the icon and
     * shows a toast.
     */
    void deleteBookmark() {
        TextChapter curChapter = bookView.getCurrentChapter();
        if (curChapter != null) {
            getBookmarkStore().onPageSelected(book.getBookId(), curChapter.getPage(bookView.getCurrentPageIndex()));
            bookmarkImage.setVisibility(View.GONE);
            showToast(R.string.delete_bookmark_success);
        }
    }

    PageLoadCallback flipListener;

    public void setFlipListener(PageLoadCallback flipListener) {
        this.flipListener = flipListener;
    }

    public interface ChapterInfoCallback {
        void onChapterInfoLoaded(Book book, String chapterIndex, List<TextChapterInfo> chapterInfos, String siteId, String source);
    }

    interface PageLoadCallback {
        void onSwitchToListen(Book book, TextChapter textChapter, int chapterOffset, boolean showRetryDialog);
    }

    /**
     * Inner class, so it can call the fragment's methods directly. Intents without extras get an
     * empty Bundle, so getInt, getBoolean and getString read their defaults (0, false, null). For
     * the no-next-chapter action a toast appears only when "by.user" is true, with the message
     * chosen by whether the book is finished or still being serialised.
     */
    public class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                Logging.i("shuangtao" , "LogUtils message action:"+action);
                if ("com.alnedex.hmread.MORE_MENU".equals(action)) {
                    openMoreMenu();
                } else if ("com.alnedex.hmread.CHANGE_FLIP_MODE".equals(action)) {
                    Bundle bundle = intent.getExtras() != null ? intent.getExtras() : new Bundle();
                    int flipMode = bundle.getInt("flip_mode");
                    Logging.i("shaungtao" , "LogUtils message flip_mode:"+flipMode);
                    setFlipMode(flipMode);
                } else if ("action.no.prev.chapter".equals(action)) {
                    showFirstChapterToast();
                } else if ("action.no.next.chapter".equals(action)) {
                    Bundle bundle = intent.getExtras() != null ? intent.getExtras() : new Bundle();
                    if (bundle.getBoolean("by.user")) {
                        if (Book.isEnd(book)) {
                            showToast(R.string.last_chapter);
                        } else if (Book.isSerialize(book)) {
                            showToast(R.string.serial_last_chapter);
                        }
                    }
                } else if ("com.iflytek.ggread.action.FEED_SUCCESS".equals(action)) {
                    onFeedSuccess();
                } else if ("com.iflytek.ggread.action.FEED_FAILD".equals(action)) {
                    Bundle bundle = intent.getExtras() != null ? intent.getExtras() : new Bundle();
                    String failedMsg = bundle.getString("err_msg");
                    onFeedFailed(failedMsg);
                } else if ("com.alnedex.hmread.ADD_BOOKMARK".equals(action)) {
                    addBookmark();
                } else if ("com.alnedex.hmread.DELETE_BOOKMARK".equals(action)) {
                    deleteBookmark();
                }
            }
        }
    }
}
