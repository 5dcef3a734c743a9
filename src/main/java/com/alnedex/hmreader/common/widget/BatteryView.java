/*
 * Draws a small battery gauge: a 1 px outline, a filled terminal on the right and a filled bar
 * whose length in pixels is whatever setLevel last stored. The colour is read from the current
 * reading theme at every draw.
 */
package com.alnedex.hmreader.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.alnedex.hmreader.app.bean.ReadTheme;
import com.alnedex.hmreader.common.config.DisplayConfig;

/**
 * The battery icon in the reading page's footer: an outline with a small terminal and a bar. The
 * level is given in pixels of the bar (the caller scales the battery level to the view's layout
 * width minus 8), and the colour follows the reading theme's text colour, so invalidate() after a
 * theme change repaints it.
 */
public class BatteryView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Bar length in pixels, not a percentage; onDraw clamps it to the space inside the body.
     */
    private int level;

    public BatteryView(Context context) {
        super(context);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BatteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLevel(int level) {
        this.level = level;
        // Only stores the value and schedules a redraw, so it can be called as often as needed.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ReadTheme theme = DisplayConfig.getTheme();
        // Without a theme the gauge falls back to a fixed grey.
        paint.setColor(theme != null ? theme.getTextColor() : 0xFF666666);
        int width = getWidth();
        int height = getHeight();
        // The body leaves 4 px at the right for the terminal; the bar sits 2 px inside the body.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        // A 1 px stroke is centred on the rectangle's edge, so the half-pixel inset keeps the
        // whole line inside the view instead of half of it being clipped.
        rect.set(0.5f, 0.5f, width - 4.5f, height - 0.5f);
        canvas.drawRect(rect, paint);
        paint.setStyle(Paint.Style.FILL);
        // The terminal fills the rightmost 4 px across the middle third of the height.
        rect.set(width - 4, height / 3f, width, height * 2 / 3f);
        canvas.drawRect(rect, paint);
        // For example, with width 40 the bar can be at most 32 px, running from x 2 to 34 inside a
        // body whose right edge is at 35.5. A level of 50 is drawn as 32 and -5 as 0.
        int bar = Math.max(0, Math.min(level, width - 8));
        rect.set(2, 2, 2 + bar, height - 2);
        canvas.drawRect(rect, paint);
    }
}
