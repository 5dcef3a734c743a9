/*
 * Draws one laid-out line of chapter text, centered horizontally, with an optional highlighted
 * span in white and the rest in the dim color. setLine supplies the line and its size and resets
 * any highlight. setHighLight maps an absolute position range onto the line, and onDraw splits the
 * text into up to three colored pieces.
 */
package com.alnedex.hmreader.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.common.config.DisplayConfig;

public class TextLineView extends View {
	private TextChapter.LineInfo lineInfo;
	private int lineWidth, lineHeight;
	private String lineText;
	/**
	 * Offsets into lineText; equal values mean no highlight.
	 */
	private int highlightStart, highlightEnd;
	private int dimColor = Color.parseColor("#50FFFFFF");
	private Paint paint = new Paint();

	public TextLineView(Context context) {
		this(context, null);
	}

	public TextLineView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TextLineView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		paint.setTextSize(DisplayConfig.dp(36));
		paint.setAntiAlias(true);
	}

	public void setLine(TextChapter.LineInfo lineInfo, int lineWidth, int lineHeight) {
		this.lineInfo = lineInfo;
		this.lineHeight = lineHeight;
		this.lineWidth = lineWidth;
		highlightStart = 0;
		highlightEnd = 0;
		// Cached once, so onDraw can draw highlighted slices by index into the line's own text.
		lineText = this.lineInfo.chapter.content().substring(this.lineInfo.startPosition, this.lineInfo.endPosition);
		requestLayout();
	}

	public void setHighLight(int[] position) {
		// position holds an absolute start and end, and the line's absolute range adds
		// positionOffset. For a line at 100..120 with offset 0, [110,130] gives 10..20 and
		// [90,105] gives 0..5.
		int startPosition = lineInfo.startPosition + lineInfo.positionOffset;
		int endPosition = lineInfo.endPosition + lineInfo.positionOffset;
		if (position[0] <= startPosition && position[1] >= endPosition) {
			highlightStart = 0;
			highlightEnd = endPosition - startPosition;
		} else if (position[0] >= startPosition && position[1] <= endPosition) {
			highlightStart = position[0] - startPosition;
			highlightEnd = position[1] - startPosition;
		} else if (position[0] >= startPosition && position[0] < endPosition && position[1] >= endPosition) {
			highlightStart = position[0] - startPosition;
			highlightEnd = endPosition - startPosition;
		} else if (position[1] > startPosition && position[1] <= endPosition) {
			highlightStart = 0;
			highlightEnd = position[1] - startPosition;
		} else {
			highlightEnd = 0;
			highlightStart = 0;
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// Height is always the line height; width follows the parent's measure spec.
		setMeasuredDimension(width, lineHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Centers the laid-out line width in the view: a width of 1080 and a lineWidth of 1000
		// give 40.
		int xpadding = (getWidth() - lineWidth) / 2;
		float startX = xpadding + lineInfo.originX;
		// The baseline sits one descent above the bottom, so descenders end at the view's lower
		// edge.
		float startY = lineHeight - paint.descent();
		if (highlightStart != highlightEnd) {
			if (highlightStart > 0) {
				paint.setColor(dimColor);
				canvas.drawText(lineText, 0, highlightStart, xpadding + lineInfo.originX, startY, paint);
				// Each piece starts where the measured width of the previous one ends.
				startX += paint.measureText(lineText, 0, highlightStart);
			}
			paint.setColor(Color.WHITE);
			canvas.drawText(lineText, highlightStart, highlightEnd, startX, startY, paint);
			startX += paint.measureText(lineText, highlightStart, highlightEnd);
			if (highlightEnd < lineInfo.endPosition - lineInfo.startPosition) {
				paint.setColor(dimColor);
				canvas.drawText(lineText, highlightEnd, lineText.length(), startX, startY, paint);
			}
		} else {
			paint.setColor(dimColor);
			canvas.drawText(lineInfo.chapter.content(), lineInfo.startPosition, lineInfo.endPosition, startX, startY, paint);
		}
	}
}
