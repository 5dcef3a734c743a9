/*
 * Finishes building an AudioPlayerView from XML. The constructor loads the animations, and
 * onFinishInflate inflates the player layout into this view and then runs onViewChanged, which
 * fills the view fields and attaches the listeners. The view fields are therefore null until
 * inflation has finished. While the view is attached to a window, a local broadcast receiver
 * passes sleep timer changes to onTimerChanged. The package-level methods forward to
 * AudioPlayerView methods or to the player service.
 */
package com.alnedex.hmreader.common.media.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.service.PlayerService;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.timer.SleepTimerManager;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the views of layout_book_audio_player into AudioPlayerView fields, loads the player
 * animations, attaches the player's controls and follows the sleep timer (its local broadcast)
 * while attached. Controls: play/pause, close (stop), host avatar (anchor list), report, title
 * (book detail), ad countdown (skip the ad), first-listen guide (switch to the text), seek bar.
 */
public final class AudioPlayerController_ extends AudioPlayerView implements HasViews, OnViewChangedListener {

    /**
     * Keeps the layout from being inflated a second time if onFinishInflate runs again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private final BroadcastReceiver timerReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra keys must match the ones SleepTimerManager.notifyChanged puts; missing
            // extras read as 0, which is MODE_UNSET with no minutes.
            onTimerChanged(intent.getIntExtra("timer.mode", 0), intent.getIntExtra("timer.minutes", 0));
        }
    };

    public AudioPlayerController_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // The layout's views are added as children of this view, not of a new parent.
            inflate(getContext(), R.layout.layout_book_audio_player, this);
            // This call is what runs onViewChanged, through the notifier registered in init_.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Runs from the constructor, before the view has any children, so only resources can be loaded
     * here, not views.
     */
    private void init_() {
        // The view's own notifier is swapped in while this view registers, so the registration
        // lands on onViewChangedNotifier_. The previous notifier is put back at the end so that
        // other views being built keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Context context = getContext();
        topInAnimation = AnimationUtils.loadAnimation(context, R.anim.book_player_controller_top_enter);
        topOutAnimation = AnimationUtils.loadAnimation(context, R.anim.book_player_controller_top_exit);
        bottomInAnimation = AnimationUtils.loadAnimation(context, R.anim.book_player_controller_bottom_enter);
        bottomOutAnimation = AnimationUtils.loadAnimation(context, R.anim.book_player_controller_bottom_exit);
        scaleInAnimation = AnimationUtils.loadAnimation(context, R.anim.book_player_controller_content_enter);
        scaleOutAnimation = AnimationUtils.loadAnimation(context, R.anim.book_player_controller_content_exit);
        fadeInAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        slideInAnimation = AnimationUtils.loadAnimation(context, R.anim.book_player_to_read_guide);
        blinkAnimation = AnimationUtils.loadAnimation(context, R.anim.book_player_to_read_guide_2);
        slideOutAnimation = AnimationUtils.loadAnimation(context, R.anim.book_player_to_read_guide_5);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: a view whose class differs from the field's type fails with
        // ClassCastException at its assignment in onViewChanged.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null; the listener steps below check for
        // that.
        coverBackground = hasViews.internalFindViewById(R.id.root);
        coverBlurImage = hasViews.internalFindViewById(R.id.blur_bg);
        headerLayout = (RelativeLayout) hasViews.internalFindViewById(R.id.actionbar);
        bookTitleView = (TextView) hasViews.internalFindViewById(R.id.title);
        subtitleView = (TextView) hasViews.internalFindViewById(R.id.subtitle);
        moreMenuView = hasViews.internalFindViewById(R.id.btn_more);
        // Two fields point to one view here, and the pager below does the same, so either name
        // reaches the same widget.
        moreMenuContainer = moreMenuView;
        panelLayout = hasViews.internalFindViewById(R.id.bottomBar);
        controlLayout = (LinearLayout) panelLayout;
        currentTimeView = (TextView) hasViews.internalFindViewById(R.id.time_start);
        durationView = (TextView) hasViews.internalFindViewById(R.id.time_end);
        progressBar = (SeekBar) hasViews.internalFindViewById(R.id.seekBar);
        hostAvatar = (SimpleDraweeView) hasViews.internalFindViewById(R.id.btn_host);
        anchorNoticeView = hasViews.internalFindViewById(R.id.update_bubble);
        playButton = (ImageButton) hasViews.internalFindViewById(R.id.play_pause_btn);
        loadingView = (ImageView) hasViews.internalFindViewById(R.id.player_loading);
        nextChapterButton = (ImageButton) hasViews.internalFindViewById(R.id.next_chapter);
        timerLayout = (LinearLayout) hasViews.internalFindViewById(R.id.btn_timer_layout);
        timerButton = (ImageView) hasViews.internalFindViewById(R.id.btn_timer);
        speedLayout = (LinearLayout) hasViews.internalFindViewById(R.id.btn_speed_layout);
        speedImage = (ImageView) hasViews.internalFindViewById(R.id.image_speed);
        downloadLayout = (LinearLayout) hasViews.internalFindViewById(R.id.btn_download_layout);
        downloadButton = (ImageView) hasViews.internalFindViewById(R.id.btn_download);
        indicatorLayout = (LinearLayout) hasViews.internalFindViewById(R.id.guide_layout);
        pager = (ViewPager) hasViews.internalFindViewById(R.id.cover_lrc_viewpage);
        viewPager = pager;
        firstListenGuide = (ImageView) hasViews.internalFindViewById(R.id.first_listen_guide);
        adContainer = (LinearLayout) hasViews.internalFindViewById(R.id.ad_container);
        adCountdownView = (TextView) hasViews.internalFindViewById(R.id.ad_count_down);
        // The close button is held only long enough to attach its listener.
        View closeButton = hasViews.internalFindViewById(R.id.btn_close);

        if (playButton != null) {
            playButton.setOnClickListener(new ControllerPlayClickListener(this));
        }
        if (loadingView != null) {
            loadingView.setOnClickListener(new ControllerPauseClickListener(this));
        }
        if (closeButton != null) {
            closeButton.setOnClickListener(new ControllerStopClickListener(this));
        }
        if (hostAvatar != null) {
            hostAvatar.setOnClickListener(new CtrlFirstClickListener(this));
        }
        if (moreMenuView != null) {
            moreMenuView.setOnClickListener(new CtrlSecondClickListener(this));
        }
        if (bookTitleView != null) {
            bookTitleView.setOnClickListener(new CtrlThirdClickListener(this));
        }
        if (adCountdownView != null) {
            adCountdownView.setOnClickListener(new CtrlFourthClickListener(this));
        }
        if (firstListenGuide != null) {
            firstListenGuide.setOnClickListener(new CtrlFifthClickListener(this));
        }
        if (progressBar != null) {
            progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Only the end of a drag is passed on, so dragging does not seek on every
                    // move, and progress set from code never seeks.
                    onSeekBarChanged(seekBar);
                }
            });
        }
        // Runs after every field is bound, so the refresh sees the whole layout.
        refreshPlayerViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on attach and removed on detach, so the receiver runs only while the view is
        // attached, and timer changes sent while detached are not seen here.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(timerReceiver_,
                new IntentFilter(SleepTimerManager.ACTION_TIMER_CHANGED));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistered before the superclass detaches, the mirror of the order used on attach.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(timerReceiver_);
        super.onDetachedFromWindow();
    }

    /** Play or pause, as the player's state asks. */
    void play() {
        onPlayButtonClick();
    }

    /** A tap on the loading spinner: do not start after all. */
    void pause() {
        // A missing service skips the pause, but the spinner is hidden either way.
        PlayerService service = HMApp.getPlayerService();
        if (service != null) {
            service.pause();
        }
        hideLoading();
    }

    void stop() {
        onCloseClick();
    }

    void onControlFirst() {
        showAnchorDialog();
    }

    void onControlSecond() {
        showLogDialog();
    }

    void onControlThird() {
        openBookDetail();
    }

    void onControlFourth() {
        hideAds();
    }

    void onControlFifth() {
        // The guide is hidden before the listener is told, and the request is skipped when no
        // listener is set.
        hideFirstListenGuide();
        if (playerControllerListener != null) {
            playerControllerListener.onCloseRequest();
        }
    }
}
