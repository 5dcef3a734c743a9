/*
 * Builds the reading menu on top of BaseReadMenuView. Construction loads six enter and exit
 * animations, and the first onFinishInflate inflates layout_read_menu into this view. The
 * notification that follows drives onViewChanged, which looks up every menu control into the base
 * class's fields, attaches a listener object to each control that was found, and ends with
 * setupListeners. The listener classes shown here hold this view and forward events to its
 * matching methods, so the handling itself lives in those methods.
 */
package com.alnedex.hmreader.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alnedex.hmreader.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReadMenuView_ extends BaseReadMenuView implements HasViews, OnViewChangedListener {
	/**
	 * Guards against inflating the layout twice if onFinishInflate runs again.
	 */
	private boolean alreadyInflated_ = false;

	/**
	 * This view's own notifier; init_ registers the view with it and onFinishInflate fires it.
	 */
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	/**
	 * Every constructor calls init_ right after super, so the animations are loaded before any
	 * inflation.
	 */
	public ReadMenuView_(Context context) {
		super(context);
		init_();
	}

	public ReadMenuView_(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_();
	}

	public ReadMenuView_(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init_();
	}

	@Override
	public void onFinishInflate() {
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			// Inflates the menu layout as children of this view, before the base class's
			// onFinishInflate runs.
			inflate(getContext(), R.layout.layout_read_menu, this);
			// Triggers onViewChanged, which binds the freshly inflated views.
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		// The base class's onFinishInflate runs on every call, after the one-time inflation.
		super.onFinishInflate();
	}

	private void init_() {
		// Installs this view's notifier as the current one and keeps the previous one, so the
		// registration below lands on this view's notifier.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		// The six animations are loaded here rather than after inflation, so they exist even
		// before the layout's views do.
		listenBtnEnterAnim = AnimationUtils.loadAnimation(getContext(), R.anim.book_reading_listen_btn_enter);
		listenBtnExitAnim = AnimationUtils.loadAnimation(getContext(), R.anim.book_reading_listen_btn_exit);
		settingsBottomEnterAnim = AnimationUtils.loadAnimation(getContext(), R.anim.book_reading_settings_bottom_enter);
		settingsBottomExitAnim = AnimationUtils.loadAnimation(getContext(), R.anim.book_reading_settings_bottom_exit);
		toolbarTopEnterAnim = AnimationUtils.loadAnimation(getContext(), R.anim.book_reading_toolbar_top_enter);
		toolbarTopExitAnim = AnimationUtils.loadAnimation(getContext(), R.anim.book_reading_toolbar_top_exit);
		// Puts back the notifier that was current before, leaving it as it was found.
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	/**
	 * The views of the inflated layout, as the bindings below look them up.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <T extends View> T internalFindViewById(int id) {
		// Unchecked cast: a caller asking for the wrong view type gets a ClassCastException at its
		// assignment, not here.
		return (T) findViewById(id);
	}

	/**
	 * Called once per notifyViewChanged on this view's notifier, which onFinishInflate sends only
	 * on its first call.
	 */
	@Override
	public void onViewChanged(HasViews hasViews) {
		// Each id is looked up in this view's inflated layout; an id missing from it yields null,
		// and a view of another type makes the explicit casts throw.
		chapterName = (TextView) hasViews.internalFindViewById(R.id.chapter_name);
		statusBar = hasViews.internalFindViewById(R.id.status_bar);
		layoutBright = hasViews.internalFindViewById(R.id.layout_bright);
		layoutFont = hasViews.internalFindViewById(R.id.layout_font);
		// Lookups without a cast take their type from the field being assigned.
		layoutChapter = ((LinearLayout) hasViews.internalFindViewById(R.id.layout_chapter));
		chapterSeekBar = ((SeekBar) hasViews.internalFindViewById(R.id.chapter_seekBar));
		mainMenuLayout = ((ViewGroup) hasViews.internalFindViewById(R.id.main_menu_layout));
		settingMenuLayout = ((ViewGroup) hasViews.internalFindViewById(R.id.setting_menu_layout));
		btnBack = ((ImageButton) hasViews.internalFindViewById(R.id.btn_back));
		btnMore = hasViews.internalFindViewById(R.id.btn_more);
		bookName = ((TextView) hasViews.internalFindViewById(R.id.book_name));
		changeSourceSite = hasViews.internalFindViewById(R.id.change_source_site);
		changeSourceBubble = hasViews.internalFindViewById(R.id.change_source_bubble);
		viewNetworkUrl = hasViews.internalFindViewById(R.id.view_network_url);
		jumpToWebview = ((TextView) hasViews.internalFindViewById(R.id.jump_to_webview));
		btnTextCatalog = ((ViewGroup) hasViews.internalFindViewById(R.id.btn_text_catalog));
		btnDayNightMode = ((ViewGroup) hasViews.internalFindViewById(R.id.btn_day_night_mode));
		btnSettings = ((ViewGroup) hasViews.internalFindViewById(R.id.btn_settings));
		dayNightImage = ((ImageView) hasViews.internalFindViewById(R.id.day_night_image));
		dayNightText = ((TextView) hasViews.internalFindViewById(R.id.day_night_text));
		btnListen = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.btn_listen));
		btnFontDecrease = hasViews.internalFindViewById(R.id.btn_font_decrease);
		btnFontIncrease = hasViews.internalFindViewById(R.id.btn_font_increase);
		fontSize = ((TextView) hasViews.internalFindViewById(R.id.font_size));
		btnPreviousChapter = ((Button) hasViews.internalFindViewById(R.id.btn_previous_chapter));
		btnNextChapter = ((Button) hasViews.internalFindViewById(R.id.btn_next_chapter));
		layoutBottomMenu = hasViews.internalFindViewById(R.id.layout_bottom_menu);
		actionbar = ((ViewGroup) hasViews.internalFindViewById(R.id.actionbar));
		brightSeekbar = ((SeekBar) hasViews.internalFindViewById(R.id.bright_seekbar));
		checkboxSystemBright = ((CheckBox) hasViews.internalFindViewById(R.id.checkbox_system_bright));
		themeGridView = ((GridView) hasViews.internalFindViewById(R.id.theme_gridView));
		btnFlipEmulate = ((Button) hasViews.internalFindViewById(R.id.btn_flip_emulate));
		btnFlipCover = ((Button) hasViews.internalFindViewById(R.id.btn_flip_cover));
		btnFlipSlide = ((Button) hasViews.internalFindViewById(R.id.btn_flip_slide));
		btnFlipScroll = ((Button) hasViews.internalFindViewById(R.id.btn_flip_scroll));
		fontTag = ((ImageView) hasViews.internalFindViewById(R.id.font_tag));
		btnChangeFont = ((TextView) hasViews.internalFindViewById(R.id.btn_change_font));
		changeReadProgressTipView = ((TextView) hasViews.internalFindViewById(R.id.change_read_progress_tip_view));
		adViewLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.adViewLayout));
		btnDownload = ((LinearLayout) hasViews.internalFindViewById(R.id.btn_download));
		// Listeners are attached only to views that were found, so a layout without one of these
		// ids just leaves that control inert.
		if (changeSourceSite != null) {
			changeSourceSite.setOnClickListener(new ChangeSourceClickListener(this));
		}
		if (viewNetworkUrl != null) {
			viewNetworkUrl.setOnClickListener(new NetworkUrlClickListener(this));
		}
		if (btnBack != null) {
			btnBack.setOnClickListener(new BackClickListener(this));
		}
		if (btnMore != null) {
			btnMore.setOnClickListener(new MoreClickListener(this));
		}
		if (btnTextCatalog != null) {
			btnTextCatalog.setOnClickListener(new TextCatalogClickListener(this));
		}
		if (btnDownload != null) {
			btnDownload.setOnClickListener(new DownloadClickListener(this));
		}
		if (btnDayNightMode != null) {
			btnDayNightMode.setOnClickListener(new DayNightClickListener(this));
		}
		if (btnListen != null) {
			btnListen.setOnClickListener(new ListenClickListener(this));
		}
		if (btnFontDecrease != null) {
			btnFontDecrease.setOnClickListener(new FontDecreaseClickListener(this));
		}
		if (btnFontIncrease != null) {
			btnFontIncrease.setOnClickListener(new FontIncreaseClickListener(this));
		}
		if (btnPreviousChapter != null) {
			btnPreviousChapter.setOnClickListener(new PrevChapterClickListener(this));
		}
		if (btnNextChapter != null) {
			btnNextChapter.setOnClickListener(new NextChapterClickListener(this));
		}
		if (btnFlipSlide != null) {
			btnFlipSlide.setOnClickListener(new FlipSlideClickListener(this));
		}
		if (btnFlipEmulate != null) {
			btnFlipEmulate.setOnClickListener(new FlipEmulateClickListener(this));
		}
		if (btnFlipScroll != null) {
			btnFlipScroll.setOnClickListener(new FlipScrollClickListener(this));
		}
		if (btnFlipCover != null) {
			btnFlipCover.setOnClickListener(new FlipCoverClickListener(this));
		}
		if (btnSettings != null) {
			btnSettings.setOnClickListener(new SettingsClickListener(this));
		}
		if (btnChangeFont != null) {
			btnChangeFont.setOnClickListener(new ChangeFontClickListener(this));
		}
		if (checkboxSystemBright != null) {
			// The check box reports state changes rather than clicks, and the grid reports item
			// clicks with a position.
			checkboxSystemBright.setOnCheckedChangeListener(new SystemBrightListener(this));
		}
		if (themeGridView != null) {
			themeGridView.setOnItemClickListener(new ThemeItemClickListener(this));
		}
		if (brightSeekbar != null) {
			// The two seek bars get separate listeners: brightness reports progress and release,
			// while chapter reports progress, start and release.
			brightSeekbar.setOnSeekBarChangeListener(new BrightSeekListener(this));
		}
		if (chapterSeekBar != null) {
			chapterSeekBar.setOnSeekBarChangeListener(new ChapterSeekListener(this));
		}
		// Runs after every field is bound and every listener attached, so setupListeners can rely
		// on the found views.
		setupListeners();
	}
}
