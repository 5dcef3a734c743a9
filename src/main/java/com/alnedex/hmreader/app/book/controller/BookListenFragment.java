/*
 * Runs the listen screen of a book player. A two-page ViewPager shows a cover page with the
 * playback controls and a lyric page that lists the text of the chapters as lines. All book,
 * chapter and lyric data comes from a ListenDataProvider supplied by the host, and playback state
 * is read from the application's PlayerService. The host refreshes the screen through the public
 * update, time and scrollToLine methods. highlightRange and autoScrollEnabled are shared by the
 * lyric rows, the scroll listener, ScrollResetTask and scrollToLine. The fragment also takes
 * ChapterSyncListener callbacks and turns them into toasts or a local chapter broadcast. Views and
 * activity exist only after onViewCreated, so callers must not use the update methods before it.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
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
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.book.view.ChapterSyncListener;
import com.alnedex.hmreader.common.widget.TextLineView;
import com.alnedex.hmreader.common.adapter.ViewHolder;
import com.alnedex.hmreader.app.book.model.AnchorLoader;
import com.alnedex.hmreader.app.book.model.AnchorUtils;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.AudioLrc;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.FlowMsg;
import com.alnedex.hmreader.app.bean.OrderChapterInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapter.LineInfo;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.app.book.model.VirtualAnchorData;
import com.alnedex.hmreader.app.mine.flow.FlowMsgHelper;
import com.alnedex.hmreader.app.service.PlayerService;
import com.alnedex.hmreader.common.adapter.ListItemAdapter;
import com.alnedex.hmreader.common.base.BaseActivity;
import com.alnedex.hmreader.common.base.BaseFragment;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.dialog.MoreMenuDialog;
import com.alnedex.hmreader.common.resource.AudioDownloadManager;
import com.alnedex.hmreader.common.timer.SleepTimerManager;
import com.alnedex.hmreader.common.util.ApkDownloadHelper;
import com.alnedex.hmreader.common.util.DensityHelper;
import com.alnedex.hmreader.common.util.ExceptionHandler;
import com.alnedex.hmreader.common.util.FlowDownloadHelper;
import com.alnedex.hmreader.common.util.PageLayoutManager;
import com.alnedex.hmreader.common.util.image.BlurImageLoader;
import com.alnedex.hmreader.common.widget.TextViewUtils;
import com.alnedex.hmreader.common.widget.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class BookListenFragment extends BaseFragment implements ChapterSyncListener {
    private TextView noLrcView;
    private ListView lrcListView;
    private SimpleDraweeView hostButton;
    private View grayLayout;
    private ViewGroup coverLayout;
    private Animation bookPlayerTopEnter;
    private Animation bookPlayerTopExit;
    private Animation bookPlayerBottomEnter;
    private Animation bookPlayerBottomExit;
    private Animation bookPlayerContentEnter;
    private Animation bookPlayerContentExit;
    private Animation fadeInAnim;
    private Animation fadeOutAnim;
    private Animation listenButtonEnter;
    private Animation listenButtonExit;
    private ImageButton prevChapterButton;
    private ImageButton nextChapterButton;
    private ImageButton playPauseButton;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView subtitleView;
    private ViewPager coverPager;
    ViewGroup coverLrcLayout;
    private ViewGroup lrcLayout;
    private SimpleDraweeView coverImage;
    private SeekBar seekBar;
    private ImageView loadingView;
    private ViewGroup rootLayout;
    private SimpleDraweeView blurBackground;
    private TextView catalogView;
    private TextView titleView;
    private RelativeLayout actionBar;
    private ViewGroup bottomBar;
    View updateBubble;
    private ViewGroup downloadButton;
    private View timerButton;
    private ImageView downloadIcon;
    private ImageView timerIcon;
    private ImageView firstListenGuide;
    private ImageView moreButton;
    private LinearLayout guideLayout;

    /**
     * Start and end character positions currently highlighted in the lyric list. updateLrc resets
     * it to {0, 0} for a new chapter list, and scrollToLine replaces it with the caller's own
     * array. Each row receives it on bind, and highlightReadingText ignores taps whose start falls
     * inside it.
     */
    int[] highlightRange;
    private ListItemAdapter<LineInfo> lrcAdapter;
    /**
     * 是否自动跟踪播放位置
     */
    boolean autoScrollEnabled = true;
    boolean userScrolling = false;
    AnchorUtils.AnchorInfo audioModel;
    VirtualAnchorData virtualAnchor;
    /**
     * Lines of every chapter from getChapters, flattened in order. This list backs lrcAdapter and
     * is cleared and rebuilt in updateLrc.
     */
    List<LineInfo> lrcLines = new ArrayList<>();
    /**
     * Filled asynchronously by loadAudioInfo's listener and released in onDestroy; it stays null
     * if loading fails.
     */
    List<AnchorUtils.AnchorInfo> audioLrcData = null;

    private int totalTimeMillis;
    /**
     * A single shared instance, so removeCallbacks can cancel a pending reset before a new one is
     * posted.
     */
    ScrollResetTask scrollResetTask = new ScrollResetTask();
    /**
     * Set by updateLrc from PageLayoutManager using the same argument 36 as the line split. Row
     * binding uses it for the height of the first row and as a fallback height.
     */
    int lrcOffsetY;
    int lrcLineHeight;

    boolean scrollReady = true;

    /**
     * Restores auto-scroll after the user stops dragging the lyric list. The call passes
     * highlightRange itself with checkEquals false. With the check on, the range would equal
     * itself and scrollToLine would return before scrolling.
     */
    class ScrollResetTask implements Runnable {

        /**
         * Set to true by the touch-scroll handler before each post, so a reset started by the user
         * scrolls back to the highlight.
         */
        boolean needsScroll = false;

        private ScrollResetTask() {
        }

        @Override
        public void run() {
            // Must come before scrollToLine, which returns right after repainting while
            // auto-scroll is off.
            autoScrollEnabled = true;
            if (needsScroll) {
                scrollToLine(highlightRange, true, false);
            }
        }

    }

    /**
     * Notified by openTextReader with the book, the current text chapter and its chapter index.
     */
    interface ChapterSelectListener {
        void onChapterSelected(Book book, TextChapter chapter, int chapterIndex);
    }

    ChapterSelectListener chapterSelectListener;

    public void setChapterSelectListener(ChapterSelectListener chapterSelectListener) {
        this.chapterSelectListener = chapterSelectListener;
    }

    /**
     * One dot per page view, created in initViews and restyled in onPageSelected.
     */
    ImageView[] pageIndicators;
    /**
     * Cover page at index 0, lyric page at index 1. The pager adapter hands out these same views
     * instead of inflating new ones.
     */
    List<View> pageViews = new ArrayList<>();
    /**
     * Null until setDataProvider. Until then the private getters return null, or -1 for the
     * chapter index.
     */
    ListenDataProvider dataProvider;
    /**
     * The chapter list last rendered by updateLrc, compared with each new list to skip rebuilding
     * the rows.
     */
    private List<TextChapter> chapterList = null;
    private TextSyncCallback textSyncCallback;
    /**
     * Static flags that gate row taps: syncTextWhenPaused acts in play mode 2 and
     * seekAudioWhenPlaying in play mode 1. Being static, they apply to every instance.
     */
    public static boolean syncTextWhenPaused = false;
    public static boolean seekAudioWhenPlaying = false;
    /**
     * Host activity, captured in onViewCreated. Indicators, animations, toasts and dialogs all
     * depend on it.
     */
    public Context activity;


    /**
     * No arguments bundle is set. The host supplies data afterwards through setDataProvider and
     * the listener setters.
     */
    public static BookListenFragment newInstance() {
        BookListenFragment fragment = new BookListenFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.fragment_book_listen, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assigned before initViews, which needs activity for the indicator dots and the
        // animations.
        activity = getActivity();
        initViews(view);
        setupListeners();
    }

    /**
     * Binds the fragment layout's views, then inflates the two pager pages with coverPager as the
     * parent for layout params only. Nothing attaches them here; the pager adapter adds them when
     * it instantiates a page.
     */
    public void initViews(View view) {
        coverPager = (android.support.v4.view.ViewPager) view.findViewById(R.id.cover_lrc_viewpage);
        moreButton = (ImageView) view.findViewById(R.id.btn_more);
        rootLayout = (ViewGroup) view.findViewById(R.id.root);
        blurBackground = (SimpleDraweeView) view.findViewById(R.id.blur_bg);
        actionBar = (RelativeLayout) view.findViewById(R.id.actionbar);
        titleView = (TextView) view.findViewById(R.id.title);
        subtitleView = (TextView) view.findViewById(R.id.subtitle);
        bottomBar = (ViewGroup) view.findViewById(R.id.bottomBar);
        catalogView = (TextView) view.findViewById(R.id.audio_catalog);
        startTimeView = (TextView) view.findViewById(R.id.time_start);
        endTimeView = (TextView) view.findViewById(R.id.time_end);
        seekBar = (SeekBar) view.findViewById(R.id.seekBar);
        hostButton = (SimpleDraweeView) view.findViewById(R.id.btn_host);
        grayLayout = view.findViewById(R.id.gray_layout);
        updateBubble = view.findViewById(R.id.update_bubble);
        downloadButton = (ViewGroup) view.findViewById(R.id.btn_download);
        downloadIcon = (ImageView) view.findViewById(R.id.img_download);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryFlowDownload();
            }
        });

        timerButton = view.findViewById(R.id.btn_timer);
        timerIcon = (ImageView) view.findViewById(R.id.img_timer);
        timerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSleepTimerDialog();
            }
        });

        guideLayout = (LinearLayout) view.findViewById(R.id.guide_layout);


        View coverView = LayoutInflater.from(getContext()).inflate(R.layout.layout_book_audio_player_cover1, coverPager, false);
        loadingView = (ImageView) coverView.findViewById(R.id.player_loading);
        prevChapterButton = (ImageButton) coverView.findViewById(R.id.prev_chapter);
        nextChapterButton = (ImageButton) coverView.findViewById(R.id.next_chapter);
        playPauseButton = (ImageButton) coverView.findViewById(R.id.play_pause_btn);
        coverLayout = (ViewGroup) coverView.findViewById(R.id.cover_layout);
        coverImage = (SimpleDraweeView) coverView.findViewById(R.id.cover);
        // A tap on the cover goes to openTextReader, which may just show a toast when there is no
        // text chapter.
        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTextReader();
            }
        });
        firstListenGuide = (ImageView) coverView.findViewById(R.id.first_listen_guide);
        coverLrcLayout = (ViewGroup) coverView.findViewById(R.id.coverLrcLayout);
        // Toggles between the cover page and the lyric page.
        coverLrcLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (coverPager.getCurrentItem() == 1) {
                    coverPager.setCurrentItem(0);
                } else {
                    coverPager.setCurrentItem(1);
                }
            }
        });


        View lrcView = LayoutInflater.from(getContext()).inflate(R.layout.layout_book_audio_player_lrc, coverPager, false);
        noLrcView = (TextView) lrcView.findViewById(R.id.no_lrc_view);
        lrcLayout = (ViewGroup) lrcView.findViewById(R.id.lrc_layout);
        lrcListView = (ListView) lrcView.findViewById(R.id.list);

        pageViews.add(coverView);
        pageViews.add(lrcView);

        // The first dot starts focused because the pager opens on page 0. Each dot is 8 dp square,
        // while its side margins of 8 are raw pixels.
        pageIndicators = new ImageView[pageViews.size()];
        for (int i = 0; i < pageIndicators.length; i++) {
            ImageView indicatorView = new ImageView(activity);
            int dp = DensityHelper.dp2px(activity, 8.0F);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp, dp);
            lp.setMargins(8, 0, 8, 0);
            indicatorView.setLayoutParams(lp);
            pageIndicators[i] = indicatorView;
            if (i == 0) {
                pageIndicators[i].setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                pageIndicators[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
            }
            guideLayout.addView(pageIndicators[i]);
        }
        // Must run after pageViews and pageIndicators are filled: the adapter counts pageViews and
        // the page listener restyles the dots.
        setupCoverPager();

        bookPlayerTopEnter = AnimationUtils.loadAnimation(activity, R.anim.book_player_controller_top_enter);
        bookPlayerTopExit = AnimationUtils.loadAnimation(activity, R.anim.book_player_controller_top_exit);
        bookPlayerBottomEnter = AnimationUtils.loadAnimation(activity, R.anim.book_player_controller_bottom_enter);
        bookPlayerBottomExit = AnimationUtils.loadAnimation(activity, R.anim.book_player_controller_bottom_exit);
        bookPlayerContentEnter = AnimationUtils.loadAnimation(activity, R.anim.book_player_controller_content_enter);
        bookPlayerContentExit = AnimationUtils.loadAnimation(activity, R.anim.book_player_controller_content_exit);
        fadeInAnim = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
        fadeOutAnim = AnimationUtils.loadAnimation(activity, android.R.anim.fade_out);
        listenButtonEnter = AnimationUtils.loadAnimation(activity, R.anim.book_reading_listen_btn_enter);
        listenButtonExit = AnimationUtils.loadAnimation(activity, R.anim.book_reading_listen_btn_exit);
    }

    private void setupListeners() {
        prevChapterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Runs after initViews because each step touches lrcListView or firstListenGuide. It then
        // starts the asynchronous anchor load.
        setupLrcScroll();
        updateFirstListenGuide();
        loadAudioInfo();
    }

    /**
     * Only stores the provider and refreshes nothing. The host must then call the update methods.
     */
    public void setDataProvider(ListenDataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    /**
     * Hides the subtitle when no chapter name resolves. Any exception from the provider is printed
     * and swallowed, leaving the view as it was.
     */
    public void updateSubtitle() {
        try {
            String name = getCurrentChapterName();
            if (StringUtils.isBlank(name)) {
                subtitleView.setVisibility(View.GONE);
            } else {
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText(name);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds the lyric rows only when the chapter list changes. A null or empty list, or one
     * holding a null, shows the no-lyric message and hides the list and the subtitle.
     */
    public void updateLrc() {
        List<TextChapter> chapters = getChapters();
        if (chapters == null || ListUtils.isEmptyOrHasNull(chapters)) {
            noLrcView.setVisibility(View.VISIBLE);
            lrcListView.setVisibility(View.GONE);
            subtitleView.setVisibility(View.GONE);
            return;
        }
        // When ListUtils.equals reports the same list, nothing is rebuilt, so the current
        // highlight and scroll stay as they are.
        if (ListUtils.equals(chapterList, chapters)) {
            return;
        }
        chapterList = chapters;
        // Resets the highlight for the new rows. Any range passed to scrollToLine for the old list
        // no longer applies.
        highlightRange = new int[]{0, 0};
        noLrcView.setVisibility(View.GONE);
        lrcListView.setVisibility(View.VISIBLE);
        String name = getCurrentChapterName();
        setSubtitle(name);
        lrcLines.clear();
        int offset = 0;
        for (TextChapter textChapter : chapters) {
            // One blank chapter abandons the whole list. chapterList is already set, so a repeat
            // call with the same list returns at the equality check and keeps this empty state.
            if (StringUtils.isBlank(textChapter.content())) {
                noLrcView.setVisibility(View.VISIBLE);
                lrcListView.setVisibility(View.GONE);
                lrcLines.clear();
                return;
            }
            List<LineInfo> chapterLines = textChapter.splitLinesForLrc(36);
            // positionOffset becomes the total content length of all earlier chapters. The first
            // chapter's lines keep what splitLinesForLrc gave them. With lengths 1200 and 800,
            // chapter two's lines get 1200 and chapter three's get 2000. scrollToLine adds this
            // offset to compare positions.
            if (offset != 0) {
                for (LineInfo lineInfo : chapterLines) {
                    lineInfo.positionOffset = offset;
                }
            }
            lrcLines.addAll(chapterLines);
            offset += textChapter.content().length();
        }
        noLrcView.setVisibility(View.GONE);
        lrcListView.setVisibility(View.VISIBLE);
        PageLayoutManager layoutManager = PageLayoutManager.getInstance();
        lrcOffsetY = layoutManager.getOffsetY(36);
        lrcLineHeight = layoutManager.getLineHeight(36);
        // One width for every row, averaged over all lines by PageLayoutManager.
        final int lineWidth = layoutManager.getAverageLineWidth(lrcLines, lrcOffsetY);
        lrcAdapter = new ListItemAdapter<LineInfo>(
                activity, lrcLines,
                R.layout.item_list_book_listen_lyric) {

            @Override
            public void convert(ViewHolder baseViewHolder, final LineInfo item, final int position) {
                TextLineView text = baseViewHolder.getView(R.id.text);
                // Row height as in AudioPlayerView's LineInfoAdapter: the originY gap to the
                // previous line.
                int height = position > 0 ? item.originY - lrcLines.get(position - 1).originY : lrcOffsetY * 2;
                // The first row is lrcOffsetY * 2 tall. A negative gap, for example originY 20
                // following 900, falls back to lrcOffsetY + lrcLineHeight. A normal gap of 340
                // after 300 gives a height of 40.
                text.setLine(item, lineWidth, height < 0 ? lrcOffsetY + lrcLineHeight : height);
                // Rows pick up a new range when scrollToLine calls notifyDataSetChanged and the
                // rows rebind.
                if (highlightRange != null) {
                    text.setHighLight(highlightRange);
                }
                // The listener is replaced on every bind, so it always carries the row's current
                // item and position.
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onLineSelected(item, position);
                    }
                });
            }
        };
        lrcListView.setAdapter(lrcAdapter);
    }

    /**
     * Returns early while views are not created. It loads the cover and shows the more button only
     * when the book is not a third-party novel.
     */
    public void updateBookInfo() {
        if (titleView == null) {
            return;
        }
        Book book = getBook();
        if (book == null) {
            titleView.setText(null);
            return;
        }
        titleView.setText(book.getName());
        // The title text is fitted into half the screen width.
        TextViewUtils.fitTextWidth(titleView, CommonUtils.getScreenWidth(activity) / 2);
        if (!PreferenceUtils.getInstance().getBoolean("listenGuideView")) {
        }
        loadCover(book);
        // INVISIBLE rather than GONE keeps the button's space, so the action bar layout does not
        // shift.
        setMoreButtonVisible(!book.isThirdNovel());
    }

    /**
     * Without an audio chapter the icon keeps its previous state.
     */
    public void updateDownloadState() {
        AudioChapter audioChapter = getAudioChapter();
        if (audioChapter != null) {
            boolean isDownloaded = AudioDownloadManager.getInstance().isDownloaded(audioChapter);
            if (isDownloaded) {
                downloadIcon.setImageResource(R.drawable.btn_downloaded_state);
            } else {
                downloadIcon.setImageResource(R.drawable.btn_download_state);
            }
        }
    }

    /**
     * Decides visibility from the audio lyric alone, independent of the chapter list that
     * updateLrc checks. Whichever runs last sets the views.
     */
    public void updateLrcVisibility() {
        if (getAudioLrc() == null) {
            noLrcView.setVisibility(View.VISIBLE);
            lrcListView.setVisibility(View.GONE);
        } else {
            noLrcView.setVisibility(View.GONE);
            lrcListView.setVisibility(View.VISIBLE);
        }
    }

    private void setupLrcScroll() {
        lrcListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Going idle after a manual drag restarts the 5000 ms wait from the release.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Idle states while auto-scroll is still on, for example after a scroll
                    // started by scrollToLine, post nothing.
                    if (!autoScrollEnabled) {
                        lrcListView.removeCallbacks(scrollResetTask);
                        lrcListView.postDelayed(scrollResetTask, 5000);
                    }
                    return;
                }
                // A drag pauses auto-scroll and schedules a reset 5000 ms ahead. The idle branch
                // pushes that back again once the finger lifts. Example: drag at 0 ms and idle at
                // 3000 ms, so the reset runs at 8000 ms.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    autoScrollEnabled = false;
                    scrollResetTask.needsScroll = false;
                    lrcListView.removeCallbacks(scrollResetTask);
                    scrollResetTask.needsScroll = true;
                    lrcListView.postDelayed(scrollResetTask, 5000);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private void updateFirstListenGuide() {
        // The guide shows while the stored count is 0, 1 or 2. Nothing here increments it.
        int listenCount = PreferenceUtils.getInstance().getInt("listen_count", 0);
        if (listenCount < 3) {
            firstListenGuide.setVisibility(View.VISIBLE);
        } else {
            firstListenGuide.setVisibility(View.GONE);
            firstListenGuide.clearAnimation();
        }
    }

    /**
     * The result arrives later through the listener. Null data gives toAnchorInfos(null), and a
     * failure leaves audioLrcData unchanged.
     */
    private void loadAudioInfo() {
        new AnchorLoader().load(new AnchorLoader.AnchorLoadListener() {
            @Override
            public void onAnchorsLoaded(VirtualAnchorData data) {
                audioLrcData = AnchorUtils.toAnchorInfos(data == null ? null : data.anchors);
            }

            @Override
            public void onAnchorsFailed(IflyException e) {
            }
        }, true);
    }


    /**
     * The adapter serves the fixed pageViews list. instantiateItem returns the view itself, so
     * isViewFromObject compares identity, and destroyItem detaches the view so it can be added
     * again later.
     */
    private void setupCoverPager() {
        android.support.v4.view.PagerAdapter adapter = new android.support.v4.view.PagerAdapter() {
            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }


            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = pageViews.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        };
        coverPager.setAdapter(adapter);
        coverPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only the selected page's dot is focused; every other dot is restyled to
                // unfocused.
                for (int i = 0; i < pageIndicators.length; i++) {
                    if (i == position) {
                        pageIndicators[i].setBackgroundResource(R.drawable.page_indicator_focused);
                    } else {
                        pageIndicators[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /***
     * 设置显示的内容
     **/

    public void setSubtitle(String s) {
        if (StringUtils.isBlank(s)) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
        }
        // The text is set even when blank, so a null or empty name also clears the old text.
        subtitleView.setText(s);
    }

    /**
     * 获取当前chapter对应的名字
     */
    private String getCurrentChapterName() {
        List<TextChapterInfo> chapterInfos = getChapterInfos();
        TextChapter textChapter = getTextChapter();
        int chapterIndex = getChapterIndex();
        if (chapterInfos != null) {
            if (textChapter != null) {
                int chapterId = textChapter.getChapterId();
                for (TextChapterInfo info : chapterInfos) {
                    if (info != null && info.getChapterId() == chapterId) {
                        return info.getName();
                    }
                }
            }
            // Reached when there is no text chapter or no id matched. A -1 index from a missing
            // provider goes through isValidChapterIndex.
            if (TextChapter.isValidChapterIndex(chapterIndex)) {
                TextChapterInfo info = ListUtils.getItem(chapterInfos, chapterIndex - 1);
                if (info != null) {
                    return info.getName();
                }
            }
        }

        return textChapter != null ? textChapter.getName() : null;
    }

    /**
     * The host is the source of all book, chapter and lyric data. The fragment keeps only
     * chapterList and lrcLines of its own.
     */
    interface ListenDataProvider {
        Book getBook();

        TextChapter getTextChapter();

        int getChapterIndex();

        AudioChapter getAudioChapter();

        List<TextChapterInfo> getChapterInfos();

        AudioLrc getAudioLrc();

        List<TextChapter> getChapters();
    }

    interface TextSyncCallback {
        void onOpenText();

        void onHighlightRange(String chapterIndex, int position, int[] range, boolean highlight);
    }

    /**
     * 选中某一行歌词，进行阅读文本同步
     */
    private void highlightReadingText(LineInfo lineInfo) {
        String content = lineInfo.chapter.content();
        int start = lineInfo.startPosition;
        // Taps on a line that starts inside the current highlight are ignored. The check uses the
        // chapter-local startPosition.
        if (highlightRange != null
                && start >= highlightRange[0]
                && start < highlightRange[1]) {
            return;
        }

        // 向前查找句首
        int index = -1;
        // Walks back from the character before start to the nearest '.', '。' or newline; the
        // sentence starts one past it. For "Ab.Cd" and start 4, index 2 holds '.', giving 3. With
        // no such character the sentence starts at 0.
        for (int chapterEnd = start - 1; chapterEnd >= 0; chapterEnd--) {
            char ch = content.charAt(chapterEnd);
            if (".。\n".contains(String.valueOf(ch))) {
                index = chapterEnd + 1;
                break;
            }
        }
        if (index < 0)
            index = 0;
        // Reports a zero-length range {index, index} with position 0 for the line's chapter.
        if (null != textSyncCallback)
            textSyncCallback.onHighlightRange(lineInfo.chapter.getChapterIndex(), 0, new int[]{index, index}, true);
    }

    private void seekAudioToLine(LineInfo lineInfo, PlayerService playerService) {

        // Seeks to the middle of the line: positions 100 and 140 give 120. calcAudioPositionMillis
        // maps it to audio time, and a negative time means no seek.
        int middle = NumberUtils.avg(lineInfo.startPosition, lineInfo.endPosition);
        long offsetTime = BookReadListenActivity.calcAudioPositionMillis(middle, getAudioLrc(), lineInfo.chapter, true);
        if (offsetTime >= 0) {
            playerService.seekTo(offsetTime);
        }
    }

    /**
     * Play mode 2 may highlight the reading text and play mode 1 may seek the audio, each gated by
     * its static flag. Other modes, or no player service, do nothing.
     */
    private void onLineSelected(LineInfo lineInfo, int position) {
        if (lineInfo == null || lineInfo.chapter == null || lineInfo.chapter.content() == null) {
            return;
        }
        PlayerService playerService = HMApp.getPlayerService();
        if (playerService != null) {
            int playMode = playerService.getPlayMode();
            if (playMode == 2) {
                if (syncTextWhenPaused) {
                    highlightReadingText(lineInfo);
                }
            } else if (playMode == 1) {
                if (seekAudioWhenPlaying) {
                    seekAudioToLine(lineInfo, playerService);
                }
            }
        }

    }


    private void loadCover(Book book) {
        // Without a cover URL only the root turns black. The blur background and the cover image
        // are left unchanged.
        if (book == null || book.getCoverUrl() == null) {
            setDefaultBackground();
            return;
        }
        // The blurred copy of the same absolute URL fills the background, with 25 passed to
        // BlurImageLoader.
        BlurImageLoader.load(activity, book.absoluteCoverUrl(), blurBackground, 25);
        coverImage.setImageURI(book.absoluteCoverUrl());
    }


    private void setDefaultBackground() {
        rootLayout.setBackgroundColor(getResources().getColor(R.color.black));
    }


    @Override
    public void onDestroy() {
        // Releases the anchor infos produced by loadAudioInfo before the fragment is destroyed.
        AnchorUtils.release(audioLrcData);
        super.onDestroy();
    }

    private Book getBook() {
        return dataProvider == null ? null : dataProvider.getBook();
    }

    private AudioChapter getAudioChapter() {
        return dataProvider == null ? null : dataProvider.getAudioChapter();
    }

    private List<TextChapterInfo> getChapterInfos() {
        return dataProvider == null ? null : dataProvider.getChapterInfos();
    }

    private AudioLrc getAudioLrc() {
        return dataProvider == null ? null : dataProvider.getAudioLrc();
    }

    private TextChapter getTextChapter() {
        return dataProvider == null ? null : dataProvider.getTextChapter();
    }

    private List<TextChapter> getChapters() {
        return dataProvider == null ? null : dataProvider.getChapters();
    }

    /**
     * -1 stands for no provider and is passed on to TextChapter.isValidChapterIndex in
     * getCurrentChapterName.
     */
    private int getChapterIndex() {
        return dataProvider == null ? -1 : dataProvider.getChapterIndex();
    }


    private void setMoreButtonVisible(boolean visible) {
        if (moreButton != null) {
            moreButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setTotalTime(int totalMillis) {
        this.totalTimeMillis = totalMillis;
        // Also keeps the raw value in totalTimeMillis.
        endTimeView.setText(DateTimeUtil.stringForTime(totalMillis));
    }

    public void updateTimes(int durationMillis, int positionMillis) {
        // Refreshes the total time on every position update.
        setTotalTime(durationMillis);
        String positionStr = DateTimeUtil.stringForTime(positionMillis);
        startTimeView.setText(positionStr);
    }

    public void scrollToLine(int[] lrcSelectRange, boolean smooth) {
        // Keeps the equality check on, so repeating the current range does nothing.
        scrollToLine(lrcSelectRange, smooth, true);
    }

    /**
     * Stores the range and repaints the rows. Scrolling only happens while auto-scroll is on and
     * the start position falls in a line of the current text chapter. Line positions are compared
     * after adding positionOffset.
     */
    public void scrollToLine(int[] lrcSelectRange, boolean smooth, boolean checkEquals) {
        if (lrcSelectRange == null || lrcAdapter == null || ListUtils.isEmpty(lrcLines)) {
            return;
        }
        if (checkEquals
                && highlightRange != null
                && highlightRange[0] == lrcSelectRange[0]
                && highlightRange[1] == lrcSelectRange[1]) {
            return;
        }
        highlightRange = lrcSelectRange;

//        跳转到当前行，做高亮展现
        lrcAdapter.notifyDataSetChanged();

        if (!autoScrollEnabled) {
            return;
        }

        int start = lrcSelectRange[0];
        int end = lrcSelectRange[1];

        // A negative start with an end below 300 is clamped to 0, so the first lines can still be
        // matched.
        if (start < 0 && end < 300) {
            start = 0;
        }
        TextChapter textChapter = getTextChapter();

        int offset = 0;
        boolean found = false;
        // start行索引
        int startLineIndex = 0;
        // 查找start在lrcLines的行索引
        for (int i = 0; i < lrcLines.size(); i++) {
            LineInfo lineInfo = lrcLines.get(i);
            if (textChapter == null || lineInfo.chapter == null) {
                continue;
            }
            if (textChapter.getChapterId() == lineInfo.chapter.getChapterId()) {
                int startPosition = lineInfo.startPosition + lineInfo.positionOffset;
                int endPosition = lineInfo.endPosition + lineInfo.positionOffset;
                if (NumberUtils.between(start, startPosition, endPosition)) {
                    startLineIndex = offset;
                    found = true;
                    break;
                }
            }
            offset++;
        }
        // No matching line, for example with no text chapter, means no scroll; the repaint above
        // still happened.
        if (!found) {
            return;
        }

        // end行索引
        int endLineIndex = 0;
        // 查找end在lrcLines的行索引
        for (int i = 0; i < lrcLines.size(); i++) {
            LineInfo lineInfo = lrcLines.get(i);
            if (textChapter == null || lineInfo.chapter == null) {
                continue;
            }
            if (textChapter.getChapterId() == lineInfo.chapter.getChapterId()) {
                int startPosition = lineInfo.startPosition + lineInfo.positionOffset;
                int endPosition = lineInfo.endPosition + lineInfo.positionOffset;
                if (NumberUtils.between(end, startPosition, endPosition)) {
                    break;
                }
            }
            endLineIndex++;
        }

        if (smooth) {
            // 可视的第一行
            int firstIndex = lrcListView.getFirstVisiblePosition();
            // 可视的最后一行
            int lastIndex = lrcListView.getLastVisiblePosition();
            // 可视的个数
            int visibleCount = lastIndex - firstIndex;
            // start行非可视区需要首先跳转
            if (Math.abs(startLineIndex + visibleCount / 2 - firstIndex) > 20) {
                startLineIndex -= visibleCount / 2;
                if (startLineIndex < 0)
                    startLineIndex = 0;
                else if (startLineIndex > ListUtils.size(lrcLines))
                    startLineIndex = ListUtils.size(lrcLines);
                lrcListView.setSelection(startLineIndex);
                return;
            }
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                // 展示start和end行在可视中间的效果
                int index = (startLineIndex + endLineIndex) / 2 - visibleCount / 2 + 1;
                if (index > startLineIndex) {
                    index = startLineIndex;
                }
                lrcListView.smoothScrollToPositionFromTop(index, 0, 500);
            } else {

                // 展示start行在可视的开始位置
                if (startLineIndex >= firstIndex) {
                    if (startLineIndex == firstIndex) {
                        startLineIndex++;
                    } else if (endLineIndex < lastIndex) {
                        return;
                    } else {
                        startLineIndex = endLineIndex + 1;
                    }
                }
                lrcListView.smoothScrollToPosition(startLineIndex);
            }

        } else {
            // 展示start行在可视的开始位置
            lrcListView.setSelection(startLineIndex);
        }

    }

    public void hideFirstListenGuide() {
        // Uses the same threshold as updateFirstListenGuide, so it hides the guide only once the
        // count exceeds 2.
        if (PreferenceUtils.getInstance().getInt("listen_count", 0) > 2) {
            firstListenGuide.setVisibility(View.GONE);
        }
    }

    final void openTextReader() {
        AudioChapter audioChapter = getAudioChapter();
        // A toast appears only when there is audio but no text chapter. Otherwise, even with both
        // missing, the sleep timer is reset and both listeners are called.
        if (getTextChapter() == null && audioChapter != null) {
            ToastHelper.show(activity, activity.getString(R.string.has_no_text_chapter));
        } else {
            SleepTimerManager.getInstance().reset();
            if (textSyncCallback != null) {
                textSyncCallback.onOpenText();
            }
            if (chapterSelectListener != null) {
                chapterSelectListener.onChapterSelected(getBook(), getTextChapter(), getChapterIndex());
            }
        }
    }

    /**
     * With no player service the play mode and state both stay 0. The play icon shows, and neither
     * branch below changes the seek bar or the time views. The loading spinner is always hidden at
     * the end.
     */
    public void updatePlayState() {
        PlayerService playerService = HMApp.getPlayerService();
        int playMode = 0;
        int ttsState = 0;
        if (playerService != null) {
            playMode = playerService.getPlayMode();
            ttsState = playerService.getPlayState();
        }
        // Play states 4 and 3 show the pause icon; every other state shows play.
        if (NumberUtils.isIn(ttsState, 4, 3)) {
            playPauseButton.setImageResource(R.drawable.btn_pause);
        } else {
            playPauseButton.setImageResource(R.drawable.btn_play);
        }
        // Modes 4 and 1 show the time views. Modes 3 and 2 make them INVISIBLE and keep their
        // space. Both pairs enable the seek bar.
        if (NumberUtils.isIn(playMode, 4, 1)) {
            seekBar.setEnabled(true);
            startTimeView.setVisibility(View.VISIBLE);
            endTimeView.setVisibility(View.VISIBLE);
        }
        if (NumberUtils.isIn(playMode, 3, 2)) {
            seekBar.setEnabled(true);
            startTimeView.setVisibility(View.INVISIBLE);
            endTimeView.setVisibility(View.INVISIBLE);
        }
        // Reverses showLoading.
        playPauseButton.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    public void showPlayButton() {
        // Changes only the icon and leaves visibility alone, so it does not undo showLoading.
        playPauseButton.setImageResource(R.drawable.btn_play);
    }

    /** Pauses what plays (e.g. before a chapter is bought). */
    public void pause() {
        PlayerService playerService = HMApp.getPlayerService();
        if (playerService != null) {
            playerService.pause();
        }
        // Refreshes the controls even when there is no player service.
        updatePlayState();
    }

    public void setSeekProgress(float progress) {
        // The cast drops the fraction: 42.9 becomes 42.
        seekBar.setProgress((int) progress);
    }

    public void showLoading() {
        // hideLoading or updatePlayState reverses this.
        playPauseButton.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
    }

    final void tryFlowDownload() {
        boolean valid = false;
        try {
            // The flow dialog opens only when a FlowMsg is found, its APK is downloaded or the app
            // is installed, and getDownloadAudioIsOpen() returns 1. Every other outcome falls back
            // to the audio download dialog.
            FlowMsg flowApp = FlowMsgHelper.findFlowMsg(FlowMsgHelper.getFlowMsgList());
            if (flowApp != null) {
                String apkUrl = FlowMsgHelper.getApkUrl(flowApp);
                String apkPath = FlowMsgHelper.getApkPath(flowApp);
                boolean isProductInSale = ApkDownloadHelper.isDownloaded(activity, apkUrl, apkPath);
                boolean installed = IflyHelper.isInstalled(activity, flowApp.getFlowAppPackageName());
                if (isProductInSale || installed) {
                    if (flowApp.getDownloadAudioIsOpen() == 1) {
                        FlowDownloadHelper.showFlowDialog(activity, flowApp, installed, isProductInSale, apkPath, null);
                        valid = true;
                    }
                }
            }
        } catch (Exception ex) {
            // The report carries a fixed message from resources, not the caught exception. valid
            // stays false, so the fallback dialog still opens.
            ExceptionHandler.report("error.audio.flow", new Exception(activity.getString(R.string.err_audio_flow)));
        }
        if (!valid) {
            showAudioDownloadDialog();
        }
    }

    private void showAudioDownloadDialog() {
        PlayerService playerService = HMApp.getPlayerService();
        AudioChapter lastAudioChapter = null;
        int playMode = 0;
        if (playerService != null) {
            lastAudioChapter = playerService.getLastAudioChapter();
            playMode = playerService.getPlayMode();
        }
        if (dataProvider != null) {
            Book book = dataProvider.getBook();
            if (book != null) {
                // The dialog needs a last audio chapter from the player, play mode 1 and a book
                // with audio. Any other case gives a toast. With no provider or no book, nothing
                // is shown.
                if (lastAudioChapter != null && playMode == 1 && book.hasAudio()) {
                    // The host must be a FragmentActivity to supply the support fragment manager;
                    // the dialog is shown with an empty tag.
                    AudioDialogFactory.newInstance(book, lastAudioChapter).show(((FragmentActivity) activity).getSupportFragmentManager(), "");
                } else {
                    ToastHelper.show(activity, activity.getString(R.string.no_audio));
                }
            }
        }
    }

    final void showSleepTimerDialog() {
        // A new dialog is created on every tap.
        MoreMenuDialog timerDialog = new MoreMenuDialog(activity);
        timerDialog.show();
    }

    public void hideLoading() {
        // Acts only when the spinner is visible or invisible, so a play button hidden for another
        // reason stays hidden.
        if(loadingView.getVisibility() != View.GONE) {
            playPauseButton.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
    }

    /** The fragment's start, which is also ChapterSyncListener's "ordering started" (nothing to do). */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onError(IflyException e) {

        // Shows the purchase-failure toast unless the error is null, its code is "8002", or the
        // host is not a BaseActivity.
        if (e != null && !"8002".equals(e.getCode()) && activity instanceof BaseActivity) {
            ((BaseActivity) activity).showToast(R.string.buy_failure_tip);
        }

    }

    @Override
    public void onOrderInfo(OrderChapterInfo orderChapterInfo) {
        try {
            if (orderChapterInfo == null) {
                return;
            }
            // Broadcasts the chapter to play through LocalBroadcastManager. Order type "1"
            // attaches the text chapter; other types attach the chapter id.
            Intent intent = new Intent("com.alnedex.hmread.TTS_NOW_CHAPTER");
            if ("1".equals(orderChapterInfo.orderType)) {
                intent.putExtra("textChapter", orderChapterInfo.textChapter);
            } else {
                intent.putExtra("chapterId", Integer.parseInt(orderChapterInfo.chapterId));
            }
            // Runs for both order types; for non-"1" types it rewrites the same key with the same
            // value. A chapterId that does not parse throws, is printed, and no broadcast is sent.
            intent.putExtra("chapterId", Integer.parseInt(orderChapterInfo.chapterId));
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
