/*
 * Runs the reader's settings overlay: it inflates one full-screen layout and wires each control to
 * the reading activity. Font and brightness changes call reader.processMenuEvent directly. Every
 * other action goes out as a local broadcast whose action name is "com.iflytek.ggread." plus a
 * suffix, built by sendAction and sendProgress. The reader pushes state back through
 * setBookmarkState, settingChapterButtonStatus and setChapterProgress, and shows or hides the
 * overlay with showMenuView and hideMenuView.
 */
package com.iflytek.ggread.widget;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.SeekBar;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.ggread.activity.GuGuBookReadActivity;
import com.iflytek.ggread.xszssq.R;

/**
 * 阅读设置界面：字号、亮度、背景、章节进度、上一章/下一章、书签、目录、听书、报错。
 * 字号和亮度直接交给阅读界面的 processMenuEvent，其余通过本地广播通知阅读界面。
 */
public class GuGuReadSettingsView {

	/** 报错广播（ACTION_READ_BOOK_ERROR_FEEDBACK）中错误描述的 extra 名 */
	public static final String STR_ERROR_RECORD_STR = "errorRecord";
	/** 亮度条的最大值，亮度 p 对应遮罩透明度 MAX_LIGHT - p */
	private static final int MAX_LIGHT = 200;

	/**
	 * Public so the reader can add it to its own view tree; it has no parent here.
	 */
	public View contentView;
	private GuGuBookReadActivity reader;
	private Button bookmarkButton;
	private Button prevChapterButton;
	private Button nextChapterButton;
	private SeekBar progressBar;
	private SeekBar brightnessBar;
	/**
	 * Mirrors the last setBookmarkState value and picks which broadcast the bookmark button sends.
	 */
	private boolean hasBookmark;

	public GuGuReadSettingsView(GuGuBookReadActivity activity) {
		this.reader = activity;
		contentView = LayoutInflater.from(activity).inflate(R.layout.gugu_read_settings, null);
		// Layout params are set by hand because the view was inflated without a parent to supply
		// them.
		contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Stays hidden until showMenuView.
		contentView.setVisibility(View.GONE);
		// 点击菜单以外的区域收起设置
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendAction("ACTION_READ_BOOK_HIDE_SETTINGS");
			}
		});

		bookmarkButton = (Button) contentView.findViewById(R.id.read_settings_bookmark);
		bookmarkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendAction(hasBookmark ? "ACTION_READ_BOOK_DELETE_BOOKMARK" : "ACTION_READ_BOOK_ADD_BOOKMARK");
			}
		});
		contentView.findViewById(R.id.read_settings_error_feedback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.iflytek.ggread.ACTION_READ_BOOK_ERROR_FEEDBACK");
				// Uses the full action name rather than sendAction, and puts the record text from
				// resources under STR_ERROR_RECORD_STR. It then also closes the overlay.
				intent.putExtra(STR_ERROR_RECORD_STR, reader.getString(R.string.read_settings_error_record));
				LocalBroadcastManager.getInstance(reader).sendBroadcast(intent);
				sendAction("ACTION_READ_BOOK_HIDE_SETTINGS");
			}
		});
		contentView.findViewById(R.id.read_settings_listen).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Order: close the overlay, announce the listen start, then start listening on the
				// reader with false.
				sendAction("ACTION_READ_BOOK_HIDE_SETTINGS");
				sendAction("ACTION_LISTEN_BOOK_START");
				reader.startListenBook(false);
			}
		});
		contentView.findViewById(R.id.read_settings_catalog).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendAction("ACTION_READ_BOOK_SHOW_CATALOG");
			}
		});

		prevChapterButton = (Button) contentView.findViewById(R.id.read_settings_prev_chapter);
		prevChapterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendAction("ACTION_READ_BOOK_PREV_CHAPTER");
			}
		});
		nextChapterButton = (Button) contentView.findViewById(R.id.read_settings_next_chapter);
		nextChapterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendAction("ACTION_READ_BOOK_NEXT_CHAPTER");
			}
		});

		progressBar = (SeekBar) contentView.findViewById(R.id.read_settings_progress);
		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags are broadcast, so setChapterProgress can move the bar without
				// echoing a change back to the reader.
				if (fromUser) {
					sendProgress("ACTION_READ_BOOK_PROGRESS_CHANGED", progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Start and stop report the bar's current value, so the receiver gets a starting
				// point and a final point around the drag.
				sendProgress("ACTION_READ_BOOK_START_CHANGE_PROGRESS", seekBar.getProgress());
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				sendProgress("ACTION_READ_BOOK_STOP_CHANGE_PROGRESS", seekBar.getProgress());
			}
		});

		brightnessBar = (SeekBar) contentView.findViewById(R.id.read_settings_brightness);
		// With max 200 the bar spans 0..200. Example: dragging to 150 passes 200 - 150 = 50 to the
		// reader.
		brightnessBar.setMax(MAX_LIGHT);
		brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					reader.processMenuEvent(GuGuBookReadActivity.MENU_INDEX_CHANGE_BRIGHT, MAX_LIGHT - progress, 0);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		contentView.findViewById(R.id.read_settings_font_smaller).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The font change takes 1 for smaller and 2 for bigger as its first argument.
				reader.processMenuEvent(GuGuBookReadActivity.MENU_INDEX_CHANGE_FONT, 1, 0);
			}
		});
		contentView.findViewById(R.id.read_settings_font_bigger).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reader.processMenuEvent(GuGuBookReadActivity.MENU_INDEX_CHANGE_FONT, 2, 0);
			}
		});

		// 背景色块依次为背景 1..5
		ViewGroup backgrounds = (ViewGroup) contentView.findViewById(R.id.read_settings_backgrounds);
		// Child i maps to background type i.
		for (int i = 1; i < backgrounds.getChildCount(); i++) {
			final int backImgType = i;
			backgrounds.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The choice is stored and saved first, then broadcast under the "image"
					// extra, so the reader can act on the saved setting.
					SystemInfo.readingConfigs.setBackImage(backImgType);
					SystemInfo.readingConfigs.saveSettingData(reader);
					Intent intent = new Intent("com.iflytek.ggread.ACTION_CHANGE_READ_BACKGROUND");
					intent.putExtra("image", backImgType);
					LocalBroadcastManager.getInstance(reader).sendBroadcast(intent);
				}
			});
		}
	}

	public boolean isShow() {
		return contentView.getVisibility() == View.VISIBLE;
	}

	public void showMenuView() {
		// Inverts the stored value the same way the listener does. Example: nLight 50 puts the bar
		// at 150.
		brightnessBar.setProgress(MAX_LIGHT - SystemInfo.readingConfigs.nLight);
		// Drops any fade-out still running before the view is shown again.
		contentView.clearAnimation();
		contentView.setVisibility(View.VISIBLE);
	}

	/**
	 * @param anim 是否淡出
	 */
	public void hideMenuView(boolean anim) {
		// Returns early when already hidden, so a second call never starts a new fade.
		if (!isShow()) {
			return;
		}
		if (anim) {
			Animation fadeOut = AnimationUtils.loadAnimation(reader, android.R.anim.fade_out);
			fadeOut.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The view becomes GONE only when the fade ends, so isShow() stays true during
					// the fade.
					contentView.setVisibility(View.GONE);
				}
			});
			contentView.startAnimation(fadeOut);
		} else {
			contentView.clearAnimation();
			contentView.setVisibility(View.GONE);
		}
	}

	/**
	 * @param hasBookmark 当前页是否有书签：有则按钮为删除书签，否则为添加书签
	 */
	public void setBookmarkState(boolean hasBookmark) {
		this.hasBookmark = hasBookmark;
		// The label always matches hasBookmark, so the button's text and its broadcast stay
		// consistent.
		bookmarkButton.setText(hasBookmark ? R.string.read_settings_delete_bookmark : R.string.read_settings_add_bookmark);
	}

	public void settingChapterButtonStatus(boolean hasPrevious, boolean hasNext) {
		prevChapterButton.setEnabled(hasPrevious);
		nextChapterButton.setEnabled(hasNext);
	}

	/**
	 * @param progress 本章阅读进度 0..100
	 */
	public void setChapterProgress(int progress) {
		// A programmatic change arrives with fromUser false, so no progress broadcast follows.
		progressBar.setProgress(progress);
	}

	/**
	 * Package-private helper; callers pass only the suffix after "com.iflytek.ggread.".
	 */
	final void sendAction(String action) {
		LocalBroadcastManager.getInstance(reader).sendBroadcast(new Intent("com.iflytek.ggread." + action));
	}

	final void sendProgress(String action, int progress) {
		Intent intent = new Intent("com.iflytek.ggread." + action);
		intent.putExtra("progress", progress);
		LocalBroadcastManager.getInstance(reader).sendBroadcast(intent);
	}
}
