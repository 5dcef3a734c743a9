/*
 * Drives the listening player screen. It inflates a cover page and a lyric page, fills them with
 * book, chapter, catalog and lyric data pulled on demand from a BookInfoProvider, and reads play
 * mode, play state, speed and anchor from the app's PlayerService. User actions go either straight
 * into the service or out through PlayerControllerListener, and ad countdowns and order results
 * arrive through PlaybackListener callbacks. The lyric lines built by refreshLrc are what
 * scrollToSentence and handleLineClick navigate, with sentenceRange holding the highlighted
 * character range that both sides share. The hosting screen drives it through onShow,
 * onChapterChanged, onNextChapter, onHide, resetPlayer and release.
 */
package com.alnedex.hmreader.common.media.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.ad.AdCountDownTimer;
import com.alnedex.hmreader.app.ad.AdManager;
import com.alnedex.hmreader.app.ad.listener.PlaybackListener;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.AudioLrc;
import com.alnedex.hmreader.app.bean.AudioLrc.LrcLine;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.FlowMsg;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapter.LineInfo;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.controller.AnchorDialogController;
import com.alnedex.hmreader.app.book.controller.AudioDialogFactory;
import com.alnedex.hmreader.app.book.controller.BookDetailLauncher;
import com.alnedex.hmreader.app.book.controller.BookReadActivity;
import com.alnedex.hmreader.app.book.controller.PlayerLogDialog;
import com.alnedex.hmreader.app.book.view.ChapterSyncListener;
import com.alnedex.hmreader.app.book.model.AnchorLoader;
import com.alnedex.hmreader.app.book.model.AnchorUtils;
import com.alnedex.hmreader.app.book.model.AnchorUtils.AnchorInfo;
import com.alnedex.hmreader.app.book.model.VirtualAnchorData;
import com.alnedex.hmreader.app.mine.flow.FlowMsgHelper;
import com.alnedex.hmreader.app.service.PlayerService;
import com.alnedex.hmreader.common.adapter.ListItemAdapter;
import com.alnedex.hmreader.common.base.BaseActivity;
import com.alnedex.hmreader.common.base.FragmentHost;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.dialog.MoreMenuDialog;
import com.alnedex.hmreader.common.resource.AudioDownloadManager;
import com.alnedex.hmreader.common.timer.SleepTimerManager;
import com.alnedex.hmreader.common.util.ApkDownloadHelper;
import com.alnedex.hmreader.common.util.DensityHelper;
import com.alnedex.hmreader.common.util.ExceptionHandler;
import com.alnedex.hmreader.common.util.FlowDownloadHelper;
import com.alnedex.hmreader.common.util.PageLayoutManager;
import com.alnedex.hmreader.common.util.ResourceUriHelper;
import com.alnedex.hmreader.common.util.image.BlurImageLoader;
import com.alnedex.hmreader.common.widget.TextViewUtils;
import com.alnedex.hmreader.common.widget.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class AudioPlayerView extends FrameLayout implements PlaybackListener, ChapterSyncListener {

    /**
     * Five guide animations that startGuideAnimations loads together the first time any of them is
     * missing, then gives each its own listener before starting.
     */
    Animation guideAnimation1;
    Animation guideAnimation2;
    Animation guideAnimation3;
    Animation guideAnimation4;
    Animation guideAnimation5;
    /**
     * Set by showAnchorDialog so that setAnchor can refresh the open anchor list; release drops
     * the reference.
     */
    AnchorDialogController anchorController;

    /**
     * Passed as the second argument of onChapterSelected when the play button asks for a chapter
     * to be loaded.
     */
    private int chapterLoadToken;
    /**
     * Two-element character range {start, end} of the highlighted sentence. refreshLrc resets it
     * to {0, 0}, resetLrc sets it to null, scrollToSentence replaces it, and locateSentence
     * compares taps against it.
     */
    int[] sentenceRange;
    /**
     * Null until refreshLrc builds it and again after resetLrc; scrollToSentence returns at once
     * while it is null.
     */
    private ListItemAdapter<LineInfo> lrcAdapter;
    PlayerControllerListener playerControllerListener;
    ViewPager viewPager;
    ViewPager pager;
    /**
     * Holds the cover page first and the lyric page second; initIndicators draws one dot per entry
     * and marks index 0 as focused, so this order must match the pager's.
     */
    List<View> pages;
    ImageView[] pageIndicators;
    LinearLayout indicatorLayout;
    RelativeLayout headerLayout;
    TextView bookTitleView, subtitleView;
    ImageButton prevButton, nextChapterButton, playButton;
    SeekBar progressBar;
    LinearLayout controlLayout;
    TextView currentTimeView, durationView, noLrcView;
    ImageView timerButton, downloadButton;
    View anchorNoticeView;
    TextView adCountdownView;
    Animation topInAnimation, topOutAnimation, bottomInAnimation,
            bottomOutAnimation, fadeInAnimation, fadeOutAnimation,
            scaleInAnimation, scaleOutAnimation, blinkAnimation, slideOutAnimation, slideInAnimation;
    SimpleDraweeView coverImage, coverBlurImage, hostAvatar;
    ViewGroup panelLayout, coverBackground, coverLayout, coverLrcLayout, lrcLayout;
    ListView lrcListView;
    ImageView loadingView, firstListenGuide;
    LinearLayout downloadLayout, speedLayout, timerLayout;
    ImageView speedImage;
    LinearLayout adContainer;
    /**
     * While false, scrollToSentence still redraws the highlight but does not move the list;
     * ScrollResetTask sets it back to true.
     */
    boolean followEnabled = true;
    boolean loadPending = false;
    /**
     * Lines from every playing chapter, in order. The same list instance is handed to the adapter,
     * so clearing it in place also empties what the list view shows.
     */
    List<LineInfo> lrcLines = new ArrayList<>();
    /**
     * Starts null and is passed to AnchorUtils for new-anchor checks, marking as seen, and
     * release, and to the anchor dialog.
     */
    List<AnchorInfo> anchorList = null;
    AnchorInfo anchor;
    boolean initialized = true;
    /** The first-listen guide reacts to taps (FirstListenClickListener) while this is set. */
    boolean firstListenEnabled = true;
    /** Set when the reading screen switched to listening, so leaving the player returns to the text. */
    public boolean switchedFromRead = false;
    private View coverView;
    private View lrcView;
    View moreMenuContainer;
    View moreMenuView;
    public boolean manualScroll = false;
    private FragmentHost jumper;
    public Context context;
    /**
     * Static, so one setting applies to every player view. handleLineClick acts on a tap in
     * text-to-speech mode only while this is true.
     */
    public static boolean sentenceLocateEnabled = false;
    /**
     * Static like the flag above; handleLineClick seeks the audio to a tapped line only while this
     * is true.
     */
    public static boolean seekSyncEnabled = false;
    /**
     * Both metrics are filled by refreshLrc from PageLayoutManager using the same size value that
     * splits the lyric lines.
     */
    int lrcLineHeight;
    int lrcOffsetY;
    private LinearLayout newLocationLayout;
    private TextView playNowText;
    private ImageView dismissButton;
    VirtualAnchorData virtualAnchorData;
    private BookInfoProvider bookInfoProvider;
    /**
     * Posted on this view; release removes it so that no scroll runs after the screen goes away.
     */
    ScrollResetTask scrollResetTask = new ScrollResetTask();
    /**
     * The chapter list the current lyric lines were built from. refreshLrc compares against it to
     * skip rebuilds, and resetPlayer clears it so the next refreshLrc always rebuilds.
     */
    private List<TextChapter> playingChapters = null;

    public AudioPlayerView(Context context) {
        // Delegates with no attributes, ending in the three-argument constructor that builds both
        // pages.
        this(context, null);
    }

    public AudioPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioPlayerView(Context context, AttributeSet attrs, int defStyle) {
        // Both pages are inflated with no parent, so they are not attached to this view here.
        // Their child views are bound right away, before anything calls the refresh methods that
        // use those fields.
        super(context, attrs, defStyle);
        this.context = context;
        pages = new ArrayList<View>();
        coverView = LayoutInflater.from(getContext()).inflate(R.layout.layout_book_audio_player_cover, null);
        bindCoverViews(coverView);
        lrcView = LayoutInflater.from(getContext()).inflate(R.layout.layout_book_audio_player_lrc, null);
        bindLrcViews(lrcView);
        pages.add(coverView);
        pages.add(lrcView);
    }

    public void setPlayerControllerClickListener(PlayerControllerListener playerControllerListener) {
        this.playerControllerListener = playerControllerListener;
    }

    public void setBookInfoProvider(BookInfoProvider bookInfoProvider) {
        this.bookInfoProvider = bookInfoProvider;
    }

    public void showFirstListenGuide() {
        // The guide appears while the stored listen count is below 3. startGuideAnimations raises
        // the count by one on each showing, so counts 0, 1 and 2 show the guide, and after the
        // third showing the count is 3 and the guide stays hidden.
        int listenCount = PreferenceUtils.getInstance().getInt("listen_count", 0);
        if (listenCount < 3) {
            firstListenGuide.setVisibility(VISIBLE);
            startGuideAnimations(getContext());
        } else {
            firstListenGuide.setVisibility(GONE);
        }
    }

    public void hideFirstListenGuide() {
        firstListenGuide.setVisibility(GONE);
    }

    /**
     * 初始化播放ui
     */
    void refreshPlayerViews() {
        // A missing PlayerService is treated as no anchor and play state 0, so the avatar gets its
        // default image and the play icon is not changed.
        PlayerService playerService = HMApp.getPlayerService();
        //主播
        AnchorInfo anchor = playerService != null ? playerService.getAnchor() : null;
        setHostAvatar(anchor);
        //封面页与页标记
        initCoverPager();
        initIndicators();
        //播放状态
        int playState = playerService != null ? playerService.getPlayState() : 0;
        if (NumberUtils.isIn(playState, 3, 4)) {
            playButton.setImageResource(R.drawable.btn_play);
        }
        //进度条，seek不可用
        progressBar.setEnabled(false);

        nextChapterButton = (ImageButton) findViewById(R.id.next_chapter);
        coverLayout.setVisibility(VISIBLE);
        // lrcListView was bound by the constructor's bindLrcViews, so the scroll listener can be
        // attached before any lyrics exist.
        bindScrollListener();
        //获取主播信息
        loadAnchors();
        //播放定时设置
        timerLayout = (LinearLayout) findViewById(R.id.btn_timer_layout);
        timerButton = (ImageView) findViewById(R.id.btn_timer);
        timerLayout.setOnClickListener(new PrevChapterClickListener(this));
        //倍速设置
        speedLayout = (LinearLayout) findViewById(R.id.btn_speed_layout);
        speedImage = (ImageView) findViewById(R.id.image_speed);
        refreshSpeedIcon();
        speedLayout.setOnClickListener(new SpeedToggleClickListener(this));
        //下载
        downloadLayout = (LinearLayout) findViewById(R.id.btn_download_layout);
        downloadButton = (ImageView) findViewById(R.id.btn_download);
        downloadLayout.setOnClickListener(new ToggleClickListener(this));
        //第一次听书指导
        firstListenGuide = (ImageView) findViewById(R.id.first_listen_guide);
        updateFirstListenGuide();
    }

    public void setSpeed(int speed) {
        // Without a running service the speed change is dropped. The icon is not refreshed here,
        // so callers call refreshSpeedIcon afterwards.
        PlayerService playerService = HMApp.getPlayerService();
        if (playerService != null) {
            playerService.setSpeed(speed);
        }
    }

    public int getSpeed() {
        return PlayerService.getAudioSpeed();
    }

    /**
     * 更新播放速度
     */
    public void refreshSpeedIcon() {
        // Each of the six listed speed values has its own icon. Any other value leaves the
        // previous image in place instead of clearing it.
        switch (getSpeed()) {
            case 25:
                speedImage.setImageResource(R.drawable.speed1);
                break;
            case 38:
                speedImage.setImageResource(R.drawable.speed2);
                break;
            case 50:
                speedImage.setImageResource(R.drawable.speed3);
                break;
            case 63:
                speedImage.setImageResource(R.drawable.speed4);
                break;
            case 75:
                speedImage.setImageResource(R.drawable.speed5);
                break;
            case 100:
                speedImage.setImageResource(R.drawable.speed6);
                break;
            default:
                break;
        }
    }

    /**
     * 更新字幕
     */
    public void refreshSubtitle() {
        // Any exception while resolving the name is printed and swallowed, leaving the subtitle as
        // it was. A blank name hides the subtitle without changing its text.
        try {
            String subtitle = getCurrentChapterName();
            if (StringUtils.isBlank(subtitle)) {
                subtitleView.setVisibility(GONE);
            } else {
                subtitleView.setVisibility(VISIBLE);
                subtitleView.setText(subtitle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新歌词数据
     */
    public void refreshLrc() {
        // A null or empty list, or one that contains a null entry, switches to the no-lyrics view
        // and also hides the subtitle.
        List<TextChapter> playingChapters = getPlayingChapterListFromProvider();
        if (playingChapters == null || ListUtils.isEmptyOrHasNull(playingChapters)) {
            //空歌词
            noLrcView.setVisibility(VISIBLE);
            lrcListView.setVisibility(GONE);
            subtitleView.setVisibility(GONE);
            return;
        } else {
            // When the provider returns a list that ListUtils.equals considers the same as the
            // last one, the existing lines and adapter are kept untouched.
            if (ListUtils.equals(this.playingChapters, playingChapters)) {
                //歌词数据无变化
                return;
            }

            // The list is recorded before the content checks. If a chapter below turns out blank,
            // a later call with an equal list returns at the check above and stays in the
            // no-lyrics state.
            this.playingChapters = playingChapters;

            // A new chapter list starts its highlight at {0, 0}, so no stale range from the
            // previous chapters is compared against the new positions.
            sentenceRange = new int[]{0, 0};
            noLrcView.setVisibility(GONE);
            lrcListView.setVisibility(VISIBLE);
            //初始化歌词数据
            String name = getCurrentChapterName();
            setSubtitle(name);
            lrcLines.clear();
            int totalOffset = 0;
            // Lines from later chapters get an offset equal to the total content length before
            // them. With chapters of 1200 and 800 characters, lines of the second get
            // positionOffset 1200 and the total becomes 2000. Lines of the first chapter are left
            // untouched.
            for (TextChapter chapter : playingChapters) {
                // A single blank chapter aborts the whole build: the list is cleared, the
                // no-lyrics view is shown, and no new adapter is set.
                if (StringUtils.isBlank(chapter.content())) {
                    //空歌词
                    noLrcView.setVisibility(VISIBLE);
                    lrcListView.setVisibility(GONE);
                    lrcLines.clear();
                    return;
                } else {
                    // The same 36 is passed to PageLayoutManager below, so splitting and measuring
                    // only stay consistent if both places change together.
                    List<LineInfo> lines = chapter.splitLinesForLrc(36);
                    if (totalOffset != 0) {
                        for (LineInfo line : lines) {
                            line.positionOffset = totalOffset;
                        }
                    }
                    lrcLines.addAll(lines);
                    totalOffset += chapter.content().length();
                }
            }
            noLrcView.setVisibility(GONE);
            lrcListView.setVisibility(VISIBLE);
        }

        //计算每行歌词的宽度
        PageLayoutManager layoutManager = PageLayoutManager.getInstance();
        lrcOffsetY = layoutManager.getOffsetY(36);
        lrcLineHeight = layoutManager.getLineHeight(36);
        // The adapter receives the average line width over all lines, and a new adapter replaces
        // the old one on every rebuild.
        int maxWidth = layoutManager.getAverageLineWidth(lrcLines, lrcOffsetY);
        lrcAdapter = new LineInfoAdapter(this, context, lrcLines, R.layout.item_list_book_listen_lyric, maxWidth);
        lrcListView.setAdapter(lrcAdapter);
    }

    /**
     * 更新标题
     */
    public void refreshBookTitle() {
        // Without a book the title is cleared but the cover images keep whatever they last showed.
        Book book = getBookFromProvider();
        if (book == null) {
            bookTitleView.setText(null);
        } else {
            //标题
            bookTitleView.setText(book.getName());
            // The title is limited to half the screen width; on a 1080-pixel-wide screen that is
            // 540 pixels.
            TextViewUtils.fitTextWidth(bookTitleView, CommonUtils.getScreenWidth(context) / 2);
            if (!PreferenceUtils.getInstance().getBoolean("listenGuideView")) {
            }
            //背景图片
            loadCover(book);
        }
    }

    /**
     * 更新章节下载状态
     */
    public void refreshDownloadState() {
        // With no current audio chapter the download icon keeps its previous state.
        AudioChapter audioChapter = getAudioChapterFromProvider();
        if (audioChapter != null) {
            boolean downloaded = AudioDownloadManager.getInstance().isDownloaded(audioChapter);
            if (downloaded) {
                downloadButton.setImageResource(R.drawable.btn_downloaded_state);
            } else {
                downloadButton.setImageResource(R.drawable.btn_download_state);
            }
        }
    }

    public void refreshLrcVisibility() {
        // Decides visibility only from whether the provider has timed lyrics, independent of the
        // lines refreshLrc built.
        AudioLrc audioLrc = getAudioLrcFromProvider();
        if (audioLrc == null) {
            noLrcView.setVisibility(VISIBLE);
            lrcListView.setVisibility(GONE);
        } else {
            noLrcView.setVisibility(GONE);
            lrcListView.setVisibility(VISIBLE);
        }
    }

    private void bindScrollListener() {
        lrcListView.setOnScrollListener(new ScrollStateListener(this));
    }

    private void updateFirstListenGuide() {
        // Uses the same threshold of 3 as showFirstListenGuide, but never raises the count or
        // starts the animations. When hiding, it also clears any running guide animation.
        int listenCount = PreferenceUtils.getInstance().getInt("listen_count", 0);
        if (listenCount < 3) {
            firstListenGuide.setVisibility(View.VISIBLE);
        } else {
            firstListenGuide.setVisibility(View.GONE);
            firstListenGuide.clearAnimation();
        }
    }

    private void loadAnchors() {
        // The callback holds this view so the loaded anchor data can be delivered back to it.
        new AnchorLoader().load(new VirtualAnchorCallback(this), true);
    }

    private void initCoverPager() {
        // 初始化页面数据的适配器
        PageViewAdapter pva = new PageViewAdapter(this);
        // 初始化滑动切换内容的viewPager对象
        pager.setAdapter(pva);
        pager.addOnPageChangeListener(new PageIndicatorListener(this));
    }

    private void initIndicators() {
        // 初始化翻页图标的对象
        pageIndicators = new ImageView[pages.size()];
        for (int i = 0; i < pageIndicators.length; i++) {
            ImageView imageView = new ImageView(context);
            int imageSize = DensityHelper.dp2px(context, 8.0F);
            LinearLayout.LayoutParams indicatorParam = new LinearLayout.LayoutParams(imageSize, imageSize);
            indicatorParam.setMargins(8, 0, 8, 0);
            imageView.setLayoutParams(indicatorParam);
            pageIndicators[i] = imageView;
            if (i == 0) {
                pageIndicators[i].setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                pageIndicators[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
            }
            // 将对应的图标对象增加到对应的布局元素中
            indicatorLayout.addView(pageIndicators[i]);
        }
    }

    private void bindCoverViews(View layout) {
        // The cover page's views are bound once here. The tap listeners each hold this view and
        // forward to it.
        newLocationLayout = (LinearLayout) layout.findViewById(R.id.listen_new_loaction);
        newLocationLayout.setVisibility(View.GONE);
        playNowText = (TextView) layout.findViewById(R.id.play_now_audio);
        playNowText.setOnClickListener(new NextClickListener(this));
        dismissButton = (ImageView) layout.findViewById(R.id.btn_dismiss);
        dismissButton.setOnClickListener(new RefreshClickListener(this));
        coverLayout = (ViewGroup) layout.findViewById(R.id.cover_layout);
        coverImage = (SimpleDraweeView) layout.findViewById(R.id.cover);
        coverLrcLayout = (ViewGroup) layout.findViewById(R.id.coverLrcLayout);
        coverLrcLayout.setOnClickListener(new FirstListenClickListener(this));
    }

    private void bindLrcViews(View layout) {
        // Only the lyric page's own views are found here; the rest of the lyric state is built by
        // refreshLrc.
        noLrcView = (TextView) layout.findViewById(R.id.no_lrc_view);
        lrcLayout = (ViewGroup) layout.findViewById(R.id.lrc_layout);
        lrcListView = (ListView) layout.findViewById(R.id.list);
    }

    public void showNewLocation() {
        newLocationLayout.setVisibility(View.VISIBLE);
    }

    public void hideNewLocation() {
        newLocationLayout.setVisibility(View.GONE);
    }

    public void setJumper(FragmentHost jumper) {
        this.jumper = jumper;
    }

    void hideAds() {
        // Setting the tag to "-1" makes a later countdown tick compute -2 and take the hide path
        // in onProgressTick.
        Logging.v("showAds", "hide listen ads");
        adCountdownView.setVisibility(View.GONE);
        adCountdownView.setTag("-1");
        adContainer.setVisibility(View.GONE);
        adContainer.startAnimation(slideOutAnimation);
    }

    public void setAdVisible(boolean visible) {
        // Ads are handled only when the loaded config has a player section whose open flag is 1;
        // otherwise both showing and hiding just log.
        if (AdManager.config != null && AdManager.config.getPlayerConfig() != null && AdManager.config.getPlayerConfig().getIfOpen() == 1) {
            if (!visible) {
                //隐藏
                Logging.v("showAds", "hide listen ads");
                // Hiding runs the slide-out animation only when the container was visible, so
                // repeated hides do not replay it. The countdown text is left as it is here.
                if (adContainer != null) {
                    if (adContainer.getVisibility() == View.VISIBLE) {
                        adContainer.setVisibility(View.GONE);
                        adContainer.startAnimation(slideOutAnimation);
                    }
                }
            } else {
                //显示
                if (adCountdownView != null && adCountdownView.getVisibility() == View.VISIBLE) {
                    Logging.v("showAds", "has show listen ads");
                } else {
                    // Ads already in the container are shown at once with a countdown starting
                    // from tag "4". Otherwise a load is requested, and this view is handed over as
                    // the owner of the result.
                    if (adContainer.getChildCount() > 0) {
                        adContainer.setVisibility(View.VISIBLE);
                        adCountdownView.setVisibility(View.VISIBLE);
                        adCountdownView.setTag("4");
                        Logging.v("showAds", "has listen ads");
                        // The id 3 passed here is what onProgressTick checks, so ticks from this
                        // timer drive the countdown text.
                        new AdCountDownTimer(6000L, 1000L, this, 3).start();
                    } else {
                        AdManager.loadListenAds(context, new ViewOwnerHolder(this));
                    }
                }
            }
        } else {
            Logging.v("showAds", "not show listen ads");
        }
    }

    void notifyPlayerReady() {
        // Forwards to the controller's onPlayToggle; nothing happens while no listener is set.
        if (playerControllerListener != null) {
            playerControllerListener.onPlayToggle();
        }
    }

    public void hideGuideIfLearned() {
        // More than 2 is the same cut-off as 3 or more in showFirstListenGuide, so the guide is
        // hidden exactly when it would no longer be shown.
        int listenCount = PreferenceUtils.getInstance().getInt("listen_count", 0);
        if (listenCount > 2) {
            firstListenGuide.setVisibility(View.GONE);
        }
    }

    private void stopTimerAndNotify() {
        //自动停止定时
        SleepTimerManager.getInstance().cancel();
        //通知播放器停止
        if (playerControllerListener != null) {
            playerControllerListener.onStopRequest();
        }
    }

    public void refreshPlayState() {
        int playMode;
        int playState;
        // A missing service counts as mode 0 and state 0, which shows the play icon and leaves the
        // progress bar as it was.
        PlayerService playerService = HMApp.getPlayerService();
        if (playerService != null) {
            playMode = playerService.getPlayMode();
            playState = playerService.getPlayState();
        } else {
            playMode = 0;
            playState = 0;
        }
        //按钮状态
        if (NumberUtils.isIn(playState, 4, 3)) {
            playButton.setImageResource(R.drawable.btn_pause);
        } else {
            playButton.setImageResource(R.drawable.btn_play);
        }
        // Modes 4 and 1 show both time labels. Modes 3 and 2 hide them with INVISIBLE, which keeps
        // their space so the layout does not shift. Other modes leave the bar and labels
        // unchanged.
        if (NumberUtils.isIn(playMode, 4, 1)) {
            progressBar.setEnabled(true);
            currentTimeView.setVisibility(View.VISIBLE);
            durationView.setVisibility(View.VISIBLE);
        }
        if (NumberUtils.isIn(playMode, 3, 2)) {
            progressBar.setEnabled(true);
            currentTimeView.setVisibility(View.INVISIBLE);
            durationView.setVisibility(View.INVISIBLE);
        }
        // Unlike hideLoading, this always shows the play button, even if no loading indicator was
        // visible.
        playButton.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    public void onPlayStopped() {
        // Resets the icon before hiding the loading indicator.
        playButton.setImageResource(R.drawable.btn_play);
        hideLoading();
    }

    public void showPlayButton() {
        playButton.setImageResource(R.drawable.btn_play);
    }

    public void setAnchor(AnchorInfo anchorInfo) {
        // The anchor is stored before the avatar refresh. An anchor dialog opened earlier is
        // refreshed too.
        this.anchor = anchorInfo;
        setHostAvatar(anchor);
        if (anchorController != null) {
            anchorController.refreshAnchors();
        }
    }

    public void refreshHostAvatar() {
        // Does nothing without a running service, so the last avatar stays.
        PlayerService playerService = HMApp.getPlayerService();
        if (playerService != null) {
            AnchorInfo anchor = playerService.getAnchor();
            setHostAvatar(anchor);
        }
    }

    public void setProgress(float progress) {
        // The float is truncated toward zero, so 42.9 becomes 42.
        progressBar.setProgress((int) progress);
    }

    public void showLoading() {
        playButton.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        // Acts only while the loading view is not GONE, so it does not override the play button's
        // visibility when no load was in progress.
        if (loadingView.getVisibility() != View.GONE) {
            playButton.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {
    }

    private void loadCover(Book book) {
        // A null book or a missing cover URL falls back to a plain black background, and the cover
        // images are not reset.
        if (book == null || book.getCoverUrl() == null) {
            setDefaultBackground();
            return;
        }

        // The blurred copy and the sharp cover are both loaded from the same absolute URL.
        BlurImageLoader.load(context, book.absoluteCoverUrl(), coverBlurImage, 25);
        coverImage.setImageURI(book.absoluteCoverUrl());
    }

    private void setDefaultBackground() {
        coverBackground.setBackgroundColor(getResources().getColor(R.color.black));
    }

    private void locateSentence(LineInfo lineInfo) {
        // Positions here are relative to the line's own chapter, not to the combined offsets used
        // by scrollToSentence.
        TextChapter lineChapter = lineInfo.chapter;
        String content = lineChapter.content();
        int startPosition = lineInfo.startPosition;
        // A tap inside the sentence that is already highlighted does nothing; only a new sentence
        // triggers a relocation.
        if (sentenceRange == null || startPosition < sentenceRange[0] || startPosition >= sentenceRange[1]) {//点击新句子
            // 向前查找句首
            String punctuations = ".。\n";
            int sentenceStartPosition = -1;
            // Scans backwards for a period, a full-width stop, or a newline. With content "Hi. Go
            // now" and a tap on the line starting at 7, the scan hits '.' at 2, so the sentence
            // starts at 3. With no match the sentence starts at 0.
            for (int i = startPosition - 1; i >= 0; i--) {
                char curChar = content.charAt(i);
                String curCharStr = String.valueOf(curChar);
                if (punctuations.contains(curCharStr)) {
                    sentenceStartPosition = i + 1;
                    break;
                }
            }
            if (sentenceStartPosition < 0) {
                sentenceStartPosition = 0;
            }
            if (playerControllerListener != null) {
                // Requests the tapped line's chapter with sub-index 0, an empty range at the
                // sentence start, and the catalog-update flag set to true.
                playerControllerListener.onChapterSelected(lineChapter.getChapterIndex(), 0, new int[]{sentenceStartPosition, sentenceStartPosition}, true);
            }
        }
    }

    private void seekToLine(LineInfo lineInfo, PlayerService playerService) {
        // The target position is NumberUtils.avg of the line's start and end. A negative playback
        // position from the calculation means it could not be mapped, and no seek is made.
        int chapterRelativePosition = NumberUtils.avg(lineInfo.startPosition, lineInfo.endPosition);
        AudioLrc audioLrc = getAudioLrcFromProvider();
        long playbackPosition = BookReadActivity.calcPlaybackPosition(chapterRelativePosition, audioLrc, lineInfo.chapter, true);
        if (playbackPosition >= 0) {
            playerService.seekTo(playbackPosition);
        }
    }

    void handleLineClick(LineInfo lineInfo, int index) {
        // A line with no chapter or no content cannot be mapped to a position, so the tap is
        // ignored.
        if (lineInfo == null || lineInfo.chapter == null || lineInfo.chapter.content() == null) {
            return;
        }
        PlayerService playerService = HMApp.getPlayerService();
        if (playerService == null) {
            return;
        }
        // MODE_TTS relocates by sentence and MODE_AUDIO seeks within audio. Other modes ignore
        // taps, and both actions also need their static flag.
        int playMode = playerService.getPlayMode();
        if (playMode == PlayerService.MODE_TTS) {
            if (sentenceLocateEnabled) {
                locateSentence(lineInfo);
            }
        } else if (playMode == PlayerService.MODE_AUDIO) {
            if (seekSyncEnabled) {
                seekToLine(lineInfo, playerService);
            }
        }
    }

    /**
     * 滚动歌词并选中内容
     */
    public void scrollToSentence(int[] sentenceRange, boolean smoothScroll) {
        // Always filters out a range equal to the current one, so repeated calls with the same
        // sentence are cheap.
        scrollToSentence(sentenceRange, smoothScroll, true);
    }

    public void scrollToSentence(int[] sentenceRange, boolean smoothScroll, boolean filterSameSentence) {
        // Does nothing before lyrics exist, whether the adapter is missing or the line list is
        // empty.
        if (sentenceRange == null || lrcAdapter == null || ListUtils.isEmpty(lrcLines)) {
            return;
        }
        // With filtering on, an incoming range equal to the stored one, for example {10, 20}
        // again, returns without redrawing. With filtering off, as ScrollResetTask uses it, the
        // same range still scrolls.
        if (!filterSameSentence || this.sentenceRange == null || this.sentenceRange[0] != sentenceRange[0] || this.sentenceRange[1] != sentenceRange[1]) {
            this.sentenceRange = sentenceRange;
        } else {
            return;
        }
        // Redraws the highlight even when following is off, so the marked sentence stays current
        // while the user scrolls by hand.
        lrcAdapter.notifyDataSetChanged();
        if (followEnabled) {
            int sentenceStartPosition = sentenceRange[0];
            int sentenceEndPosition = sentenceRange[1];
            // A start just before the chapter is treated as the chapter start: {-5, 40} is handled
            // as {0, 40}. Ranges that end at 300 or later keep their negative start.
            if (sentenceStartPosition < 0 && sentenceEndPosition < 300) {
                sentenceStartPosition = 0;
            }
            //将歌词所在的相对于整章的位置，转化为所在当前播放列表内的位置，然后滚动到相应位置
            //只统计带有章节的歌词行
            int targetPosition = 0;
            boolean found = false;
            TextChapter currentChapter = getTextChapterFromProvider();
            // targetPosition counts the lines before the first line of the current chapter whose
            // offset-adjusted range holds the start. Lines with no chapter are skipped without
            // counting; lines of other chapters are counted.
            for (int i = 0; i < lrcLines.size(); i++) {
                LineInfo lineInfo = lrcLines.get(i);
                if (currentChapter == null || lineInfo.chapter == null) {
                    continue;
                }
                if (currentChapter.getChapterId() == lineInfo.chapter.getChapterId()) {
                    if (NumberUtils.between(sentenceStartPosition, lineInfo.startPosition + lineInfo.positionOffset, lineInfo.endPosition + lineInfo.positionOffset)) {
                        found = true;
                        break;
                    }
                }
                targetPosition++;
            }
            int targetPosition1 = 0;
            // With no current chapter, or no line holding the start, the list is not moved at all.
            if (!found) {
                return;
            }
            // Counts the same way for the end position. If no line holds it, the loop runs to the
            // end and the count equals the number of lines that have a chapter.
            for (int i = 0; i < lrcLines.size(); i++) {
                LineInfo lineInfo = lrcLines.get(i);
                if (lineInfo.chapter == null) {
                    continue;
                }
                if (currentChapter.getChapterId() == lineInfo.chapter.getChapterId()) {
                    if (NumberUtils.between(sentenceEndPosition, lineInfo.startPosition + lineInfo.positionOffset, lineInfo.endPosition + lineInfo.positionOffset)) {
                        break;
                    }
                }
                targetPosition1++;
            }

            if (smoothScroll) {
                int firstVisiblePosition = lrcListView.getFirstVisiblePosition();
                int lastVisiblePosition = lrcListView.getLastVisiblePosition();
                //当前可见的歌词长度
                int visibleLength = lastVisiblePosition - firstVisiblePosition;

                //目标行距离可视区较远时直接跳转
                if (Math.abs(visibleLength / 2 + targetPosition - firstVisiblePosition) > 20) {
                    //无需平滑滚动
                    int shouldPosition = targetPosition - visibleLength / 2;
                    if (shouldPosition < 0) {
                        shouldPosition = 0;
                    }
                    if (shouldPosition > ListUtils.size(lrcLines)) {
                        shouldPosition = ListUtils.size(lrcLines);
                    }
                    lrcListView.setSelection(shouldPosition);
                } else {
                    //平滑滚动
                    if (Build.VERSION.SDK_INT >= 11) {
                        //终点歌词位置
                        int finalPosition = (targetPosition + targetPosition1) / 2 - visibleLength / 2 + 1;
                        if (finalPosition > targetPosition) {
                            finalPosition = targetPosition;
                        }
                        lrcListView.smoothScrollToPositionFromTop(finalPosition, 0, 500);
                    } else {
                        //按目标项相对可视区的位置滚动
                        if (targetPosition < firstVisiblePosition) {
                            lrcListView.smoothScrollToPosition(targetPosition);
                        } else if (targetPosition == firstVisiblePosition) {
                            lrcListView.smoothScrollToPosition(targetPosition + 1);
                        } else if (targetPosition1 >= lastVisiblePosition) {
                            lrcListView.smoothScrollToPosition(targetPosition1 + 1);
                        }
                    }
                }
            } else {
                //无需平滑滚动
                lrcListView.setSelection(targetPosition);
            }
        }
    }

    public void onTimerChanged(int style, int min) {
        // 根据定时状态切换定时按钮图标
        if (SleepTimerManager.getInstance().isUnset()) {
            timerButton.setImageResource(R.drawable.btn_timer_unset);
        } else {
            timerButton.setImageResource(R.drawable.btn_timer_seted);
        }
    }

    /**
     * Cached so that the label is only reformatted when the value changes. It starts at 0, so a
     * first setDuration(0) leaves the label as it was.
     */
    private int duration;

    public void setDuration(int duration) {
        if (this.duration != duration) {
            this.duration = duration;
            durationView.setText(DateTimeUtil.stringForTime(duration));
        }
    }

    public void updateProgress(int duration, int progress) {
        // The duration goes through the cache while the current time is rewritten on every call.
        setDuration(duration);
        String time = DateTimeUtil.stringForTime(progress);
        currentTimeView.setText(time);
    }

    public static LrcLine findLrcLine(int millis, AudioLrc audioLrc) {
        int low = 0;
        int high = audioLrc.lrcItemList.size() - 1;
        while (low <= high) {
            // The unsigned shift halves the sum without turning it negative even if low + high
            // overflows an int.
            int mid = ((low + high) >>> 1);
            LrcLine lrcLine = audioLrc.lrcItemList.get(mid);
            if (millis < lrcLine.getFrom()) {
                high = mid - 1;
            } else if (millis > lrcLine.getTo()) {
                low = mid + 1;
            } else {
                return audioLrc.lrcItemList.get(mid);
            }
        }
        return null;
    }

    public void onSeekBarChanged(SeekBar seekBar) {
        PlayerService playerService = HMApp.getPlayerService();
        // Without a running service the drag is ignored; in every mode the bar's progress goes to
        // seekToProgress.
        if (playerService != null) {
            int playMode = playerService.getPlayMode();
            if (playMode == PlayerService.MODE_TTS) {
                playerService.seekToProgress(seekBar.getProgress());
            } else {
                playerService.seekToProgress(seekBar.getProgress());
            }
        }

    }

    public void setSubtitle(String subtitle) {
        // Unlike refreshSubtitle, the text is always set, so a blank subtitle clears the old text
        // as well as hiding the view.
        if (StringUtils.isBlank(subtitle)) {
            subtitleView.setVisibility(GONE);
        } else {
            subtitleView.setVisibility(VISIBLE);
        }
        subtitleView.setText(subtitle);
    }

    public void setHostAvatar(AnchorInfo anchor) {
        PlayerService playerService = HMApp.getPlayerService();
        // Modes 3 and 2 show the chosen anchor's icon, or a default image when none is given, and
        // update the new-anchor dot. Any other mode shows a fixed image and leaves the dot as it
        // was.
        int playMode = playerService != null ? playerService.getPlayMode() : 0;
        if (NumberUtils.isIn(playMode, 3, 2)) {
            if (anchor != null) {
                String imageUrl = anchor.anchor.absoluteIconUrl();
                hostAvatar.setImageURI(imageUrl);
            } else {
                Uri uri = ResourceUriHelper.fromDrawable(R.drawable.anchor_default_bg);
                hostAvatar.setImageURI(uri);
            }
            //检查是否含有未看过的新主播
            if (AnchorUtils.hasNewAnchor(anchorList)) {
                anchorNoticeView.setVisibility(View.VISIBLE);
            } else {
                anchorNoticeView.setVisibility(View.GONE);
            }
        } else {
            Uri uri = ResourceUriHelper.fromDrawable(R.drawable.ic_anchor_real_normal);
            hostAvatar.setImageURI(uri);
        }
    }

    /**
     * 尝试显示流量宝，未显示时改为显示音频下载对话框
     */
    final void tryDownloadFlow() {
        // Stays false unless the flow dialog call returns normally, so any failure or unmet
        // condition falls through to the plain audio download dialog below.
        boolean isFlowDownload = false;
        try {
            FlowMsg flowMsg = FlowMsgHelper.findFlowMsg(FlowMsgHelper.getFlowMsgList());
            if (flowMsg != null) {
                //判断是否下载apk
                String url = FlowMsgHelper.getApkUrl(flowMsg);
                String uri = FlowMsgHelper.getApkPath(flowMsg);
                boolean isApkDownloaded = ApkDownloadHelper.isDownloaded(context, url, uri);
                //判断是否安装apk
                boolean isAppInstalled = IflyHelper.isInstalled(context, flowMsg.getFlowAppPackageName());
                // The flow dialog needs its app to be either downloaded or installed, and the
                // message's audio-download switch set to 1.
                if ((isApkDownloaded || isAppInstalled) && flowMsg.getDownloadAudioIsOpen() == 1) {
                    //显示流量宝广告
                    FlowDownloadHelper.showFlowDialog(context, flowMsg, isAppInstalled, isApkDownloaded, uri, null);
                    isFlowDownload = true;
                }
            }
        } catch (Exception e) {
            // Any exception is reported with a fixed localized message instead of the original
            // exception, and the plain dialog is shown afterwards.
            ExceptionHandler.report("error.audio.flow", new Exception(context.getString(R.string.err_audio_flow)));
        }

        if (!isFlowDownload) {//非流量宝下载
            showAudioDialog();
        }
    }

    /**
     * 显示音频下载对话框
     */
    private void showAudioDialog() {
        // Without a service the chapter stays null and the mode stays 0, which leads to the
        // no-audio toast whenever a book is present.
        PlayerService playerService = HMApp.getPlayerService();
        AudioChapter audioChapter = null;
        int playMode = 0;
        if (playerService != null) {
            audioChapter = playerService.getAudioChapter();
            playMode = playerService.getPlayMode();
        }
        if (bookInfoProvider != null) {
            Book book = bookInfoProvider.getBook();
            if (book != null) {
                // The download dialog needs MODE_AUDIO and a current audio chapter. The context
                // must be a FragmentActivity for the cast. A missing provider or book shows
                // nothing.
                if (audioChapter != null && playMode == PlayerService.MODE_AUDIO) {
                    // A book without audio gets the same toast as a wrong mode or a missing
                    // chapter.
                    if (book.hasAudio()) {
                        AudioDialogFactory.newInstance(book, audioChapter).show(((FragmentActivity) context).getSupportFragmentManager(), "");
                    } else {
                        ToastHelper.show(context, context.getString(R.string.no_audio));
                    }
                } else {
                    ToastHelper.show(context, context.getString(R.string.no_audio));
                }
            }
        }
    }

    /**
     * 更多
     */
    final void showMoreDialog() {
        //更多按钮弹框
        new MoreMenuDialog(context).show();
    }

    /**
     * 听书换主播
     */
    void showAnchorDialog() {
        // With a book the controller is kept, so setAnchor can refresh it while the dialog is
        // open. Without a book the anchors are only marked as seen.
        Book book = getBookFromProvider();
        if (book != null) {
            AnchorSelectListener anchorSelectListener = new AnchorSelectListener(this);
            PlaybackSeekListener playbackSeekListener = new PlaybackSeekListener(this);
            anchorController = AnchorDialogController.show(context, book, "", virtualAnchorData, anchorList, anchorSelectListener, playbackSeekListener);
            anchorController.setOnDismissListener(new DismissListener(this));
        } else {
            AnchorUtils.markAnchorsSeen(anchorList);
        }
        // In both cases the stored new-anchor flag is cleared and the dot hidden, so opening the
        // dialog once counts as seeing the new anchors.
        PreferenceUtils.getInstance().putBoolean("new_anchor_tag", false);
        anchorNoticeView.setVisibility(View.GONE);
    }

    void showLogDialog() {
        // The chapter id comes from the service's audio chapter in audio mode and from its text
        // chapter in text mode. The current subtitle text goes along as the chapter title, and the
        // context must be a FragmentActivity for the cast.
        Book book = getBookFromProvider();
        if (book == null) {
            return;
        }
        if (PlayerService.isAudioMode()) {
            AudioChapter audioChapter = PlayerService.getPlayingAudioChapter();
            if (audioChapter != null) {
                PlayerLogDialog.newInstance(book, String.valueOf(audioChapter.getChapterId()), subtitleView.getText().toString(), 0, getLogBundleFromProvider()).show(((FragmentActivity) context).getSupportFragmentManager(), "");
            }
        } else if (PlayerService.isTextMode()) {
            TextChapter textChapter = PlayerService.getPlayingTextChapter();
            if (textChapter != null) {
                PlayerLogDialog.newInstance(book, String.valueOf(textChapter.getChapterId()), subtitleView.getText().toString(), 0, getLogBundleFromProvider()).show(((FragmentActivity) context).getSupportFragmentManager(), "");
            }
        }
    }

    public void showListenAds() {
        // Showing ads follows the same config and countdown rules as setAdVisible(true).
        setAdVisible(true);
    }

    void openBookDetail() {
        // The context is cast to Activity, and the provider's site id and log bundle are passed
        // along with the book.
        Book book = getBookFromProvider();
        if (book != null) {
            String reserve = getSiteIdFromProvider();
            BookDetailLauncher.open((Activity) context, book, reserve, null, getLogBundleFromProvider());
        }
    }

    void onPlayButtonClick() {
        // Order matters. First the book, catalog and playing list are checked, and if any is
        // missing the controller is asked to load with a null index. After that, state 4 pauses,
        // state 5 resumes, a chapter out of sync is resynced, and otherwise a chapter index is
        // picked.
        PlayerService playerService = HMApp.getPlayerService();
        if (playerService == null) {
            return;
        }
        Book book = getBookFromProvider();
        List<TextChapterInfo> catalog = getCatalogFromProvider();
        if (ListUtils.hasNull(book, catalog)) {
            playerControllerListener.onChapterSelected(null, chapterLoadToken, sentenceRange, false);
            return;
        }
        List<TextChapter> textChapters = getPlayingChapterListFromProvider();
        if (ListUtils.isEmpty(textChapters)) {
            playerControllerListener.onChapterSelected(null, chapterLoadToken, sentenceRange, false);
            return;
        }
        int playState = playerService.getPlayState();
        // Pausing and resuming both try to show the listen ads first.
        if (NumberUtils.isIn(playState, 4)) {
            showListenAds();
            playerService.pause();
        } else if (NumberUtils.isIn(playState, 5)) {
            showListenAds();
            playerService.resume();
        } else if (PlayerService.isChapterOutOfSync()) {
            resumePlayback();
        } else {
            //重新选择并播放
            if (playerControllerListener != null) {
                AudioChapter audioChapter = getAudioChapterFromProvider();
                if (audioChapter != null || !ListUtils.isEmpty(textChapters)) {
                    // An audio chapter supplies its starting text chapter id, so a start id of 57
                    // sends "57". Without an audio chapter, the first playing text chapter's index
                    // is used.
                    String chapterIndex = audioChapter == null ? textChapters.get(0).getChapterIndex() : String.valueOf(audioChapter.getStartTextChapterId());
                    playerControllerListener.onChapterSelected(chapterIndex, chapterLoadToken, sentenceRange, false);
                }
            }
        }
    }

    void onCloseClick() {
        // Closing the player goes through the same path as a stop request, which also cancels the
        // sleep timer.
        stopTimerAndNotify();
    }

    void onPlayRequest() {
        // Synchronizes the service's playing chapter, the same way the play button does when the
        // chapter is out of sync.
        resumePlayback();
    }

    /**
     * 书籍存在时通知播放服务同步当前播放的章节
     */
    private void resumePlayback() {
        // Needs both a book from the provider and a running service; otherwise nothing is synced.
        Book book = getBookFromProvider();
        if (book != null) {
            PlayerService playerService = HMApp.getPlayerService();
            if (playerService != null) {
                playerService.syncPlayingChapter();
            }
        }
    }

    @Override
    public void onProgressTick(int current, long total) {
        // Only ticks from timer id 3 are handled. setAdVisible sets the tag to the string "4" and
        // later ticks store an Integer, and toString reads both. The text shows 3, 2, 1 and then
        // 0. The next tick computes -1 and hides the ad.
        if (current == 3) {
            int currentTime = Integer.parseInt(adCountdownView.getTag().toString()) - 1;
            System.out.println("tag: " + currentTime);
            if (currentTime > 0) {
                adCountdownView.setText(currentTime + context.getString(R.string.count_time));
                adCountdownView.setTag(currentTime);
            } else if (currentTime == 0) {
                adCountdownView.setText(currentTime + context.getString(R.string.count_time));
                adCountdownView.setTag(0);
            } else {
                setAdVisible(false);
                adCountdownView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdFailed() {
    }

    @Override
    public void onError(IflyException e) {
        // A null error is ignored and code "8002" shows nothing. Any other code shows a toast only
        // when the context is a BaseActivity.
        if (e == null) {
            return;
        } else if (!"8002".equals(e.getCode())) {
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).showToast(R.string.buy_failure_tip);
            }
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onOrderInfo(OrderChapterInfo orderChapterInfo) {
        // Sends a local broadcast carrying the chapter id in every case, plus the text chapter
        // when the order type is "1". A chapter id that is not a number throws inside the try, so
        // no broadcast is sent and the trace is only printed.
        try {
            if (orderChapterInfo != null) {
                Intent intent = new Intent("com.alnedex.hmread.TTS_NOW_CHAPTER");
                String orderType = orderChapterInfo.orderType;
                if ("1".equals(orderType)) {
                    intent.putExtra("textChapter", orderChapterInfo.textChapter);
                } else {
                    intent.putExtra("chapterId", Integer.parseInt(orderChapterInfo.chapterId));
                }
                intent.putExtra("chapterId", Integer.parseInt(orderChapterInfo.chapterId));
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int[] getSentence() {
        // Returns the stored array itself, not a copy, so callers see later replacements only if
        // they fetch it again.
        return sentenceRange;
    }

    private String getCurrentChapterName() {
        // Name lookup tries three things in turn. First it looks for the catalog entry whose id
        // matches the current text chapter. Then it takes the catalog entry at the 1-based chapter
        // index, so index 3 reads item 2. Last it falls back to the text chapter's own name. A
        // null catalog skips straight to the fallback.
        List<TextChapterInfo> catalog = getCatalogFromProvider();
        TextChapter textChapter = getTextChapterFromProvider();
        int chapterIndex = getChapterIndexFromProvider();
        // The do-while(false) block lets the null-catalog check break straight to the fallback
        // return.
        do {
            if (catalog == null) {
                break;
            }
            if (textChapter != null) {
                int id = textChapter.getChapterId();
                for (TextChapterInfo chapterInfo : catalog) {
                    if (chapterInfo != null && chapterInfo.getChapterId() == id) {
                        return chapterInfo.getName();
                    }
                }
            }
            if (TextChapter.isValidChapterIndex(chapterIndex)) {
                TextChapterInfo chapterInfo = ListUtils.getItem(catalog, chapterIndex - 1);
                if (chapterInfo != null) {
                    return chapterInfo.getName();
                }
            }
        } while (false);
        return textChapter != null ? textChapter.getName() : null;
    }

    public void resetLrc() {
        // The shared line list is cleared before the adapter is notified, so the list view empties
        // instead of drawing stale lines. Dropping the adapter then makes scrollToSentence return
        // early until refreshLrc runs again.
        if (lrcLines != null) {
            lrcLines.clear();
        }
        if (lrcAdapter != null) {
            lrcAdapter.notifyDataSetChanged();
        }
        // playingChapters is not cleared here, so refreshLrc with an equal list returns without
        // rebuilding; resetPlayer clears both.
        sentenceRange = null;
        lrcAdapter = null;
        progressBar.setProgress(0);
    }

    /**
     * 开启提示动画
     */
    public void startGuideAnimations(Context context) {
        // The count goes up on every call, even when the guide is not visible and no animation
        // starts.
        int listenCount = PreferenceUtils.getInstance().getInt("listen_count", 0);
        listenCount++;
        PreferenceUtils.getInstance().putInt("listen_count", listenCount);
        if (firstListenGuide.getVisibility() == View.VISIBLE) {
            // If any one animation is missing, all five are loaded again, so they always come from
            // the same context.
            if (guideAnimation1 == null || guideAnimation2 == null || guideAnimation3 == null || guideAnimation4 == null || guideAnimation5 == null) {
                guideAnimation1 = AnimationUtils.loadAnimation(context, R.anim.book_player_to_read_guide);
                guideAnimation2 = AnimationUtils.loadAnimation(context, R.anim.book_player_to_read_guide_2);
                guideAnimation3 = AnimationUtils.loadAnimation(context, R.anim.book_player_to_read_guide_3);
                guideAnimation4 = AnimationUtils.loadAnimation(context, R.anim.book_player_to_read_guide_4);
                guideAnimation5 = AnimationUtils.loadAnimation(context, R.anim.book_player_to_read_guide_5);
            }

            guideAnimation1.setAnimationListener(new BlinkAnimationListener(this));
            guideAnimation2.setAnimationListener(new FadeInEndListener(this));
            guideAnimation3.setAnimationListener(new HideOnAnimEndListener(this));
            guideAnimation4.setAnimationListener(new ShowAnimEndListener(this));
            guideAnimation5.setAnimationListener(new SlideAnimEndListener(this));
            // Starting is posted 100 ms later on the guide view instead of running right away.
            firstListenGuide.postDelayed(new StartAnimationRunnable(this), 100L);
        }
    }

    public void refreshAnchorState() {
        AnchorUtils.updateNewAnchorState(anchorList);
    }

    /**
     * Each provider accessor below returns null, or -1 for the chapter index, when no provider is
     * set, so callers only need their own null checks.
     */
    private Book getBookFromProvider() {
        return bookInfoProvider == null ? null : bookInfoProvider.getBook();
    }

    private AudioChapter getAudioChapterFromProvider() {
        return bookInfoProvider == null ? null : bookInfoProvider.getAudioChapter();
    }

    private List<TextChapterInfo> getCatalogFromProvider() {
        return bookInfoProvider == null ? null : bookInfoProvider.getCatalog();
    }

    private AudioLrc getAudioLrcFromProvider() {
        return bookInfoProvider == null ? null : bookInfoProvider.getAudioLrc();
    }

    private TextChapter getTextChapterFromProvider() {
        return bookInfoProvider == null ? null : bookInfoProvider.getTextChapter();
    }

    private List<TextChapter> getPlayingChapterListFromProvider() {
        return bookInfoProvider == null ? null : bookInfoProvider.getPlayingChapterList();
    }

    private int getChapterIndexFromProvider() {
        return bookInfoProvider == null ? -1 : bookInfoProvider.getChapterIndex();
    }

    private String getSiteIdFromProvider() {
        return bookInfoProvider == null ? null : bookInfoProvider.getSiteId();
    }

    private Bundle getLogBundleFromProvider() {
        return bookInfoProvider == null ? null : bookInfoProvider.getLogBundle();
    }

    public void setMoreMenuVisibility(boolean visible) {
        // Hiding uses INVISIBLE, so the menu keeps its space in the layout.
        if (moreMenuContainer != null) {
            moreMenuContainer.setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }

    // ------------------------------------------------------------ what the reading screen calls

    /** Shows the player as the screen switches to listening. */
    public void onShow() {
        // Refreshes every on-screen part from the provider and the service. The lyrics are not
        // rebuilt here; onChapterChanged does that. Showing the guide also raises the stored
        // listen count.
        refreshBookTitle();
        refreshSubtitle();
        refreshSpeedIcon();
        refreshHostAvatar();
        refreshDownloadState();
        refreshPlayState();
        refreshSleepTimer();
        showFirstListenGuide();
    }

    /** The screen switched back to reading. */
    public void onHide() {
        // Hides any ad and the new-location prompt; playback itself is left running.
        setAdVisible(false);
        hideNewLocation();
    }

    /** Back to no playback: no lyrics, no progress, the play button. */
    public void resetPlayer() {
        // Clearing playingChapters forces the next refreshLrc to rebuild even for the same
        // chapters. updateProgress(0, 0) sets the current time to zero, and the duration label
        // only changes if the cached duration was not already 0.
        resetLrc();
        playingChapters = null;
        updateProgress(0, 0);
        hideLoading();
        showPlayButton();
    }

    public void resetPlayButton() {
        // Only resets the icon; loading state and visibility stay as they are.
        showPlayButton();
    }

    /** The player moved on to another chapter. */
    public void onNextChapter() {
        // Lyrics are not rebuilt here, because the playing chapter list can still cover the new
        // chapter.
        hideNewLocation();
        refreshSubtitle();
        refreshDownloadState();
    }

    /** The screen's current chapter changed. */
    public void onChapterChanged() {
        // The subtitle is refreshed before the lyric rebuild, which sets it again only when the
        // chapter list has changed.
        refreshSubtitle();
        refreshLrc();
    }

    public void refreshSleepTimer() {
        // Reads the sleep timer's current state and applies it through onTimerChanged.
        SleepTimerManager timer = SleepTimerManager.getInstance();
        onTimerChanged(timer.getMode(), timer.getMinutesLeft());
    }

    /** The screen goes away: stop the pending lyric scroll and close the anchor list. */
    public void release() {
        // The anchor list is handed to AnchorUtils.release, but the field still holds its
        // reference afterwards.
        removeCallbacks(scrollResetTask);
        anchorController = null;
        AnchorUtils.release(anchorList);
    }

    /**
     * Run after a manual scroll to let the list follow playback again.
     */
    class ScrollResetTask implements Runnable {

        boolean pendingScroll = false;

        @Override
        public void run() {
            // Following is turned back on before scrolling, because scrollToSentence only moves
            // the list while it is enabled.
            followEnabled = true;
            if (pendingScroll) {
                // Filtering is off so the current range scrolls into view even though it equals
                // the stored one.
                scrollToSentence(sentenceRange, true, false);
            }
        }
    }

    /**
     * Outgoing requests from the player to its host.
     */
    public interface PlayerControllerListener {

        void onPlayToggle();

        /**
         * chapterIndex may be null when the play button finds no book, catalog or playing
         * chapters. The last flag is true only for sentence relocation from a tapped line.
         */
        void onChapterSelected(String chapterIndex, int subChapterIndex, int[] sentenceRange, boolean updateCatalog);

        void onStopRequest();

        void onCloseRequest();
    }

    /**
     * Read fresh on every refresh instead of cached. getChapterIndex is used as 1-based, because
     * getCurrentChapterName reads catalog item index - 1.
     */
    public interface BookInfoProvider {

        Book getBook();

        TextChapter getTextChapter();

        int getChapterIndex();

        AudioChapter getAudioChapter();

        List<TextChapterInfo> getCatalog();

        AudioLrc getAudioLrc();

        List<TextChapter> getPlayingChapterList();

        String getSiteId();

        Bundle getLogBundle();
    }

}
