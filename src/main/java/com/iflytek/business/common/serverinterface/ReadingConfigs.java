/*
 * Holds the reader's look as public fields that callers read and write directly. Background, light
 * and font size start from the defaults below and are replaced from private preferences in the
 * constructor; they are persisted only when saveSettingData is called. setBackImage also recolors
 * the header, clock, footer and battery views registered through the setters.
 */
package com.iflytek.business.common.serverinterface;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.iflytek.ggread.GuGuApp;
import com.iflytek.ggread.widget.read.GuGuBatteryView;
import com.iflytek.ggread.xszssq.R;

/**
 * 阅读配置（SystemInfo.readingConfigs）：背景、亮度、字号、音量键翻页和排版区域。
 * 背景、亮度、字号由 saveSettingData 保存，创建时读回。
 */
public class ReadingConfigs {

	private static final String PREFS_NAME = "ReadingConfigs";
	/** 夜间背景 */
	public static final int BACK_IMG_NIGHT = 5;
	/**
	 * Indexed by nBackImgType - 1, so type 1 is the first drawable and BACK_IMG_NIGHT (5) is the
	 * last.
	 */
	private static final int[] BACK_IMAGES = { R.drawable.read_bg_1, R.drawable.read_bg_2, R.drawable.read_bg_3,
			R.drawable.read_bg_4, R.drawable.read_bg_5 };

	/** 背景类型，1..5，5 为夜间 */
	public int nBackImgType = 2;
	/** 亮度遮罩的透明度 0..255，0 为最亮 */
	public int nLight = 0;
	/** 字号（像素），15..55 */
	public int nFontHeight = 30;
	/** 1：音量键翻页 */
	public int volumeKeyChangePage = 1;
	/**
	 * Page size, margins and line spacing. This class neither loads nor saves them, so they stay 0
	 * until they are set from outside.
	 */
	public int nViewWidth;
	public int nViewHeight;
	public int nLeftMargin;
	public int nRightMargin;
	public int nTopMargin;
	public int nBottomMargin;
	public int nLineMargin;

	/**
	 * Views recolored by setBackImage. Each stays null, and is then skipped, until its setter is
	 * called.
	 */
	private TextView chapterNameTextView;
	private TextView timeTextView;
	private TextView bottomTextView;
	private GuGuBatteryView batteryView;

	public ReadingConfigs() {
		SharedPreferences prefs = GuGuApp.getApp().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Each saved value falls back to the field's initializer when it is absent.
		// volumeKeyChangePage is not stored, so it starts at 1 every time.
		nBackImgType = prefs.getInt("nBackImgType", nBackImgType);
		nLight = prefs.getInt("nLight", nLight);
		nFontHeight = prefs.getInt("nFontHeight", nFontHeight);
	}

	public void saveSettingData(Context context) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt("nBackImgType", nBackImgType)
				.putInt("nLight", nLight).putInt("nFontHeight", nFontHeight).apply();
	}

	/**
	 * @return 当前背景的图片资源
	 */
	public int getBackImage() {
		// An nBackImgType outside 1..5 throws ArrayIndexOutOfBoundsException here.
		return BACK_IMAGES[nBackImgType - 1];
	}

	/**
	 * 换背景，顶部和底部的文字随之换色
	 */
	public void setBackImage(int backImgType) {
		nBackImgType = backImgType;
		Integer color = getTopAndBottomColor();
		for (TextView view : new TextView[] { chapterNameTextView, timeTextView, bottomTextView }) {
			if (view != null) {
				view.setTextColor(color);
			}
		}
		if (batteryView != null) {
			batteryView.setColor(color);
		}
	}

	/**
	 * @return 顶部章节名、时间和底部进度的文字颜色
	 */
	public Integer getTopAndBottomColor() {
		return nBackImgType == BACK_IMG_NIGHT ? 0xFF6E6E6E : 0xFF5A4A3A;
	}

	/**
	 * @return 正文文字颜色
	 */
	public int getTextColor() {
		return nBackImgType == BACK_IMG_NIGHT ? 0xFF8C8C8C : 0xFF222222;
	}

	public void setFontHeight(int fontHeight) {
		nFontHeight = fontHeight;
	}

	public void setChapterNameTextView(TextView chapterNameTextView) {
		this.chapterNameTextView = chapterNameTextView;
	}

	public void setTimeTextView(TextView timeTextView) {
		this.timeTextView = timeTextView;
	}

	public void setBottomTextView(TextView bottomTextView) {
		this.bottomTextView = bottomTextView;
	}

	public void setBatteryView(GuGuBatteryView batteryView) {
		this.batteryView = batteryView;
	}
}
