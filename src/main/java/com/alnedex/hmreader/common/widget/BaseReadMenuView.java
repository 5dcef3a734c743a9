/*
 * Shows the reading menu over the page and keeps its widgets in step with DisplayConfig,
 * preferences and the host. The host feeds in book, chapter and navigation state through the
 * setters. Each click handler either changes DisplayConfig or preferences directly, calls the
 * ReadMenuCallback, or sends a local broadcast. refreshSettings re-reads the stored values
 * whenever the menu or the settings panel opens, so the widgets always show current state. Every
 * view field is null-checked before use, so setters and handlers may run before the views are
 * bound.
 */
package com.alnedex.hmreader.common.widget;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.ReadTheme;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.book.model.AnchorUtils;
import com.alnedex.hmreader.app.book.controller.FontSelector;
import com.alnedex.hmreader.common.config.DisplayConfig;

/**
 * The reading menu over the page: a top bar (back, book name, original web page, change of
 * source, more) and a bottom panel whose main part moves through the chapters (seek bar, previous
 * and next, catalog, day and night, settings, download) and whose settings part sets brightness,
 * font size and font, colour theme and page flip mode. What the menu cannot do itself goes to the
 * host's {@link ReadMenuCallback}; flip mode, the more menu and the ends of the book are announced
 * by local broadcasts. ReadMenuView_ binds the views and attaches the listeners.
 */
public abstract class BaseReadMenuView extends FrameLayout {

    /**
     * Sent by changeFlipMode with the new mode as the int extra "flip_mode".
     */
    public static final String ACTION_CHANGE_FLIP_MODE = "com.alnedex.hmread.CHANGE_FLIP_MODE";
    public static final String ACTION_MORE_MENU = "com.alnedex.hmread.MORE_MENU";
    /**
     * Sent instead of calling the host when there is no previous chapter.
     */
    public static final String ACTION_NO_PREV_CHAPTER = "action.no.prev.chapter";
    /**
     * Sent instead of calling the host when there is no next chapter; the intent carries the
     * boolean extra "by.user" = true.
     */
    public static final String ACTION_NO_NEXT_CHAPTER = "action.no.next.chapter";

    /**
     * Preference that remembers the day theme in use when night mode was switched on, so switching
     * back can restore it.
     */
    private static final String KEY_DAY_THEME = "read_day_theme";
    /**
     * Both a theme code and the name isNight compares the current theme with.
     */
    private static final String NIGHT_THEME = "night";

    /**
     * The colour themes offered in the settings grid, in grid order, with their swatches.
     */
    static final String[] THEME_CODES = {"white", "yellow", "green", "blue", "dark_blue", NIGHT_THEME};
    /**
     * Indexed with the same position as THEME_CODES, so both arrays must keep the same length and
     * order.
     */
    private static final int[] THEME_SWATCHES = {R.drawable.slide_tag_white, R.drawable.slide_tag_yellow,
            R.drawable.slide_tag_green, R.drawable.slide_tag_blue, R.drawable.slide_tag_big_blue,
            R.drawable.slide_tag_night};

    /**
     * What the menu asks of the reading screen.
     */
    public interface ReadMenuCallback {
        void onExitClick();

        /**
         * A negative value means the system brightness; refreshSettings then checks the system
         * box.
         */
        float getBrightness();

        /**
         * Receives -1 for the system brightness, or a value from 0.01 to 1 taken from the seek
         * bar.
         */
        void setBrightness(float value);

        TextChapter getCurrentChapter();

        void onNightModeChanged(boolean isNight);

        void showDialog(DialogFragment dialog, String tag);

        void onListenClick();

        void onPreviousChapterClick();

        void onNextChapterClick();

        void onCorrectionClick();

        void onAutoPageChanged(boolean isHighLight);

        void onBookDetailClick();

        void onSeekProgress(int progress);

        /**
         * Receives one of THEME_CODES, or the stored day theme when leaving night mode.
         */
        void onThemeChanged(String themeCode);

        /**
         * Receives a level already clamped to DisplayConfig's font range, and only when it differs
         * from the current one.
         */
        void onFontSizeChanged(int fontSize);

        void onShareClick();
    }

    /**
     * Opens the original web page of a third-party chapter.
     */
    public interface NovelLinkListener {
        void onLinkClick(String url);
    }

    /**
     * Changes the source site of a third-party book.
     */
    public interface NovelActionListener {
        void onNovelAction();
    }

    TextView chapterName;
    View statusBar;
    View layoutBright;
    View layoutFont;
    LinearLayout layoutChapter;
    SeekBar chapterSeekBar;
    ViewGroup mainMenuLayout;
    ViewGroup settingMenuLayout;
    ImageButton btnBack;
    View btnMore;
    TextView bookName;
    View changeSourceSite;
    View changeSourceBubble;
    View viewNetworkUrl;
    TextView jumpToWebview;
    ViewGroup btnTextCatalog;
    ViewGroup btnDayNightMode;
    ViewGroup btnSettings;
    ImageView dayNightImage;
    TextView dayNightText;
    SimpleDraweeView btnListen;
    View btnFontDecrease;
    View btnFontIncrease;
    TextView fontSize;
    Button btnPreviousChapter;
    Button btnNextChapter;
    View layoutBottomMenu;
    ViewGroup actionbar;
    SeekBar brightSeekbar;
    CheckBox checkboxSystemBright;
    GridView themeGridView;
    Button btnFlipEmulate;
    Button btnFlipCover;
    Button btnFlipSlide;
    Button btnFlipScroll;
    ImageView fontTag;
    TextView btnChangeFont;
    TextView changeReadProgressTipView;
    LinearLayout adViewLayout;
    LinearLayout btnDownload;

    Animation listenBtnEnterAnim;
    Animation listenBtnExitAnim;
    Animation settingsBottomEnterAnim;
    Animation settingsBottomExitAnim;
    Animation toolbarTopEnterAnim;
    Animation toolbarTopExitAnim;

    private ReadMenuCallback readMenuCallback;
    private NovelLinkListener novelLinkListener;
    private NovelActionListener novelActionListener;
    private FontSelector.OnFontChangedListener fontChangedListener;
    /**
     * The original web page of the current chapter; it is passed unchanged to NovelLinkListener.
     */
    private String networkUrl;
    private boolean thirdNovel;
    private boolean canOpenWeb;
    /**
     * Both default to true, so before setChapterNavigation is called the arrows always go to the
     * host.
     */
    private boolean hasPreviousChapter = true;
    private boolean hasNextChapter = true;
    private boolean chargeBook;

    public BaseReadMenuView(Context context) {
        super(context);
    }

    public BaseReadMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseReadMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs once the views are bound: the theme grid, and the settings shown as they are saved.
     */
    void setupListeners() {
        // The grid gets its adapter only when it is bound, and the settings are shown as stored at
        // this point.
        if (themeGridView != null) {
            themeGridView.setAdapter(new ThemeAdapter());
        }
        refreshSettings();
    }

    /*========================= set by the host =========================*/

    public void setReadMenuViewInterface(ReadMenuCallback readMenuCallback) {
        this.readMenuCallback = readMenuCallback;
    }

    public void setJumpToNetworkCmd(NovelLinkListener novelLinkListener) {
        this.novelLinkListener = novelLinkListener;
    }

    public void setChangeSourceSiteCmd(NovelActionListener novelActionListener) {
        this.novelActionListener = novelActionListener;
    }

    public void setOnFontChangedListener(FontSelector.OnFontChangedListener fontChangedListener) {
        this.fontChangedListener = fontChangedListener;
    }

    public void setBookName(String name) {
        if (bookName != null) {
            bookName.setText(name);
        }
    }

    public void setChapterName(String name) {
        if (chapterName != null) {
            chapterName.setText(name);
        }
    }

    /**
     * The position within the chapter, 0..100.
     */
    public void setChapterProgress(int progress) {
        // The seek bar's own maximum decides how that value is shown.
        if (chapterSeekBar != null) {
            chapterSeekBar.setProgress(progress);
        }
    }

    /**
     * Whether a previous and a next chapter exist; asking for a missing one announces the end.
     */
    public void setChapterNavigation(boolean hasPrevious, boolean hasNext) {
        this.hasPreviousChapter = hasPrevious;
        this.hasNextChapter = hasNext;
    }

    public void setChargeFlag(boolean chargeBook) {
        this.chargeBook = chargeBook;
    }

    /**
     * A third-party book offers a change of source and, when the web page can be opened, its
     * chapter's original page.
     */
    public void setThirdNovel(boolean thirdNovel, boolean canOpenWeb) {
        this.thirdNovel = thirdNovel;
        this.canOpenWeb = canOpenWeb;
        if (changeSourceSite != null) {
            // Change of source is shown only for third-party books.
            changeSourceSite.setVisibility(thirdNovel ? View.VISIBLE : View.GONE);
        }
        refreshNetworkUrl();
    }

    /**
     * showBubble marks the change-of-source button until the reader uses it.
     */
    public void updateSiteState(boolean thirdNovel, boolean showBubble) {
        if (changeSourceBubble != null) {
            // The bubble needs both flags; either one false hides it.
            changeSourceBubble.setVisibility(thirdNovel && showBubble ? View.VISIBLE : View.GONE);
        }
    }

    public void setNetworkUrl(String url) {
        this.networkUrl = url;
        refreshNetworkUrl();
    }

    private void refreshNetworkUrl() {
        if (viewNetworkUrl != null) {
            // Visible only when all three hold: a third-party book, the web page may be opened,
            // and a non-blank URL.
            viewNetworkUrl.setVisibility(thirdNovel && canOpenWeb && !StringUtils.isBlank(networkUrl)
                    ? View.VISIBLE : View.GONE);
        }
    }

    public void showPlayState() {
        if (btnListen != null) {
            // The selected state is the playing look of the listen button.
            btnListen.setSelected(true);
        }
    }

    public void showStopState() {
        if (btnListen != null) {
            btnListen.setSelected(false);
        }
    }

    public void resetPlayState() {
        showStopState();
        if (btnListen != null) {
            // The cast picks SimpleDraweeView's String overload, since a bare null would match
            // both the Uri and String versions; it clears the avatar.
            btnListen.setImageURI((String) null);
        }
    }

    /**
     * The listen button shows the avatar of the voice the player speaks with.
     */
    public void setHostAvatar(AnchorUtils.AnchorInfo anchorInfo) {
        if (btnListen == null) {
            return;
        }
        // Any missing step (no info, no anchor, or a blank icon url) clears the avatar instead of
        // showing a stale one.
        if (anchorInfo != null && anchorInfo.anchor != null && !StringUtils.isBlank(anchorInfo.anchor.iconUrl)) {
            btnListen.setImageURI(anchorInfo.anchor.absoluteIconUrl());
        } else {
            btnListen.setImageURI((String) null);
        }
    }

    /*========================= showing =========================*/

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    public void showMenu(boolean animate) {
        // Always opens on the main panel with fresh values, whatever state the menu was left in.
        closePanels();
        refreshSettings();
        setVisibility(View.VISIBLE);
        if (animate) {
            // Each animation runs only when both its view and its animation are set.
            startAnimation(actionbar, toolbarTopEnterAnim);
            startAnimation(layoutBottomMenu, settingsBottomEnterAnim);
            startAnimation(btnListen, listenBtnEnterAnim);
        }
    }

    public void hideMenu(boolean animate) {
        if (changeReadProgressTipView != null) {
            // Hidden as well, so a seek tip left over from a drag does not show the next time the
            // menu opens.
            changeReadProgressTipView.setVisibility(View.GONE);
        }
        setVisibility(View.GONE);
    }

    /**
     * Hides the menu after one of its actions took the reader elsewhere.
     */
    public void dismiss() {
        hideMenu(false);
    }

    /**
     * Back to the main part of the bottom panel.
     */
    public void closePanels() {
        if (settingMenuLayout != null) {
            settingMenuLayout.setVisibility(View.GONE);
        }
        if (mainMenuLayout != null) {
            mainMenuLayout.setVisibility(View.VISIBLE);
        }
    }

    public boolean isSettingsShowing() {
        // False when the settings panel is not bound.
        return settingMenuLayout != null && settingMenuLayout.getVisibility() == View.VISIBLE;
    }

    private static void startAnimation(View view, Animation animation) {
        if (view != null && animation != null) {
            view.startAnimation(animation);
        }
    }

    /**
     * Font size, brightness, day or night and flip mode as they are now.
     */
    private void refreshSettings() {
        if (fontSize != null) {
            // The label shows DisplayConfig's level, not a value held here, so it changes only
            // once that level is stored.
            fontSize.setText(String.valueOf(DisplayConfig.getFontLevel()));
        }
        if (brightSeekbar != null && readMenuCallback != null) {
            float brightness = readMenuCallback.getBrightness();
            boolean system = brightness < 0;
            // The seek bar first: checking the box applies the seek bar's value.
            if (!system) {
                // The fraction becomes a 0..100 progress: 0.37 gives 37. With the system
                // brightness the bar keeps its last position.
                brightSeekbar.setProgress((int) (brightness * 100));
            }
            if (checkboxSystemBright != null) {
                checkboxSystemBright.setChecked(system);
            }
        }
        if (dayNightText != null) {
            dayNightText.setText(isNight() ? R.string.reader_day : R.string.reader_night);
        }
        refreshFlipButtons(DisplayConfig.getFlipMode());
    }

    private void refreshFlipButtons(int flipMode) {
        // Exactly one button is selected when flipMode matches a known mode; an unknown mode
        // selects none.
        setSelected(btnFlipEmulate, flipMode == DisplayConfig.FLIP_MODE_EMULATE);
        setSelected(btnFlipCover, flipMode == DisplayConfig.FLIP_MODE_COVER);
        setSelected(btnFlipSlide, flipMode == DisplayConfig.FLIP_MODE_SLIDE);
        setSelected(btnFlipScroll, flipMode == DisplayConfig.FLIP_MODE_SCROLL);
    }

    private static void setSelected(View view, boolean selected) {
        if (view != null) {
            view.setSelected(selected);
        }
    }

    private static boolean isNight() {
        ReadTheme theme = DisplayConfig.getTheme();
        // A null theme counts as day.
        return theme != null && NIGHT_THEME.equals(theme.getName());
    }

    private void sendBroadcast(Intent intent) {
        // Local broadcasts reach only receivers registered in this app process.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /*========================= handlers =========================*/

    void onBackClick() {
        if (readMenuCallback != null) {
            readMenuCallback.onExitClick();
        }
    }

    void onMoreClick() {
        // Hidden first, so the more menu that answers the broadcast is not covered by this one.
        hideMenu(false);
        sendBroadcast(new Intent(ACTION_MORE_MENU));
    }

    void onTextCatalogClick() {
        hideMenu(false);
        // Only a screen that holds the catalog (ChapterCatalogDialog.CatalogSource) shows it.
        if (readMenuCallback != null && getContext() instanceof ChapterCatalogDialog.CatalogSource) {
            TextChapter chapter = readMenuCallback.getCurrentChapter();
            // A missing current chapter passes a null index to the catalog.
            readMenuCallback.showDialog(ChapterCatalogDialog.newInstance(chapter == null ? null : chapter.getChapterIndex()),
                    "catalog");
        }
    }

    void onDownloadClick() {
        // Hides the menu and then hands off to the host's onShareClick.
        hideMenu(false);
        if (readMenuCallback != null) {
            readMenuCallback.onShareClick();
        }
    }

    /**
     * Night switches to the night theme; day goes back to the theme used before.
     */
    void onDayNightClick() {
        // Decided from the current theme's name, so the button toggles whatever theme is active.
        boolean night = !isNight();
        String code;
        if (night) {
            ReadTheme theme = DisplayConfig.getTheme();
            // Worked case: with "green" active, "green" is stored and "night" applied; the next
            // click reads "green" back. With no theme, DEFAULT_THEME is stored.
            PreferenceUtils.getInstance().putString(KEY_DAY_THEME,
                    theme != null ? theme.getName() : DisplayConfig.DEFAULT_THEME);
            code = NIGHT_THEME;
        } else {
            // DEFAULT_THEME is used when night was never entered through this button, for example
            // after picking night from the grid.
            code = PreferenceUtils.getInstance().getString(KEY_DAY_THEME, DisplayConfig.DEFAULT_THEME);
        }
        applyTheme(code);
    }

    void onThemeItemClick(int position) {
        // Positions outside the grid are ignored.
        if (position >= 0 && position < THEME_CODES.length) {
            applyTheme(THEME_CODES[position]);
        }
    }

    private void applyTheme(String code) {
        if (readMenuCallback != null) {
            // The theme goes first and the night flag second. Night is true only for the night
            // code, so picking night from the grid also switches night mode on.
            readMenuCallback.onThemeChanged(code);
            readMenuCallback.onNightModeChanged(NIGHT_THEME.equals(code));
        }
        // Refreshed after the host has been told, so the day/night label can show the theme it
        // just stored.
        refreshSettings();
    }

    void onListenClick() {
        // Hidden before the host starts listening, so the menu does not cover the listening view.
        hideMenu(false);
        if (readMenuCallback != null) {
            readMenuCallback.onListenClick();
        }
    }

    void onFontDecreaseClick() {
        changeFontLevel(-1);
    }

    void onFontIncreaseClick() {
        changeFontLevel(1);
    }

    private void changeFontLevel(int step) {
        int level = DisplayConfig.getFontLevel();
        // Clamped to the font range. At MAX_FONT_LEVEL, +1 gives the same level and the host is
        // not called.
        int newLevel = Math.max(DisplayConfig.MIN_FONT_LEVEL, Math.min(DisplayConfig.MAX_FONT_LEVEL, level + step));
        if (newLevel != level && readMenuCallback != null) {
            readMenuCallback.onFontSizeChanged(newLevel);
        }
        refreshSettings();
    }

    void onChangeFontClick() {
        if (readMenuCallback != null) {
            // fontChangedListener may still be null if the host never set it; it is passed to the
            // selector as it is.
            readMenuCallback.showDialog(FontSelector.newInstance().setOnFontChangedListener(fontChangedListener), "font");
        }
    }

    void onNetworkUrlClick() {
        if (novelLinkListener != null) {
            // Passes networkUrl as it is; the button is only visible when that URL is not blank.
            novelLinkListener.onLinkClick(networkUrl);
        }
    }

    void onChangeSourceClick() {
        if (novelActionListener != null) {
            novelActionListener.onNovelAction();
        }
    }

    void onPrevChapterClick() {
        // At the first chapter the broadcast replaces the host call.
        if (!hasPreviousChapter) {
            sendBroadcast(new Intent(ACTION_NO_PREV_CHAPTER));
        } else if (readMenuCallback != null) {
            readMenuCallback.onPreviousChapterClick();
        }
    }

    void onNextChapterClick() {
        if (!hasNextChapter) {
            Intent intent = new Intent(ACTION_NO_NEXT_CHAPTER);
            // Marks the request as coming from the user's click.
            intent.putExtra("by.user", true);
            sendBroadcast(intent);
        } else if (readMenuCallback != null) {
            readMenuCallback.onNextChapterClick();
        }
    }

    void onFlipSlideClick() {
        changeFlipMode(DisplayConfig.FLIP_MODE_SLIDE);
    }

    void onFlipEmulateClick() {
        changeFlipMode(DisplayConfig.FLIP_MODE_EMULATE);
    }

    void onFlipScrollClick() {
        changeFlipMode(DisplayConfig.FLIP_MODE_SCROLL);
    }

    void onFlipCoverClick() {
        changeFlipMode(DisplayConfig.FLIP_MODE_COVER);
    }

    private void changeFlipMode(int flipMode) {
        // Stored first, so receivers of the broadcast read the new mode from DisplayConfig; the
        // buttons are then updated without a full refresh.
        DisplayConfig.setFlipMode(flipMode);
        refreshFlipButtons(flipMode);
        Intent intent = new Intent(ACTION_CHANGE_FLIP_MODE);
        intent.putExtra("flip_mode", flipMode);
        sendBroadcast(intent);
    }

    /**
     * Switches the bottom panel between its main and settings parts.
     */
    void onSettingsClick() {
        // A toggle: each click shows the part that is hidden and hides the other.
        boolean showSettings = !isSettingsShowing();
        if (settingMenuLayout != null) {
            settingMenuLayout.setVisibility(showSettings ? View.VISIBLE : View.GONE);
        }
        if (mainMenuLayout != null) {
            mainMenuLayout.setVisibility(showSettings ? View.GONE : View.VISIBLE);
        }
        if (showSettings) {
            // Refreshed only when opening, so the controls show current values.
            refreshSettings();
        }
    }

    /**
     * Checked follows the system brightness; unchecked uses the seek bar's.
     */
    void onSystemBrightChecked(CheckBox checkBox) {
        if (readMenuCallback == null) {
            return;
        }
        if (checkBox.isChecked()) {
            readMenuCallback.setBrightness(-1f);
        } else if (brightSeekbar != null) {
            // Progress 0 becomes 0.01 through max(1, …), the same lower bound BrightnessUtils
            // applies.
            readMenuCallback.setBrightness(Math.max(1, brightSeekbar.getProgress()) / 100f);
        }
    }

    void onBrightProgressChanged(SeekBar seekBar, boolean fromUser) {
        // Changes made by code, such as setProgress in refreshSettings, are ignored, so showing a
        // value never pushes it back to the host.
        if (!fromUser || readMenuCallback == null) {
            return;
        }
        if (checkboxSystemBright != null && checkboxSystemBright.isChecked()) {
            // Moving the bar means a manual brightness, so the system box is cleared first.
            checkboxSystemBright.setChecked(false);
        }
        readMenuCallback.setBrightness(Math.max(1, seekBar.getProgress()) / 100f);
    }

    void onBrightTrackingStopped() {
    }

    void onChapterProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // While dragging, only the tip text follows the thumb; the page itself moves once, when
        // the drag ends.
        if (fromUser && changeReadProgressTipView != null) {
            changeReadProgressTipView.setText(progress + "%");
        }
    }

    void onChapterTrackingStarted(SeekBar seekBar) {
        if (changeReadProgressTipView != null) {
            changeReadProgressTipView.setText(seekBar.getProgress() + "%");
            changeReadProgressTipView.setVisibility(View.VISIBLE);
        }
    }

    void onChapterTrackingStopped(SeekBar seekBar) {
        if (changeReadProgressTipView != null) {
            changeReadProgressTipView.setVisibility(View.GONE);
        }
        if (readMenuCallback != null) {
            // One seek to the host per drag, at the position where the thumb was released.
            readMenuCallback.onSeekProgress(seekBar.getProgress());
        }
    }

    /**
     * The theme swatches of the settings grid.
     */
    private class ThemeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return THEME_CODES.length;
        }

        @Override
        public Object getItem(int position) {
            return THEME_CODES[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled ImageView is reused, and any other convertView is replaced by a new one.
            ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
            view.setScaleType(ImageView.ScaleType.CENTER);
            view.setImageResource(THEME_SWATCHES[position]);
            view.setContentDescription(THEME_CODES[position]);
            // Ensures a minimum height of 40dp for each swatch cell.
            view.setMinimumHeight(DisplayConfig.dp(40));
            return view;
        }
    }
}
