/*
 * Subclass of BookReadActivity that does its setup. onCreate swaps in its own view-change notifier
 * around super.onCreate, then sets the layout, which fires onViewChanged. That binds every view,
 * attaches the source-site click listener and runs loadBookState and initViews. init_ reads the
 * extras, loads the ad animations and registers fourteen receivers, the battery one with the
 * system and the rest with LocalBroadcastManager; onDestroy unregisters all of them. The
 * package-private methods at the end each forward to one BookReadActivity method.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.AudioChapter;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.service.PlayerService;
import com.alnedex.hmreader.common.media.view.AudioPlayerView;
import com.alnedex.hmreader.common.widget.BaseReadMenuView;
import com.alnedex.hmreader.common.widget.BatteryView;
import com.alnedex.hmreader.common.widget.BookView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Reads the extras into BookReadActivity's fields, sets its layout and binds its views, then loads
 * the book and builds the page. The broadcasts the page follows are registered for the life of
 * the activity and passed to its methods: the battery, the reading menu (flip mode, more menu, no
 * previous or next chapter), bookmarks from the more menu, feedback results and the player.
 */
public final class BookReadActivity2_ extends BookReadActivity implements HasViews, OnViewChangedListener {

	/**
	 * Local actions this activity defines and also listens for; senders must use these exact
	 * strings.
	 */
	public static final String ACTION_ADD_BOOKMARK = "com.alnedex.hmread.ADD_BOOKMARK";
	public static final String ACTION_DELETE_BOOKMARK = "com.alnedex.hmread.DELETE_BOOKMARK";
	public static final String ACTION_PLAYER_URL = "com.alnedex.hmread.PLAYER_URL";

	/**
	 * Collects the listeners registered in init_ and tells them each time setContentView runs.
	 */
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	/**
	 * Each filter pairs with the receiver declared under it and gets its actions in init_.
	 * Receiver class names do not match the field names, so the actions a receiver gets are fixed
	 * only by the filter it is registered with.
	 */
	private final IntentFilter intentFilter1_ = new IntentFilter();
	private final BroadcastReceiver batteryChangedReceiver_ = new IntentForwardReceiver(this);
	private final IntentFilter intentFilter2_ = new IntentFilter();
	private final BroadcastReceiver setFlipModeReceiver_ = new FlipModeReceiver(this);
	private final IntentFilter intentFilter3_ = new IntentFilter();
	private final BroadcastReceiver moreMenuReceiver_ = new ReaderReloadReceiver(this);
	private final IntentFilter intentFilter4_ = new IntentFilter();
	private final BroadcastReceiver noPrevChapterReceiver_ = new ReaderPauseReceiver(this);
	private final IntentFilter intentFilter5_ = new IntentFilter();
	private final BroadcastReceiver noNextChapterReceiver_ = new ByUserReceiver(this);
	private final IntentFilter intentFilter6_ = new IntentFilter();
	private final BroadcastReceiver feedbackSuccessReceiver_ = new ReaderResumeReceiver(this);
	private final IntentFilter intentFilter7_ = new IntentFilter();
	private final BroadcastReceiver showErrorReceiver_ = new ShowErrorReceiver(this);
	private final IntentFilter intentFilter8_ = new IntentFilter();
	private final BroadcastReceiver addBookmarkReceiver_ = new ReaderUpdateReceiver(this);
	private final IntentFilter intentFilter9_ = new IntentFilter();
	private final BroadcastReceiver deleteBookmarkReceiver_ = new ReaderResetReceiver(this);
	private final IntentFilter intentFilter10_ = new IntentFilter();
	private final BroadcastReceiver onPlayerProgressReceiver_ = new PlayerProgressReceiver(this);
	private final IntentFilter intentFilter11_ = new IntentFilter();
	private final BroadcastReceiver onPlayerStateReceivedReceiver_ = new PlayerStateReceiver(this);
	private final IntentFilter intentFilter12_ = new IntentFilter();
	private final BroadcastReceiver updatePlayTimeReceiver_ = new PlayTimeReceiver(this);
	private final IntentFilter intentFilter13_ = new IntentFilter();
	private final BroadcastReceiver openUrlReceiver_ = new UrlReceiver(this);
	private final IntentFilter intentFilter14_ = new IntentFilter();
	private final BroadcastReceiver loadAnchorFailedReceiver_ = new ReaderRefreshReceiver(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// While super.onCreate runs, this activity's notifier is the current one, so listeners
		// registered in init_ go into onViewChangedNotifier_; the previous notifier is put back
		// afterwards.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		// Runs before super.onCreate, so the extras, animations and receivers are already set when
		// the superclass starts.
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// Called after the old notifier is restored, yet the views still bind, because the
		// override below notifies onViewChangedNotifier_ directly.
		setContentView(R.layout.activity_book_read);
	}

	private void init_(Bundle savedInstanceState) {
		// Goes to the notifier onCreate swapped in, so onViewChanged is called once the layout is
		// set.
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		injectExtras_();
		adShowAnimation = AnimationUtils.loadAnimation(this, R.anim.in_from_right);
		adHideAnimation = AnimationUtils.loadAnimation(this, R.anim.out_of_left);
		intentFilter1_.addAction(Intent.ACTION_BATTERY_CHANGED);
		intentFilter2_.addAction(BaseReadMenuView.ACTION_CHANGE_FLIP_MODE);
		intentFilter3_.addAction(BaseReadMenuView.ACTION_MORE_MENU);
		intentFilter4_.addAction(BaseReadMenuView.ACTION_NO_PREV_CHAPTER);
		intentFilter5_.addAction(BaseReadMenuView.ACTION_NO_NEXT_CHAPTER);
		intentFilter6_.addAction(FeedbackActivity.ACTION_FEED_SUCCESS);
		// Feedback failures and player errors share this one filter and so reach the same
		// receiver.
		intentFilter7_.addAction(FeedbackActivity.ACTION_FEED_FAILED);
		intentFilter7_.addAction(PlayerService.ACTION_SHOW_ERROR);
		intentFilter8_.addAction(ACTION_ADD_BOOKMARK);
		intentFilter9_.addAction(ACTION_DELETE_BOOKMARK);
		intentFilter10_.addAction(PlayerService.ACTION_PLAYER_PROGRESS);
		intentFilter11_.addAction(PlayerService.ACTION_PLAYER_STATE);
		intentFilter12_.addAction(PlayerService.ACTION_PLAY_TIME);
		intentFilter13_.addAction(ACTION_PLAYER_URL);
		intentFilter14_.addAction(PlayerService.ACTION_LOAD_ANCHOR_FAILED);
		// The battery is a system broadcast; everything else comes through the local manager.
		registerReceiver(batteryChangedReceiver_, intentFilter1_);
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
		manager.registerReceiver(setFlipModeReceiver_, intentFilter2_);
		manager.registerReceiver(moreMenuReceiver_, intentFilter3_);
		manager.registerReceiver(noPrevChapterReceiver_, intentFilter4_);
		manager.registerReceiver(noNextChapterReceiver_, intentFilter5_);
		manager.registerReceiver(feedbackSuccessReceiver_, intentFilter6_);
		manager.registerReceiver(showErrorReceiver_, intentFilter7_);
		manager.registerReceiver(addBookmarkReceiver_, intentFilter8_);
		manager.registerReceiver(deleteBookmarkReceiver_, intentFilter9_);
		manager.registerReceiver(onPlayerProgressReceiver_, intentFilter10_);
		manager.registerReceiver(onPlayerStateReceivedReceiver_, intentFilter11_);
		manager.registerReceiver(updatePlayTimeReceiver_, intentFilter12_);
		manager.registerReceiver(openUrlReceiver_, intentFilter13_);
		manager.registerReceiver(loadAnchorFailedReceiver_, intentFilter14_);
	}

	/**
	 * Extras that are absent leave their fields as they are.
	 */
	private void injectExtras_() {
		// getExtras is null for an intent without extras; then no field changes.
		Bundle extras_ = getIntent().getExtras();
		if (extras_ != null) {
			if (extras_.containsKey("book")) {
				book = extras_.getParcelable("book");
			}
			if (extras_.containsKey("chapter.index")) {
				chapterIndex = extras_.getString("chapter.index");
			}
			if (extras_.containsKey("read.type")) {
				// read.type is read as an int; a value stored under this key with another type
				// gives the getter's default, 0.
				readType = extras_.getInt("read.type");
			}
			if (extras_.containsKey("from")) {
				fromSource = extras_.getString("from");
			}
			if (extras_.containsKey("audio.chapter")) {
				audioChapter = extras_.getParcelable("audio.chapter");
			}
		}
	}

	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		// Re-reads the extras whenever the intent is replaced, so the new intent's values
		// overwrite the fields and keys missing from it keep the old values.
		injectExtras_();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Fires onViewChanged on every call, so setting a layout again rebinds all views and
		// reruns loadBookState and initViews.
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends View> T internalFindViewById(int id) {
		// The cast is unchecked, so a wrong expected type fails where the caller uses the result,
		// not here.
		return (T) findViewById(id);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		menuView = ((BaseReadMenuView) hasViews.internalFindViewById(R.id.menu_view));
		rootLayout = ((ViewGroup) hasViews.internalFindViewById(R.id.root_layout));
		bookmarkIcon = ((ImageView) hasViews.internalFindViewById(R.id.bookmark_icon));
		bookView = ((BookView) hasViews.internalFindViewById(R.id.book_view));
		// Kept as a plain View; the click listener is attached only when the layout has it.
		sourceSiteView = hasViews.internalFindViewById(R.id.source_site_view);
		playerView = ((AudioPlayerView) hasViews.internalFindViewById(R.id.player_view));
		adContainer = ((ViewGroup) hasViews.internalFindViewById(R.id.book_read_view));
		bottomContainer = ((ViewGroup) hasViews.internalFindViewById(R.id.bottom_container));
		overlayView = hasViews.internalFindViewById(R.id.overlay_view);
		adBottomLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.ad_bottom_layout));
		chapterNameView = ((TextView) hasViews.internalFindViewById(R.id.chapter_name_view));
		progressView = ((TextView) hasViews.internalFindViewById(R.id.progress_view));
		timeView = ((TextView) hasViews.internalFindViewById(R.id.time_view));
		batteryView = ((BatteryView) hasViews.internalFindViewById(R.id.battery_view));
		downloadTip = ((TextView) hasViews.internalFindViewById(R.id.download_tip));
		downloadTipBottom = ((TextView) hasViews.internalFindViewById(R.id.download_tip_bottom));
		if (sourceSiteView != null) {
			// The listener holds this activity, so clicks on the source-site view reach it.
			sourceSiteView.setOnClickListener(new ReadPageClickListener(this));
		}
		// Runs last, once every view is bound.
		loadBookState();
		initViews();
	}

	@Override
	public void onDestroy() {
		// Every receiver from init_ is removed here, before super.onDestroy, so none is called on
		// a destroyed activity.
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
		manager.unregisterReceiver(setFlipModeReceiver_);
		manager.unregisterReceiver(moreMenuReceiver_);
		manager.unregisterReceiver(noPrevChapterReceiver_);
		manager.unregisterReceiver(noNextChapterReceiver_);
		manager.unregisterReceiver(feedbackSuccessReceiver_);
		manager.unregisterReceiver(showErrorReceiver_);
		manager.unregisterReceiver(addBookmarkReceiver_);
		manager.unregisterReceiver(deleteBookmarkReceiver_);
		manager.unregisterReceiver(onPlayerProgressReceiver_);
		manager.unregisterReceiver(onPlayerStateReceivedReceiver_);
		manager.unregisterReceiver(updatePlayTimeReceiver_);
		manager.unregisterReceiver(openUrlReceiver_);
		manager.unregisterReceiver(loadAnchorFailedReceiver_);
		// The battery receiver was registered with the system, so it is removed from this context
		// rather than from the local manager.
		unregisterReceiver(batteryChangedReceiver_);
		super.onDestroy();
	}

	/*========== what the receivers and listeners call ==========*/

	void batteryChanged(Intent intent) {
		// Hands the battery intent straight to BookReadActivity's onBatteryChanged.
		onBatteryChanged(intent);
	}

	@Override
	void setFlipMode(int flipMode) {
		// Overridden only to call the superclass, so the flip mode passes through unchanged.
		super.setFlipMode(flipMode);
	}

	void moreMenuRequested() {
		showMoreMenu();
	}

	void noPrevChapter() {
		// The no-previous-chapter case is handled as reaching the first chapter.
		onFirstChapterReached();
	}

	void noNextChapter(boolean byUser) {
		// The no-next-chapter case is passed on as onAudioFinished, with the byUser flag
		// unchanged.
		onAudioFinished(byUser);
	}

	void feedbackSucceeded() {
		onFeedbackSent();
	}

	void showError(String errorMessage) {
		// The message string is passed to showFeedbackToast unchanged.
		showFeedbackToast(errorMessage);
	}

	void addBookmarkRequested() {
		addBookmark();
	}

	void deleteBookmarkRequested() {
		removeBookmark();
	}

	void onPlayerProgress(int duration, int progress, int percent, int sentenceStart, int sentenceEnd,
						  int sentenceOffset, int chapterIndex, int playerType) {
		// All eight values pass through unchanged and in the same order.
		onPlayProgress(duration, progress, percent, sentenceStart, sentenceEnd, sentenceOffset, chapterIndex, playerType);
	}

	void onPlayerStateReceived(TextChapter textChapter, AudioChapter audioChapter, boolean switched, int playerType) {
		// The two chapters, the switched flag and the player type pass through in the same order.
		onPlayNextChapter(textChapter, audioChapter, switched, playerType);
	}

	void updatePlayTime(int playTime) {
		onPlayTimeChanged(playTime);
	}

	void openUrl(String url) {
		// The URL string is passed to onAudioUrlChanged unchanged.
		onAudioUrlChanged(url);
	}

	void anchorLoadFailed() {
		// Takes no arguments; the failure is reported to onLoadAnchorFailed.
		onLoadAnchorFailed();
	}

	void declareClicked() {
		// Opens the declare view through openDeclare.
		openDeclare();
	}
}
