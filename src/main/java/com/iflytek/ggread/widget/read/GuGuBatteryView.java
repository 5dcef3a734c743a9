/*
 * Draws a battery icon in onDraw with a single paint: a stroked frame, a filled terminal on the
 * right and a filled bar whose width in pixels comes from setLevel. setLevel and setColor both
 * redraw the view at once.
 */
package com.iflytek.ggread.widget.read;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 阅读界面顶部的电池图标：外框加电量条。
 * 电量条宽度由 setLevel 给出（像素，外框内左右各留 4 像素）。
 */
public class GuGuBatteryView extends View {

	private static final int PADDING = 4;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int levelWidth;

	public GuGuBatteryView(Context context) {
		this(context, null);
	}

	public GuGuBatteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xFF5A4A3A);
	}

	/**
	 * @param levelWidth 电量条的宽度（像素）
	 */
	public void setLevel(Integer levelWidth) {
		this.levelWidth = levelWidth;
		invalidate();
	}

	public void setColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		// 外框
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		// Example at 40 by 20 pixels: the frame spans 1..37 by 1..19, the terminal 38..40 by
		// 6..13, and the bar 4..4+levelWidth by 4..16.
		canvas.drawRect(1, 1, width - PADDING / 2 - 1, height - 1, paint);
		// 正极
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(width - PADDING / 2, height / 3, width, height * 2 / 3, paint);
		// 电量
		canvas.drawRect(PADDING, PADDING, PADDING + levelWidth, height - PADDING, paint);
	}
}
